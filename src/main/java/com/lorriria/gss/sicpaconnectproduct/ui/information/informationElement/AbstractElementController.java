/*
 * Base for every widget in this package: holds the Context and a name, and builds its View lazily.
 * getView calls the subclass's createView on first use and caches the result, so later calls
 * return the same instance, and isViewCreated reports whether that has happened yet.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.view.View;

public abstract class AbstractElementController {

    private final Context mContext;
    private final String name;
    private View view;

    protected AbstractElementController(Context context, String name) {
        this.mContext = context;
        this.name = name;
    }

    public Context getContext() {
        return mContext;
    }

    public String getName() {
        return name;
    }

    /**
     * The first call inflates through createView, so subclass fields must be final before anything
     * asks for the view.
     */
    public View getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    public boolean isViewCreated() {
        return view != null;
    }

    protected abstract View createView();
}
