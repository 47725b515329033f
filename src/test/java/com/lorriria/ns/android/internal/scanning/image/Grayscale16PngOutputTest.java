/*
 * Writes a 1 x 1 sixteen-bit grayscale PNG with one text entry to memory and checks that IEND is
 * the last chunk, so the text entries must come before it. With 4-byte length, type and CRC
 * fields, that chunk's type starts 8 bytes before the end.
 */
package com.lorriria.ns.android.internal.scanning.image;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;

public class Grayscale16PngOutputTest {

    @Test
    public void theEndChunkComesAfterTheTextEntries() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Grayscale16PngOutput.write(1, 1, new short[]{700}, null, Collections.singletonMap("ExposureTime", "10"), out);
        byte[] png = out.toByteArray();
        // the last chunk: its length 0, its type, no data, its CRC
        assertEquals("IEND", new String(png, png.length - 8, 4, StandardCharsets.US_ASCII));
    }
}
