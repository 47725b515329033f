/*
 * Inflates widget_button and sets the button's text, its click callback and a string tag stored
 * under R.id.tag_id. The widget name is a random UUID, so SectionElement will never treat two
 * instances as duplicates.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

public class ButtonWidget extends AbstractElementController {
    private final String text;
    private final ActionButtonCallback callback;
    private final String tagId;

    public interface ActionButtonCallback extends View.OnClickListener {
    }

    public ButtonWidget(Context context, String text, String tagId, ActionButtonCallback callback) {
        super(context, UUID.randomUUID().toString());
        this.text = text;
        this.tagId = tagId;
        this.callback = callback;
    }

    /**
     * Looks up R.id.title inside the inflated widget_button and builds the view first if needed.
     * The result is null if that layout has no such id.
     */
    public View getLayout() {
        return getView().findViewById(R.id.title);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.widget_button, null);
        Button button = v.findViewById(R.id.actionBtn);
        button.setText(text);
        button.setOnClickListener(callback);
        // Stored under the R.id.tag_id key, so the callback can read it with getTag(R.id.tag_id)
        // on the clicked Button it receives.
        button.setTag(R.id.tag_id, tagId);
        return v;
    }
}
