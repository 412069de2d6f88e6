package com.uraroji.garage.android.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the LAME encoder wrapper: encodes 16-bit mono PCM to MP3 with the pure-Java jump3r
 * encoder. Only the left buffer is read, as LAME does for one input channel.
 */
public class SimpleLame {
	private static LameEncoder encoder;

	public static void init(int inSamplerate, int outSamplerate) {
		encoder = new LameEncoder(new AudioFormat(inSamplerate, 16, 1, true, false),
				new AudioFormat(LameEncoder.MPEG1L3, outSamplerate,
						AudioSystem.NOT_SPECIFIED, 1, AudioSystem.NOT_SPECIFIED,
						AudioSystem.NOT_SPECIFIED, false));
	}

	public static int encode(short[] bufferLeft, short[] bufferRight, int samples,
			byte[] mp3buf) {
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			pcm[2 * i] = (byte) bufferLeft[i];
			pcm[2 * i + 1] = (byte) (bufferLeft[i] >> 8);
		}
		return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
	}

	public static int flush(byte[] mp3buf) {
		return encoder.encodeFinish(mp3buf);
	}

	public static void close() {
		encoder.close();
	}
}
