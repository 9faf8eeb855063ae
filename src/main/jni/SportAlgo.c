/*
 * Native half of com.lanriren.algo.SportAnalyzer: one day's analysis from its minute steps.
 * minuteSteps[i] is minute i's steps plus 30, as DbData.getDbMinuteStep hands them over.
 * userInfo is {gender (0 man, 1 woman), weight in kg, age}; no height comes in, so it is taken as
 * 1.70 m for men and 1.60 m for women.
 *   stride = 0.415 x height, distance (km) = steps x stride / 1000
 *   energy (kcal) = 0.8 x weight x distance
 *   food = kcal / kcal per portion: rice 116 (100 g), chicken 167 (100 g), cola 139 (can),
 *          ice cream 207 (100 g)
 *   intensity by steps per minute: high >= 120, mid >= 80, low >= 20; the day's active time
 *   is their sum; each level's bouts (runs of minutes) are counted with their first minutes
 *   score = steps against a 12000-step goal, 0-100
 */
#include <jni.h>

#define LEVELS 3

JNIEXPORT jobject JNICALL Java_com_lanriren_algo_SportAnalyzer_daySptAlgo(JNIEnv *env, jobject thiz,
        jfloatArray minuteSteps, jint len, jintArray userInfo, jint infoLen)
{
    jfloat *m = (*env)->GetFloatArrayElements(env, minuteSteps, NULL);
    jint *info = (*env)->GetIntArrayElements(env, userInfo, NULL);
    jint minutes[LEVELS] = {0}, num[LEVELS] = {0}, idx[LEVELS][len];
    int prev = -1;
    float steps = 0;
    for (int i = 0; i < len; i++) {
        float s = m[i] > 30 ? m[i] - 30 : 0;
        int level = s >= 120 ? 0 : s >= 80 ? 1 : s >= 20 ? 2 : -1;
        steps += s;
        if (level >= 0) {
            minutes[level]++;
            if (level != prev) {
                idx[level][num[level]++] = i;
            }
        }
        prev = level;
    }
    float height = info[0] == 1 ? 1.60f : 1.70f;
    float distan = steps * 0.415f * height / 1000;
    float energy = 0.8f * info[1] * distan;
    float score = steps >= 12000 ? 100 : steps / 120;
    (*env)->ReleaseFloatArrayElements(env, minuteSteps, m, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, userInfo, info, JNI_ABORT);

    jintArray arrays[LEVELS];
    for (int l = 0; l < LEVELS; l++) {
        arrays[l] = (*env)->NewIntArray(env, num[l]);
        (*env)->SetIntArrayRegion(env, arrays[l], 0, num[l], idx[l]);
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(FFFFFFFIIIIIII[I[I[I)V");
    return (*env)->NewObject(env, cls, init, distan, energy, score, energy / 116, energy / 167,
            energy / 139, energy / 207, minutes[0] + minutes[1] + minutes[2], minutes[0], minutes[1],
            minutes[2], num[0], num[1], num[2], arrays[0], arrays[1], arrays[2]);
}
