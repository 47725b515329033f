/*
 * Holds an ordered list of SectionElement objects and turns them into one flat run of child views
 * in a ViewGroup. Each section's header view is followed by its elements' views. The static
 * generateId counter is shared by all template controllers, which tag their inflated root layouts
 * with it so getLayout can find them again. Lookups by name scan the sections in list order and
 * return the first match or null.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a list of sections, each of which contains widgets such as TemplateBController, ButtonWidget, TitleWidget, etc
 */
public class BaseSection {

    /**
     * Starts at 1, so the first generateId call returns 1. One counter serves the whole process.
     */
    private static final AtomicInteger mNextGeneratedViewId = new AtomicInteger(1);
    private final List<SectionElement> mSectionElementList = new ArrayList<>();

    /**
     * Returns the current counter value and advances it with a compare-and-set retry loop, so
     * concurrent callers never get the same value from one round. Results stay within
     * 1..0x00FFFFFF: when the counter holds 0x00FFFFFF, that value is returned and the counter
     * wraps to 1, so after 16777215 calls ids repeat.
     */
    public static int generateId() {
        for (; ; ) {
            final int result = mNextGeneratedViewId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (mNextGeneratedViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public List<SectionElement> getSections() {
        return mSectionElementList;
    }

    /**
     * Returns the first section whose name equals the argument, or null if none matches.
     */
    public SectionElement getSection(String name) {
        for (SectionElement e : getSections()) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    public void addSection(SectionElement section, int index) {
        mSectionElementList.add(index, section);
    }

    public void addSection(SectionElement section) {
        addSection(section, mSectionElementList.size());
    }

    /**
     * Searches the sections in order and returns the first element with that name, or null.
     */
    public AbstractElementController getElement(String name) {
        for (SectionElement e : getSections()) {
            AbstractElementController c = e.getElement(name);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    public int getNumberOfElements() {
        int count = 0;
        for (SectionElement e : getSections()) {
            count += e.getElements().size();
        }
        return count;
    }

    /**
     * removeAllViews runs first so that views cached by getView are detached before being added
     * again. Without it, a repeat call would add views that already have this container as their
     * parent.
     */
    public void createViews(ViewGroup container) {
        container.removeAllViews();

        for (SectionElement section : getSections()) {
            container.addView(section.getView());
            for (AbstractElementController element : section.getElements()) {
                container.addView(element.getView());
            }
        }
    }
}
