/*
 * Computes an inverse modified discrete cosine transform from tables built by init. init must run
 * first with a power-of-two size: it fills twiddle with cosine/sine pairs and bitReverse with
 * index pairs. inverseTransform pre-rotates half-length input into a complex array, runs fft over
 * two ping-pong buffers, then post-rotates into a full-length output. The work buffers are shared
 * fields, which is why inverseTransform is synchronized.
 */
package unnamed;

public class Mdct {
    public int size;
    public float[] twiddle;

    public int log2Size;
    public int[] bitReverse;
    public float scale;

    /**
     * Scratch arrays of size/2 floats. inverseTransform enlarges them only when size exceeds 2048
     * and never shrinks them.
     */
    public float[] bufferA = new float[1024];
    public float[] bufferB = new float[1024];

    public synchronized void inverseTransform(float[] input, float[] output) {
        if (bufferA.length < size/2) {
            bufferA = new float[size/2];
        }
        if (bufferB.length < size/2) {
            bufferB = new float[size/2];
        }
        float[] A = bufferA;
        float[] B = bufferB;

        int sizeDiv2 = size >>> 1;
        int sizeDiv4 = size >>> 2;
        int sizeDiv8 = size >>> 3;

		/* pre rotation */
        int b = 0;
        int c = sizeDiv2;
        int a = 1;
        // The first half of the pre-rotation reads every fourth input from index 1 upward.
        // Meanwhile c walks twiddle downward from sizeDiv2, so the two loops together consume
        // twiddle[0..sizeDiv2-1].
        for (int aS = 0; aS < sizeDiv8; aS++) {
            c -= 2;
            A[b++] = -(input[a+2])  * twiddle[c+1] - input[a]   * twiddle[c];
            A[b++] =  (input[a]   * twiddle[c+1])   - (input[a+2]  * twiddle[c]);
            a+=4;
        }
        // The second half reads input backward from sizeDiv2-4. The input therefore needs at least
        // size/2 elements; for size 16 that is 8, with A[0..7] filled.
        a = sizeDiv2 - 4;
        for (int aS=sizeDiv8; aS <sizeDiv8*2; ) {
            c -=2;
            A[b++] = (input[a] * twiddle[c+1]) + (input[a+2] * twiddle[c]);
            A[b++] = (input[a] * twiddle[c]) - (input[a+2] * twiddle[c+1]);
            aS++;
            a-=4;
        }

        // fft may return either work array, so the post-rotation reads from its return value
        // rather than from A or B.
        float[] result = fft(A, B, size, sizeDiv2, sizeDiv4, sizeDiv8);
        // post rotation + reordering

        c = sizeDiv2;

        b = sizeDiv4;
        a = sizeDiv4 - 1;
        int r = 0;
        // Each result pair fills four mirrored output slots, so output must hold size elements.
        // This pass uses twiddle[sizeDiv2..size-1].
        for (int i = 0; i < sizeDiv4; i++) {
            float part1 = result[r] * twiddle[c+1] - result[r+1] * twiddle[c];
            float part2 = -(result[r] * twiddle[c] + result[r+1] * twiddle[c+1]);
            output[b] = -part1;
            output[a] = part1;
            output[sizeDiv2 + b] = part2;
            output[sizeDiv2 + a] = part2;

            a--;
            b++;
            r+=2;
            c+=2;
        }

    }


    // size is expected to be a power of 2
    public void init(int size) {

        // For size 16, n4 is 4, twiddle holds 20 floats and bitReverse holds 4 ints.
        int n4 = size / 4;
        bitReverse = new int[n4];
        twiddle = new float[size + n4];


        // The size is rounded to the nearest exponent, so 16 gives 4. The fft stage count and the
        // bitReverse widths come from this value.
        log2Size = (int) Math.rint(Math.log(size) / Math.log(2));
        this.size = size;

        /* init Twiddle factors*/
        double unit = Math.PI / size;

        int size2 = size / 2;
        int size3 = size2 + size2;

        int size4 = size2 + 1;
        int size5 = size3 + 1;

        int temp2;

        int epsi;
        int i;
        i = 0;
        // Interleaved cos/-sin pairs fill twiddle[0..size/2-1] for the rotations. The second pair
        // of writes interleaves cos/sin of odd multiples of pi/(2*size) into
        // twiddle[size/2..size-1].
        while (i < n4) {
            epsi = 2 * i;
            temp2 = epsi + 1;
            twiddle[epsi] = (float) Math.cos(unit * (4 * i));
            twiddle[temp2] = -(float) Math.sin(unit * (4 * i));
            twiddle[size2 + epsi] = (float) Math.cos(Math.PI / (size * 2) * (temp2));
            twiddle[size4 + epsi] = (float) Math.sin(Math.PI / (size * 2) * (temp2));
            i++;
        }
        i = 0;
        // The last n4 entries, starting at index size, hold pairs at angle (4i+2)*pi/size for the
        // final fft step.
        while (i < n4 / 2) {
            epsi = 2 * i;
            twiddle[size3 + epsi] = (float) Math.cos(unit * (4 * i + 2));
            twiddle[size5 + epsi] = -(float) Math.sin(unit * (4 * i + 2));
            i++;
        }


        /* init Bitreverse */

        n4 = n4 >> 1;
        int l = 0;
        int m;
        // m masks log2Size-1 bits, and j is the highest bit of an index that has log2Size-2 bits.
        // For size 16, m is 7 and j is 4.
        m = (1 << (log2Size - 1)) - 1;

        int j;
        j = 1 << (log2Size - 2);

        // Each pair stores i's bits reversed and that value's complement within m. For size 16,
        // i=1 reverses to l=4, giving entries 3 and 4, while i=0 gives 7 and 0.
        for (i = 0; i < n4; i++) {
            l = 0;
            for (int k = 0; (j >>> k) != 0; k++) {
                if (((j >>> k) & i) != 0) {
                    l |= (1 << k);
                }
            }
            bitReverse[2 * i] = (~l) & m;
            bitReverse[2 * i + 1] = l;
        }


        scale = 4.f / size;

    }




    /**
     * The basic FFT algorithm used by {@link #inverseTransform(float[], float[])}.
     * Both arrays are used as work buffers.
     * @param input pre-rotated data
     * @param output second work buffer
     * @param size transform length
     * @param sizeDiv2 length / 2
     * @param sizeDiv4 length / 4
     * @param sizeDiv8 length / 8
     * @return the array holding the result
     */
    public final float[] fft(float input[],
                        float output[],
                        int size,
                        int sizeDiv2,
                        int sizeDiv4,
                        int sizeDiv8) {

        {
    /* step 1 */

            int a = sizeDiv4;
            // The first butterfly pairs element pairs a quarter-length apart, writing sums to the
            // upper half and twiddle-rotated differences to the lower half. t steps down by 4 from
            // sizeDiv2.
            int b = 0;
            int t = sizeDiv2;
            /* a = upper input index, b = lower input index, t = twiddle index */

            for (int o = 0; o < sizeDiv4; o += 2) {
                float upperRe = input[a];
                float lowerRe = input[b];
                float diffRe = upperRe - lowerRe;
                output[sizeDiv4 + o] = upperRe + lowerRe;
                float diffIm = input[a + 1] - input[b + 1];
                t -= 4;
                output[o] = twiddle[t] * diffRe + twiddle[t + 1] * diffIm;
                output[o + 1] = diffIm * twiddle[t] - diffRe * twiddle[t + 1];
                output[sizeDiv4 + o + 1] = input[a + 1] + input[b + 1];
                a += 2;
                b += 2;
            }
        }
/* step 2-6 */

        float[] target = input;
        float[] source = output;
        // log2Size-3 further butterfly stages run, each halving the span s1. For size 16 there is
        // one stage, with s1 4 and two parts.
        for (int stage = 0; stage < log2Size - 3; stage++) {
            int s1 = size >>> (stage + 2);
            int s2 = 1 << (stage + 3);   // distance bits

            int top = sizeDiv2 - 2;
            int t = 0;

            for (int step = 0; step < s1 >>> 2; step++) {
                int bottom = top - (s1 >> 1);
                float gain1 = twiddle[t];
                float gain2 = twiddle[t + 1];
                int nextTop = top - 2;

                for (int part = 0; part < 2 << stage; part++) {
                    float m= source[top];
                    float r= source[bottom];
                    float var0 = (m - r);
                    target[top]= m+r;

                    top++;
                    m= source[top];
                    r= source[bottom + 1];
                    float var1 = (m - r);

                    target[top]= m+r;

                    target[bottom + 1] = var1 * gain1 - var0 * gain2;
                    target[bottom] = var0 * gain1 + var1 * gain2;

                    top -= (s1+1);
                    bottom -= s1;
                }
                t += s2;
                top = nextTop;
            }
            // Source and target swap after each stage, so the latest stage's data is always in
            // source.
            float[] tempBuffer = source;
            source = target;
            target = tempBuffer;
        }


        /* steps 7 and 8 */

        int t = size;

        int rBase = 0;
        int low = 0;
        int high = sizeDiv2 - 1;

        // The last step reads through bitReverse pairs and combines elements with twiddle entries
        // from index size upward. It writes from both ends of target, halving each value.
        for (int part = 0; part < sizeDiv8; part++) {
            int a1 = bitReverse[rBase];
            int b1 = bitReverse[rBase + 1];
            rBase += 2;

            float r1= source[a1];
            float r2= source[b1+1];
            float diffRe = r1-r2;
            float i1 = source[a1 - 1];
            float i2 = source[b1];
            float sumIm = i1+i2;
            float sumRe = r1+r2;
            float diffIm = i1-i2;

            float p1 = diffRe * twiddle[t];
            float p2 = twiddle[t] * sumIm;
            float p3 = diffRe * twiddle[t + 1];
            t += 2;
            float p4 = sumIm * twiddle[t - 1];

            target[low] = (sumRe + p3 + p2)*0.5f;
            target[high] = (-diffIm + p4 - p1)*0.5f;
            target[low+1] = (diffIm + p4 - p1)*0.5f;
            target[high-1] = (sumRe - p3 - p2)*0.5f;

            low += 2;
            high -= 2;

        }

        return target;
    }


}
