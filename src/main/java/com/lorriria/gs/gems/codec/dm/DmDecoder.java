package com.lorriria.gs.gems.codec.dm;

import com.google.zxing.datamatrix.decoder.Version;
import com.lorriria.gs.gems.codec.Decoder;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IPoint;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.SourceImage;

/**
 * Base for Data Matrix decoders: selects the configured monochrome channel, then delegates to
 * doDecoding and records the elapsed time.
 */
public abstract class DmDecoder implements Decoder {
    static final String CLASS_NAME = new Object() {}.getClass().getEnclosingClass().getName();
    DmDecoderParams params;

    public DmDecoder(DmDecoderParams params) {
        this.params = params;
    }


    @Override
    public DmDecoderResult decode(SourceImage src, IRect srcRect) {
        double t0 = System.currentTimeMillis();
        // This channel choice can be overridden by subclasses that switch channels themselves, as
        // the caps decoder does.
        src.selectMonochromeChannel(params.getDecodingChannel());
        DmDecoderResult ret = doDecoding(src);
        ret.setDecodingTime(System.currentTimeMillis() - t0);
        return ret;
    }

    @Override
    public DmDecoderResult decode(SourceImage src, int x, int y, int w, int h) throws Exception {
        return decode(src, new IRect(new IPoint(x, y), new IDimension(w, h)));
    }

    public abstract DmDecoderResult doDecoding(SourceImage src);

    String getVersion(int columns, int rows) {
        try {
            // The zxing lookup takes rows first, then columns; an unsupported size yields a null
            // version.
            return Version.getVersionForDimensions(rows, columns).getVersionNumber() + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static constructor for phone capture decoder. do not correct residual native orientation.
     *
     * @return DmDecoder
     * @throws Exception
     */
    static public DmDecoder createPhoneLabelDecoder(DmDecoderParams params) throws Exception {
        return new LabelDmDecoder(params, false);
    }

    /**
     * Static constructor for phone capture decoder. correct residual native monochrome source image orientation, if
     * present.
     *
     * @return DmDecoder
     * @throws Exception
     */
    static public DmDecoder createPhoneCapsDecoder(DmDecoderParams params) throws Exception {
        return new CapsDmDecoder(params);
    }

    /**
     * Static constructor for qc decoder. do not correct residual native orientation.
     *
     * @return DmDecoder
     * @throws Exception
     */
    static public DmDecoder createQcLabelDecoder(DmDecoderParams params) throws Exception {
        return new LabelDmDecoder(params, true);
    }

}
