/*
 * Stand-in for the vendor's native glucose algorithm, the library "algorithm-jni" that
 * ist.com.sdk.AlgorithmTools loads; the vendor's library is not served. Each method computes from
 * its input with one plain formula, not the vendor's algorithm:
 *   decodeCT: K is the sensor code's characters 3 to 6 read as a number over 1000, R its
 *             characters 7 to 10 read the same way (a character that is not a digit counts 0).
 *   algorithmLatestGlucose: Glu_AI = K * (iw - ib) + R, in mmol/L, and GluMG_AI in mg/dL.
 *   algorithmGlucose: the same formula on the mean of iw - ib over the history's arrays.
 */
#include <jni.h>

static float digits(const jchar *code, jsize length, int from, int count) {
    float value = 0;
    for (int i = from; i < from + count; i++) {
        value *= 10;
        if (i < length && code[i] >= '0' && code[i] <= '9') {
            value += code[i] - '0';
        }
    }
    return value / 1000;
}

static float field(JNIEnv *env, jobject object, const char *name) {
    jclass type = (*env)->GetObjectClass(env, object);
    return (*env)->GetFloatField(env, object, (*env)->GetFieldID(env, type, name, "F"));
}

static jobject glucose(JNIEnv *env, jint id, float iw, float ib, float glu) {
    jclass type = (*env)->FindClass(env, "ist/com/sdk/CurrentGlucose");
    jobject result = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, type, "setGlucoseId", "(I)V"), id);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, type, "setIw", "(F)V"), iw);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, type, "setIb", "(F)V"), ib);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, type, "setGlu_AI", "(F)V"), glu);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, type, "setGluMG_AI", "(I)V"), (jint) (glu * 18 + 0.5f));
    return result;
}

JNIEXPORT jobject JNICALL Java_ist_com_sdk_AlgorithmTools_decodeCT(JNIEnv *env, jobject self, jcharArray arr) {
    jsize length = (*env)->GetArrayLength(env, arr);
    jchar *code = (*env)->GetCharArrayElements(env, arr, NULL);
    float k = digits(code, length, 3, 4);
    float r = digits(code, length, 7, 4);
    (*env)->ReleaseCharArrayElements(env, arr, code, JNI_ABORT);
    jclass type = (*env)->FindClass(env, "ist/com/sdk/KRDecodeData");
    return (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "(FF)V"), k, r);
}

JNIEXPORT jobject JNICALL Java_ist_com_sdk_AlgorithmTools_algorithmLatestGlucose(JNIEnv *env, jobject self, jobject data) {
    jclass type = (*env)->GetObjectClass(env, data);
    jint id = (*env)->GetIntField(env, data, (*env)->GetFieldID(env, type, "glucoseId", "I"));
    float iw = field(env, data, "iw");
    float ib = field(env, data, "ib");
    return glucose(env, id, iw, ib, field(env, data, "k") * (iw - ib) + field(env, data, "r"));
}

JNIEXPORT jobject JNICALL Java_ist_com_sdk_AlgorithmTools_algorithmGlucose(JNIEnv *env, jobject self, jobject data) {
    jclass type = (*env)->GetObjectClass(env, data);
    jint id = (*env)->GetIntField(env, data, (*env)->GetFieldID(env, type, "glucoseId", "I"));
    jfloatArray iwArray = (*env)->GetObjectField(env, data, (*env)->GetFieldID(env, type, "iws", "[F"));
    jfloatArray ibArray = (*env)->GetObjectField(env, data, (*env)->GetFieldID(env, type, "ibs", "[F"));
    jsize count = (*env)->GetArrayLength(env, iwArray);
    jfloat *iws = (*env)->GetFloatArrayElements(env, iwArray, NULL);
    jfloat *ibs = (*env)->GetFloatArrayElements(env, ibArray, NULL);
    float iw = 0, ib = 0;
    for (jsize i = 0; i < count; i++) {
        iw += iws[i] / count;
        ib += ibs[i] / count;
    }
    (*env)->ReleaseFloatArrayElements(env, iwArray, iws, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ibArray, ibs, JNI_ABORT);
    return glucose(env, id, iw, ib, field(env, data, "k0") * (iw - ib) + field(env, data, "r"));
}

JNIEXPORT jobject JNICALL Java_ist_com_sdk_AlgorithmTools_getVersion(JNIEnv *env, jobject self) {
    jclass type = (*env)->FindClass(env, "ist/com/sdk/SDKVersion");
    return (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "(Ljava/lang/String;)V"),
                             (*env)->NewStringUTF(env, "algorithm-jni stand-in 1.0"));
}
