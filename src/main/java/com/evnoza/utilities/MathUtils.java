package com.evnoza.utilities;

/**
 * This is a grab-box of different math functions that we may need, or review/use, from time to time.
 */

public final class MathUtils {

    // Epsilon constant (Used to solve floating point computational errors problem)
    public static final float EPSILON = 0.0000001f;

    // Prevent instantiation
    private MathUtils() {
    }

    /**
     * Check if two floats are equals by comparing their difference to an epsilon constant
     *
     * @param a       First float
     * @param b       Second float
     * @param epsilon Epsilon value
     * @return If the two floats are equal or not within epsilon precision.
     */
    public static boolean epsilonEquals(float a, float b, float epsilon) {
        // Inclusive: a difference exactly equal to epsilon counts as equal.
        return Math.abs(a - b) <= epsilon;
    }
    
    /**
     * Returns the next power of two.
     * Returns the input value if it's already a power of 2.
     * Returns 1 if the input value is 0.
     *
     * @param n Value to get next power of two from.
     * @return The next power of two greater than or equal to the specified value.
     */
    public static int nextPowerOfTwo(int n) {
        // Without this, 0 would become -1 and return 0.
        if (n == 0) {
            return 1;
        } else {
            // Decrementing first keeps exact powers: 8 goes to 7, then 8. 9 goes to 8, smears to
            // 15, then 16.
            n--;
            n |= n >> 1;
            n |= n >> 2;
            n |= n >> 4;
            n |= n >> 8;
            n |= n >> 16;
            // Inputs above 2^30 overflow to Integer.MIN_VALUE. Negative inputs other than
            // MIN_VALUE return 0.
            return n + 1;
        }
    }
	
}
