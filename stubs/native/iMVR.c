/*
 * Stand-in for the camera viewer's native library libiMVR.so: the H.264 decoder behind
 * iMVR.com.VideoView's native methods, handing the work on to Debian's FFmpeg (libavcodec,
 * libswscale). libffmpeg.so, which the Java code loads first, is Debian's libavcodec under that
 * name (a link made by the build).
 *
 * Each VideoView runs InitDecoder, DecoderNal and UninitDecoder on its own stream thread, so the
 * decoder is kept per thread.
 */
#include <jni.h>
#include <unistd.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

static __thread AVCodecContext *decoder;
static __thread AVFrame *frame;
static __thread AVPacket *packet;

JNIEXPORT jint JNICALL Java_iMVR_com_VideoView_InitDecoder(JNIEnv *env, jobject self)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
	decoder = avcodec_alloc_context3(codec);
	decoder->thread_count = 1;
	decoder->flags |= AV_CODEC_FLAG_LOW_DELAY;
	frame = av_frame_alloc();
	packet = av_packet_alloc();
	return avcodec_open2(decoder, codec, NULL) == 0 ? 1 : 0;
}

/* Decodes one Annex-B NAL (start code included); writes a decoded frame into out as RGB565 at the
 * frame's own size when it fits and returns that byte count, else 0. */
JNIEXPORT jint JNICALL Java_iMVR_com_VideoView_DecoderNal(JNIEnv *env, jobject self,
		jbyteArray in, jint insize, jbyteArray out)
{
	int written = 0;
	if (decoder == NULL || insize <= 0)
		return 0;
	jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
	packet->data = (uint8_t *) data;
	packet->size = insize;
	int sent = avcodec_send_packet(decoder, packet);
	(*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
	if (sent < 0)
		return 0;
	while (avcodec_receive_frame(decoder, frame) == 0) {
		int size = frame->width * frame->height * 2;
		if (size > (*env)->GetArrayLength(env, out))
			continue;
		struct SwsContext *sws = sws_getContext(frame->width, frame->height, frame->format,
				frame->width, frame->height, AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
		jbyte *pixels = (*env)->GetByteArrayElements(env, out, NULL);
		uint8_t *planes[1] = { (uint8_t *) pixels };
		int strides[1] = { frame->width * 2 };
		sws_scale(sws, (const uint8_t * const *) frame->data, frame->linesize, 0, frame->height,
				planes, strides);
		(*env)->ReleaseByteArrayElements(env, out, pixels, 0);
		sws_freeContext(sws);
		written = size;
	}
	return written;
}

JNIEXPORT jint JNICALL Java_iMVR_com_VideoView_UninitDecoder(JNIEnv *env, jobject self)
{
	avcodec_free_context(&decoder);
	av_frame_free(&frame);
	av_packet_free(&packet);
	return 1;
}

/* Sleeps the given number of microseconds. */
JNIEXPORT jint JNICALL Java_iMVR_com_VideoView_SleepMS(JNIEnv *env, jobject self, jint ms)
{
	usleep(ms);
	return 0;
}
