/*
 * Gathers decoding settings read from JSON: grayscaler lists, a raster with min/max bounds,
 * optional blurring and cropping, the decoder variant and further flags. Grayscaler names from
 * JSON pass through ConfigFactory.grayscalerFromString, while typed overloads take ready objects.
 * Getters for the grayscaler lists and the Quark config create defaults on first read. The raster
 * bounds start at 8 and 18 and can be tied to the raster value once it is known.
 */
package com.lorriria.ns.validation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;
import com.lorriria.ns.image.filter.grayscaler.YGrayscaler;
import com.lorriria.ns.model.ConfigFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DecodingConfig {

	public enum DecoderType {
		DEFAULT_LEGACY_DECODER,
		DELTA
	}

	static final float DEFAULT_MIN_RASTER = 8.0f;
	static final float DEFAULT_MAX_RASTER = 18f;

	private boolean adjustGrid = true;
	private List<Grayscaler> grayscalers;
	private List<Grayscaler> grayscalersForDecodingOnly;
	private float raster;
	private float minRaster = DEFAULT_MIN_RASTER;
	private float maxRaster = DEFAULT_MAX_RASTER;
	private boolean minRasterWasSet = false;
	private boolean maxRasterWasSet = false;
	private BlurringConfig blurring;
	private DecoderType decoderType = DecoderType.DEFAULT_LEGACY_DECODER;
	private boolean isNegative = false;
	private int minDetectionLevel = 4;
	private int[] cropping;
	private String context;
	private QuarkDecodingConfig quarkDecodingConfig = null;

	public boolean isAdjustGrid() {
		return adjustGrid;
	}

	public void setAdjustGrid(boolean adjustGrid) {
		this.adjustGrid = adjustGrid;
	}

	/**
	 * A null or empty list is replaced by a new mutable list holding one YGrayscaler, and that
	 * list is stored, so later calls return the same list.
	 */
	public List<Grayscaler> getGrayscalers() {
		if (grayscalers == null || grayscalers.isEmpty()) {
			grayscalers = new ArrayList<>();
			grayscalers.add(new YGrayscaler());
		}
		return grayscalers;
	}

	@JsonProperty("grayscalers")
	public void setGrayscalers(String... grayscalers) {
		this.grayscalers = new ArrayList<>();
		for (String grayscaler : grayscalers) {
			this.grayscalers.add(ConfigFactory.grayscalerFromString(grayscaler));
		}
	}

	public void setGrayscalers(Grayscaler... grayscalers) {
		// The stored list is fixed-size and backed by the given array, so adding to what
		// getGrayscalers then returns throws UnsupportedOperationException.
		this.grayscalers = Arrays.asList(grayscalers);
	}

	public List<Grayscaler> getGrayscalersForDecodingOnly() {
		if (grayscalersForDecodingOnly == null || grayscalersForDecodingOnly.isEmpty()) {
			// Unlike getGrayscalers, the default stored here is an immutable single-element list.
			grayscalersForDecodingOnly = Collections.singletonList(new YGrayscaler());
		}
		return grayscalersForDecodingOnly;
	}

	public void setGrayscalersForDecodingOnly(List<Grayscaler> grayscalers) {
		this.grayscalersForDecodingOnly = grayscalers;
	}

	@JsonProperty("grayscalersForDecodingOnly")
	public void setGrayscalersForDecodingOnly(String... grayscalers) {
		this.grayscalersForDecodingOnly = new ArrayList<>();
		for (String grayscaler : grayscalers) {
			this.grayscalersForDecodingOnly.add(ConfigFactory.grayscalerFromString(grayscaler));
		}
	}

	public void setGrayscalersForDecodingOnly(Grayscaler... grayscalers) {
		this.grayscalersForDecodingOnly = Arrays.asList(grayscalers);
	}

	public BlurringConfig getBlurring() {
		return blurring;
	}

	public void setBlurring(BlurringConfig blurring) {
		this.blurring = blurring;
	}

	public int[] getCropping() {
		return cropping;
	}

	@JsonProperty("crops")
	public void setCropping(int... crops) {
		// The values are copied into a new array, so the stored crops do not share storage with an
		// array a caller passes in.
		cropping = new int[crops.length];
		int i = 0;
		for (int c : crops) {
			cropping[i] = c;
			i++;
		}
	}

	public float getRaster() {
		return raster;
	}

	@JsonProperty("raster")
	public void setRaster(float raster) {
		this.raster = raster;
	}

	/**
	 * Must run after setRaster: each bound that was never set explicitly takes the raster value.
	 * For raster 12 with only setMinRaster(10) called, min stays 10 and max becomes 12. If the
	 * raster was never set, it is 0, so the unset bounds become 0.
	 */
	public void setMinMaxRasterToRasterOnlyIfTheyWereNotSet() {
		if (!minRasterWasSet) {
			minRaster = raster;
		}
		if (!maxRasterWasSet) {
			maxRaster = raster;
		}
	}

	public float getMinRaster() {
		return minRaster;
	}

	/**
	 * Recording that the bound was set keeps setMinMaxRasterToRasterOnlyIfTheyWereNotSet from
	 * overwriting it.
	 */
	public void setMinRaster(float minRaster) {
		this.minRaster = minRaster;
		this.minRasterWasSet = true;
	}

	public float getMaxRaster() {
		return maxRaster;
	}

	public void setMaxRaster(float maxRaster) {
		this.maxRaster = maxRaster;
		this.maxRasterWasSet = true;
	}

	public void setIsNegative(boolean isNegative) {
		this.isNegative = isNegative;
	}

	public boolean getIsNegative() {
		return isNegative;
	}

	public void setMinDetectionLevel(int minDetectionLevel) {
		this.minDetectionLevel = minDetectionLevel;
	}

	public int getMinDetectionLevel() {
		return minDetectionLevel;
	}

	public String getContext() {
		return context;
	}

	@JsonProperty("context")
	public void setContext(String context) {
		this.context = context;
	}

	public DecoderType getDecoderType() {
		return decoderType;
	}

	public void setDecoderType(DecoderType decoderType) {
		this.decoderType = decoderType;
	}

	public QuarkDecodingConfig getQuark() {
		if (null == quarkDecodingConfig)
			quarkDecodingConfig = new QuarkDecodingConfig();
		return quarkDecodingConfig;
	}

	public void setQuark(QuarkDecodingConfig quarkDecodingConfig) {
		this.quarkDecodingConfig = quarkDecodingConfig;
	}
}
