/*
 * Checks the day analysis on a fixed day of minute step counts: the base of 30 a minute counts as
 * no activity, and bouts above it are sorted into high, middle and low intensity by step rate.
 * Distance, energy, food equivalents and score all follow from the summed extra steps.
 */
package com.lanriren.algo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SportAnalyzerTest {

    /** A day of minute steps as DbData hands them over: each minute plus 30. */
    private static float[] day() {
        float[] minutes = new float[1440];
        Arrays.fill(minutes, 30);
        // Arrays.fill stops before its end index, so minutes 480 to 509 carry 130 extra steps;
        // with the ten at 900 they make the 40 high minutes asserted below.
        Arrays.fill(minutes, 480, 510, 160);
        Arrays.fill(minutes, 600, 620, 130);
        Arrays.fill(minutes, 720, 780, 80);
        Arrays.fill(minutes, 900, 910, 160);
        return minutes;
    }

    @Test
    public void analysesADayOfMinuteSteps() {
        float[] minutes = day();
        // The first int entry picks the stride height seen in the distance (0 gives 1.70, 1 gives
        // 1.60), and the second, 65, scales the energy.
        SportAnalyzer a = new SportAnalyzer().daySptAlgo(minutes, minutes.length, new int[]{0, 65, 25}, 3);
        // 30 + 10 minutes at 130, 20 at 100 and 60 at 50 steps a minute: 10200 steps
        float km = 10200 * 0.415f * 1.70f / 1000;
        assertEquals(km, a.getDistan(), 1e-3);
        assertEquals(0.8f * 65 * km, a.getEnergy(), 0.01);
        assertEquals(a.getEnergy() / 116, a.getRice(), 1e-3);
        assertEquals(a.getEnergy() / 167, a.getChicken(), 1e-3);
        assertEquals(a.getEnergy() / 139, a.getCola(), 1e-3);
        assertEquals(a.getEnergy() / 207, a.getIceCream(), 1e-3);
        // Score is extra steps over 120: 10200 / 120 = 85.
        assertEquals(10200 / 120f, a.getScore(), 0.01);
        assertEquals(40, a.getHighIntstyTime());
        assertEquals(20, a.getMidIntstyTime());
        assertEquals(60, a.getLowIntstyTime());
        assertEquals(120, a.getDayIntsty());
        assertEquals(2, a.getHighNum());
        // Index arrays hold the first minute of each bout; the two high bouts start at 480 and
        // 900.
        assertArrayEquals(new int[]{480, 900}, a.getHighIndex());
        assertArrayEquals(new int[]{600}, a.getMidIndex());
        assertArrayEquals(new int[]{720}, a.getLowIndex());
    }

    @Test
    public void womanShorterStrideAndQuietDay() {
        float[] minutes = day();
        SportAnalyzer woman = new SportAnalyzer().daySptAlgo(minutes, minutes.length, new int[]{1, 65, 25}, 3);
        assertEquals(10200 * 0.415f * 1.60f / 1000, woman.getDistan(), 1e-3);

        // With every minute at the base of 30 there are no extra steps, so distance, score,
        // intensity and bouts all come out zero.
        Arrays.fill(minutes, 30);
        SportAnalyzer quiet = new SportAnalyzer().daySptAlgo(minutes, minutes.length, new int[]{0, 65, 25}, 3);
        assertEquals(0, quiet.getDistan(), 0);
        assertEquals(0, quiet.getScore(), 0);
        assertEquals(0, quiet.getDayIntsty());
        assertEquals(0, quiet.getHighIndex().length);
    }
}
