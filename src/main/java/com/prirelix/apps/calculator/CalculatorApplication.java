/*
 * Initializes Firebase's default app once when the process starts, before any activity is created.
 */
package com.prirelix.apps.calculator;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Hands the app's context to Firebase before any activity asks for remote config.
 */
public class CalculatorApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		FirebaseApp.initializeApp(this);
	}
}
