/*
 * Base Data Matrix decoder that holds the decoding parameters. It selects the configured colour
 * channel on the image, delegates to the subclass's doDecoding, and stamps the elapsed wall-clock
 * time onto the result. It also offers factories for the phone label, phone caps and QC label
 * variants.
 */
package com.lorriria.gst.gems.codec.dm;

import com.google.zxing.datamatrix.decoder.Version;
import com.lorriria.gs.gems.codec.Decoder;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.IPoint;
import com.lorriria.gs.gems.codec.image.IRect;
import com.lorriria.gs.gems.codec.image.SourceImage;

public abstract class DmDecoder implements Decoder {

    /**
     * The anonymous class is declared inside this class, so its enclosing class is this one and
     * the value is this class's fully qualified name.
     */
    static final String CLASS_NAME = new Object() {
    }.getClass().getEnclosingClass().getName();

    DmDecoderParams params;

    public DmDecoder(DmDecoderParams params) {
        this.params = params;
    }


    @Override
    public DmDecoderResult decode(SourceImage srcImg, IRect codeZone) {
        DmDecoderResult result;
        // Measured in milliseconds, and stored as a double only because setDecodingTime takes one.
        double startTime = System.currentTimeMillis();

        // decode 
        srcImg.selectMonochromeChannel(params.getDecodingChannel());
        result = doDecoding(srcImg);

        // reporting
        double stopTime = System.currentTimeMillis();
        result.setDecodingTime(stopTime - startTime);
        return result;
    }

    @Override
    public DmDecoderResult decode(SourceImage srcImg, int x, int y, int width,
                                  int height) throws Exception {
        // Wraps the coordinates in a rectangle and goes through the other overload, so timing and
        // channel selection are the same.
        return decode(srcImg, new IRect(new IPoint(x, y), new IDimension(width, height)));
    }

    abstract public DmDecoderResult doDecoding(SourceImage srcImg);

    String getVersion(int codeCols, int codeRows) {
        String version;
        try {
            // zxing looks up the version by rows first and then columns; sizes that match no Data
            // Matrix version throw, and null is returned.
            version = "" + Version.getVersionForDimensions(codeRows, codeCols).getVersionNumber();
        } catch (Exception e) {
            e.printStackTrace();
            version = null;
        }
        return version;
    }

    public static DmDecoder createPhoneLabelDecoder(DmDecoderParams params) throws Exception {
        return new PhoneLabelDmDecoder(params, false);
    }

    public static DmDecoder createPhoneCapsDecoder(DmDecoderParams params) throws Exception {
        return new CapsDmDecoder(params);
    }

    /**
     * Only this factory builds a plain label decoder with its second flag set to true.
     */
    public static DmDecoder createQcLabelDecoder(DmDecoderParams params) throws Exception {
        return new LabelDmDecoder(params, true);
    }
}
