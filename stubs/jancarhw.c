/*
 * Stand-in for libJancarhw, the head unit's hardware library (audio DSP, GPIO, touch panel).
 * The real DSP and touch panel are devices: here each audio call is only printed, one line a
 * call, to the file named by the environment variable JANCARHW_LOG (standard output when unset).
 * GPIO reads <dir>/gpio<N>/value, dir from JANCARHW_GPIO (default /sys/class/gpio).
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>
#include <stdlib.h>

static int next_slot = 1;


static void say(const char *fmt, ...)
{
	const char *path = getenv("JANCARHW_LOG");
	FILE *out = path ? fopen(path, "a") : stdout;
	va_list ap;
	if (!out)
		return;
	va_start(ap, fmt);
	fputs("jancarhw: ", out);
	vfprintf(out, fmt, ap);
	fputc('\n', out);
	va_end(ap);
	if (out != stdout)
		fclose(out);
	else
		fflush(out);
}

#define AUDIO(name) Java_com_eltenix_audio_AudioDevice_##name

JNIEXPORT jint JNICALL AUDIO(nativeCreate)(JNIEnv *env, jobject self, jint chip, jint i2c, jint reset,
		jint volMin, jint volMax, jfloatArray curve)
{
	int slot = next_slot++;
	say("create chip=%d i2c=%d reset=%d vol=%d..%d curve=%d slot=%d", chip, i2c, reset, volMin, volMax,
			curve ? (int)(*env)->GetArrayLength(env, curve) : 0, slot);
	return slot;
}

JNIEXPORT void JNICALL AUDIO(nativeDestroy)(JNIEnv *env, jobject self, jint id)
{
	say("destroy slot=%d", id);
}

JNIEXPORT void JNICALL AUDIO(nativePowerOn)(JNIEnv *env, jobject self, jint id)
{
	say("powerOn slot=%d", id);
}

JNIEXPORT void JNICALL AUDIO(nativePowerOff)(JNIEnv *env, jobject self, jint id)
{
	say("powerOff slot=%d", id);
}

JNIEXPORT void JNICALL AUDIO(nativeSwitchChannelTo)(JNIEnv *env, jobject self, jint id, jint index)
{
	say("switchChannelTo slot=%d input=%d", id, index);
}

JNIEXPORT void JNICALL AUDIO(nativeSetParam)(JNIEnv *env, jobject self, jint id, jint param, jint value)
{
	say("setParam slot=%d param=%d value=%d", id, param, value);
}

JNIEXPORT void JNICALL AUDIO(nativeSetMixer)(JNIEnv *env, jobject self, jint id, jboolean enable)
{
	say("setMixer slot=%d enable=%d", id, enable ? 1 : 0);
}

JNIEXPORT void JNICALL AUDIO(nativeSetMediaVolumePercent)(JNIEnv *env, jobject self, jint id, jint percent)
{
	say("setMediaVolumePercent slot=%d percent=%d", id, percent);
}

JNIEXPORT void JNICALL AUDIO(nativeSetSoftMute)(JNIEnv *env, jobject self, jint id, jboolean mute)
{
	say("setSoftMute slot=%d mute=%d", id, mute ? 1 : 0);
}

JNIEXPORT void JNICALL AUDIO(nativeSetVolume)(JNIEnv *env, jobject self, jint id, jint value)
{
	say("setVolume slot=%d value=%d", id, value);
}

JNIEXPORT jlong JNICALL Java_com_eltenix_ndk_JacNdk_nativeReadGPIO(JNIEnv *env, jobject self, jint gpio)
{
	const char *dir = getenv("JANCARHW_GPIO");
	char path[512];
	long value = -1;
	FILE *f;
	snprintf(path, sizeof(path), "%s/gpio%d/value", dir ? dir : "/sys/class/gpio", gpio);
	f = fopen(path, "r");
	if (!f)
		return -1;
	if (fscanf(f, "%ld", &value) != 1)
		value = -1;
	fclose(f);
	return value;
}

JNIEXPORT void JNICALL Java_com_eltenix_ndk_JacNdk_nativeDisableTp(JNIEnv *env, jobject self, jint disable)
{
	say("touch panel %s", disable ? "disabled" : "enabled");
}
