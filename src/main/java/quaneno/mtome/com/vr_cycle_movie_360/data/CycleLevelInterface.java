/*
 * Lookup tables and three stateless static helpers, all keyed by a whole number from 1 to 30.
 * getLevel reads the idx-th entry (1-based) of the CYCLE table for a given cycle count, calWatt
 * turns seconds and a level into whole watts using that level's WATT line, and getStartLevel maps
 * a cycle count to a starting level. The helpers share only the constant tables and never call
 * each other. Each returns 0 for a cycle or level outside 1 to 30, while an idx outside the table
 * throws in getLevel.
 */
package quaneno.mtome.com.vr_cycle_movie_360.data;

public final class CycleLevelInterface {

    /**
     * Table CYCLE_n holds exactly n strictly increasing values between 1 and 30, and from CYCLE_2
     * on the last value is 30; CYCLE_1 alone is {1}. The values spread 1..30 over n steps, so
     * CYCLE_3 is 10, 20, 30 and CYCLE_4 is 7, 15, 22, 30. The arrays are public and are read by
     * getLevel at position idx - 1.
     */
    public static final int[] CYCLE_1 = { 1 };
    /**
     * CYCLE_2 splits the range in half: idx 1 gives 15 and idx 2 gives 30.
     */
    public static final int[] CYCLE_2 = { 15, 30 };
    public static final int[] CYCLE_3 = { 10, 20, 30 };
    public static final int[] CYCLE_4 = { 7, 15, 22, 30 };
    public static final int[] CYCLE_5 = { 6, 12, 18, 24, 30 };
    public static final int[] CYCLE_6 = { 5, 10, 15, 20, 25, 30 };
    public static final int[] CYCLE_7 = { 4, 8, 13, 17, 21, 26, 30 };
    public static final int[] CYCLE_8 = { 4, 8, 11, 15, 19, 23, 26, 30 };
    public static final int[] CYCLE_9 = { 3, 7, 10, 13, 17, 20, 23, 27, 30 };
    /**
     * CYCLE_10 steps evenly by 3, so getLevel(10, 4) returns 12.
     */
    public static final int[] CYCLE_10 = { 3, 6, 9, 12, 15, 18, 21, 24, 27, 30 };
    public static final int[] CYCLE_11 = { 3, 5, 8, 11, 14, 16, 19, 22, 25, 27, 30 };
    public static final int[] CYCLE_12 = { 3, 5, 8, 10, 13, 15, 18, 20, 23, 25, 28, 30 };
    public static final int[] CYCLE_13 = { 2, 5, 7, 9, 12, 14, 16, 18, 21, 23, 25, 28, 30 };
    public static final int[] CYCLE_14 = { 2, 4, 6, 9, 11, 13, 15, 17, 19, 21, 24, 26, 28, 30 };
    /**
     * CYCLE_15 steps evenly by 2, so getLevel(15, idx) equals 2 * idx.
     */
    public static final int[] CYCLE_15 = { 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30 };
    public static final int[] CYCLE_16 = { 2, 4, 6, 8, 9, 11, 13, 15, 17, 19, 21, 23, 24, 26, 28, 30 };
    public static final int[] CYCLE_17 = { 2, 4, 5, 7, 9, 11, 12, 14, 16, 18, 19, 21, 23, 25, 26, 28, 30 };
    public static final int[] CYCLE_18 = { 2, 3, 5, 7, 8, 10, 12, 13, 15, 17, 18, 20, 22, 23, 25, 27, 28, 30 };
    public static final int[] CYCLE_19 = { 2, 3, 5, 6, 8, 9, 11, 13, 14, 16, 17, 19, 21, 22, 24, 25, 27, 28, 30 };
    public static final int[] CYCLE_20 = { 2, 3, 5, 6, 8, 9, 11, 12, 14, 15, 17, 18, 20, 21, 23, 24, 26, 27, 29, 30 };
    public static final int[] CYCLE_21 = { 1, 3, 4, 6, 7, 9, 10, 11, 13, 14, 16, 17, 19, 20, 21, 23, 24, 26, 27, 29, 30 };
    public static final int[] CYCLE_22 = { 1, 3, 4, 5, 7, 8, 10, 11, 12, 14, 15, 16, 18, 19, 20, 22, 23, 25, 26, 27, 29, 30 };
    public static final int[] CYCLE_23 = { 1, 3, 4, 5, 7, 8, 9, 10, 12, 13, 14, 16, 17, 18, 20, 21, 22, 23, 25, 26, 27, 29, 30 };
    public static final int[] CYCLE_24 = { 1, 3, 4, 5, 6, 8, 9, 10, 11, 13, 14, 15, 16, 18, 19, 20, 21, 23, 24, 25, 26, 28, 29, 30 };
    public static final int[] CYCLE_25 = { 1, 2, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 22, 23, 24, 25, 26, 28, 29, 30 };
    public static final int[] CYCLE_26 = { 1, 2, 3, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 24, 25, 27, 28, 29, 30 };
    public static final int[] CYCLE_27 = { 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 26, 27, 28, 29, 30 };
    public static final int[] CYCLE_28 = { 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 24, 25, 26, 27, 28, 29, 30 };
    public static final int[] CYCLE_29 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };
    /**
     * CYCLE_30 is the identity table: getLevel(30, i) returns i for every i from 1 to 30.
     */
    public static final int[] CYCLE_30 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };

    /**
     * Each WATT_n is {slope, intercept} for level n, and calWatt evaluates it as slope * sec +
     * intercept. From level 1 to 30 the slope rises and the intercept grows more negative, so the
     * line stays below zero for small sec and the clamp in calWatt reports 0 there.
     */
    public static final float[] WATT_1 = {0.1928F, -4.6850F};
    public static final float[] WATT_2 = {0.2802F, -5.9736F};
    public static final float[] WATT_3 = {0.3677F, -7.2623F};
    public static final float[] WATT_4 = {0.4551F, -8.5509F};
    public static final float[] WATT_5 = {0.5251F, -9.5818F};
    public static final float[] WATT_6 = {0.7265F, -12.8845F};
    public static final float[] WATT_7 = {0.8607F, -15.0864F};
    public static final float[] WATT_8 = {0.9950F, -17.2882F};
    public static final float[] WATT_9 = {1.1628F, -20.0405F};
    public static final float[] WATT_10 = {1.3260F, -22.0718F};
    public static final float[] WATT_11 = {1.4988F, -24.0464F};
    public static final float[] WATT_12 = {1.6716F, -26.0209F};
    public static final float[] WATT_13 = {1.8444F, -27.9955F};
    public static final float[] WATT_14 = {1.9740F, -29.4764F};
    public static final float[] WATT_15 = {2.2167F, -32.0195F};
    public static final float[] WATT_16 = {2.4251F, -34.0941F};
    public static final float[] WATT_17 = {2.6336F, -36.1686F};
    public static final float[] WATT_18 = {2.8420F, -38.2432F};
    public static final float[] WATT_19 = {3.0504F, -40.3177F};
    public static final float[] WATT_20 = {3.2965F, -43.1764F};
    public static final float[] WATT_21 = {3.5551F, -46.2964F};
    public static final float[] WATT_22 = {3.8137F, -49.4164F};
    public static final float[] WATT_23 = {4.0724F, -52.5364F};
    public static final float[] WATT_24 = {4.3310F, -55.6564F};
    public static final float[] WATT_25 = {4.5996F, -58.8500F};
    public static final float[] WATT_26 = {4.8716F, -62.0682F};
    public static final float[] WATT_27 = {5.1436F, -65.2864F};
    public static final float[] WATT_28 = {5.4156F, -68.5045F};
    public static final float[] WATT_29 = {5.7556F, -72.5273F};
    /**
     * At level 30, 60 seconds gives 6.0694 * 60 - 78.2891 = 285.87, which rounds to 286.
     */
    public static final float[] WATT_30 = {6.0694F, -78.2891F};

    /**
     * Returns the idx-th value (1-based) of CYCLE_<cycle>; for example, getLevel(4, 3) reads
     * CYCLE_4[2] and returns 22. idx must lie in 1..cycle: 0, a negative value, or one above cycle
     * throws ArrayIndexOutOfBoundsException. A cycle outside 1..30 matches no case and returns 0.
     * Every value returned for valid input lies in 1..30, the level range calWatt accepts.
     */
    public static int getLevel(int cycle, int idx){
        // Stays 0 when no case matches, which is how an unknown cycle shows up in the result.
        int lev = 0;
        switch (cycle){
            case 1:
                // With only one entry, cycle 1 accepts idx 1 alone and yields 1.
                lev = CYCLE_1[idx - 1];
                break;
            case 2:
                lev = CYCLE_2[idx - 1];
                break;
            case 3:
                lev = CYCLE_3[idx - 1];
                break;
            case 4:
                lev = CYCLE_4[idx - 1];
                break;
            case 5:
                lev = CYCLE_5[idx - 1];
                break;
            case 6:
                lev = CYCLE_6[idx - 1];
                break;
            case 7:
                lev = CYCLE_7[idx - 1];
                break;
            case 8:
                lev = CYCLE_8[idx - 1];
                break;
            case 9:
                lev = CYCLE_9[idx - 1];
                break;
            case 10:
                lev = CYCLE_10[idx - 1];
                break;
            case 11:
                lev = CYCLE_11[idx - 1];
                break;
            case 12:
                lev = CYCLE_12[idx - 1];
                break;
            case 13:
                lev = CYCLE_13[idx - 1];
                break;
            case 14:
                lev = CYCLE_14[idx - 1];
                break;
            case 15:
                lev = CYCLE_15[idx - 1];
                break;
            case 16:
                lev = CYCLE_16[idx - 1];
                break;
            case 17:
                lev = CYCLE_17[idx - 1];
                break;
            case 18:
                lev = CYCLE_18[idx - 1];
                break;
            case 19:
                lev = CYCLE_19[idx - 1];
                break;
            case 20:
                lev = CYCLE_20[idx - 1];
                break;
            case 21:
                lev = CYCLE_21[idx - 1];
                break;
            case 22:
                lev = CYCLE_22[idx - 1];
                break;
            case 23:
                lev = CYCLE_23[idx - 1];
                break;
            case 24:
                lev = CYCLE_24[idx - 1];
                break;
            case 25:
                lev = CYCLE_25[idx - 1];
                break;
            case 26:
                lev = CYCLE_26[idx - 1];
                break;
            case 27:
                lev = CYCLE_27[idx - 1];
                break;
            case 28:
                lev = CYCLE_28[idx - 1];
                break;
            case 29:
                lev = CYCLE_29[idx - 1];
                break;
            case 30:
                lev = CYCLE_30[idx - 1];
                break;
        }
        // 0 here can only come from a cycle outside 1..30, since every table value is at least 1.
        return lev;
    }

    /**
     * Computes watts as Math.round(slope * sec + intercept) with WATT_<level>, clamping any result
     * of 0 or below to 0. Math.round on a float rounds half up and returns an int. A sec of 0 or
     * less, or a level outside 1..30, returns 0 without evaluating any line.
     */
    public static int calWatt (int sec, int level){
        int retWatt = 0;
        if(sec > 0) {
            switch (level) {
                case 1:
                    // Level 1 example: sec 60 gives 0.1928 * 60 - 4.6850 = 6.883, which rounds to
                    // 7. Sec 26 gives 0.328, which rounds to 0, and sec 27 gives 0.521, which
                    // rounds to 1, so level 1 reports 0 watts up to 26 seconds.
                    retWatt = Math.round(WATT_1[0] * sec + WATT_1[1]);
                    // The negative intercept makes the line negative for small sec, and this clamp
                    // keeps the result from going below 0.
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 2:
                    retWatt = Math.round(WATT_2[0] * sec + WATT_2[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 3:
                    retWatt = Math.round(WATT_3[0] * sec + WATT_3[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 4:
                    retWatt = Math.round(WATT_4[0] * sec + WATT_4[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 5:
                    retWatt = Math.round(WATT_5[0] * sec + WATT_5[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 6:
                    retWatt = Math.round(WATT_6[0] * sec + WATT_6[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 7:
                    retWatt = Math.round(WATT_7[0] * sec + WATT_7[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 8:
                    retWatt = Math.round(WATT_8[0] * sec + WATT_8[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 9:
                    retWatt = Math.round(WATT_9[0] * sec + WATT_9[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 10:
                    retWatt = Math.round(WATT_10[0] * sec + WATT_10[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 11:
                    retWatt = Math.round(WATT_11[0] * sec + WATT_11[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 12:
                    retWatt = Math.round(WATT_12[0] * sec + WATT_12[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 13:
                    retWatt = Math.round(WATT_13[0] * sec + WATT_13[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 14:
                    retWatt = Math.round(WATT_14[0] * sec + WATT_14[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 15:
                    retWatt = Math.round(WATT_15[0] * sec + WATT_15[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 16:
                    retWatt = Math.round(WATT_16[0] * sec + WATT_16[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 17:
                    retWatt = Math.round(WATT_17[0] * sec + WATT_17[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 18:
                    retWatt = Math.round(WATT_18[0] * sec + WATT_18[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 19:
                    retWatt = Math.round(WATT_19[0] * sec + WATT_19[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 20:
                    retWatt = Math.round(WATT_20[0] * sec + WATT_20[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 21:
                    retWatt = Math.round(WATT_21[0] * sec + WATT_21[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 22:
                    retWatt = Math.round(WATT_22[0] * sec + WATT_22[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 23:
                    retWatt = Math.round(WATT_23[0] * sec + WATT_23[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 24:
                    retWatt = Math.round(WATT_24[0] * sec + WATT_24[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 25:
                    retWatt = Math.round(WATT_25[0] * sec + WATT_25[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 26:
                    retWatt = Math.round(WATT_26[0] * sec + WATT_26[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 27:
                    retWatt = Math.round(WATT_27[0] * sec + WATT_27[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 28:
                    retWatt = Math.round(WATT_28[0] * sec + WATT_28[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 29:
                    retWatt = Math.round(WATT_29[0] * sec + WATT_29[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
                case 30:
                    // At level 30 the result stays 0 through sec 12 (6.0694 * 12 - 78.2891 =
                    // -5.46) and first becomes 1 at sec 13 (0.61).
                    retWatt = Math.round(WATT_30[0] * sec + WATT_30[1]);
                    if (retWatt <= 0) retWatt = 0;
                    break;
            }
        }
        // 0 here means sec was 0 or less, the level was outside 1..30, or the line rounded to 0 or
        // below; the return value doesn't distinguish these cases.
        return retWatt;
    }


    /**
     * Maps a cycle count to a starting level, with each pair of counts sharing one level: 1 and 2
     * give 1, 7 and 8 give 4, and 29 and 30 give 15. This is the same as (cycle + 1) / 2 in
     * integer division. Any count outside 1..30 returns 0.
     */
    public static int getStartLevel(int cycle) {
        int toLev = 0;
        switch (cycle) {
            // Empty cases fall through to the next label, so each pair of labels shares one
            // assignment.
            case 1:
            case 2:
                toLev = 1;
                break;
            case 3:
            case 4:
                toLev = 2;
                break;
            case 5:
            case 6:
                toLev = 3;
                break;
            case 7:
            case 8:
                toLev = 4;
                break;
            case 9:
            case 10:
                toLev = 5;
                break;
            case 11:
            case 12:
                toLev = 6;
                break;
            case 13:
            case 14:
                toLev = 7;
                break;
            case 15:
            case 16:
                toLev = 8;
                break;
            case 17:
            case 18:
                toLev = 9;
                break;
            case 19:
            case 20:
                toLev = 10;
                break;
            case 21:
            case 22:
                toLev = 11;
                break;
            case 23:
            case 24:
                toLev = 12;
                break;
            case 25:
            case 26:
                toLev = 13;
                break;
            case 27:
            case 28:
                toLev = 14;
                break;
            case 29:
            case 30:
                toLev = 15;
                break;
        }
        // 0 here only comes from a cycle outside 1..30.
        return toLev;
    }

}
