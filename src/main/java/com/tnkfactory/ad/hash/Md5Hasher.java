/*
 * Computes an MD5 digest incrementally. update() hands bytes to updateState, which collects them
 * in a 64-byte buffer and mixes each full block, read as sixteen little-endian words, into four
 * state words through transform and its round helpers. digest() pads a copy of the running state
 * and returns it as 16 bytes, so more data may follow and the running hash is unaffected. The
 * padded result is cached until the next update or reset.
 */
package com.tnkfactory.ad.hash;

/**
 * MD5 message digest.
 */
public class Md5Hasher {
    private Md5State context = new Md5State();
    /**
     * Padded copy built by digest(); its digestComputed flag marks the cached result as current.
     */
    private Md5State finalContext = new Md5State();

    /**
     * Scratch words reused by every bytesToWords call, so each returned array is overwritten by
     * the next conversion.
     */
    private int[] blockWords = new int[16];

    /**
     * One step: adds the F function of b, c, d plus word x and constant t to a, rotates left by s
     * bits, then adds b; + binds tighter than <<, and int overflow wraps mod 2^32.
     */
    private static int roundF(int a, int b, int c, int d, int x, int s, int t) {
        return b + (((a + ((b & c) | ((~b) & d)) + x + t << s) | (a + ((b & c) | ((~b) & d)) + x + t >>> (32 - s))));
    }

    /**
     * Appends bytes to the 64-byte buffer and transforms each full block. bitCount holds the
     * length in bits.
     */
    private void updateState(Md5State state, byte[] input, int offset, int length) {
        int bufferIndex;
        int curOffset;
        int remainder;

        // New input clears the cached digest; during digest() this also clears finalContext's flag
        // until it is set at the end.
        finalContext.digestComputed = false;
        // Clamps to the bytes left: 10 bytes, offset 4, length 20 reads 6.
        if(length + offset > input.length){
            length = input.length - offset;
        }

        // Bytes already buffered: after 70 bytes bitCount is 560 and the index is 6.
        bufferIndex = (int) ((state.bitCount >>> 3) & 0x3f);
        state.bitCount += length << 3;
        remainder = 0x40 - bufferIndex;

        // E.g. index 6 and length 200 copy 58 bytes and transform, hash bytes 58-121 and 122-185
        // straight from input, and buffer the last 14.
        if (length >= remainder) {
            System.arraycopy(input, offset, state.buffer, bufferIndex, remainder);

            transform(state, bytesToWords(state.buffer, 64, 0));

            for (curOffset = remainder; curOffset + 64 - 1 < length; curOffset += 64) {
                transform(state, bytesToWords(input, 64, curOffset + offset));
            }

            bufferIndex = 0;
        } else {
            curOffset = 0;
        }

        // Appends the tail after bytes already buffered; in the short case curOffset 0 appends
        // them all.
        if (curOffset < length) {
            for (int i = curOffset; i < length; ++i) {
                state.buffer[bufferIndex + i - curOffset] = input[i + offset];
            }
        }
    }

    /**
     * Four rounds of sixteen steps, each round with its own helper, word order and shifts,
     * rotating the roles of a, b, c and d after each step.
     */
    private static void transform(Md5State state, int[] x) {
        int a = state.state[0];
        int b = state.state[1];
        int c = state.state[2];
        int d = state.state[3];

        a = roundF(a, b, c, d, x[0], 7, 0xd76aa478);
        d = roundF(d, a, b, c, x[1], 12, 0xe8c7b756);
        c = roundF(c, d, a, b, x[2], 17, 0x242070db);
        b = roundF(b, c, d, a, x[3], 22, 0xc1bdceee);
        a = roundF(a, b, c, d, x[4], 7, 0xf57c0faf);
        d = roundF(d, a, b, c, x[5], 12, 0x4787c62a);
        c = roundF(c, d, a, b, x[6], 17, 0xa8304613);
        b = roundF(b, c, d, a, x[7], 22, 0xfd469501);
        a = roundF(a, b, c, d, x[8], 7, 0x698098d8);
        d = roundF(d, a, b, c, x[9], 12, 0x8b44f7af);
        c = roundF(c, d, a, b, x[10], 17, 0xffff5bb1);
        b = roundF(b, c, d, a, x[11], 22, 0x895cd7be);
        a = roundF(a, b, c, d, x[12], 7, 0x6b901122);
        d = roundF(d, a, b, c, x[13], 12, 0xfd987193);
        c = roundF(c, d, a, b, x[14], 17, 0xa679438e);
        b = roundF(b, c, d, a, x[15], 22, 0x49b40821);

        a = roundG(a, b, c, d, x[1], 5, 0xf61e2562);
        d = roundG(d, a, b, c, x[6], 9, 0xc040b340);
        c = roundG(c, d, a, b, x[11], 14, 0x265e5a51);
        b = roundG(b, c, d, a, x[0], 20, 0xe9b6c7aa);
        a = roundG(a, b, c, d, x[5], 5, 0xd62f105d);
        d = roundG(d, a, b, c, x[10], 9, 0x2441453);
        c = roundG(c, d, a, b, x[15], 14, 0xd8a1e681);
        b = roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8);
        a = roundG(a, b, c, d, x[9], 5, 0x21e1cde6);
        d = roundG(d, a, b, c, x[14], 9, 0xc33707d6);
        c = roundG(c, d, a, b, x[3], 14, 0xf4d50d87);
        b = roundG(b, c, d, a, x[8], 20, 0x455a14ed);
        a = roundG(a, b, c, d, x[13], 5, 0xa9e3e905);
        d = roundG(d, a, b, c, x[2], 9, 0xfcefa3f8);
        c = roundG(c, d, a, b, x[7], 14, 0x676f02d9);
        b = roundG(b, c, d, a, x[12], 20, 0x8d2a4c8a);

        a = roundH(a, b, c, d, x[5], 4, 0xfffa3942);
        d = roundH(d, a, b, c, x[8], 11, 0x8771f681);
        c = roundH(c, d, a, b, x[11], 16, 0x6d9d6122);
        b = roundH(b, c, d, a, x[14], 23, 0xfde5380c);
        a = roundH(a, b, c, d, x[1], 4, 0xa4beea44);
        d = roundH(d, a, b, c, x[4], 11, 0x4bdecfa9);
        c = roundH(c, d, a, b, x[7], 16, 0xf6bb4b60);
        b = roundH(b, c, d, a, x[10], 23, 0xbebfbc70);
        a = roundH(a, b, c, d, x[13], 4, 0x289b7ec6);
        d = roundH(d, a, b, c, x[0], 11, 0xeaa127fa);
        c = roundH(c, d, a, b, x[3], 16, 0xd4ef3085);
        b = roundH(b, c, d, a, x[6], 23, 0x4881d05);
        a = roundH(a, b, c, d, x[9], 4, 0xd9d4d039);
        d = roundH(d, a, b, c, x[12], 11, 0xe6db99e5);
        c = roundH(c, d, a, b, x[15], 16, 0x1fa27cf8);
        b = roundH(b, c, d, a, x[2], 23, 0xc4ac5665);

        a = roundI(a, b, c, d, x[0], 6, 0xf4292244);
        d = roundI(d, a, b, c, x[7], 10, 0x432aff97);
        c = roundI(c, d, a, b, x[14], 15, 0xab9423a7);
        b = roundI(b, c, d, a, x[5], 21, 0xfc93a039);
        a = roundI(a, b, c, d, x[12], 6, 0x655b59c3);
        d = roundI(d, a, b, c, x[3], 10, 0x8f0ccc92);
        c = roundI(c, d, a, b, x[10], 15, 0xffeff47d);
        b = roundI(b, c, d, a, x[1], 21, 0x85845dd1);
        a = roundI(a, b, c, d, x[8], 6, 0x6fa87e4f);
        d = roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0);
        c = roundI(c, d, a, b, x[6], 15, 0xa3014314);
        b = roundI(b, c, d, a, x[13], 21, 0x4e0811a1);
        a = roundI(a, b, c, d, x[4], 6, 0xf7537e82);
        d = roundI(d, a, b, c, x[11], 10, 0xbd3af235);
        c = roundI(c, d, a, b, x[2], 15, 0x2ad7d2bb);
        b = roundI(b, c, d, a, x[9], 21, 0xeb86d391);

        // Wrapping addition onto the prior state makes each block build on all earlier ones.
        state.state[0] += a;
        state.state[1] += b;
        state.state[2] += c;
        state.state[3] += d;
    }

    /**
     * Low byte first: 440 bits gives B8 01 then six zero bytes.
     */
    private static byte[] longToBytes(long length) {
        byte[] bits =
            {
                (byte) (length & 0xff),
                (byte) ((length >>> 8) & 0xff),
                (byte) ((length >>> 16) & 0xff),
                (byte) ((length >>> 24) & 0xff),
                (byte) ((length >>> 32) & 0xff),
                (byte) ((length >>> 40) & 0xff),
                (byte) ((length >>> 48) & 0xff),
                (byte) ((length >>> 56) & 0xff) };

        return bits;
    }

    /**
     * Low byte first; length must be a multiple of 4 within values, and digest passes 16 for the
     * four state words.
     */
    private static byte[] intsToBytes(int[] values, int length) {
        byte[] output = new byte[length];
        int v = 0;

        for (int i = 0; i < length; i += 4, v += 1) {
            output[i] = (byte) (values[v] & 0xff);
            output[i + 1] = (byte) ((values[v] >>> 8) & 0xff);
            output[i + 2] = (byte) ((values[v] >>> 16) & 0xff);
            output[i + 3] = (byte) ((values[v] >>> 24) & 0xff);
        }

        return output;
    }

    /**
     * Same step shape as roundF with G, taking b's bits where d is set and c's elsewhere.
     */
    private static int roundG(int a, int b, int c, int d, int x, int s, int t) {
        return b + (((a + ((c & (~d)) | (b & d)) + x + t << s) | (a + ((c & (~d)) | (b & d)) + x + t >>> (32 - s))));
    }

    private int[] bytesToWords(byte[] input, int length, int offset) {
        int wordIndex = 0;

        for (int i = 0; i < length; i += 4, wordIndex += 1) {
            blockWords[wordIndex] =
                (input[i + offset] & 0xff)
                    | ((input[i + 1 + offset] & 0xff) << 8)
                    | ((input[i + 2 + offset] & 0xff) << 16)
                    | ((input[i + 3 + offset] & 0xff) << 24);
        }

        return blockWords;
    }

    /**
     * Same step shape with H, the XOR of b, c and d.
     */
    private static int roundH(int a, int b, int c, int d, int x, int s, int t) {
        return b + (((a + (c ^ b ^ d) + x + t << s) | (a + (c ^ b ^ d) + x + t >>> (32 - s))));
    }

    /**
     * Same step shape with I, c XOR (b OR NOT d).
     */
    private static int roundI(int a, int b, int c, int d, int x, int s, int t) {
        return b + (((a + (c ^ (b | ~d)) + x + t << s) | (a + (c ^ (b | ~d)) + x + t >>> (32 - s))));
    }

    /**
     * Md5State starts with digestComputed true, so reset() must clear finalContext's flag before
     * the first digest().
     */
    public Md5Hasher() {
        reset();
    }

    public void update(byte[] input) {
        update(input, 0, input.length);
    }

    public void update(byte[] input, int offset, int length) {
        updateState(this.context, input, offset, length);
    }

    public byte[] digest() {
        int bufferIndex;
        long totalBits;
        byte[] bitCountBytes;
        int paddingLength;
        int MD5HashSize = 16;

        // Repeated calls with no update in between reuse the cached padded state.
        if (!finalContext.digestComputed) {
            finalContext.copyFrom(context);
            // message length must be taken before the padding is added
            totalBits = finalContext.bitCount;
            bufferIndex = (int) ((totalBits >>> 3) & 0x3f);
            // Pads the buffered count to 56 mod 64, leaving room for 8 length bytes: index 20 pads
            // 36, index 60 pads 60 into a second block, and index 56 pads 64, the whole of
            // PADDING.
            paddingLength = (bufferIndex < 56) ? (56 - bufferIndex) : (120 - bufferIndex);

            updateState(finalContext, PADDING, 0, paddingLength);
            bitCountBytes = longToBytes(totalBits);
            // The 8 length bytes complete the last block, whose transform gives the final state.
            updateState(finalContext, bitCountBytes, 0, bitCountBytes.length);
            finalContext.digestComputed = true;
        }

        byte[] output = intsToBytes(finalContext.state, MD5HashSize);

        return output;
    }

    /**
     * The buffer isn't cleared; bitCount 0 leaves its old bytes unread.
     */
    public void reset() {
        // Only the running state restarts; finalContext is rebuilt by the next digest().
        context.reset();

        finalContext.digestComputed = false;
    }

    private class Md5State {
        private boolean digestComputed = true;
        private long bitCount;

        private int[] state = new int[4];
        private byte[] buffer = new byte[64];

        private Md5State() {
            reset();
        }

        private void reset() {
            state[0] = 0x67452301;
            state[1] = 0xefcdab89;
            state[2] = 0x98badcfe;
            state[3] = 0x10325476;
            bitCount = 0;
        }

        /**
         * Copies into this object's own arrays, so padding the copy leaves the source untouched.
         */
        private void copyFrom(Md5State a) {
            System.arraycopy(a.buffer, 0, buffer, 0, buffer.length);
            System.arraycopy(a.state, 0, state, 0, state.length);
            digestComputed = a.digestComputed;
            bitCount = a.bitCount;
        }
    }

    /**
     * Only the first paddingLength bytes, 1 to 64, are appended by digest().
     */
    private static final byte[] PADDING =
        {
            (byte) 0x80, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00 };
}
