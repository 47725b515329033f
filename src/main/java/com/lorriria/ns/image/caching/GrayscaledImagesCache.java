/*
 * Keeps one grayscale view of a single RGB source for each grayscaler channel name. The view is
 * created through withSource on the first request, and the same instance is returned afterwards.
 */
package com.lorriria.ns.image.caching;

import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.filter.grayscaler.Grayscaler;

import java.util.HashMap;
import java.util.Map;

public class GrayscaledImagesCache {

    private final Map<String, MonochromeImage> monochromePixelsSourceMap = new HashMap<String, MonochromeImage>();
    private final RGBImage source;

    public GrayscaledImagesCache(RGBImage value) {
        this.source = value;
    }

    public MonochromeImage getMonochromeImageGrayscaler(Grayscaler grayscaler) {
        // Keying by channel name means two grayscalers that share a name both get the view built
        // for whichever was asked first.
        String cacheKey = grayscaler.getChannelName();
        if (false == monochromePixelsSourceMap.containsKey(cacheKey)) {
            monochromePixelsSourceMap.put(cacheKey, grayscaler.withSource(source));
        }
        return this.monochromePixelsSourceMap.get(cacheKey);
    }

}
