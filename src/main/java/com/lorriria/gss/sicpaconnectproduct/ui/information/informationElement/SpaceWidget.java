/*
 * Inflates widget_space as a Space and sets its minimum height to the value given in the
 * constructor, so the gap between widgets is chosen per instance.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Space;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

public class SpaceWidget extends AbstractElementController {

    private final int minHeightSpace;

    public SpaceWidget(Context context, int minHeightSpace) {
        super(context, UUID.randomUUID().toString());
        this.minHeightSpace = minHeightSpace;
    }

    public View getLayout() {
        // Searches the Space for R.id.title, building it first if needed. The result is null
        // unless the layout gives the root that id.
        return getView().findViewById(R.id.title);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Space v = (Space) inflater.inflate(R.layout.widget_space, null);
        // View.setMinimumHeight takes pixels, so the caller must convert dp values first.
        v.setMinimumHeight(minHeightSpace);
        return v;
    }

    public interface ActionButtonCallback extends View.OnClickListener {
    }
}
