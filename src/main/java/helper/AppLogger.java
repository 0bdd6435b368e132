/*
 * Static helpers that write app log lines, at info level for log and debug level for debug, under
 * "Calculator" unless a tag is given.
 */
package helper;

import android.util.Log;

public class AppLogger {

	private static final String TAG = "Calculator";

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}

	public static void debug(String message) {
		debug(TAG, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
