/*
 * Static wrappers over the default SharedPreferences that store, read and remove single values by
 * key, with one overload per type. The Java type of the value or default argument picks the
 * overload: getValue(ctx, k, 5) reads an int, 5L a long, 5f a float and 5.0 a double. The read
 * type has to match the type the key was stored with.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreferenceStore {


    /**
     * Removing a key that isn't present leaves the preferences unchanged.
     */
    public static void deleteValue(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }


    public static void storeValue(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void storeValue(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key,value).apply();
    }

    /**
     * Doubles are kept as text, since SharedPreferences has no double type: 2.5 is stored as
     * "2.5".
     */
    public static void storeValue(Context context,String key, double value) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key,String.valueOf(value)).apply();
    }

    public static void storeValue(Context context,String key, float value) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key,value).apply();
    }

    public static void storeValue(Context context,String key, long value) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key,value).apply();
    }
    
    public static void storeValue(Context context,String key, int value) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key,value).apply();
    }


    public static String getValue(Context context,String key,String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key,defValue);
    }

    public static boolean getValue(Context context,String key,boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,defValue);
    }

    /**
     * Turns the default into text so it goes through the same parse as a stored value. A key
     * holding a non-numeric string makes parseDouble throw NumberFormatException, and a key stored
     * as another type makes getString throw ClassCastException.
     */
    public static double getValue(Context context,String key,double defValue) {
        return Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context).getString(key,String.valueOf(defValue)));
    }

    public static float getValue(Context context,String key,float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key,defValue);
    }
    

    public static long getValue(Context context,String key,long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key,defValue);
    }
    

    public static int getValue(Context context,String key,int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key,defValue);
    }
    

}
