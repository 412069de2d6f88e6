/*
 * Stand-in for the native library "Lame" behind org.jalvavel.Converter: converts a 16-bit PCM
 * WAV file to MP3 with libmp3lame. mode is LAME's MPEG_mode (0 stereo, 1 joint stereo, 3 mono),
 * quality LAME's 0 (best) to 9 (fastest), bitrate in kbps. kill() makes a running conversion
 * stop early; what was encoded so far is still written out. jobId (the caller's name for
 * the job) is not used.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <lame/lame.h>

#define FRAMES 8192

static volatile int killed;

static unsigned int le32(const unsigned char *p)
{
	return p[0] | p[1] << 8 | p[2] << 16 | (unsigned int) p[3] << 24;
}

static void encode(FILE *in, FILE *out, unsigned int size, int channels, int rate,
		int mode, int quality, int bitrate)
{
	static unsigned char bytes[FRAMES * 2 * 2];
	static short pcm[FRAMES * 2];
	static unsigned char mp3[FRAMES * 5 / 4 + 7200];
	lame_global_flags *gf = lame_init();
	int n, i;

	lame_set_num_channels(gf, channels);
	lame_set_in_samplerate(gf, rate);
	lame_set_mode(gf, (MPEG_mode) mode);
	lame_set_quality(gf, quality);
	lame_set_brate(gf, bitrate);
	if (lame_init_params(gf) < 0) {
		lame_close(gf);
		return;
	}
	/* read whole frames, up to the end of the data chunk */
	while (!killed && size >= (unsigned int) channels * 2) {
		n = fread(bytes, channels * 2, size / (channels * 2) < FRAMES ? size / (channels * 2) : FRAMES, in);
		if (n <= 0)
			break;
		size -= n * channels * 2;
		for (i = 0; i < n * channels; i++)
			pcm[i] = (short) (bytes[2 * i] | bytes[2 * i + 1] << 8);
		if (channels == 1)
			n = lame_encode_buffer(gf, pcm, pcm, n, mp3, sizeof(mp3));
		else
			n = lame_encode_buffer_interleaved(gf, pcm, n, mp3, sizeof(mp3));
		if (n < 0)
			break;
		fwrite(mp3, 1, n, out);
	}
	n = lame_encode_flush(gf, mp3, sizeof(mp3));
	if (n > 0)
		fwrite(mp3, 1, n, out);
	lame_mp3_tags_fid(gf, out);
	lame_close(gf);
}

JNIEXPORT void JNICALL Java_org_jalvavel_Converter_convertMP3(JNIEnv *env, jclass cls,
		jstring inputPath, jstring outputPath, jstring jobId, jint mode, jint quality,
		jint bitrate)
{
	const char *inPath = (*env)->GetStringUTFChars(env, inputPath, NULL);
	const char *outPath = (*env)->GetStringUTFChars(env, outputPath, NULL);
	FILE *in = fopen(inPath, "rb");
	FILE *out = NULL;
	unsigned char header[16];
	int channels = 1, rate = 44100;
	unsigned int size;

	killed = 0;
	/* RIFF header, then chunks: "fmt " gives channels and rate, "data" holds the samples */
	if (in != NULL && fread(header, 1, 12, in) == 12 && memcmp(header, "RIFF", 4) == 0
			&& memcmp(header + 8, "WAVE", 4) == 0) {
		while (fread(header, 1, 8, in) == 8) {
			size = le32(header + 4);
			if (memcmp(header, "data", 4) == 0) {
				out = fopen(outPath, "w+b");
				if (out != NULL) {
					encode(in, out, size, channels, rate, mode, quality, bitrate);
					fclose(out);
				}
				break;
			}
			if (memcmp(header, "fmt ", 4) == 0 && size >= 16) {
				if (fread(header, 1, 16, in) != 16)
					break;
				channels = header[2] | header[3] << 8;
				rate = le32(header + 4);
				size -= 16;
			}
			fseek(in, size + (size & 1), SEEK_CUR);
		}
	}
	if (in != NULL)
		fclose(in);
	(*env)->ReleaseStringUTFChars(env, inputPath, inPath);
	(*env)->ReleaseStringUTFChars(env, outputPath, outPath);
}

JNIEXPORT void JNICALL Java_org_jalvavel_Converter_kill(JNIEnv *env, jclass cls)
{
	killed = 1;
}
