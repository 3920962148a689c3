/*
 * Parses the gzip header in decompress, then points a fresh instance at the first deflate byte and
 * runs inflate, which reads blocks until one has its last-block bit set. Every read goes through
 * bits, which pulls input bytes into bitBuffer with the lowest bit first. Decoded bytes go through
 * put into output, which grows as needed, and back-references copy from that same array. table
 * turns code lengths into canonical Huffman tables, and decode walks those tables one bit at a
 * time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// Reads a gzip body (RFC 1952) and inflates its deflate data (RFC 1951): CLDC has no java.util.zip.
public final class Decompressor {
   /**
    * Indexed by length symbol minus 257. For example, symbol 265 gives index 8, base 11 and one
    * extra bit, so the length is 11 or 12.
    */
   private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
   private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
   /**
    * Indexed by distance symbol. For example, symbol 4 gives base 5 and one extra bit, so the
    * distance is 5 or 6.
    */
   private static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
   private static final int[] DIST_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
   /**
    * Order in which the 3-bit lengths of the code-length alphabet arrive in a dynamic block
    * header.
    */
   private static final int[] CODE_LENGTH_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
   private byte[] input;
   private int position;
   /**
    * Holds the unread bits, with the next bit at bit 0; bitCount says how many of them are valid.
    */
   private int bitBuffer;
   private int bitCount;
   private byte[] output = new byte[4096];
   private int outputLength;

   public static final byte[] decompress(byte[] data) throws IOException {
      // Eighteen bytes is the 10-byte header plus the 8-byte trailer. Bytes 31 and 139 are the
      // gzip magic number, and method 8 is deflate.
      if (data.length < 18 || (data[0] & 255) != 31 || (data[1] & 255) != 139 || data[2] != 8) {
         throw new IOException("not gzip");
      }
      int flags = data[3];
      int start = 10;
      if ((flags & 4) != 0) {
         // The extra field is a two-byte little-endian length followed by that many bytes.
         start += 2 + (data[start] & 255) + ((data[start + 1] & 255) << 8);
      }
      if ((flags & 8) != 0) {
         // The file name and the comment are each zero-terminated, so each loop stops just past
         // the zero byte.
         while (data[start++] != 0) {
         }
      }
      if ((flags & 16) != 0) {
         while (data[start++] != 0) {
         }
      }
      if ((flags & 2) != 0) {
         start += 2;
      }
      Decompressor inflater = new Decompressor();
      inflater.input = data;
      inflater.position = start;
      inflater.inflate();
      ByteArrayOutputStream result = new ByteArrayOutputStream(inflater.outputLength);
      result.write(inflater.output, 0, inflater.outputLength);
      return result.toByteArray();
   }

   /**
    * Returns count bits, with the first bit read in the lowest place. For example, if the buffer
    * holds 1011, bits(2) returns 11 and leaves 10. It throws once the input runs out.
    */
   private int bits(int count) throws IOException {
      while (this.bitCount < count) {
         if (this.position >= this.input.length) {
            throw new IOException("gzip data cut short");
         }
         this.bitBuffer |= (this.input[this.position++] & 255) << this.bitCount;
         this.bitCount += 8;
      }
      int value = this.bitBuffer & ((1 << count) - 1);
      this.bitBuffer >>>= count;
      this.bitCount -= count;
      return value;
   }

   private void put(int value) {
      // Doubling keeps the total copying linear: 4096 becomes 8192 on the 4097th byte.
      if (this.outputLength == this.output.length) {
         byte[] larger = new byte[this.output.length * 2];
         System.arraycopy(this.output, 0, larger, 0, this.outputLength);
         this.output = larger;
      }
      this.output[this.outputLength++] = (byte)value;
   }

   private void inflate() throws IOException {
      int last;
      do {
         last = this.bits(1);
         int type = this.bits(2);
         if (type == 0) {
            // A stored block starts on a byte boundary, so the leftover bits of the current byte
            // are dropped and position already points at LEN.
            this.bitBuffer = 0;
            this.bitCount = 0;
            int length = (this.input[this.position] & 255) | ((this.input[this.position + 1] & 255) << 8);
            // Skips LEN and its two-byte complement NLEN.
            this.position += 4;
            for (int i = 0; i < length; i++) {
               this.put(this.input[this.position++]);
            }
         } else if (type == 1) {
            // The fixed code gives symbols 0-143 length 8, 144-255 length 9, 256-279 length 7 and
            // 280-287 length 8. The 32 distance codes are stored from index 288, all with length
            // 5.
            int[] lengths = new int[320];
            for (int i = 0; i < 288; i++) {
               lengths[i] = i < 144 ? 8 : (i < 256 ? 9 : (i < 280 ? 7 : 8));
            }
            for (int i = 288; i < 320; i++) {
               lengths[i] = 5;
            }
            this.inflateBlock(table(lengths, 0, 288), table(lengths, 288, 32));
         } else if (type == 2) {
            this.inflateDynamic();
         } else {
            throw new IOException("bad deflate block");
         }
      } while (last == 0);
   }

   private void inflateDynamic() throws IOException {
      int literals = this.bits(5) + 257;
      int distances = this.bits(5) + 1;
      int codes = this.bits(4) + 4;
      int[] lengths = new int[320];
      for (int i = 0; i < codes; i++) {
         lengths[CODE_LENGTH_ORDER[i]] = this.bits(3);
      }
      int[][] codeTable = table(lengths, 0, 19);
      lengths = new int[320];
      int index = 0;
      while (index < literals + distances) {
         int symbol = this.decode(codeTable);
         // 0-15 is a literal length. 16 repeats the previous length 3-6 times. 17 writes 3-10
         // zeros and 18 writes 11-138 zeros, because value stays 0.
         if (symbol < 16) {
            lengths[index++] = symbol;
         } else {
            int repeat;
            int value = 0;
            if (symbol == 16) {
               value = lengths[index - 1];
               repeat = 3 + this.bits(2);
            } else if (symbol == 17) {
               repeat = 3 + this.bits(3);
            } else {
               repeat = 11 + this.bits(7);
            }
            while (repeat-- > 0) {
               lengths[index++] = value;
            }
         }
      }
      // Copies the distance lengths to index 0 so that table numbers their symbols from 0.
      int[] distanceLengths = new int[32];
      System.arraycopy(lengths, literals, distanceLengths, 0, distances);
      this.inflateBlock(table(lengths, 0, literals), table(distanceLengths, 0, 32));
   }

   private void inflateBlock(int[][] literalTable, int[][] distanceTable) throws IOException {
      while (true) {
         int symbol = this.decode(literalTable);
         if (symbol < 256) {
            this.put(symbol);
         } else if (symbol == 256) {
            return;
         } else {
            symbol -= 257;
            int length = LENGTH_BASE[symbol] + this.bits(LENGTH_EXTRA[symbol]);
            int distanceSymbol = this.decode(distanceTable);
            int distance = DIST_BASE[distanceSymbol] + this.bits(DIST_EXTRA[distanceSymbol]);
            // Copying one byte at a time lets source and destination overlap: distance 1 with
            // length 4 repeats the last byte four times.
            for (int i = 0; i < length; i++) {
               this.put(this.output[this.outputLength - distance]);
            }
         }
      }
   }

   // canonical Huffman table: [0] = how many codes of each length, [1] = the symbols in code order
   private static int[][] table(int[] lengths, int offset, int count) {
      int[] counts = new int[16];
      int[] symbols = new int[count];
      for (int i = 0; i < count; i++) {
         counts[lengths[offset + i]]++;
      }
      // Symbols of length 0 get no code.
      counts[0] = 0;
      int[] next = new int[16];
      for (int i = 1; i < 16; i++) {
         // next[i] is where length-i symbols start in symbols, so symbols ends up sorted by
         // length, then by value.
         next[i] = next[i - 1] + counts[i - 1];
      }
      for (int i = 0; i < count; i++) {
         if (lengths[offset + i] != 0) {
            symbols[next[lengths[offset + i]]++] = i;
         }
      }
      return new int[][]{counts, symbols};
   }

   /**
    * Builds the code one bit at a time, starting from its highest bit. For example, with lengths
    * A=1, B=2, C=2, reading 1 then 0 gives code 2, first 2, index 1, so decode returns symbols[1],
    * which is B.
    */
   private int decode(int[][] huffman) throws IOException {
      int code = 0;
      int first = 0;
      int index = 0;
      for (int length = 1; length < 16; length++) {
         code |= this.bits(1);
         int count = huffman[0][length];
         if (code - count < first) {
            return huffman[1][index + (code - first)];
         }
         index += count;
         first = (first + count) << 1;
         code <<= 1;
      }
      // No code of up to 15 bits matched.
      throw new IOException("bad Huffman code");
   }
}
