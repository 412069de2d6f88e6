package backend;

/*
 * Part of the backend stand-in (BackendServer): makes a song's audio, a soft tone pulsing once a
 * second, as MP3 through jump3r's LAME encoder.
 */

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

final class ToneMp3 {
	static final int RATE = 22050;

	static byte[] encode(int seconds, int frequency) {
		byte[] pcm = new byte[seconds * RATE * 2];
		for (int i = 0; i < seconds * RATE; i++) {
			double t = (double) i / RATE;
			double pulse = 0.6 + 0.4 * Math.cos(2 * Math.PI * t);
			short sample = (short) (8000 * pulse * Math.sin(2 * Math.PI * frequency * t));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		LameEncoder encoder = new LameEncoder(new AudioFormat(RATE, 16, 1, true, false), 64,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
		ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
		byte[] buffer = new byte[encoder.getMP3BufferSize()];
		int chunk = encoder.getPCMBufferSize();
		for (int offset = 0; offset < pcm.length; offset += chunk) {
			int count = encoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), buffer);
			mp3.write(buffer, 0, count);
		}
		int count = encoder.encodeFinish(buffer);
		mp3.write(buffer, 0, count);
		encoder.close();
		return mp3.toByteArray();
	}
}
