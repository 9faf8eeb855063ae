/*
 * Runs SleepAnalyzer.sleepAlgo under Robolectric on nights built from multiples of H and checks
 * rates, range, score and the enough flag against hand-worked values.
 */
package com.lanriren.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepAnalyzerTest {

    private static final int H = 3600;

    /**
     * Inputs go in a fixed order, night, deep, light, wakes, age, then a trailing 0, and the
     * length passed is 6.
     */
    private static SleepAnalyzer analyse(int night, int deep, int light, int wakes, int age) {
        int[] data = {night, deep, light, wakes, age, 0};
        return new SleepAnalyzer().sleepAlgo(data, data.length);
    }

    @Test
    public void scoresANight() {
        // Night is 30600 and deep plus light is 8 H, so the expected rates are 2/8 and 6/8 and the
        // range is 8/8.5.
        SleepAnalyzer a = analyse(8 * H + H / 2, 2 * H, 6 * H, 1, 30);
        assertEquals(0.25f, a.getDeepRate(), 1e-4);
        assertEquals(0.75f, a.getLightRate(), 1e-4);
        assertEquals(8f / 8.5f, a.getSlpRange(), 1e-4);
        // Expected score: 50 + 30 + 20 × 0.941 − 5, about 93.82.
        assertEquals(50 + 30 + 20 * 8f / 8.5f - 5, a.getSlpScore(), 1e-3);
        assertEquals(2, a.getIfEnough());
        // Forty wakes on a like night is expected to score exactly 0.
        assertEquals(0, analyse(8 * H, 2 * H, 6 * H, 40, 30).getSlpScore(), 0);
    }

    @Test
    public void adviceByLengthAndAge() {
        // At age 30, 5 H expects 0, 11 H expects 1 and 7.5 H expects 2; the same 7.5 H at age 15
        // expects 0.
        assertEquals(0, analyse(5 * H, H, 4 * H, 0, 30).getIfEnough());
        assertEquals(1, analyse(11 * H, 2 * H, 9 * H, 0, 30).getIfEnough());
        assertEquals(2, analyse(15 * H / 2, 2 * H, 11 * H / 2, 0, 30).getIfEnough());
        assertEquals(0, analyse(15 * H / 2, 2 * H, 11 * H / 2, 0, 15).getIfEnough());
    }

    @Test
    public void noSleepHasNoScore() {
        SleepAnalyzer a = analyse(0, 0, 0, 0, 30);
        // An all-zero night is expected to give NaN rather than a number.
        assertTrue(Float.isNaN(a.getSlpScore()));
        assertEquals(0, a.getIfEnough());
    }
}
