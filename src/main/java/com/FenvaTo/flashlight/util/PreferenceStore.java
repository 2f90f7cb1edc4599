/*
 * Static helpers that save and load int and boolean values by key in one private SharedPreferences
 * file named flashlight.dat, shared by every caller.
 */
package com.FenvaTo.flashlight.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    /**
     * commit() writes synchronously and blocks the caller until the write finishes; its boolean
     * result is ignored.
     */
    public static void saveInt(Context context, String name, int value)  {

        SharedPreferences settings = context.getSharedPreferences("flashlight.dat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public static void saveBoolean(Context context, String name, boolean value)  {

        SharedPreferences settings = context.getSharedPreferences("flashlight.dat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, value);
        editor.commit();

    }

    /**
     * Returns defaultValue when the key is absent. A key stored under another type makes getInt
     * throw ClassCastException.
     */
    public static int loadInt(Context context, String name, int defaultValue)
    {

        SharedPreferences settings = context.getSharedPreferences("flashlight.dat", Context.MODE_PRIVATE);

        return settings.getInt(name, defaultValue);
    }

    public static boolean loadBoolean(Context context, String name, boolean defaultValue)
    {

        SharedPreferences settings = context.getSharedPreferences("flashlight.dat", Context.MODE_PRIVATE);
        return settings.getBoolean(name, defaultValue);
    }
}
