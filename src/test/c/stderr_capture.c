/* Test helper: points standard error at a file, so tests can read what the engine's stand-in printed. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_engine_EngineLog_redirect(JNIEnv *env, jclass c, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	freopen(p, "w", stderr);
	(*env)->ReleaseStringUTFChars(env, path, p);
}
