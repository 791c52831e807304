/*
 * Returns a new context built from a copy of the given context's configuration with the "sk"
 * locale set; the JVM-wide default locale is changed too, as a side effect.
 */
package appfor.city.classes;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a base context in the app's language, Slovak.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        Locale locale = new Locale("sk");
        Locale.setDefault(locale);
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);
        return context.createConfigurationContext(conf);
    }
}
