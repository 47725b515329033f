/*
 * Defines the validation entry point, which takes an optional reading device and an image. It also
 * defines the metric keys reported alongside validation, each with a human-readable description,
 * and a singleton of helpers. The helpers copy build information, an image acquisition hint and
 * reading-device details into a Metrics object under those keys.
 */
package com.lorriria.ns.validating;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.hardware.ReadingDevice;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.hints.ImageMetricsBooleanHints;
import com.lorriria.ns.mbuild.BuildInfo;
import com.lorriria.ns.reports.ValidationReport;

public interface ImageValidator {
    /**
     * @param reader the device that provided the image, can be null
     * @param image  the image
     * @return the report
     */
    ValidationReport validate(ReadingDevice reader, RGBImage image);

    /**
     * Each constant carries a description returned by getDescription.
     */
    enum ImageValidationMetricsKey implements Metrics.Key {
        app_name("The client application name"),
        app_version("The client application version"),
        app_build("The client application build"),
        app_git_branch("The client application git branch"),
        app_git_revision("The client application git revision"),

        /**
         * The scanning_device_* keys are the ones filled by addReadingDeviceToMetrics.
         */
        scanning_device_model("Model (end-user name) of device that produced image passed to validation"),
        scanning_device_design_name("The name of the industrial design of device that produced image passed to validation"),
        scanning_device_serial("Serial of device that produced image passed to validation"),
        scanning_device_os_version("OS version of device that produced image passed to validation"),
        scanning_device_os_name("OS name [java|iOS|android]"),


        scanning_sdk_version("The scanning SDK version"),
        scanning_sdk_build("The scanning SDK build"),
        scanning_sdk_git_branch("The scanning SDK git branch"),
        scanning_sdk_git_revision("The scanning SDK git revision"),

        scanning_sdk_config_filename("Filename of config"),
        scanning_sdk_config_version("Version of config (if available)"),
        scanning_sdk_config_source("Source of config"),
        scanning_torchOn("State of the flash at scanning time [true|false]"),
        scanning_config_torchMode("Config: the torch mode"),
        scanning_ux_duration("Scanning time from decoded to fingerprinted. Best metrics for user experience"),
        scanning_duration("Total time of scanning, from camera view to image fingerprinted"),
        scanning_comment("Any text comment to describe condition of scanning, mainly used for tests by test-app"),
        scanning_config_source("Describes where config file was gotten from: server-name:filename"),

        /**
         * addBuildInfoToMetrics fills the version, branch and revision keys from this group.
         */
        image_processing_sdk_version("Ns-core version"),
        image_processing_sdk_build("Ns-core build"),
        image_processing_sdk_git_branch("Ns-coregit branch"),
        image_processing_sdk_git_revision("Ns-core git revision"),
        image_processing_duration("Total duration of image FULL pipeline processing: from image to results [ms]"),

        /**
         * Filled by addImageMetricsToMetrics only when the image carries the matching hint.
         */
        image_acquisition_raw_with_linear_demosaicing("Was the RAW image demosaiced before processing"),
        /**
         * This lone semicolon ends the constant list, so new constants can be added with a
         * trailing comma.
         */
        ;

        private final String description;

        ImageValidationMetricsKey(String description) {
            this.description = description;
        }

        /**
         * The method is final, so constants cannot override their description lookup with
         * constant-specific bodies.
         */
        @Override
        public final String getDescription() {
            return description;
        }
    }

    /**
     * Singleton enum grouping stateless helpers that write into a caller-supplied Metrics.
     */
    enum MetricsTools {
        INSTANCE;

        /**
         * Values come from BuildInfo via toString, so they reflect the build that contains this
         * code.
         */
        public final void addBuildInfoToMetrics(final Metrics metrics) {
            metrics.putText(ImageValidationMetricsKey.image_processing_sdk_version, BuildInfo.PROJECT_VERSION.toString());
            metrics.putText(ImageValidationMetricsKey.image_processing_sdk_git_branch, BuildInfo.GIT_BRANCH.toString());
            metrics.putText(ImageValidationMetricsKey.image_processing_sdk_git_revision, BuildInfo.GIT_REVISION.toString());
        }

        /**
         * The wrapper Boolean lets an absent hint come back as null.
         */
        public final void addImageMetricsToMetrics(final ImageMetricsContainer image, final Metrics metrics) {
            Boolean metric = image.getImageMetric(ImageMetricsBooleanHints.RAW_IMAGE_WITH_LINEAR_DEMOSAICING);

            // A missing hint leaves the key unset instead of recording false.
            if (metric != null) {
                metrics.putBoolean(ImageValidationMetricsKey.image_acquisition_raw_with_linear_demosaicing, metric);
            }
        }

        /**
         * A null reader adds nothing, in line with validate accepting a null reader.
         */
        public final void addReadingDeviceToMetrics(final ReadingDevice reader, final Metrics metrics) {
            if (reader != null) {
                metrics.putText(ImageValidationMetricsKey.scanning_device_os_name, reader.getOsName());
                metrics.putText(ImageValidationMetricsKey.scanning_device_model, reader.getModel());
                metrics.putText(ImageValidationMetricsKey.scanning_device_design_name, reader.getIndustrialDesignName());
                metrics.putText(ImageValidationMetricsKey.scanning_device_serial, reader.getSerial());
                metrics.putText(ImageValidationMetricsKey.scanning_device_os_version, reader.getOsVersion());
            }
        }
    }
}
