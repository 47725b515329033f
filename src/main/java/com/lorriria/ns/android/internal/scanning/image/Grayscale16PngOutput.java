/*
 * Serialises a 16-bit grayscale image as a PNG-style byte stream without compressing it. write
 * emits chunks in a fixed order: the leading chunk, an optional density chunk, the pixel rows as
 * IDAT, one chunk per map entry with a key longer than one character, and IEND. deflateStored
 * wraps the rows in a zlib stream of stored blocks. writeChunk frames each chunk with its length
 * and CRC-32, and all multi-byte integers go through writeBigEndianInt.
 */
package com.lorriria.ns.android.internal.scanning.image;

import com.lorriria.ssavp.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

public final class Grayscale16PngOutput {
    // Wraps the given data in a zlib data stream containing uncompressed deflate blocks.
    private static byte[] deflateStored(byte[] data) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        bout.write(0x08);  // CMF: deflate
        bout.write(0x1D);  // FLG: "no dict | fastest | checksum value with 31 as remainder".
        // A stored block holds at most 65535 bytes. So 70000 bytes become a block of 65535 with
        // BFINAL 0 and a final block of 4465, and empty data still gets one empty final block.
        for (int i = 0; ; ) {
            int n = Math.min(data.length - i, 0xFFFF);
            bout.write(i + n == data.length ? 1 : 0);  // BFINAL flag, BTYPE 00: no compression
            // LEN is written low byte first, as deflate requires, followed by its one's complement
            // NLEN. OutputStream.write keeps only the low 8 bits of each int, so the shifts select
            // the bytes.
            bout.write(n);
            bout.write(n >>> 8);
            int complement = ~n;
            bout.write(complement);
            bout.write(complement >>> 8);
            bout.write(data, i, n);
            i += n;
            if (i >= data.length) {
                break;
            }
        }
        Adler32 adler = new Adler32();
        adler.update(data);
        writeBigEndianInt((int) adler.getValue(), bout);
        return bout.toByteArray();
    }

    // Encodes the given image and writes it to the given stream.
    public static void write(
            int width,
            int height,
            short[] pixels,
            Float pixelsPerMillimeter,
            Map<String, String> bonusToBeInsertedInPng,
            OutputStream out
    ) throws IOException {
        out.write(new byte[]{});

        writeChunk(""
                , new byte[]{}
                , out);
        if (pixelsPerMillimeter != null) {
            // The density is multiplied by 100000 and rounded into a 4-byte big-endian int, so
            // 12.5 becomes 1250000.
            writeChunk(""
                    , ByteBuffer.allocate(4).putInt(Math.round(pixelsPerMillimeter * 1e5f)).array()
                    , out);
        }

        // Raw grayscale pixels
        int bytesPerRow = (1 + 2 * width);
        // Each row is one filter byte followed by two bytes per pixel, so a width of 3 gives 7
        // bytes per row.
        byte[] raw = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++) {
            raw[y * bytesPerRow] = 0;  // Filter type
            for (int x = 0; x < width; x++) {
                // The short is sign-extended, but masking each byte with 0xFF still yields its 16
                // bits: 0x1234 gives 0x12 then 0x34, and -1 gives 0xFF 0xFF.
                int val = pixels[y * width + x];
                int i = y * bytesPerRow + 1 + 2 * x;
                raw[i] = (byte) ((val >>> 8) & 0xFF);  // Big endian
                raw[i + 1] = (byte) (val & 0xFF);
            }
        }

        // Pixel data
        writeChunk("IDAT"
                , deflateStored(raw)
                , out);
        if (bonusToBeInsertedInPng != null) {
            for (Map.Entry<String, String> e : bonusToBeInsertedInPng.entrySet()) {
                String key = e.getKey();
                // Keys of one character or less are logged and skipped. Longer keys are cut to 78
                // characters before the value is appended.
                if (key.length() > 1) {
                    if (key.length() > 79) {
                        key = key.substring(0, 79 - 1);
                    }
                    writeChunk("", (key + "" + e.getValue()).getBytes(), out);

                } else {
                    Logger.w("Grayscale16PngOutput", "Empty key ignored for value " + e.getValue());
                }
            }
        }
        // End: readers stop here, so it comes after the text entries
        writeChunk("IEND", new byte[0], out);
    }

    // Based on PNG chunk format.
    private static void writeChunk(String type, byte[] data, OutputStream out) throws IOException {
        // The CRC covers the type bytes and the data but not the length, as in the PNG chunk
        // layout.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);

        writeBigEndianInt(data.length, out);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        writeBigEndianInt((int) crc.getValue(), out);
    }

    private static void writeBigEndianInt(int x, OutputStream out) throws IOException {
        out.write(x >>> 24);
        out.write(x >>> 16);
        out.write(x >>> 8);
        out.write(x);
    }
}
