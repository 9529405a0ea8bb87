/*
 * Stand-in for the native codec library zts2 that com.cyvomex.engine.Codecs2 loads.
 * It hands on to Debian's libspeex: a wideband Speex encoder per handle, at quality = mode.
 * Handles are slot numbers (1..MAX_HANDLES), so they fit Java's int on 64-bit machines; one lock
 * keeps a handle from being closed while another thread encodes with it.
 */
#include <jni.h>
#include <pthread.h>
#include <speex/speex.h>

#define MAX_HANDLES 64

static void *encoders[MAX_HANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void *encoder_of(jint handle)
{
	if (handle < 1 || handle > MAX_HANDLES)
		return NULL;
	return encoders[handle - 1];
}

JNIEXPORT jint JNICALL Java_com_cyvomex_engine_Codecs2_open(JNIEnv *env, jobject self, jint mode)
{
	jint handle = 0;

	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_HANDLES && handle == 0; i++) {
		if (encoders[i] == NULL) {
			spx_int32_t quality = mode;
			encoders[i] = speex_encoder_init(&speex_wb_mode);
			if (encoders[i] == NULL)
				break;
			speex_encoder_ctl(encoders[i], SPEEX_SET_QUALITY, &quality);
			handle = i + 1;
		}
	}
	pthread_mutex_unlock(&lock);
	return handle;
}

/* Encodes one frame (320 samples) of data into enc; returns the byte count, 0 on failure. */
JNIEXPORT jint JNICALL Java_com_cyvomex_engine_Codecs2_encode(JNIEnv *env, jobject self, jint handle,
		jshortArray data, jint len, jbyteArray enc, jint lenenc)
{
	void *state;
	spx_int32_t frame_size = 0;
	char out[512];
	SpeexBits bits;
	jshort *pcm;
	int n = 0;

	if (data == NULL || enc == NULL)
		return 0;
	pthread_mutex_lock(&lock);
	state = encoder_of(handle);
	if (state != NULL)
		speex_encoder_ctl(state, SPEEX_GET_FRAME_SIZE, &frame_size);
	if (state != NULL && (*env)->GetArrayLength(env, data) >= frame_size) {
		pcm = (*env)->GetShortArrayElements(env, data, NULL);
		speex_bits_init(&bits);
		speex_encode_int(state, pcm, &bits);
		(*env)->ReleaseShortArrayElements(env, data, pcm, JNI_ABORT);
		n = speex_bits_write(&bits, out, sizeof(out));
		speex_bits_destroy(&bits);
	}
	pthread_mutex_unlock(&lock);
	if (n > (*env)->GetArrayLength(env, enc))
		return 0;
	(*env)->SetByteArrayRegion(env, enc, 0, n, (jbyte *) out);
	return n;
}

JNIEXPORT void JNICALL Java_com_cyvomex_engine_Codecs2_close(JNIEnv *env, jobject self, jint handle)
{
	void *state;

	pthread_mutex_lock(&lock);
	state = encoder_of(handle);
	if (state != NULL) {
		speex_encoder_destroy(state);
		encoders[handle - 1] = NULL;
	}
	pthread_mutex_unlock(&lock);
}
