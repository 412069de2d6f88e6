package zalroria.ikara;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Lyrics;
import zalroria.ikara.ui.MainActivity;

@RunWith(IkaraTestRunner.class)
public class RecorderTest {
	/**
	 * The microphone behind ShadowAudioRecord: each read waits for the next buffer the test says
	 * (a 440 Hz tone of that amplitude, 0 for silence); once unplugged, reads fail.
	 */
	public static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final LinkedBlockingQueue<Integer> said = new LinkedBlockingQueue<Integer>();
		public volatile int reads;

		public Microphone() {
			ShadowAudioRecord.setSource(this);
		}

		public void say(int... amplitudes) {
			for (int amplitude : amplitudes) {
				said.add(amplitude);
			}
		}

		public void unplug() {
			said.add(-1);
		}

		/** Waits until the recorder has taken n buffers and asks for the next one. */
		public void heard(final int n) throws InterruptedException {
			assertTrue("heard " + n, AppHost.waitFor(new AppHost.Condition() {
				public boolean holds() {
					return reads > n;
				}
			}, 20000));
		}

		private int next() {
			reads++;
			int amplitude = -1;
			try {
				amplitude = said.take();
			} catch (InterruptedException e) {
			}
			if (amplitude < 0) {
				said.add(amplitude);
			}
			return amplitude;
		}

		public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			int amplitude = next();
			for (int i = 0; i < size; i++) {
				buffer[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 44100));
			}
			return amplitude < 0 ? -3 : size;
		}

		public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
			short[] samples = new short[size / 2];
			int read = readInShortArray(samples, 0, samples.length, blocking);
			ByteBuffer.wrap(buffer, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
			return read < 0 ? read : size;
		}
	}

	/** Seconds of audio in an MP3 that is all MPEG-1 layer III frames, mono at rate. */
	public static double seconds(byte[] mp3, int rate) {
		int[] kbps = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		int at = 0;
		int frames = 0;
		while (at + 4 <= mp3.length) {
			int header = ByteBuffer.wrap(mp3, at, 4).getInt();
			// MPEG-1 layer III, the rate asked for, one channel
			assertEquals("frame " + frames, 0xFFFA0000, header & 0xFFFE0000);
			assertEquals(rate, new int[] { 44100, 48000, 32000 }[(header >> 10) & 3]);
			assertEquals(3, (header >> 6) & 3);
			at += 144000 * kbps[(header >> 12) & 15] / rate + ((header >> 9) & 1);
			frames++;
		}
		return frames * 1152.0 / rate;
	}

	/** Waits until neither recorder has a read under way. */
	public static void awaitRecorders() throws InterruptedException {
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return Recorder.isRecording == null && AudioRecorder.keepRecording == null;
			}
		}, 20000));
	}

	/**
	 * Ends the takes that earlier tests left running or queued: their reads fail, and once no
	 * thread is left in the recorders or a song load, their flags are cleared.
	 */
	public static void endTakes() throws InterruptedException {
		new Microphone().unplug();
		final CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				drained.countDown();
			}
		});
		assertTrue(drained.await(20, TimeUnit.SECONDS));
		if (Recorder.isRecording != null) {
			Recorder.isRecording = false;
		}
		if (AudioRecorder.keepRecording != null) {
			AudioRecorder.keepRecording = false;
		}
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().matches("zalroria\\.ikara\\.((Audio)?Recorder(\\$.*)?|ui\\.PlaySongTask.*)")) {
							return false;
						}
					}
				}
				return true;
			}
		}, 20000));
		Recorder.isRecording = null;
		AudioRecorder.keepRecording = null;
	}

	private Context context;
	private DualMediaPlayer clock;
	private Microphone microphone;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		endTakes();
		context = RuntimeEnvironment.getApplication();
		new File(MainActivity.appStorageDir).mkdirs();
		microphone = new Microphone();
		clock = new DualMediaPlayer();
		clock.playSingleTrack("http://127.0.0.1/song.mp3", null, context);
	}

	@After
	public void tearDown() {
		microphone.unplug();
		clock.stop();
	}

	private static java.util.List<zalroria.ikara.serializable.Line> lines(String words) {
		return AppUtils.toLines(AppUtils.convertLyrics(AppUtils.fromJson(Lyrics.class,
				"{lines:[{sex:'m',words:[" + words + "]}]}")));
	}

	@Test
	public void compressedTakeStartsAndStops() throws Exception {
		// quality 4: the device encoder, MediaRecorder alone; nothing is left running after it
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recording_quality", "4").commit();
		assertNotNull(Recorder.start(context, clock, null, true, null));
		Recorder.startEncoder();
		Recorder.stop();
		assertNotNull(AudioRecorder.start(context, clock, null, true, null));
		AudioRecorder.stop();
		// a take at 8000 Hz without a file, with no buffers left from an earlier test
		Recorder.pcmBuffer = null;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recording_quality", "3").commit();
		assertNull(Recorder.start(context, clock, null, false, null));
		Recorder.startEncoder();
		microphone.say(0);
		microphone.heard(1);
		Recorder.stop();
		microphone.say(0);
		awaitRecorders();
		microphone = new Microphone();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recording_quality", "0").commit();
		long asked = System.currentTimeMillis();
		String path = Recorder.start(context, clock, null, true, null);
		assertTrue(System.currentTimeMillis() - asked < 4000);
		// recording until stopped: the read under way ends it and the MP3 is closed
		Recorder.startEncoder();
		microphone.say(0, 8000);
		microphone.heard(2);
		Recorder.stop();
		microphone.say(8000);
		awaitRecorders();
		// reads as long as at 44100 Hz alone
		assertEquals(3 * 9.6, seconds(Files.readAllBytes(new File(path).toPath()), 44100), 0.2);
		// a later take without a file goes on until stopped
		microphone = new Microphone();
		assertNull(Recorder.start(context, clock, null, false, null));
		Recorder.startEncoder();
		microphone.say(0, 0);
		microphone.heard(2);
		Recorder.stop();
		microphone.say(0);
		awaitRecorders();
		// and ends when stopped before its first read
		Recorder.start(context, clock, null, false, null);
		Recorder.startEncoder();
		Recorder.stop();
		microphone.say(0);
		awaitRecorders();
	}

	@Test
	public void wavTakeWithoutAFileScoresTheVoice() throws Exception {
		// a take to a file at 8000 Hz, with no samples left from an earlier test
		AudioRecorder.samples = null;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recording_quality", "3").commit();
		AudioRecorder.start(context, clock, null, true, null);
		AudioRecorder.startReadThread();
		microphone.say(0);
		microphone.heard(1);
		AudioRecorder.stop();
		microphone.say(0);
		awaitRecorders();
		microphone = new Microphone();
		// then one at 44100 Hz, only scored against a word for silence: the steady noise heard
		// first is silence, a voice three times as loud is not
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recording_quality", "0").commit();
		ScoreTracker tracker = new ScoreTracker(lines("{text:'*la*',startTime:2.0}"));
		assertNull(AudioRecorder.start(context, clock, tracker, false, null));
		AudioRecorder.startReadThread();
		microphone.say(1000, 1000, 3000);
		microphone.heard(3);
		assertEquals("2/3", Math.round(tracker.hitScore) + "/" + Math.round(tracker.totalScore));
		AudioRecorder.stop();
		microphone.say(0);
		awaitRecorders();
	}

	@Test
	public void wavTakeHasItsHeader() throws Exception {
		String path = AudioRecorder.start(context, clock, null, true, null);
		assertEquals(44, new File(path).length());
		AudioRecorder.startReadThread();
		microphone.say(0, 8000);
		microphone.heard(2);
		AudioRecorder.stop();
		// the read under way ends, then the sizes go into the header
		microphone.say(8000);
		awaitRecorders();
		byte[] wav = Files.readAllBytes(new File(path).toPath());
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFFWAVEfmt data", new String(wav, 0, 4, "US-ASCII") + new String(wav, 8, 8, "US-ASCII")
				+ new String(wav, 36, 4, "US-ASCII"));
		// PCM, mono, 44100 Hz, 88200 bytes a second, 2 bytes a frame, 16 bits
		assertEquals("16 1 1 44100 88200 2 16", header.getInt(16) + " " + header.getShort(20) + " "
				+ header.getShort(22) + " " + header.getInt(24) + " " + header.getInt(28) + " "
				+ header.getShort(32) + " " + header.getShort(34));
		// three reads of 211680 samples
		assertEquals(44 + 3 * 423360, wav.length);
		assertEquals(wav.length - 8, header.getInt(4));
		assertEquals(wav.length - 44, header.getInt(40));
	}

	@Test
	public void scoreStaysWithinBounds() {
		String words = "{text:'Sing ',startTime:2.0},{text:'along',startTime:2.6}";
		// on time: the voice earns all 8 (0.1 s late) and silence nothing
		ScoreTracker tracker = new ScoreTracker(lines(words));
		tracker.updateScore(2100, true);
		assertEquals("8/8", Math.round(tracker.hitScore) + "/" + Math.round(tracker.totalScore));
		tracker = new ScoreTracker(lines(words));
		tracker.updateScore(2100, false);
		assertEquals("0/8", Math.round(tracker.hitScore) + "/" + Math.round(tracker.totalScore));
		// 6 s from the nearest word: only silence earns its 1
		tracker = new ScoreTracker(lines(words));
		tracker.updateScore(8000, false);
		tracker.updateScore(-4000, true);
		assertEquals("1/2", Math.round(tracker.hitScore) + "/" + Math.round(tracker.totalScore));
		// words marked with "*" are for silence, on time or not
		tracker = new ScoreTracker(lines("{text:'*la* ',startTime:2.0},{text:'*la*',startTime:2.6}"));
		tracker.updateScore(2100, true);
		tracker.updateScore(2100, false);
		assertEquals("1/2", Math.round(tracker.hitScore) + "/" + Math.round(tracker.totalScore));
	}
}
