/*
 * Checks Decompressor.decompress against gzip data made by GZIPOutputStream at chosen Deflater
 * levels. No compression gives stored blocks, and best compression on long repetitive text gives
 * dynamic Huffman blocks. Default compression on four bytes gives a fixed Huffman block. Plain
 * text and a stream cut in half must both throw IOException.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** The gzip bodies of the server: stored, fixed and dynamic Huffman blocks, and broken ones. */
public class DecompressorTest {
    private static byte[] gzip(byte[] data, final int level) throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(packed) {
            {
                // def is GZIPOutputStream's protected Deflater. This initializer runs after the
                // superclass constructor and before any write, so the level applies to the whole
                // stream.
                def.setLevel(level);
            }
        };
        out.write(data);
        out.close();
        return packed.toByteArray();
    }

    @Test
    public void everyKindOfDeflateBlockComesBackWhole() throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            // i * 7919 % 1000 varies the numbers between rows, for example 919 for i = 1 and 838
            // for i = 2.
            text.append("#m/AmThuc/mon").append(i).append(".txt|M\u00f3n s\u1ed1 ").append(i * 7919 % 1000).append("|Ph\u1edf b\u00f2|||");
        }
        byte[] big = text.toString().getBytes("UTF-8");
        assertArrayEquals("stored", big, Decompressor.decompress(gzip(big, Deflater.NO_COMPRESSION)));
        assertArrayEquals("dynamic", big, Decompressor.decompress(gzip(big, Deflater.BEST_COMPRESSION)));
        byte[] small = "#OK#".getBytes("UTF-8");
        // For four bytes, a fixed-code block is cheaper than a dynamic one.
        assertArrayEquals("fixed", small, Decompressor.decompress(gzip(small, Deflater.DEFAULT_COMPRESSION)));
    }

    @Test
    public void plainTextAndCutBodiesAreRefused() throws IOException {
        try {
            Decompressor.decompress("#007#http://mirror-one.example/x".getBytes("UTF-8"));
            fail("not gzip");
        } catch (IOException expected) {
        }
        // 5000 zero bytes compress to a short stream, so half of it ends in the middle of the
        // compressed data.
        byte[] whole = gzip(new byte[5000], Deflater.BEST_COMPRESSION);
        byte[] cut = new byte[whole.length / 2];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        try {
            Decompressor.decompress(cut);
            fail("cut short");
        } catch (IOException expected) {
        }
    }
}
