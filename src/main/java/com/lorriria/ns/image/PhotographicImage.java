/*
 * Exposes camera capture settings as a map keyed by the Metadata enum, whose constants each carry
 * a description naming the expected value type.
 */
package com.lorriria.ns.image;

import com.lorriria.ns.analysis.Metrics;

import java.util.Map;

public interface PhotographicImage {

    /**
     * The Map containing different metadata of the image.
     */
    Map<Metadata, String> getMetadata();

    /**
     * Implementing Metrics.Key lets these constants act as metric keys; map values are strings and
     * must be parsed to the type named in the description.
     */
    enum Metadata implements Metrics.Key {
        // Intrinsic camera
        image_meta_exposure_time("Value (double) of exposure time [s]"),
        image_meta_iso_speed_ratings("Value (int) of iso speed"),
        image_meta_f_number("Value (double) of f-number"),
        image_meta_focal_length("Value (double) of focal length"),
        image_meta_aperture("Value (double) of aperture");

        private final String description;

        Metadata(String description) {
            this.description = description;
        }

        @Override
        public String getDescription() {
            return description;
        }
    }

}
