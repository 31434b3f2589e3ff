/*
 * Unpacks a sprite-sheet stream and rebuilds each frame as a standalone PNG image. The constructor
 * reads varint-prefixed palette and transparency blocks, then per-frame palette indices, sizes and
 * image-data chunks. toImage places one frame's pieces between a fixed signature-and-header
 * template and a fixed end chunk, computing the header CRC. recolor derives recoloredData from the
 * palettes by an HSL shift in 16.16 fixed point and restamps each palette's CRC; toImage reads
 * recoloredData, so frames built afterwards use the new colours. Palette CRCs come from crc32Chunk
 * and the header CRC from crc32Bytes, and both share a lookup table built on first use.
 */
package unnamed;

import com.jalrorel.sdk.android.Image;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class PngSpriteSheet {
    /**
     * Lookup table for both CRC routines, filled on first use by initCrcTable.
     */
    private static int[] crcTable;
    static final byte[] pngSignature;
    static final byte[] pngEndChunk;
    /**
     * 16.16 fixed-point constants set in the static block: midLevel is 1/2, hueOffset 1/3,
     * lowThreshold 1/6 and highThreshold 2/3, while each fixed* value is the integer it names
     * shifted left by 16.
     */
    private static final int midLevel;
    private static final int hueOffset;
    private static final int lowThreshold;
    private static final int highThreshold;
    private static final int fixedOne;
    private static final int fixedTwo;
    private static final int fixedSix;
    private static final int fixed60;
    private static final int fixed120;
    private static final int fixed240;
    private static final int fixed360;
    private static final byte[] paletteTag;
    /**
     * Palette blocks as read, each ending in its 4 CRC bytes. recolor reads these, never
     * recoloredData, so colour shifts do not accumulate.
     */
    private byte[][] frameData;
    /**
     * Optional transparency block per palette; it is null when its stored size was 0 or less.
     */
    private byte[][] transparencyData;
    public int frameCount;
    /**
     * Palette index per frame; a negative value means the frame has no palette and is built as
     * colour type 6.
     */
    private byte[] frameIndex;
    /**
     * toImage writes these into the header's width and height fields, so they act as frame
     * dimensions; the values read are truncated to short.
     */
    private short[] offsetX;
    private short[] offsetY;
    /**
     * Image-data chunk per frame, with its trailing CRC; every entry stays null when only the
     * header was read.
     */
    private byte[][] chunkData;
    /**
     * The palette set toImage uses; the constructor points it at frameData, and recolor replaces
     * it.
     */
    private byte[][] recoloredData;

    PngSpriteSheet(InputStream in) {
        this(in, false);
    }

    /**
     * Reads the whole sheet in stream order; the finally block closes the stream on every exit
     * path. An IOException is printed and leaves the fields read so far in place.
     */
    PngSpriteSheet(InputStream stream, boolean headerOnly) {
        try {

            int i;
            DataInputStream dis = new DataInputStream(stream);
            // file magic
            if (dis.readInt() != 1212631373) {
                // Returning from inside try still closes the stream in finally but skips the
                // assignment after it, so recoloredData stays null on these early exits.
                return;
            }
            byte[] mode = new byte[]{0, 0, 0, 0};
            dis.read(mode);
            // Only the fourth mode byte is checked, and it must be 9.
            if (mode[3] != 9) {
                return;
            }
            // Number of palette blocks, each followed by its transparency block size.
            int count = PngSpriteSheet.readVarint(dis);
            this.frameData = new byte[count][];
            this.transparencyData = new byte[count][];
            for (i = 0; i < count; ++i) {
                this.frameData[i] = new byte[PngSpriteSheet.readVarint(dis)];
                dis.readFully(this.frameData[i]);
                int transSize = PngSpriteSheet.readVarint(dis);
                // A non-positive size leaves transparencyData[i] null, which toImage treats as no
                // transparency chunk.
                if (transSize <= 0) continue;
                this.transparencyData[i] = new byte[transSize];
                dis.readFully(this.transparencyData[i]);
            }
            this.frameCount = PngSpriteSheet.readVarint(dis);
            this.frameIndex = new byte[this.frameCount];
            this.offsetX = new short[this.frameCount];
            this.offsetY = new short[this.frameCount];
            this.chunkData = new byte[this.frameCount][];
            // frameIndex is one raw byte per frame, read before the per-frame sizes.
            dis.readFully(this.frameIndex);
            for (int i2 = 0; i2 < this.frameCount; ++i2) {
                this.offsetX[i2] = (short)PngSpriteSheet.readVarint(dis);
                this.offsetY[i2] = (short)PngSpriteSheet.readVarint(dis);
            }
            // A header-only read stops here: counts, indices and sizes are known, but every
            // chunkData entry stays null.
            if (headerOnly) {
                return;
            }
            for (i = 0; i < this.frameCount; ++i) {
                byte[] data = new byte[PngSpriteSheet.readVarint(dis)];
                dis.readFully(data);
                this.chunkData[i] = data;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try { stream.close(); } catch (Exception e) { }
        }
        // Until recolor runs, toImage uses the palettes as read; this shares the arrays rather
        // than copying them.
        this.recoloredData = this.frameData;
    }

    PngSpriteSheet(String resourcePath) {
        this(Main.openResource(resourcePath), false);
    }

    PngSpriteSheet(String resourcePath, boolean headerOnly) {
        this(Main.openResource(resourcePath), headerOnly);
    }

    /**
     * Multiplies two 16.16 values through a long so the product does not overflow. Example:
     * 0x18000 × 0x20000, which is 1.5 × 2, gives 0x30000.
     */
    static int fixedMultiply(int a, int b) {
        return (int)((long)a * b >> 16);
    }

    /**
     * Gives one HSL channel level from its hue position x in 0..1. It ramps from c1 toward c2 over
     * the first sixth, holds c2 until 1/2, ramps back down until 2/3, then stays at c1. Example: x
     * = 1/12 with c2 = 1 and c1 = 0 gives 6 × 1/12 = 0.5.
     */
    private static int applyCurve(int x, int c2, int c1) {
        int result;
        if (x < lowThreshold) {
            result = c1 + PngSpriteSheet.fixedMultiply(PngSpriteSheet.fixedMultiply(c2 - c1, fixedSix), x);
        } else if (x >= lowThreshold && x < midLevel) {
            result = c2;
        } else if (x >= midLevel && x < highThreshold) {
            result = c1 + PngSpriteSheet.fixedMultiply(PngSpriteSheet.fixedMultiply(c2 - c1, fixedSix), highThreshold - x);
        } else {
            result = c1;
        }
        return result;
    }

    /**
     * Reads a little-endian base-128 integer: each byte with the high bit set gives 7 low bits and
     * continues to the next byte. Example: bytes 0x96 0x01 give 0x16 | (1 << 7) = 150. The end of
     * the stream raises EOFException from readByte.
     */
    static int readVarint(DataInputStream in) throws IOException {
        int b = in.readByte();
        return (b & 0x80) != 0 ? (b & 0x7F) | PngSpriteSheet.readVarint(in) << 7 : b;
    }

    // CRC of a PLTE chunk: the chunk tag followed by the data
    private static final int crc32Chunk(byte[] data, int start, int length) {
        if (crcTable == null) {
            PngSpriteSheet.initCrcTable();
        }
        int crc = 0xFFFFFFFF;
        int end = start + length;
        int paletteIdx = 0;
        // Starting four positions early lets the first four steps hash the chunk tag from
        // paletteTag before the data bytes from start, so no combined buffer is needed.
        int i = start - 4;
        while (i < end) {
            crc = i < start ? crcTable[(crc ^ paletteTag[paletteIdx]) & 0xFF] ^ crc >>> 8 : crcTable[(crc ^ data[i]) & 0xFF] ^ crc >>> 8;
            ++i;
            ++paletteIdx;
        }
        return crc ^ 0xFFFFFFFF;
    }

    /**
     * Opens path through Main.openResource, so screen-specific assets are used; any failure is
     * printed and yields null.
     */
    public static Image loadImage(String path) {
        Image result = null;
        try {
            result = Image.createImage(Main.openResource(path));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills the 256-entry table with each byte's remainder under the reflected CRC polynomial
     * constant, computed by eight shift-and-xor steps.
     */
    private static final void initCrcTable() {
        crcTable = new int[256];
        for (int n = 0; n < 256; ++n) {
            int c = n;
            int k = 0;
            while (k < 8) {
                c = (c & 1) != 0 ? -306674912 ^ c >>> 1 : c >>> 1;
                ++k;
            }
            PngSpriteSheet.crcTable[n] = c;
        }
    }

    // Shifts hue, saturation and lightness of one colour in 16.16 fixed point
    static byte[] computeColor(int r, int g, int b, int paramH, int paramS, int paramD, boolean paramE) {
        int h;
        byte[] result = new byte[3];
        int s = 0;
        int l;
        // Inputs r, g and b are 16.16 fractions of full intensity; max and min pick the largest
        // and smallest of them.
        int max = r >= g && r >= b ? r : (g >= r && g >= b ? g : (b >= r && b >= g ? b : 0));
        int min = r <= g && r <= b ? r : (g <= r && g <= b ? g : (b <= r && b <= g ? b : 0));
        if (max == min) {
            h = 0;
        } else if (max == r && g >= b) {
            h = PngSpriteSheet.fixedMultiply(fixed60, PngSpriteSheet.fixedDivide(g - b, max - min));
        } else if (max == r && g < b) {
            h = PngSpriteSheet.fixedMultiply(fixed60, PngSpriteSheet.fixedDivide(g - b, max - min)) + fixed360;
        } else if (max == g) {
            h = PngSpriteSheet.fixedMultiply(fixed60, PngSpriteSheet.fixedDivide(b - r, max - min)) + fixed120;
        } else if (max == b) {
            h = PngSpriteSheet.fixedMultiply(fixed60, PngSpriteSheet.fixedDivide(r - g, max - min)) + fixed240;
        } else {
            h = 0;
        }
        // Lightness is the midpoint of max and min. Saturation divides the spread by 2l up to l =
        // 1/2 and by 2 − 2l above it, and stays 0 for grey or black.
        l = max + min >> 1;
        if (l != 0 && max != min) {
            if (l <= midLevel) {
                s = PngSpriteSheet.fixedDivide(max - min, l << 1);
            } else if (l > midLevel) {
                s = PngSpriteSheet.fixedDivide(max - min, fixedTwo - (l << 1));
            }
        }
        // Relative mode adds paramH degrees to the hue and absolute mode replaces it; the loops
        // then fold the result back into 0..360.
        h = !paramE ? PngSpriteSheet.intToFixed(paramH) + h : PngSpriteSheet.intToFixed(paramH);
        while (h < 0) {
            h += fixed360;
        }
        while (h > fixed360) {
            h -= fixed360;
        }
        int light;
        // A negative paramD darkens toward 0 by that percent, and a positive one lightens toward
        // 1. Example: l = 0.5 with paramD = 50 gives 0.5 × 50 / 100 + 0.5 = 0.75.
        if (paramD < 0) {
            light = l * paramD / 100 + l;
        } else {
            light = (fixedOne - l) * paramD / 100 + l;
        }
        // Relative saturation moves s toward 0 or 1 by paramS percent, as lightness does. Absolute
        // mode ignores s, because fixedOne − s + s is fixedOne, so it gives paramS / 200, and
        // paramS = 100 means 0.5.
        int sat = !paramE ? (paramS < 0 ? s * paramS / 100 + s : (fixedOne - s) * paramS / 100 + s) : (fixedOne - s + s) * paramS / 200;
        // q and p are the upper and lower channel levels of the usual HSL-to-RGB conversion.
        int q = light < midLevel ? PngSpriteSheet.fixedMultiply(light, sat + fixedOne) : light + sat - PngSpriteSheet.fixedMultiply(light, sat);
        int p = PngSpriteSheet.fixedMultiply(fixedTwo, light) - q;
        int hue = PngSpriteSheet.fixedDivide(h, fixed360);
        // Each channel samples applyCurve at the hue fraction shifted by +1/3, 0 and −1/3, wrapped
        // into 0..1.
        int red = PngSpriteSheet.wrapHue(hueOffset + hue);
        int green = PngSpriteSheet.wrapHue(hue);
        int blue = PngSpriteSheet.wrapHue(hue - hueOffset);
        // Scaling by 255 before dropping the fraction turns a 16.16 level into a byte; 1.0 gives
        // 255, which is stored as the signed byte -1.
        result[0] = (byte)PngSpriteSheet.fixedToInt(PngSpriteSheet.applyCurve(red, q, p) * 255);
        result[1] = (byte)PngSpriteSheet.fixedToInt(PngSpriteSheet.applyCurve(green, q, p) * 255);
        result[2] = (byte)PngSpriteSheet.fixedToInt(PngSpriteSheet.applyCurve(blue, q, p) * 255);
        return result;
    }

    /**
     * Recolours an RGB palette block whose last four bytes are its CRC. Each triple before them
     * goes through computeColor, then a fresh CRC over the tag and the new triples is written
     * big-endian into those four bytes, so the rebuilt chunk keeps a matching checksum.
     */
    private static byte[] recolorPixels(byte[] data, int hue, int sat, int light, boolean absolute) {
        byte[] output = new byte[data.length];
        int end = data.length - 4;
        int i = 0;
        while (i < end) {
            byte[] rgb = PngSpriteSheet.computeColor(PngSpriteSheet.fixedDivide(PngSpriteSheet.intToFixed(data[i] & 0xFF), PngSpriteSheet.intToFixed(255)), PngSpriteSheet.fixedDivide(PngSpriteSheet.intToFixed(data[i + 1] & 0xFF), PngSpriteSheet.intToFixed(255)), PngSpriteSheet.fixedDivide(PngSpriteSheet.intToFixed(data[i + 2] & 0xFF), PngSpriteSheet.intToFixed(255)), hue, sat, light, absolute);
            output[i] = rgb[0];
            output[i + 1] = rgb[1];
            output[i + 2] = rgb[2];
            i += 3;
        }
        int crc = PngSpriteSheet.crc32Chunk(output, 0, end);
        output[end] = (byte)(crc >>> 24);
        output[end + 1] = (byte)(crc >>> 16);
        output[end + 2] = (byte)(crc >>> 8);
        output[end + 3] = (byte)crc;
        return output;
    }

    /**
     * Divides 16.16 values: shifting a left by 32 and the quotient right by 16 keeps 16 fraction
     * bits. Example: fixedDivide(1 << 16, 3 << 16) = 21845, about 1/3. A b of 0 throws
     * ArithmeticException.
     */
    static int fixedDivide(int a, int b) {
        return (int)(((long)a << 32) / b >> 16);
    }

    /**
     * Table CRC over data[offset .. offset + length), with the same initial value and final
     * inversion as crc32Chunk.
     */
    private static final int crc32Bytes(byte[] data, int offset, int length) {
        if (crcTable == null) {
            PngSpriteSheet.initCrcTable();
        }
        int crc = -1;
        int end = offset + length;
        int idx = offset;
        while (idx < end) {
            crc = crcTable[(crc ^ data[idx]) & 0xFF] ^ crc >>> 8;
            ++idx;
        }
        return crc ^ 0xFFFFFFFF;
    }

    /**
     * Drops the fraction with an arithmetic shift, so negative values round toward minus infinity.
     */
    static int fixedToInt(int fixed) {
        return fixed >> 16;
    }

    static int intToFixed(int val) {
        return val << 16;
    }

    /**
     * Folds a 16.16 fraction into 0..1 by whole turns; exactly 1.0 is kept as it is.
     */
    private static int wrapHue(int hue) {
        while (hue < 0) {
            hue += fixedOne;
        }
        while (hue > fixedOne) {
            hue -= fixedOne;
        }
        return hue;
    }

    int getOffsetX(int frame) {
        return this.offsetX[frame];
    }

    /**
     * Recolours every palette starting from the original frameData, so two calls do not stack.
     */
    void recolor(int hue, int sat, int light, boolean absolute) {
        this.recoloredData = new byte[this.frameData.length][];
        int i = 0;
        while (i < this.frameData.length) {
            this.recoloredData[i] = PngSpriteSheet.recolorPixels(this.frameData[i], hue, sat, light, absolute);
            ++i;
        }
    }

    int getOffsetY(int frame) {
        return this.offsetY[frame];
    }

    // Assembles a PNG in memory: signature and IHDR, optional PLTE and tRNS, IDAT, IEND
    Image toImage(int frame) {
        // Returns null for a frame outside chunkData.
        if (frame >= 0 && frame < this.chunkData.length) {
            // 33 bytes cover the signature and header template. Each optional chunk adds its
            // stored bytes plus 8 for length and tag, since the stored bytes already end in their
            // CRC.
            int size = 33;
            if (this.frameIndex[frame] >= 0) {
                if (this.recoloredData[this.frameIndex[frame]] != null) {
                    size += this.recoloredData[this.frameIndex[frame]].length + 8;
                }
                if (this.transparencyData[this.frameIndex[frame]] != null) {
                    size += this.transparencyData[this.frameIndex[frame]].length + 8;
                }
            }
            // The image-data chunk gets the same 8 extra bytes, and the end chunk takes 12.
            byte[] png = new byte[size + (this.chunkData[frame].length + 8) + 12];
            System.arraycopy(PngSpriteSheet.pngSignature, 0, png, 0, PngSpriteSheet.pngSignature.length);
            // Only the low two bytes of the header's width and height are written here; the higher
            // bytes come from the template.
            png[18] = (byte)(this.offsetX[frame] >> 8 & 255);
            png[19] = (byte)(this.offsetX[frame] & 255);
            png[22] = (byte)(this.offsetY[frame] >> 8 & 255);
            png[23] = (byte)(this.offsetY[frame] & 255);
            // Colour type 3 uses the palette, and type 6 carries its own alpha, per the PNG
            // format.
            png[25] = (byte)(this.frameIndex[frame] >= 0 ? 3 : 6);
            // The header CRC spans the chunk type and its 13 data bytes, positions 12 to 28, and
            // is computed after the size and type edits.
            int crc = PngSpriteSheet.crc32Bytes(png, 12, 17);
            png[29] = (byte)(crc >> 24 & 255);
            png[30] = (byte)(crc >> 16 & 255);
            png[31] = (byte)(crc >> 8 & 255);
            png[32] = (byte)(crc & 255);
            int pos = 33;
            if (this.frameIndex[frame] >= 0) {
                if (this.recoloredData[this.frameIndex[frame]] != null) {
                    int length = this.recoloredData[this.frameIndex[frame]].length;
                    // Each chunk length excludes the 4 CRC bytes at the end of the stored block.
                    png[33] = (byte)(length - 4 >> 24 & 255);
                    png[34] = (byte)(length - 4 >> 16 & 255);
                    png[35] = (byte)(length - 4 >> 8 & 255);
                    png[36] = (byte)(length - 4 & 255);
                    png[37] = 80;
                    png[38] = 76;
                    png[39] = 84;
                    png[40] = 69;
                    System.arraycopy(this.recoloredData[this.frameIndex[frame]], 0, png, 41, length);
                    pos = length + 41;
                }
                if (this.transparencyData[this.frameIndex[frame]] != null) {
                    int length = this.transparencyData[this.frameIndex[frame]].length;
                    png[pos++] = (byte)(length - 4 >> 24 & 255);
                    png[pos++] = (byte)(length - 4 >> 16 & 255);
                    png[pos++] = (byte)(length - 4 >> 8 & 255);
                    png[pos++] = (byte)(length - 4 & 255);
                    png[pos++] = (byte)116;
                    png[pos++] = (byte)82;
                    png[pos++] = (byte)78;
                    png[pos++] = (byte)83;
                    System.arraycopy(this.transparencyData[this.frameIndex[frame]], 0, png, pos, length);
                    pos += length;
                }
            }
            int length = this.chunkData[frame].length;
            png[pos++] = (byte)(length - 4 >> 24 & 255);
            png[pos++] = (byte)(length - 4 >> 16 & 255);
            png[pos++] = (byte)(length - 4 >> 8 & 255);
            png[pos++] = (byte)(length - 4 & 255);
            png[pos++] = (byte)73;
            png[pos++] = (byte)68;
            png[pos++] = (byte)65;
            png[pos++] = (byte)84;
            System.arraycopy(this.chunkData[frame], 0, png, pos, length);
            pos += length;
            System.arraycopy(PngSpriteSheet.pngEndChunk, 0, png, pos, PngSpriteSheet.pngEndChunk.length);
            pos += PngSpriteSheet.pngEndChunk.length;
            // Decoding is left to Image.createImage, working on the assembled bytes.
            return Image.createImage(png, 0, png.length);
        }
        return null;
    }

    static {
        // Both template arrays are only copied into each new image and never modified.
        pngSignature = new byte[]{
                -119, 80, 78, 71, 13, 10, 26, 10, 0, 0,
                0, 13, 73, 72, 68, 82, 0, 0, 0, 13,
                0, 0, 0, 13, 8, 3, 0, 0, 0, 0,
                0, 0, 0};
        pngEndChunk = new byte[]{
                0, 0, 0, 0, 73, 69, 78, 68, -82, 66,
                96, -126};
        // The fractional constants go through fixedDivide, so they carry the same truncation as
        // runtime divisions.
        midLevel = PngSpriteSheet.fixedDivide(PngSpriteSheet.intToFixed(1), PngSpriteSheet.intToFixed(2));
        hueOffset = PngSpriteSheet.fixedDivide(PngSpriteSheet.intToFixed(1), PngSpriteSheet.intToFixed(3));
        lowThreshold = PngSpriteSheet.fixedDivide(PngSpriteSheet.intToFixed(1), PngSpriteSheet.intToFixed(6));
        highThreshold = PngSpriteSheet.fixedDivide(PngSpriteSheet.intToFixed(2), PngSpriteSheet.intToFixed(3));
        fixedOne = PngSpriteSheet.intToFixed(1);
        fixedTwo = PngSpriteSheet.intToFixed(2);
        fixedSix = PngSpriteSheet.intToFixed(6);
        fixed60 = PngSpriteSheet.intToFixed(60);
        fixed120 = PngSpriteSheet.intToFixed(120);
        fixed240 = PngSpriteSheet.intToFixed(240);
        fixed360 = PngSpriteSheet.intToFixed(360);
        paletteTag = new byte[]{80, 76, 84, 69};
    }
}
