package ads

/** Stand-in for the ad service's manager: there is no ad service here, and no ad is loaded. */
class AdManager
