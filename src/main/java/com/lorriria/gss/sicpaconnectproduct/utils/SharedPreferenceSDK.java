/*
 * Reads and writes a few app-wide settings (fingerprint, DIY and known-device flags, a prompt
 * state, and the selected product type as a string) in the default SharedPreferences of the given
 * Context. Each setter saves with apply(), which updates the in-memory values at once and writes
 * to disk in the background, so a getter called right afterwards already sees the new value.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceSDK {

    /**
     * Values for the prompt state kept by setPrompt; isPrompt returns 0, which is FIRST_TIME, when
     * nothing was ever stored.
     */
    public static final int NOT_PROMPT = 2;
    public static final int FIRST_TIME = 0;
    public static final int PROMPT = 1;

    private static final String IS_DIY_ENABLED = "DIY_enabled";
    private static final String IS_ENABLE_FP = "enable_FP";
    private static final String IS_KNOWN_DEVICE = "is_unknown_device";
    private static final String IS_PROMPT = "is_prompt";
    private static final String PRODUCT_TYPE_SELECTED = "symbol_type_selected";


    public static void setEnableFP(Context context, boolean isEnableFP) {
        getSecurePreference(context).edit().putBoolean(IS_ENABLE_FP,isEnableFP).apply();
    }

    public static boolean isEnableFP(Context context) {
        return getSecurePreference(context).getBoolean(IS_ENABLE_FP,false);
    }


    public static void setPrompt(Context context,int isPrompt) {
        getSecurePreference(context).edit().putInt(IS_PROMPT,isPrompt).apply();
    }

    public static void setDIY(Context context,boolean isDiy) {
        getSecurePreference(context).edit().putBoolean(IS_DIY_ENABLED,isDiy).apply();
    }

    public static boolean isDIY(Context context) {
        return getSecurePreference(context).getBoolean(IS_DIY_ENABLED,false);
    }

    public static int isPrompt(Context context) {
        return getSecurePreference(context).getInt(IS_PROMPT,0);
    }

    public static void setIsKnownDevice(Context context,boolean isKnownDevice) {
        getSecurePreference(context).edit().putBoolean(IS_KNOWN_DEVICE,isKnownDevice).apply();
    }

    public static boolean isKnownDevice(Context context) {
        return getSecurePreference(context).getBoolean(IS_KNOWN_DEVICE,false);
    }

    public static void setProductTypeSelected(Context context, String type) {
        getSecurePreference(context).edit().putString(PRODUCT_TYPE_SELECTED,type).apply();
    }

    /**
     * Returns null until setProductTypeSelected has stored a value; TimerDialogUtil passes this
     * string to SelectorField.fromJson.
     */
    public static String getProductTypeSelected(Context context) {
        return getSecurePreference(context).getString(PRODUCT_TYPE_SELECTED,null);
    }

    /**
     * Uses the same default preferences file as SharedPreferenceStore, so keys here share one
     * namespace with keys stored there.
     */
    private static SharedPreferences getSecurePreference(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context);
    }


}
