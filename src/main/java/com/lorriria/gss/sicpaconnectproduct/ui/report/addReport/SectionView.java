/*
 * Builds a collapsible form section: a header with title, expand icon and optional info icon sits
 * above a layout that holds the section's field views. It also keeps one validation result per
 * field name, and the title turns red while any stored result is false. Field views report through
 * checkRegexListFromAllField, and each report recolours the title and expands the section if it is
 * hidden and now invalid. A parent switch, recorded through the two setters at the end, lets
 * fields it has hidden count as valid. Expanding and collapsing animate the content layout's
 * height directly.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.FieldsBean;
import com.lorriria.gss.sicpaconnectproduct.model.Section;
import com.lorriria.gss.sicpaconnectproduct.utils.DialogUtil;

import java.util.HashMap;
import java.util.Map;

public class SectionView extends FrameLayout {
    /**
     * Holds the animator of the latest expand or collapse; each header click replaces it with a
     * new one.
     */
    private ValueAnimator mAnimator;
    private Section mSection;
    private LinearLayout mExpandLayout;
    public AppCompatTextView mTextView;

    /**
     * Written by sibling switch views; checkRegexListFromAllField excuses hidden fields only while
     * this is true and a parent switch field is also recorded.
     */
    boolean doesSwitchFieldParentEnabled = false;
    FieldsBean switchFieldParentControlExisted=null;

    private HashMap<String, String> validationMessageFromAllField = new HashMap<>(); // collect the validation messages inside a Section
    private HashMap<String, Boolean> regexListFromAllField = new HashMap<>(); // record regex result inside a Section


    public SectionView(Context context, Section section) {
        super(context);
        addSection(context,section);
    }

    private void addSection(final Context context, Section section) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_section_layout, this);

        final ImageView expandIcon = findViewById(R.id.icon);
        ImageView infoIcon = findViewById(R.id.infoIcon);
        mTextView = findViewById(R.id.title);

        mExpandLayout = findViewById(R.id.expand);
        // The starting state comes from the section model; later toggles change only the view's
        // visibility, never the model's flag.
        mExpandLayout.setVisibility(section.isExpanded() ? View.VISIBLE : View.GONE);
        expandIcon.setImageResource(section.isExpanded() ? R.drawable.expand_more : R.drawable.expand_less);
        mSection = section;

        LinearLayout header = findViewById(R.id.header);
        TextView title = header.findViewById(R.id.title);
        title.setText(section.getTitle());
        // doesSectionExpand is read before the animation runs, so it gives the state before the
        // click: hidden content shows expand_more and calls expand(), visible content shows
        // expand_less and calls collapse().
        header.setOnClickListener(view -> {
            expandIcon.setImageResource(doesSectionExpand() ? R.drawable.expand_more : R.drawable.expand_less);
            if (doesSectionExpand()) expand();
            else collapse();
        });
        // A null forceAlwaysExpanded counts as false; when it is true the header ignores clicks
        // and the icon is removed, so the section keeps its starting state.
        header.setEnabled(section.getForceAlwaysExpanded() == null || !section.getForceAlwaysExpanded());
        expandIcon.setVisibility(section.getForceAlwaysExpanded() != null && section.getForceAlwaysExpanded() ? GONE : VISIBLE);


        // The info icon appears only for a non-empty description, and tapping it shows that
        // description in a dialog whose OK button just dismisses it.
        infoIcon.setVisibility(!TextUtils.isEmpty(section.getDescription()) ? VISIBLE : GONE);
        infoIcon.setOnClickListener(v -> DialogUtil.createDialog(expandIcon.getContext(), null, section.getDescription(), expandIcon.getResources().getString(com.ontbee.legacyforks.cn.pedant.SweetAlert.R.string.dialog_ok), "", true, (dialog, which) -> {
            dialog.dismiss();
        }, null).show());

    }

    /**
     * Stores one field's result under its name, replacing any earlier one, then recolours the
     * title. A field that the section's parent switch hides counts as valid, and its message is
     * stored as null, so getValidationMessageFromAllField leaves it out.
     */
    public void checkRegexListFromAllField(String name, boolean isValid, String validationMessage) {
        FieldsBean parentSwitchField = switchFieldParentControlExisted;
        // A field is excused only when all three hold: a parent switch is on, a parent switch
        // field is recorded, and the field's own bean is marked as disabled by its parent.
        boolean disabledForm = doesSwitchFieldParentEnabled && parentSwitchField!=null && isDisabledByParent(name);

        regexListFromAllField.put(name,isValid||disabledForm); // record regex result
        validationMessageFromAllField.put(name,isValid||disabledForm?null:validationMessage);

        // Passing false means the colour depends only on whether any stored result is false.
        sectionUIUpdateValidated(false);

    }

    /**
     * Returns the disabled flag of the first child whose bean has this name, or false when no
     * child matches; every child must be a BaseLayout or the cast throws.
     */
    private boolean isDisabledByParent(String name) {
        for (int i = 0; i < mExpandLayout.getChildCount(); i++) {
            FieldsBean field = ((BaseLayout) mExpandLayout.getChildAt(i)).getFieldsBean();
            if (field.getName().equals(name)) {
                return field.isDoesParentDisableField();
            }
        }
        return false;
    }


    void sectionUIUpdateValidated(boolean disabledForm){
        // With disabledForm true the title is never red. Example: results {a=true, b=false} with
        // disabledForm false give the red colour and, if the content is hidden, an expand().
        boolean isInvalid = regexListFromAllField.containsValue(false)&&!disabledForm;
        mTextView
                .setTextColor(ColorStateList.valueOf(
                        ContextCompat.getColor(mTextView.getContext(), isInvalid?R.color.colorAccentRed:R.color.darkGrey)));

        if(isInvalid&&doesSectionExpand()) expand();
    }

    /**
     * Each non-null message is added after a line break, so a non-empty result starts with one;
     * messages come in HashMap order, not the order fields reported.
     */
    String getValidationMessageFromAllField(){
        String regexMessage = "";
        for (Map.Entry<String, String> entry : validationMessageFromAllField.entrySet()) {
            if(entry.getValue()!=null){
                regexMessage+="\n" + entry.getValue();
            }
        }
        return regexMessage;
    }

    /**
     * Only messages are cleared; stored results stay, so the title keeps its colour until fields
     * report again.
     */
    void clearValidationListFromAllField(){
        validationMessageFromAllField.clear();
    }

    /**
     * Seeds a result with no message and no recolouring; a later report for the same name replaces
     * it.
     */
    public void addFieldIntoSection(String name, boolean isValid) {
        regexListFromAllField.put(name,isValid);
    }

    public LinearLayout getSectionView() {
        return mExpandLayout;
    }

    public Section getSection() {
        return mSection;
    }

    /**
     * True while the content is hidden, which is when a header click should expand it.
     */
    public boolean doesSectionExpand() {
        return mExpandLayout.getVisibility() == View.GONE;
    }

    public void expand() {
        mExpandLayout.setVisibility(View.VISIBLE);
        // The width is fixed to the parent's content width (the natural width while the section is
        // not laid out yet) and the UNSPECIFIED height measures the content at its natural height,
        // so the animation target is the full content height even while the current layout height
        // is small.
        final View expandParent = (View) mExpandLayout.getParent();
        final int contentWidth = expandParent.getWidth() - expandParent.getPaddingLeft() - expandParent.getPaddingRight();
        final int widthSpec = contentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mExpandLayout.measure(widthSpec, heightSpec);

        // Animates from 0 to the measured height, and slideAnimator adds 150 to each value: a
        // measured height of 200 grows from 150 to 350 and stays there after the end.
        mAnimator = slideAnimator(0, mExpandLayout.getMeasuredHeight(), mExpandLayout);
        mAnimator.start();
    }

    public void collapse() {
        int finalHeight = mExpandLayout.getHeight() + 150; // start from the current height plus the extra 150
        // With the second 150 added in slideAnimator, a current height of 400 starts the animation
        // at 700 and ends at 150 before the layout is hidden.
        mAnimator = slideAnimator(finalHeight, 0, mExpandLayout);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mExpandLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Builds an int animator without starting it; each frame writes the value into myView's layout
     * height, and no duration is set, so the animator's default applies.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout myView) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = myView.getLayoutParams();
            layoutParams.height = value + 150; // every animated height gets an extra 150
            myView.setLayoutParams(layoutParams);

        });
        return animator;
    }

    public FieldsBean getSwitchFieldParentControlExisted() {
        return switchFieldParentControlExisted;
    }

    /**
     * Only stored; checkRegexListFromAllField checks it against null.
     */
    public void setSwitchFieldParentControlExisted(FieldsBean switchFieldParentControlExisted) {
        this.switchFieldParentControlExisted = switchFieldParentControlExisted;
    }

    /**
     * Every sibling a switch toggles calls this, so for the whole section the last call wins.
     */
    public void setSwitchParentEnabled(boolean doesSwitchFieldParentEnabled) {
        this.doesSwitchFieldParentEnabled = doesSwitchFieldParentEnabled;
    }
}
