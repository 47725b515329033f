/*
 * Builds the decoder used for phone-captured stamps, based on the configured decoder type and the
 * requested symbol type. Legacy mode returns the shared robust QR and Data Matrix instances. Delta
 * mode builds delta decoders that span the config's min-to-max raster range. For Data Matrix under
 * delta, one decoder is created for each distinct stamp size in the project. Quark goes through
 * the Quark factory's phone path in both modes. Any other decoder or symbol type throws a
 * RuntimeException.
 */
package com.lorriria.ns.validating.stamp.decoding;

import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.decoding.Decoder2D;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.decoding.MultiMonochromeDecoder2D;
import com.lorriria.ns.decoding.RGBDecoder2D;
import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ns.stamp.Stamp;
import com.lorriria.ns.symbology.dm.DMRobustMonochromeDecoder;
import com.lorriria.ns.symbology.dm.delta.DeltaDmMonochromeDecoder;
import com.lorriria.ns.symbology.qr.QRRobustMonochromeDecoder;
import com.lorriria.ns.symbology.qr.delta.DeltaQrMonochromeDecoder;
import com.lorriria.ns.symbology.quark.QuarkDecoderFactory;
import com.lorriria.ns.validating.stamp.ProjectStampProvider;
import com.lorriria.ns.validation.DecodingConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum StampDecoderFactory {
    INSTANCE;

    /**
     * Hands the whole config and a null second argument to the Quark factory. Nothing is caught
     * here, so any exception from the factory reaches the caller.
     */
    private static RGBDecoder2D createQuarkDecoder(DecodingConfig decodingConfig) {
        return QuarkDecoderFactory.INSTANCE.makeQuarkDecoderForPhone(decodingConfig, null);
    }

    /**
     * Same de-duplication by size as in the QC path, but each decoder is given the min and max
     * raster range together with the stamp's width and height. For example, sizes 12x12 and 12x12
     * yield one decoder.
     */
    private static List<MonochromeDecoder2D> collectDeltaDmDecoders(SymbolType symbolType, ProjectStampProvider projectStampProvider, DecodingConfig conf, Set<IntDimension> dmDimensions) {
        List<MonochromeDecoder2D> dmDecoders = new ArrayList<>();
        for (Stamp stamp : projectStampProvider.getStampsOfType(symbolType)) {
            IntDimension dimensions = stamp.getSymbolDimensions();
            if (!dmDimensions.contains(dimensions)) {
                dmDecoders.add(DeltaDmMonochromeDecoder.makeDeltaDmDecoderForPhone(conf.getMinRaster(), conf.getMaxRaster(), dimensions.getWidth(), dimensions.getHeight()));
                dmDimensions.add(dimensions);
            }
        }
        return dmDecoders;
    }

    public final Decoder2D createDecoder(SymbolType symbolType, ProjectStampProvider projectStampProvider, DecodingConfig conf) {

        switch (conf.getDecoderType()) {
            case DEFAULT_LEGACY_DECODER:
                return switch (symbolType) {
                    case QR -> QRRobustMonochromeDecoder.INSTANCE;
                    case DMX -> DMRobustMonochromeDecoder.INSTANCE;
                    // The legacy combination tries QR before Data Matrix, matching the list order.
                    case QR_AND_DMX ->
                            new MultiMonochromeDecoder2D(Arrays.asList(QRRobustMonochromeDecoder.INSTANCE, DMRobustMonochromeDecoder.INSTANCE));
                    case QUARK -> createQuarkDecoder(conf);
                    default -> throw new RuntimeException("Decoder not implemented yet for " + symbolType);
                };
            case DELTA:
                // Created once per call and shared by the collection step, so each size is only
                // built once per request.
                Set<IntDimension> dmDimensions = new HashSet<>();

                return switch (symbolType) {
                    case QR ->
                            DeltaQrMonochromeDecoder.makeDeltaQrDecoderForPhone(conf.getMinRaster(), conf.getMaxRaster());
                    case QUARK -> createQuarkDecoder(conf);
                    case DMX -> {
                        // Here symbolType is DMX, so only the project's Data Matrix stamps are
                        // scanned.
                        List<MonochromeDecoder2D> dmDecoders = collectDeltaDmDecoders(symbolType, projectStampProvider, conf, dmDimensions);
                        yield new MultiMonochromeDecoder2D(dmDecoders);
                    }
                    case QR_AND_DMX -> {
                        List<MonochromeDecoder2D> decoders = collectDeltaDmDecoders(SymbolType.DMX, projectStampProvider, conf, dmDimensions);
                        // The QR decoder is appended last, so it comes after all size-specific
                        // Data Matrix decoders in the combined decoder.
                        decoders.add(DeltaQrMonochromeDecoder.makeDeltaQrDecoderForPhone(conf.getMinRaster(), conf.getMaxRaster()));
                        yield new MultiMonochromeDecoder2D(decoders);
                    }
                    default -> throw new RuntimeException("Decoder not implemented yet for " + symbolType);
                };
            default:
                throw new RuntimeException("Not implemented decoder: " + conf.getDecoderType());
        }
    }
}
