/*
 * Declares only the failure reason and the metric keys for the ent check. Code that uses it must
 * record duration, minimum threshold and average result under these keys and add LOW_ENT_DETECTED
 * itself.
 */
package com.lorriria.ns.validating.checker.provided;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.stamp.CheckFailure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntChecker {
	static private final Logger LOGGER = LoggerFactory.getLogger(EntChecker.class.getName());

	public enum Reason implements CheckFailure {
		LOW_ENT_DETECTED
	}

	public enum MetricsKey implements Metrics.Key {
		image_check_ent_duration("Duration of ent-check evaluation [ms]"),

		image_check_ent_config_minThreshold("Config: Minimal allowed [float]"),

		image_check_ent_result("Results: Average ent [float]");


		/**
		 * Each key stores a readable description, which getDescription returns unchanged.
		 */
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
