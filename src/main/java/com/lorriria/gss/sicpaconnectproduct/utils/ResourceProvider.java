/*
 * Looks up strings by resource id through the context given at construction, either plain or
 * formatted with one argument.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.content.Context;

public class ResourceProvider {

    private Context mContext;

    public ResourceProvider(Context context) {
        mContext = context;
    }

    /**
     * RETRIEVED ANDROID RESOURCES
     */
    public String getString(int resId) {
        return mContext.getString(resId);
    }

    public String getString(int resId, String formatArg) {
        return mContext.getString(resId, formatArg);
    }
}
