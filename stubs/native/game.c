/* Stand-in for the native game library libgame.so: the four native methods of
 * com.fenvatro.jiuzhoudiguosamll. Each writes one line to Android's log (tag "game"),
 * naming the call and its arguments, so that a run shows what the game side received. */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *text) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

static void logCall(JNIEnv *env, const char *name, jstring a, jstring b) {
	char line[1024];
	const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
	const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
	if (sb) snprintf(line, sizeof line, "%s(%s, %s)", name, sa ? sa : "null", sb);
	else if (a) snprintf(line, sizeof line, "%s(%s)", name, sa);
	else snprintf(line, sizeof line, "%s()", name);
	if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
	if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_fenvatro_jiuzhoudiguosamll_nativeRequestChecktoken1(JNIEnv *env, jclass c, jstring userID, jstring channal) {
	logCall(env, "nativeRequestChecktoken1", userID, channal);
}

JNIEXPORT void JNICALL Java_com_fenvatro_jiuzhoudiguosamll_nativeDisConnectServer(JNIEnv *env, jclass c) {
	logCall(env, "nativeDisConnectServer", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_fenvatro_jiuzhoudiguosamll_nativeDisDialog(JNIEnv *env, jclass c) {
	logCall(env, "nativeDisDialog", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_fenvatro_jiuzhoudiguosamll_nativeSetInputString(JNIEnv *env, jclass c, jstring str) {
	logCall(env, "nativeSetInputString", str, NULL);
}
