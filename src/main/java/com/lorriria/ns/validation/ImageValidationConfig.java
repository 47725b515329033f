/*
 * Groups image-validation settings read from JSON: a grayscaler, the sharpness, exposure and
 * reflections check configs, and the size and placement of the image-quality region. Getters
 * create a YGrayscaler, SharpnessCheckerConfig or ExposureCheckerConfig on first read when none is
 * set. reflectionsCheck instead starts at a shared static default and refuses null. The copy
 * constructor and copyNonNullAttributes layer one config onto another, building a new sharpness
 * config and sharing the other objects.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.image.filter.grayscaler.YGrayscaler;
import com.lorriria.ns.model.ConfigFactory;

import java.security.InvalidParameterException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageValidationConfig {

	public static final int DEFAULT_IMAGE_QUALITY_ROI_SIZE = 400;
	/**
	 * One instance is shared by every config whose reflectionsCheck was never replaced, so
	 * changing it through getReflectionsCheck changes it for all of them.
	 */
	private static final ReflectionsCheckerConfig DEFAULT_REFLECTIONS_CHECK_CONFIG = new ReflectionsCheckerConfig();
	private boolean imageQualityRoiIsSymbolArea = true;
	/**
	 * Starts at 0 rather than at DEFAULT_IMAGE_QUALITY_ROI_SIZE.
	 */
	private int imageQualityRoiSize = 0;

	private Grayscaler grayscaler;
	private SharpnessCheckerConfig sharpnessCheckerConfig = null;
	private ExposureCheckerConfig exposureCheckerConfig;
	private ReflectionsCheckerConfig reflectionsCheck = DEFAULT_REFLECTIONS_CHECK_CONFIG;

	public ImageValidationConfig() {
	}

	/**
	 * Creates a copy of the {@link ImageValidationConfig} with its own {@link SharpnessCheckerConfig};
	 * the other members are shared with the original
	 */
	public ImageValidationConfig(ImageValidationConfig other) {
		this.imageQualityRoiIsSymbolArea = other.imageQualityRoiIsSymbolArea;
		this.imageQualityRoiSize = other.imageQualityRoiSize;
		this.grayscaler = other.grayscaler;
		this.exposureCheckerConfig = other.exposureCheckerConfig;
		this.sharpnessCheckerConfig = new SharpnessCheckerConfig(other.sharpnessCheckerConfig);
		this.reflectionsCheck = other.reflectionsCheck;
	}

	/**
	 * Copy the non null attributes from other ImageValidationConfig
	 */
	public void copyNonNullAttributes(ImageValidationConfig other) {
		// The two primitive fields are always overwritten because they cannot be null; the object
		// fields below change only when the other config has them set.
		this.imageQualityRoiIsSymbolArea = other.imageQualityRoiIsSymbolArea;
		this.imageQualityRoiSize = other.imageQualityRoiSize;
		if (other.grayscaler != null) {
			this.grayscaler = other.grayscaler;
		}

		if (other.exposureCheckerConfig != null) {
			this.exposureCheckerConfig = other.exposureCheckerConfig;
		}
		
		if (other.sharpnessCheckerConfig != null) {
			// A new SharpnessCheckerConfig is built from the other config's, so this config holds
			// its own instance rather than the same object.
			this.sharpnessCheckerConfig = new SharpnessCheckerConfig(other.sharpnessCheckerConfig);
		}

		if (other.reflectionsCheck != null) {
			this.reflectionsCheck = other.reflectionsCheck;
		}
	}

	@Deprecated
	public void setMinSharpness(float minSharpness) {
		// The first getSharpnessCheck call may create the sharpness config, and the second returns
		// that same instance, so one value sets both the DIY and Fp floors.
		this.getSharpnessCheck().setMinSharpnessForDIY(minSharpness);
		this.getSharpnessCheck().setMinSharpnessForFp(minSharpness);
	}

	public Grayscaler getGrayscaler() {
		if (grayscaler == null) {
			grayscaler = new YGrayscaler();
		}
		return grayscaler;
	}

	@JsonProperty("grayscaler")
	public void setGrayscaler(String grayscaler) {
		this.grayscaler = ConfigFactory.grayscalerFromString(grayscaler);
	}

	public void setGrayscaler(Grayscaler grayscaler) {
		this.grayscaler = grayscaler;
	}

	public SharpnessCheckerConfig getSharpnessCheck() {
		if (sharpnessCheckerConfig == null) {
			sharpnessCheckerConfig = new SharpnessCheckerConfig();
		}
		return sharpnessCheckerConfig;
	}

	public void setSharpnessCheck(SharpnessCheckerConfig sharpnessCheckerConfig) {
		this.sharpnessCheckerConfig = sharpnessCheckerConfig;
	}

	public ExposureCheckerConfig getExposureCheck() {
		if (exposureCheckerConfig == null) {
			exposureCheckerConfig = new ExposureCheckerConfig();
		}
		return exposureCheckerConfig;
	}

	public void setExposureCheck(ExposureCheckerConfig exposureCheckerConfig) {
		this.exposureCheckerConfig = exposureCheckerConfig;
	}

	public ReflectionsCheckerConfig getReflectionsCheck() {
		return reflectionsCheck;
	}

	public void setReflectionsCheck(ReflectionsCheckerConfig reflectionsCheck) {
		// Null is refused so that getReflectionsCheck, which has no lazy default, does not hand
		// out null; copyNonNullAttributes skips a null source value for the same field.
		if (reflectionsCheck == null) {
			throw new InvalidParameterException("ReflectionsCheckerConfig must not be null");
		}
		this.reflectionsCheck = reflectionsCheck;
	}

	public int getImageQualityRoiSize() {
		return imageQualityRoiSize;
	}

	public void setImageQualityRoiSize(int imageQualityRoiSize) {
		this.imageQualityRoiSize = imageQualityRoiSize;
	}

	public boolean isImageQualityRoiSymbolArea() {
		return imageQualityRoiIsSymbolArea;
	}

	public void setImageQualityRoiIsSymbolArea(boolean imageQualityRoiIsSymbolArea) {
		this.imageQualityRoiIsSymbolArea = imageQualityRoiIsSymbolArea;
	}
}
