/*
 * Records one named stage of decoding: the image at that stage, that image's scale and an ordered
 * list of interest-value overlays added to it. toString returns the name, so a step shows by its
 * name wherever it is printed.
 */
package com.lorriria.gs.gems.codec;

import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Vector;

public class DecodingStep {

    /**
     * Scale of this step's image relative to the source; the source-image step created by
     * MultiDecoderReport uses 1.
     */
    float imageScale;
    String name;
    SourceImage sourceImage;
    Vector<InterestValues> interestPoints = new Vector<InterestValues>();
    int[] flags;

    public DecodingStep(String name, SourceImage sourceImage, float imageScale) {
        this.name = name;
        this.sourceImage = sourceImage;
        this.imageScale = imageScale;
    }

    public SourceImage getSourceImage() {
        return sourceImage;
    }

    public String toString() {
        return name;
    }

    public void addInterestValues(InterestValues values) {
        interestPoints.add(values);
    }

    public Vector<InterestValues> getInterestPoints() {
        return interestPoints;
    }

    public float getImageScale() {
        return imageScale;
    }

    public String getName() {
        return name;
    }
}
