package com.lorriria.gss.sicpaconnectproduct.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one field of a report schema section. A missing key keeps the field shown, with an empty default
 * and no validators. The section number and the parent-switch state are the form's own and never come from JSON.
 */
public class FieldsBean {

    private String name;
    private String label;
    private String displayType;
    /**
     * These initial values apply when a key is missing, because Gson builds the object through the
     * no-argument constructor. An explicit JSON null still replaces defaultValue and validators
     * with null.
     */
    private boolean show = true;
    private boolean shouldSave;
    private String defaultValue = "";
    private List<ValidatorsBean> validators = new ArrayList<>();
    private AvailableValues availableValues;
    private Display display;
    /**
     * These are transient, so Gson skips them; they stay 0 and false until the form sets them.
     */
    private transient int sectionNum;
    private transient boolean doesParentDisableField;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayType() {
        return displayType;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isShouldSave() {
        return shouldSave;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<ValidatorsBean> getValidators() {
        return validators;
    }

    public AvailableValues getAvailableValues() {
        return availableValues;
    }

    public Display getDisplay() {
        return display;
    }

    public int getSectionNum() {
        return sectionNum;
    }

    public void setSectionNum(int sectionNum) {
        this.sectionNum = sectionNum;
    }

    public boolean isDoesParentDisableField() {
        return doesParentDisableField;
    }

    public void setDoesParentDisableField(boolean doesParentDisableField) {
        this.doesParentDisableField = doesParentDisableField;
    }
}
