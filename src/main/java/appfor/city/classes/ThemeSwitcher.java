/*
 * Keeps the app's night mode under the "current-theme" key of the default preferences and applies
 * it process-wide through AppCompatDelegate. getPref falls back to the system's current night
 * setting and stores what it reads. setCurrentTheme applies the stored mode, and switchTheme flips
 * between forced night and forced day, saving each choice.
 */
package appfor.city.classes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import appfor.city.demo.R;

public class ThemeSwitcher {
    private final Activity activity;
    public ThemeSwitcher(Activity activity){
        this.activity = activity;
    }

    public void setCurrentTheme(){
        AppCompatDelegate.setDefaultNightMode(getPref());
    }

    /**
     * Any mode other than MODE_NIGHT_YES, such as follow-system, switches to night.
     */
    public void switchTheme(){
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            setPref(AppCompatDelegate.MODE_NIGHT_NO);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            setPref(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    /**
     * Writing the value back means the first call persists the system default, so later system
     * changes no longer apply until switchTheme or setPref stores another mode.
     */
    public int getPref() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            int currentTheme = prefs.getInt("current-theme", getSystemDefaultMode());
            setPref(currentTheme);

            return currentTheme;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * commit writes synchronously, so the saved mode is on disk before switchTheme returns.
     */
    public void setPref(int themeMode){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("current-theme", themeMode);
        editor.commit();
    }

    /**
     * Resolves colorBackground from R.style.AppTheme rather than from the activity's applied
     * theme, giving 0 if the attribute is absent; recycle returns the TypedArray for reuse.
     */
    public int getBackgroundColor() {
        TypedArray a = activity.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{android.R.attr.colorBackground});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }


    /**
     * Only UI_MODE_NIGHT_NO maps to day; night and undefined both map to MODE_NIGHT_YES.
     */
    public int getSystemDefaultMode() {
        switch (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                return AppCompatDelegate.MODE_NIGHT_NO;
            default:
                return AppCompatDelegate.MODE_NIGHT_YES;
        }
    }
}
