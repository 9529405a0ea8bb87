/*
 * Stand-in for the native codec library zts2 that com.cyvomex.engine.Codecs2 loads.
 * It hands on to Debian's libspeex: a wideband Speex encoder per handle, at quality = mode.
 * Handles are slot numbers (1..MAX_HANDLES), so they fit Java's int on 64-bit machines.
 */
#include <jni.h>
#include <speex/speex.h>

#define MAX_HANDLES 64

static void *encoders[MAX_HANDLES];

static void *encoder_of(jint handle)
{
	if (handle < 1 || handle > MAX_HANDLES)
		return NULL;
	return encoders[handle - 1];
}

JNIEXPORT jint JNICALL Java_com_cyvomex_engine_Codecs2_open(JNIEnv *env, jobject self, jint mode)
{
	for (int i = 0; i < MAX_HANDLES; i++) {
		if (encoders[i] == NULL) {
			spx_int32_t quality = mode;
			encoders[i] = speex_encoder_init(&speex_wb_mode);
			if (encoders[i] == NULL)
				return 0;
			speex_encoder_ctl(encoders[i], SPEEX_SET_QUALITY, &quality);
			return i + 1;
		}
	}
	return 0;
}

/* Encodes one frame (320 samples) of data into enc; returns the byte count, 0 on failure. */
JNIEXPORT jint JNICALL Java_com_cyvomex_engine_Codecs2_encode(JNIEnv *env, jobject self, jint handle,
		jshortArray data, jint len, jbyteArray enc, jint lenenc)
{
	void *state = encoder_of(handle);
	spx_int32_t frame_size = 0;
	char out[512];
	SpeexBits bits;
	jshort *pcm;
	int n;

	if (state == NULL || data == NULL || enc == NULL)
		return 0;
	speex_encoder_ctl(state, SPEEX_GET_FRAME_SIZE, &frame_size);
	if ((*env)->GetArrayLength(env, data) < frame_size)
		return 0;

	pcm = (*env)->GetShortArrayElements(env, data, NULL);
	speex_bits_init(&bits);
	speex_encode_int(state, pcm, &bits);
	(*env)->ReleaseShortArrayElements(env, data, pcm, JNI_ABORT);

	n = speex_bits_write(&bits, out, sizeof(out));
	speex_bits_destroy(&bits);
	if (n > (*env)->GetArrayLength(env, enc))
		return 0;
	(*env)->SetByteArrayRegion(env, enc, 0, n, (jbyte *) out);
	return n;
}

JNIEXPORT void JNICALL Java_com_cyvomex_engine_Codecs2_close(JNIEnv *env, jobject self, jint handle)
{
	void *state = encoder_of(handle);

	if (state != NULL) {
		speex_encoder_destroy(state);
		encoders[handle - 1] = NULL;
	}
}
