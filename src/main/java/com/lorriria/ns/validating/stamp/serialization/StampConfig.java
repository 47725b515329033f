/*
 * Holds stamp settings read from a project's JSON configuration; unknown properties are ignored
 * and absent ones keep the field defaults. One config describes either a single stamp through name
 * and text or, when namesToTexts is set, several stamps that share every other setting.
 * getAsSingleStampConfigs expands it into one SingleStampConfig per stamp through
 * shallowCopyToSingleStampConfig, and stamps are built from those copies. The defaults are the QR
 * symbol type and a zero mask, and symbol dimensions are chosen from the symbol type on first
 * read.
 */
package com.lorriria.ns.validating.stamp.serialization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.validation.ImageValidationConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class used to map NS Configuration in JSON format.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class StampConfig {

    /**
     * A shared zero-size rectangle used as the default mask, so every config left without a mask
     * refers to this same instance.
     */
    private static final IntRectangle NULL_MASK = new IntRectangle(0, 0, 0, 0);

    /**
     * Default symbol dimensions for DMX and QR, applied lazily by getSymbolDimensions when none
     * was configured.
     */
    private static final IntDimension DEFAULT_DM_DIMENSION = new IntDimension(12, 26);
    private static final IntDimension DEFAULT_QR_DIMENSION = new IntDimension(25, 25);

    private String name;

    private SymbolType symbolType = SymbolType.QR;
    /**
     * Stays null until it is set or until getSymbolDimensions fills it from the symbol type.
     */
    private IntDimension symbolDimensions = null;
    /**
     * if true, the stamp is built as a dynamic stamp, otherwise as a static one
     */
    private boolean dynamic;
    private String text;
    /**
     * Mask of the stamp, (0,0,0,0) by default
     */
    private IntRectangle mask = NULL_MASK;
    private FloatDimension physicalDimensions;
    /**
     * validation configuration that applies to this stamp. Its missing symbol
     * validation is completed with the project's default one
     */
    private StampValidationConfig validation;
    private StampAuthenticationConfig authentication;
    private ImageValidationConfig imageValidation;
    /**
     * A raw map of stamp name to stamp text whose entries are cast to String when iterated; its
     * iteration order gives the order of the produced single configs, and a non-null value means
     * multiple stamps.
     */
    private LinkedHashMap namesToTexts;

    /**
     * @return one single stamp config per entry of {@link #namesToTexts}, or a single one built from this config
     */
    public List<SingleStampConfig> getAsSingleStampConfigs() {
        List<SingleStampConfig> singleStampsConfig = new ArrayList<>();

        // In multiple mode this config's own name and text are ignored, and an empty map yields an
        // empty list.
        if (isMultipleStamps()) {
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) namesToTexts.entrySet()) {
               singleStampsConfig.add(shallowCopyToSingleStampConfig(entry.getKey(), entry.getValue()));
            }
        } else {
            singleStampsConfig.add(shallowCopyToSingleStampConfig(getName(), getText()));
        }

        return singleStampsConfig;
    }

    public StampAuthenticationConfig getAuthentication() {
        return authentication;
    }

    public ImageValidationConfig getImageValidation() {
        return imageValidation;
    }

    public IntRectangle getMask() {
        return mask;
    }

    public String getName() {
        return name;
    }

    public LinkedHashMap getNamesToTexts() {
        return namesToTexts;
    }

    FloatDimension getPhysicalDimensions() {
        return physicalDimensions;
    }

    /**
     * Fills symbolDimensions from the symbol type and stores it, so later calls and copies see the
     * same value; any symbol type other than QR or DMX leaves it null.
     */
    public IntDimension getSymbolDimensions() {
        if (symbolDimensions == null) {
            switch (getSymbolType()) {
                case QR:
                    this.symbolDimensions = DEFAULT_QR_DIMENSION;
                    break;
                case DMX:
                    this.symbolDimensions = DEFAULT_DM_DIMENSION;
                    break;
            }
        }

        return symbolDimensions;
    }

    public SymbolType getSymbolType() {
        return symbolType;
    }

    public String getText() {
        return text;
    }

    public StampValidationConfig getValidation() {
        return validation;
    }

    boolean isDynamic() {
        return dynamic;
    }

    public boolean isMultipleStamps() {
        // Multiple mode depends only on whether the map is present, so an empty map still counts
        // as multiple.
        return namesToTexts != null;
    }

    public void setAuthentication(StampAuthenticationConfig authentication) {
        this.authentication = authentication;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setImageValidation(ImageValidationConfig imageValidation) {
        this.imageValidation = imageValidation;
    }

    public void setMask(IntRectangle mask) {
        this.mask = mask;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamesToTexts(LinkedHashMap namesToTexts) {
        this.namesToTexts = namesToTexts;
    }

    public void setPhysicalDimensions(FloatDimension physicalDimensions) {
        this.physicalDimensions = physicalDimensions;
    }

    public void setSymbolDimensions(IntDimension symbolDimensions) {
        this.symbolDimensions = symbolDimensions;
    }

    public void setSymbolType(SymbolType symbolType) {
        this.symbolType = symbolType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValidation(StampValidationConfig validation) {
        this.validation = validation;
    }

    /**
     * shallow copy all configuration of this to returned SingleStampConfig
     * except name and text, which are given
     */
    protected SingleStampConfig shallowCopyToSingleStampConfig(String name, String text) {
        // The copies share the same mask, dimensions, validation, authentication and
        // image-validation objects. A change to one shared object therefore reaches every copy, as
        // StampImpl's completeSymbolValidationWithDefault call does to the validation object.
        SingleStampConfig singleStampConfig = new SingleStampConfig(name, text);
        singleStampConfig.setDynamic(isDynamic());
        singleStampConfig.setMask(getMask());
        singleStampConfig.setPhysicalDimensions(getPhysicalDimensions());
        singleStampConfig.setValidation(getValidation());
        singleStampConfig.setAuthentication(getAuthentication());
        singleStampConfig.setSymbolType(getSymbolType());
        // The getter is called instead of the field being read, so the default dimensions are
        // resolved before copying.
        singleStampConfig.setSymbolDimensions(getSymbolDimensions());
        singleStampConfig.setImageValidation(getImageValidation());

        return singleStampConfig;
    }

    /**
     * @see StampConfig
     */
    public static class SingleStampConfig extends StampConfig {
        /**
         * namesToTexts stays null, so isMultipleStamps is false for every single config.
         */
        SingleStampConfig(String name, String text) {
            super();
            setName(name);
            setText(text);
        }

        @Override
        public void setNamesToTexts(LinkedHashMap namesToTexts) {
            // Refusing the map keeps a single config from ever becoming a multiple one.
            throw new IllegalArgumentException("Can't setNamesToTexts on a SingleStampConfig");
        }
    }
}
