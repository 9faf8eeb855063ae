package com.lanriren.algo;

/**
 * One night's sleep analysis; sleepAlgo returns a filled instance.
 */
public class SleepAnalyzer {

    /**
     * NaN comes from a night with zero deep and light seconds, where every rate is 0/0 and
     * Math.min and Math.max pass NaN through.
     */
    private float slpScore;   // 0-100, NaN when there was no sleep
    private float deepRate;   // deep share of the time asleep
    private float lightRate;  // light share of the time asleep
    private float slpRange;   // time asleep over the whole recorded night
    private int ifEnough;     // 0 too little, 1 too much, 2 enough

    public SleepAnalyzer() { }

    public SleepAnalyzer(float slpScore, float deepRate, float lightRate, float slpRange, int ifEnough) {
        this.slpScore = slpScore;
        this.deepRate = deepRate;
        this.lightRate = lightRate;
        this.slpRange = slpRange;
        this.ifEnough = ifEnough;
    }

    public float getSlpScore() { return slpScore; }
    public float getDeepRate() { return deepRate; }
    public float getLightRate() { return lightRate; }
    public float getSlpRange() { return slpRange; }
    public int getIfEnough() { return ifEnough; }

    /**
     * data: night length, deep and light sleep (seconds), wake count, age (years), gender.
     * Need is 9 h under 18, else 8 h. Score = 50 x (asleep / need, at most 1)
     * + 30 x (deep rate / 0.25, at most 1) + 20 x asleep share of the night - 5 per wake, in 0-100.
     */
    public SleepAnalyzer sleepAlgo(int[] data, int len) {
        // Seconds asleep are deep plus light; the wake count only lowers the score.
        float asleep = data[1] + data[2];
        float need = (data[4] < 18 ? 9 : 8) * 3600f;
        float deep = data[1] / asleep;
        float range = asleep / data[0];
        // Example: need 28800, deep 6300, light 18900, night 28000, one wake gives 50 x 0.875 + 30
        // x 1 + 20 x 0.9 - 5 = 86.75.
        float score = 50 * Math.min(asleep / need, 1) + 30 * Math.min(deep / 0.25f, 1) + 20 * range - 5 * data[3];
        // With an 8 h need, under 7 h is too little, over 10 h is too much, and anything between
        // is enough.
        int enough = asleep < need - 3600 ? 0 : asleep > need + 7200 ? 1 : 2;
        return new SleepAnalyzer(Math.max(0, Math.min(score, 100)), deep, data[2] / asleep, range, enough);
    }
}
