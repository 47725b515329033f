/*
 * A section is both a header view, with an optional title, and a container of non-section widgets.
 * Elements are kept in a name-keyed map for lookup and in a list for display order. addElement and
 * removeElement update both, and BaseSection reads the list through getElements when it lays the
 * views out.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SectionElement extends AbstractElementController {

    /**
     * Keyed by getName(); used for duplicate checks and for lookup by name.
     */
    private final Map<String, AbstractElementController> mElements = new HashMap<>();
    /**
     * Display order that BaseSection.createViews follows.
     */
    private final List<AbstractElementController> mOrderedElements = new ArrayList<>();

    private final String title;

    public SectionElement(Context context, String name, String title) {
        super(context, name);
        this.title = title;
    }

    /**
     * Gives the section a random UUID name, so it can only be found by name through a reference to
     * the object.
     */
    public SectionElement(Context context, String title) {
        this(context, UUID.randomUUID().toString(), title);
    }

    public SectionElement(Context context) {
        // A null title makes createView hide the header text.
        this(context, null);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Nesting is rejected, and so is a name already present. The map is written before the list
     * insert, so index must be valid for the list, 0..size.
     */
    public AbstractElementController addElement(AbstractElementController element, int index) {
        if (element instanceof SectionElement) {
            throw new IllegalArgumentException("Sub section are not supported");
        }

        if (mElements.containsKey(element.getName())) {
            throw new IllegalArgumentException("Element with that name is already exists");
        }

        mElements.put(element.getName(), element);
        // Inserting at index shifts later elements; for example, adding at 0 to [a, b] gives [x,
        // a, b].
        mOrderedElements.add(index, element);

        return element;
    }


    public AbstractElementController addElement(AbstractElementController element) {
        return addElement(element, mOrderedElements.size());
    }

    public void addElements(Collection<AbstractElementController> elements) {
        for (AbstractElementController e : elements) {
            addElement(e);
        }
    }

    /**
     * Removes the element from the map by name, then the same object from the list. An unknown
     * name returns null and leaves both collections unchanged.
     */
    public AbstractElementController removeElement(String name) {
        AbstractElementController e = mElements.remove(name);
        mOrderedElements.remove(e);
        return e;
    }

    public AbstractElementController removeElement(AbstractElementController element) {
        return removeElement(element.getName());
    }

    public AbstractElementController getElement(String name) {
        return mElements.get(name);
    }

    public AbstractElementController getElement(int index) {
        return mOrderedElements.get(index);
    }

    /**
     * Returns the internal list itself. Changes made through it do not update the name map.
     */
    public List<AbstractElementController> getElements() {
        return mOrderedElements;
    }

    @Override
    protected View createView() {
        // Inflated with a null parent, so the view has no parent until BaseSection.createViews
        // adds it.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.form_section, null);
        TextView txtTitle = v.findViewById(R.id.title);
        // A titled header drops its click and long-click handlers; an untitled one keeps only the
        // empty section layout, with its title GONE.
        if (!TextUtils.isEmpty(getTitle())) {
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
            v.setLongClickable(false);

            txtTitle.setText(title);
        } else {
            txtTitle.setVisibility(View.GONE);
        }
        return v;
    }
}
