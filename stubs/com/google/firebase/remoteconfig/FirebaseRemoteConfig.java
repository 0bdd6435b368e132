// Stand-in for Firebase Remote Config (firebase-config is not served here and its server can't be
// had): defaults come from the app's XML, and fetchAndActivate reads key=value lines from the file
// that the system property "remoteconfig.file" names, in place of the server; without that setting
// it fails as an offline fetch does. The app's context comes from FirebaseApp.initializeApp at the app's start.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

	private static FirebaseRemoteConfig instance;
	private final Context context;
	private final Map<String, String> defaults = new HashMap<>();
	private final Map<String, String> active = new HashMap<>();

	private FirebaseRemoteConfig(Context context) {
		this.context = context;
	}

	/**
	 * Called by FirebaseApp.initializeApp when the app starts.
	 */
	public static void initialize(Context context) {
		instance = new FirebaseRemoteConfig(context);
	}

	/**
	 * Returns null until initialize has run, where Firebase's getInstance throws
	 * IllegalStateException if the default app was not initialized.
	 */
	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public Task<Void> setDefaultsAsync(int resourceId) {
		try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
			String tag = null, key = null;
			for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlResourceParser.START_TAG) {
					tag = parser.getName();
					if (tag.equals("entry")) {
						key = null;
					}
				} else if (event == XmlResourceParser.TEXT && "key".equals(tag)) {
					key = parser.getText();
				} else if (event == XmlResourceParser.TEXT && "value".equals(tag) && key != null) {
					defaults.put(key, parser.getText());
				} else if (event == XmlResourceParser.END_TAG) {
					tag = null;
				}
			}
			return Tasks.forResult(null);
		} catch (Exception e) {
			return Tasks.forException(e);
		}
	}

	public Task<Boolean> fetchAndActivate() {
		String file = System.getProperty("remoteconfig.file");
		if (file == null) {
			return Tasks.forException(new IOException("remote config: offline"));
		}
		Properties fetched = new Properties();
		try (Reader reader = new FileReader(file)) {
			fetched.load(reader);
		} catch (IOException e) {
			return Tasks.forException(e);
		}
		// Merges fetched keys into the earlier active ones, so a key missing from a later file
		// keeps its old value; Firebase replaces the whole active set on activation.
		for (String key : fetched.stringPropertyNames()) {
			active.put(key, fetched.getProperty(key));
		}
		return Tasks.forResult(true);
	}

	public String getString(String key) {
		String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
		return value == null ? "" : value;
	}

	public long getLong(String key) {
		try {
			return Long.parseLong(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
