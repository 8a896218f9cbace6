package com.pririlix.car.utils;

public class MathUtils {

    /**
     * Constrains a number between two numbers.
     *
     * @param amt
     *          the number to constrain
     * @param low
     *          the lower limit
     * @param high
     *          the upper limit
     * @return the constrained number
     *
     * @see MathUtils#constrain(float, float, float)
     */
    public static int constrain(int amt, int low, int high) {
        // Low is tested first, so if low > high, any amt below low gives low and every other amt
        // gives high. Example: low=10, high=5: amt 3 gives 10, amt 7 gives 5.
        return amt < low ? low : amt > high ? high : amt;
    }

    /**
     * Constrains a number between two numbers.
     *
     * @param amt
     *          the number to constrain
     * @param low
     *          the lower limit
     * @param high
     *          the upper limit
     * @return the constrained number
     *
     * @see MathUtils#constrain(int, int, int)
     */
    public static float constrain(float amt, float low, float high) {
        // A NaN amt fails both comparisons and is returned unchanged.
        return amt < low ? low : amt > high ? high : amt;
    }

}
