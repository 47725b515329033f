/*
 * Builds the decoder used for QC-label checks by choosing first on the configured decoder type and
 * then on the requested symbol type. The legacy branch returns shared robust QR and Data Matrix
 * instances. The delta branch builds delta decoders at the configuration's single raster value.
 * For Data Matrix under delta, one decoder is made per distinct symbol size among the project's
 * stamps. Quark decoders come from the Quark factory in both branches. Unsupported decoder or
 * symbol types throw a RuntimeException.
 */
package com.lorriria.ns.validating.stamp.decoding;

import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.decoding.Decoder2D;
import com.lorriria.ns.decoding.MonochromeDecoder2D;
import com.lorriria.ns.decoding.MultiMonochromeDecoder2D;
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

public enum QcStampDecoderFactory {
    INSTANCE;

    /**
     * Passes the config's min raster, max raster and polarity on to the Quark factory. If the
     * factory throws, the stack trace is printed and null is returned, so createQcDecoder can
     * yield null for QUARK.
     */
    private static Decoder2D createQcQuarkDecoder(DecodingConfig decodingConfig) {
        try {
            return QuarkDecoderFactory.INSTANCE.makeQuarkDecoderForQcLabel(decodingConfig.getMinRaster(), decodingConfig.getMaxRaster(), decodingConfig.getIsNegative(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds one delta DM decoder for each stamp size not already in dmDimensions and records that
     * size there, using IntDimension's equals and hashCode. For example, stamps sized 16x16, 16x16
     * and 24x24 give two decoders. A project with no stamps of the type gives an empty list.
     */
    private static List<MonochromeDecoder2D> collectQcDeltaDmDecoders(SymbolType symbolType, ProjectStampProvider projectStampProvider, DecodingConfig conf, Set<IntDimension> dmDimensions) {
        List<MonochromeDecoder2D> dmDecoders = new ArrayList<>();
        for (Stamp stamp : projectStampProvider.getStampsOfType(symbolType)) {
            IntDimension dimensions = stamp.getSymbolDimensions();
            if (!dmDimensions.contains(dimensions)) {
                dmDecoders.add(DeltaDmMonochromeDecoder.makeDeltaDmDecoderForQC(conf.getRaster(), dimensions.getWidth(), dimensions.getHeight()));
                dmDimensions.add(dimensions);
            }
        }
        return dmDecoders;
    }

    public final Decoder2D createQcDecoder(SymbolType symbolType, ProjectStampProvider projectStampProvider, DecodingConfig conf) {
        switch (conf.getDecoderType()) {
            case DEFAULT_LEGACY_DECODER:
                return switch (symbolType) {
                    case QR -> QRRobustMonochromeDecoder.INSTANCE;
                    case DMX -> DMRobustMonochromeDecoder.INSTANCE;
                    case QUARK -> createQcQuarkDecoder(conf);
                    // Wraps both legacy decoders in the fixed order QR then Data Matrix.
                    case QR_AND_DMX ->
                            new MultiMonochromeDecoder2D(Arrays.asList(QRRobustMonochromeDecoder.INSTANCE, DMRobustMonochromeDecoder.INSTANCE));
                    default -> throw new RuntimeException("Decoder not implemented yet for " + symbolType);
                };
            case DELTA:
                // A fresh set per call keeps sizes collected by an earlier request from
                // suppressing decoders in this one.
                Set<IntDimension> dmDimensions = new HashSet<>();

                return switch (symbolType) {
                    case QR -> DeltaQrMonochromeDecoder.makeDeltaQrDecoderForQC(conf.getRaster());
                    case QUARK -> createQcQuarkDecoder(conf);
                    case DMX -> {
                        // use the sizes of the project's stamps
                        yield new MultiMonochromeDecoder2D(collectQcDeltaDmDecoders(SymbolType.DMX, projectStampProvider, conf, dmDimensions));
                    }
                    case QR_AND_DMX -> {
                        // The returned ArrayList is growable, so the QR decoder can be appended
                        // after all the Data Matrix decoders.
                        List<MonochromeDecoder2D> decoders = collectQcDeltaDmDecoders(SymbolType.DMX, projectStampProvider, conf, dmDimensions);
                        decoders.add(DeltaQrMonochromeDecoder.makeDeltaQrDecoderForQC(conf.getRaster()));
                        yield new MultiMonochromeDecoder2D(decoders);
                    }
                    default -> throw new RuntimeException("Decoder not implemented yet for " + symbolType);
                };
            default:
                throw new RuntimeException("Not implemented decoder: " + conf.getDecoderType());
        }
    }
}
