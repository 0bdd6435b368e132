/*
 * Gives activities a context whose resources follow the language chosen in the settings.
 */
package helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleWrapper {

	/**
	 * A context whose resources use the given language; the given context for "" (the system's).
	 */
	public static Context wrap(Context context, String language) {
		if (language.isEmpty()) {
			return context;
		}
		// A copy, so the given context's own configuration stays unchanged.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(new Locale(language));
		return context.createConfigurationContext(configuration);
	}
}
