/*
 * Needs no initialized FirebaseApp, unlike Firebase's getInstance.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Remote Config, which no served package provides here: there is no
 * remote configuration to fetch, so fetchAndActivate completes with nothing activated.
 */
public class FirebaseRemoteConfig {
  private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

  public static FirebaseRemoteConfig getInstance() {
    return INSTANCE;
  }

  public Task<Boolean> fetchAndActivate() {
    return Tasks.forResult(false);
  }
}
