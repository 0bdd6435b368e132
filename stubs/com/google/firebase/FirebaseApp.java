// Stand-in for Firebase's app object (see remoteconfig.FirebaseRemoteConfig): initializeApp,
// called at the app's start, hands the app's context to remote config.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FirebaseApp {

	/**
	 * Returns nothing here, unlike Firebase, which returns the FirebaseApp.
	 */
	public static void initializeApp(Context context) {
		FirebaseRemoteConfig.initialize(context);
	}
}
