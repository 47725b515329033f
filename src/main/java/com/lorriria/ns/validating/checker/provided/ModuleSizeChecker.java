/*
 * Compares the module size measured during decoding with a minimum and an optional maximum
 * configured for the stamp. The resultant flag passed at construction picks which limits apply.
 * checkModuleSize records the measured size and the limits as metrics, adds one failure reason for
 * each bound that is crossed, and finally records the elapsed time.
 */
package com.lorriria.ns.validating.checker.provided;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.reports.DecodingReport;
import com.lorriria.ns.stamp.CheckFailure;
import com.lorriria.ns.stamp.CheckerResult;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.validation.ModuleSizeCheckerConfig;

public class ModuleSizeChecker {

	private final boolean resultant;

	public ModuleSizeChecker(final boolean resultant) {
		this.resultant = resultant;
	}

	public final CheckerResult checkModuleSize(final Stamp stamp,
			final DecodingReport dreport) {

		final long begin = System.currentTimeMillis();

		final ModuleSizeCheckerConfig config = stamp.getValidatorConfiguration().getSymbolValidation()
				.getModuleSizeCheck();

		final int configMinModuleSize = config.getResultantMinModuleSize(resultant);
		final int configMaxModuleSize = config.getResultantMaxModuleSize(resultant);
		// When isNoMax reports the configured maximum as unset, neither the max metric nor
		// TOO_BIG_MODULE_SIZE can be produced.
		final boolean hasMax = !ModuleSizeCheckerConfig.isNoMax(configMaxModuleSize);

		final CheckerResult result = new CheckerResult();

		// The measured size is a float and the limits are ints. With a minimum of 4, a size of 3.9
		// fails and a size of 4.0 passes.
		final float moduleSize = dreport.getModuleSize();

		// -> metrics
		result.getMetrics().putNumber(MetricsKey.image_check_modulesize_result_moduleSize, moduleSize);
		result.getMetrics().putNumber(MetricsKey.image_check_modulesize_config_minModuleSize, configMinModuleSize);

		if (moduleSize < configMinModuleSize) {
			result.addFailure(Reason.TOO_SMALL_MODULE_SIZE);
		}

		// The maximum metric is recorded only when a maximum exists, so results for an unbounded
		// configuration lack that key.
		if (hasMax) {
			result.getMetrics().putNumber(MetricsKey.image_check_modulesize_config_maxModuleSize, configMaxModuleSize);
			if (moduleSize > configMaxModuleSize) {
				result.addFailure(Reason.TOO_BIG_MODULE_SIZE);
			}
		}

		result.getMetrics().putDurationSince(MetricsKey.image_check_modulesize_duration, begin);
		// <- metrics

		return result;
	}

	public enum Reason implements CheckFailure {
		TOO_SMALL_MODULE_SIZE,
		TOO_BIG_MODULE_SIZE
	}

	public enum MetricsKey implements Metrics.Key {
		image_check_modulesize_result_moduleSize("Results: Measured module size [pixels]"),

		image_check_modulesize_config_minModuleSize("Config: Min accepted module size [pixels]"),
		image_check_modulesize_config_maxModuleSize("Config: Max accepted module size (if defined) [pixels]"),

		image_check_modulesize_duration("Duration of module size checking [ms]");

		private MetricsKey(String description) {
			this.description = description;
		}

		private final String description;

		@Override
		public final String getDescription() {
			return description;
		}
	}
}
