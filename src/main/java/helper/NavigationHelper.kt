package helper

/** OneUIActivity holds one; nothing navigates through it yet. */
class NavigationHelper
