/*
 * Contract for validators that assess an RGB stamp image and return a quality report, with a
 * switch for non-decoding mode. It also holds the metric keys under which validation, decoding,
 * stamp lookup and quark reading values are stored. Each key carries a human-readable description
 * returned through getDescription. Keys split into measured results and "config" keys that record
 * parameter values used.
 */
package com.lorriria.ns.stamp;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.reports.ImageStampQualityReport;

public interface ImageStampQualityValidator {

	/**
	 * Sets whether the validator runs in non-decoding mode.
	 *
	 * @param state true to enable non-decoding mode
	 */
	void setNonDecodingMode(boolean state);

	/**
	 * Runs validation on a single image and returns its report; the effect of non-decoding mode is
	 * up to each implementation.
	 */
	ImageStampQualityReport validate(RGBImage rgbImage);

	/**
	 * Each constant pairs a metric name with its description. The quark_ keys record what was read
	 * from the image, such as locators, rasters, unread atoms and per-filter atom counts. Keys
	 * prefixed quark_config_ record the parameter values in use. Per its description, the filter
	 * mask is 255 when all filters ran and 2^x when only filter x ran, so filter3 alone gives 8.
	 */
	enum ImageStampQualityValidationMetricsKey implements Metrics.Key{
        /**
         * The keys before the quark group cover the grayscaler, decoding duration and decoded
         * text, and stamp lookup. The two stamp genuineness keys take true, false or UNKNOWN, so
         * an unknown verdict stays distinct from false.
         */
        image_validating_config_channel("The grayscaler used for image validation and gridding")
		, image_decoding_duration("Duration of code decoding, in ms")
		, image_decoding_channel("Name of grayscaler that produced this result")
		, image_decoding_decoder("Decoder name")
		, image_decoding_result_code_text("Result: Decoded text.")
        , image_decoding_result_code_text_as_decoded("Result: Decoded text as decoded, not necessarily displayable")
		, image_decoding_result_code_symbology_name("Result: Symbology name of the code.")
		, image_decoding_result_code_symbology_version("Result: Symbology version of the code.")

		, stamp_searching_duration("Duration of finding stamp definition amongst known stamps, in ms")
		, stamp_name("Name of found stamp")
		, stamp_typeName("The type of the stamp: original, photocopy or bestcopy")

		, stamp_fp_isGenuine("Whether the stamp's fingerprint is genuine or not, or UNKNOWN if we don't know it [true|false|UNKNOWN]")
		, stamp_diy_isGenuine("Whether the stamp's diy zone(s) is/are genuine or not, or UNKNOWN if we don't know it [true|false|UNKNOWN]")

		// Quark metrics
		, quark_locators_number("The Number of locators found in the image")
		, quark_best_alignement_value("The Number of atoms found aligned in the image")
		, quark_xraster_value("The xRaster of the read quark")
		, quark_yraster_value("The yRaster of the read quark")
		, quark_not_read_atoms_number("The Number of atoms not read")
		, quark_image_subsampling("Applied subsampling")
		, quark_image_roi_max("max dimension of image roi")
		, quark_filter0("The number of atoms decoded thx to filter0")
		, quark_filter1("The number of atoms decoded thx to filter1")
		, quark_filter2("The number of atoms decoded thx to filter2")
		, quark_filter3("The number of atoms decoded thx to filter3")
		, quark_filter4("The number of atoms decoded thx to filter4")
		, quark_filter5("The number of atoms decoded thx to filter5")
		, quark_filter6("The number of atoms decoded thx to filter6")
		, quark_filter_mask("The mask specifying which filters have been used, 255 all or only filter x (2^x)")
		, quark_config_threads_nr("Config: Nr of threads used for each image")
		, quark_config_histo_limit_to_try_decoding("Config: histoLimitToTryDecoding")
		, quark_config_is_yraster_equal_to_xraster("Config: is yRaster Equal To XRaster parameter value used, as a boolean")
		, quark_config_quark_margin_below_min_raster("Config: quarkMarginBelowMinRaster, parameter value used, as a float")
		, quark_config_quark_margin_abome_max_raster("Config: quarkMarginAboveMaxRaster parameter value used, as a float")
		, quark_config_xraster_inc_relative("Config: is xRaster Inc Relative parameter value used, as a boolean")
		, quark_config_xraster_inc_factor("Config: xRaster Inc Factor, parameter value used, as a float")
		, quark_config_yraster_inc_relative("Config: is yRaster Inc Relative parameter value used, as a boolean")
		, quark_config_yraster_inc_factor("Config: yRaster Inc Factor, parameter value used, as a float")
		, quark_config_xraster_inc_absolute_steps_nr("Config: xRaster Inc Absolute StepsNr parameter value used, as a float")
		, quark_config_angle_step("Config: angleStep parameter value used, as a float")
		, quark_config_yraster_steps_nr_around_xraster("Config: yRaster StepsNr Around XRaster parameter value used, as a float")
		, quark_config_yraster_plus_minus_prop_of_xraster("Config: yRaster PlusMinusProp Of XRaster parameter value used, as a float")
		, quark_config_min_dot_size("Config: min dot size in px")
		, quark_decoding_reference_time("Quark decoding: a reference time indicating device performance")
		;

		/**
		 * Readable text that reports show for this key.
		 */
		private final String description;

		ImageStampQualityValidationMetricsKey(String description) {
			this.description = description;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

}
