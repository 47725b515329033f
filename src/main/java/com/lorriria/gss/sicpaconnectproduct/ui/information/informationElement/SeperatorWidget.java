/*
 * Inflates the fixed widget_separator layout, a LinearLayout, with nothing to configure; only its
 * random UUID name sets one instance apart from another.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

public class SeperatorWidget extends AbstractElementController {

    public SeperatorWidget(Context context) {
        super(context, UUID.randomUUID().toString());
    }

    public View getLayout() {
        // Searches the inflated separator for R.id.title, building it first if needed. The result
        // is null if the layout has no such id.
        return getView().findViewById(R.id.title);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.widget_separator, null);
        return v;
    }
}
