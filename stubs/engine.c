/*
 * Stand-in for the native game engine (libengine.so): every native method that EngineActive and
 * FacebookActivity declare, each printing its name and arguments to standard error.
 * It renders nothing and runs no game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define CALL(name) JNIEXPORT void JNICALL Java_com_engine_EngineActive_##name

static void say(const char *format, ...)
{
	va_list args;
	va_start(args, format);
	vfprintf(stderr, format, args);
	va_end(args);
	fputc('\n', stderr);
	fflush(stderr);
}

static void sayString(JNIEnv *env, const char *name, jstring s)
{
	const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	say("%s(%s)", name, text ? text : "null");
	if (text)
		(*env)->ReleaseStringUTFChars(env, s, text);
}

CALL(nativeOnVideoAdCompleted)(JNIEnv *env, jclass c, jboolean finished) { say("nativeOnVideoAdCompleted(%s)", finished ? "true" : "false"); }
CALL(nativeInitGL)(JNIEnv *env, jobject o, jint w, jint h) { say("nativeInitGL(%d, %d)", w, h); }
CALL(nativeResize)(JNIEnv *env, jobject o, jint w, jint h) { say("nativeResize(%d, %d)", w, h); }
CALL(nativeDrawIteration)(JNIEnv *env, jobject o) { say("nativeDrawIteration()"); }
CALL(nativeOnCreate)(JNIEnv *env, jobject o) { say("nativeOnCreate()"); }
CALL(nativeOnPause)(JNIEnv *env, jobject o) { say("nativeOnPause()"); }
CALL(nativeOnResume)(JNIEnv *env, jobject o) { say("nativeOnResume()"); }
CALL(nativeOnDestroy)(JNIEnv *env, jobject o) { say("nativeOnDestroy()"); }
CALL(nativeGetStatus)(JNIEnv *env, jobject o, jobject status) { say("nativeGetStatus(%s)", status ? "status" : "null"); }
CALL(nativeEnvJ2C)(JNIEnv *env, jobject o, jstring path) { sayString(env, "nativeEnvJ2C", path); }
CALL(nativeSetPaths)(JNIEnv *env, jobject o, jstring path) { sayString(env, "nativeSetPaths", path); }
CALL(nativeQQLoginFinish)(JNIEnv *env, jclass c) { say("nativeQQLoginFinish()"); }
CALL(nativeQQShareFinish)(JNIEnv *env, jclass c) { say("nativeQQShareFinish()"); }

CALL(nativeSendEvent)(JNIEnv *env, jobject o, jobject e)
{
	jclass k = (*env)->GetObjectClass(env, e);
	say("nativeSendEvent(%d, %g, %g, %g)",
		(*env)->GetIntField(env, e, (*env)->GetFieldID(env, k, "mKeyPad", "I")),
		(*env)->GetFloatField(env, e, (*env)->GetFieldID(env, k, "mX", "F")),
		(*env)->GetFloatField(env, e, (*env)->GetFieldID(env, k, "mY", "F")),
		(*env)->GetFloatField(env, e, (*env)->GetFieldID(env, k, "mZ", "F")));
}

/* encodes nothing: the order info comes back as it went in */
JNIEXPORT jstring JNICALL Java_com_engine_EngineActive_EnCodeOrderInfo(JNIEnv *env, jclass c, jstring orderInfo)
{
	sayString(env, "EnCodeOrderInfo", orderInfo);
	return orderInfo;
}

JNIEXPORT void JNICALL Java_com_engine_FacebookActivity_nativeFBShareSuccess(JNIEnv *env, jobject o) { say("nativeFBShareSuccess()"); }
JNIEXPORT void JNICALL Java_com_engine_FacebookActivity_nativeFBFetchSuccess(JNIEnv *env, jobject o) { say("nativeFBFetchSuccess()"); }
JNIEXPORT void JNICALL Java_com_engine_FacebookActivity_nativeFBInviteSuccess(JNIEnv *env, jobject o, jint amount) { say("nativeFBInviteSuccess(%d)", amount); }
