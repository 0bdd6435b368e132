/*
 * Restarts the app. It kills the process whose pid arrives in the intent extra, launches
 * MainActivity as a new task from the application context, then finishes and kills its own
 * process.
 */
package com.prirelix.apps.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RestartActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// KILL MAIN
		int main_pid = this.getIntent().getIntExtra("RestartActivity.main_pid", -1);
		android.os.Process.killProcess(main_pid);

		// RESTART MAIN
		Context context = this.getApplicationContext();
		Intent newIntent = new Intent(Intent.ACTION_MAIN);
		newIntent.setClassName(context.getPackageName(), MainActivity.class.getName());
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The launch must be requested before killProcess(myPid) below, since nothing after that
		// call runs.
		context.startActivity(newIntent);

		// KILL SELF
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
