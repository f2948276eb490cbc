/*
 * Static shortcuts over one private preferences file named by prefsName, plus a second file that
 * stores integer lists as a size key and one key per index. Single values are written with apply,
 * lists with commit.
 */
package net.cyveto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.cyveto.App;

public class PrefsHelper {

    static String prefsName = "sharedPrefs";
    /**
     * Read once when the class loads, so App.getContext() must already be non-null by then;
     * otherwise every method throws NullPointerException.
     */
    static Context appContext = App.getContext();

    public static int getInt(String key, int defValue)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static String getString(String key, String defValue)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static HashSet<String> getStringSet(String key, HashSet<String> defValue) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // When the key is absent the default is returned as passed, null included.
        return (HashSet<String>) prefs.getStringSet(key, defValue);
    }

    public static void remove(String key)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the change.
        editor.apply();
    }

    public static void putInt(String key, int value)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(String key, String value)
    {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringSet(String key, HashSet<String> value) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public static boolean saveIntList(String key, List<Integer> intList) {
        SharedPreferences prefs = appContext.getSharedPreferences("IGNORED_LIST",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Key "ign" with [7, 9] stores ign_size 2, ign_0 7 and ign_1 9. Entries past a shorter new
        // size stay behind but are never read, since loading stops at the stored size.
        editor.putInt(key + "_size", intList.size());

        for (int i = 0; i < intList.size(); i++)
            editor.putInt(key + "_" + i, intList.get(i));

        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static ArrayList<Integer> loadIntList(String key) {
        SharedPreferences prefs = appContext.getSharedPreferences("IGNORED_LIST",
                Context.MODE_PRIVATE);
        // A missing size gives an empty list, and a missing index reads as 0.
        int size = prefs.getInt(key + "_size", 0);

        ArrayList<Integer> intList = new ArrayList<>();

        for (int i = 0; i < size; i++)
            intList.add(prefs.getInt(key + "_" + i, 0));

        return intList;
    }
}
