/*
 * Wraps the app's default SharedPreferences in static getters, instance setters and helpers that
 * dump or clear everything, plus a reader for text files kept on external storage. Each getter
 * reopens the default preferences for the given Context. When a read throws, the getter falls back
 * to a fixed zero-like value, so callers never see a preference exception from a read. Setters
 * queue writes with apply, and the getters see those writes at once in memory.
 */
package appfor.city.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

public class SharedData {

    /**
     * Logs each stored key and value at debug level under the tag "map values".
     */
    public static void printAllSharedData(Context context) {
        Map<String, ?> allEntries = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey() + ": " +
                    entry.getValue().toString());
        }
    }

    /**
     * Clears every key at once; apply updates memory now and writes to disk in the background.
     */
    public static void removeAllSharedData(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }

    public static void removeSharedData(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * Returns "" rather than defaultValue when the read throws, for example when the key holds an
     * int, so a caller passing a non-empty default can still get "".
     */
    public static String getFromPrefString(Context context, String index, String defaultValue) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
           return prefs.getString(index, defaultValue);
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * The Integer default is unboxed inside the try, so a null default is caught and gives 0, as
     * does a key stored with another type.
     */
    public static int getFromPrefInt(Context context, String index, Integer defaultValue) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt(index, defaultValue);
        } catch (Exception e) {
            return 0;
        }
    }

    public static Float getFromPrefFloat(Context context, String index, Float defaultValue) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getFloat(index, defaultValue);
        } catch (Exception e) {
            return 0.f;
        }
    }

    public static Long getFromPrefLong(Context context, String index, Long defaultValue) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getLong(index, defaultValue);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Setters are instance methods while the getters are static, so writing needs a SharedData
     * object; a null boxed value fails on unboxing here, with no catch.
     */
    public void setPrefLong(Context context, String index, Long value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(index, value);
        editor.apply();
    }

    public void setPrefFloat(Context context, String index, Float value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(index, value);
        editor.apply();
    }

    public void setPrefString(Context context, String index, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(index, value);
        editor.apply();
    }

    public void setPrefInt(Context context, String index, Integer value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(index, value);
        editor.apply();
    }



    /**
     * Reads <external storage>/App.for.city/<fileName>.fxc line by line and ends every line with
     * '\n', so a file holding "a" and "b" on two lines yields "a\nb\n". A missing or unreadable
     * file is swallowed and returns whatever was read before the error, or "" if nothing was.
     */
    public static String getStringFromFile(String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/App.for.city/");

        File file = new File(dir, fileName+".fxc");
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            Log.i("loaded file", fileName+".fxc");
        }
        catch (IOException e) {
        }
        return text.toString();
    }

}
