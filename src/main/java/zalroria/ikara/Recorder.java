/*
 * Records the singer's voice during playback, keeping live state in static fields around one
 * current instance. start picks a mode from the recording_quality preference. Quality 4 lets
 * MediaRecorder write AAC in MPEG-4 by itself; any other quality tries sample rates for a mono
 * 16-bit AudioRecord, then sets up buffers and an MP3 encoder and starts capture. For that mode
 * startEncoder must run next: its thread reads PCM, drives silence detection and score updates,
 * encodes MP3 when a file is wanted, and releases the AudioRecord after stop sets isRecording to
 * false.
 */
package zalroria.ikara;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.uraroji.garage.android.lame.SimpleLame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.common.SilenceDetector;
import zalroria.ikara.serializable.SpecialDevice;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.ui.PlayerView;

public class Recorder {
	
	private static String filePath;
	private static RecordState state;
	private MediaRecorder mediaRecorder = null;
	private static String outputPath;
	private static ScoreTracker callback;
	private int position = 0;
	static AudioRecord audioRecord = null;
	static DualMediaPlayer clock;
	/**
	 * Three values: true while the encoder thread should run, false once stop asks it to end, null
	 * when no thread is active; start waits while it is non-null.
	 */
	static volatile Boolean isRecording = null;
	private static SharedPreferences prefs;
	static {
		try{
			System.loadLibrary("mp3lame");
		}catch(UnsatisfiedLinkError e){
			prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.instance);
			SharedPreferences.Editor editor=prefs.edit();
			editor.putBoolean("enable_compressed_recording", false);
			editor.commit();
		}
	}

	/**
	 * Length of one read in milliseconds; a special-device setting or the platform's minimum
	 * buffer can change it, and being static the change lasts into later recordings.
	 */
	public static int bufferMillis = 4800;
	private static int bufferSize;
	private static int bufferFrames;

	private static short bitsPerSample;
	public static int sampleRate;
	public static short channels;

	private static PlayerView listener;
	private int offset;

	/**
	 * The row is chosen by the recording_quality preference. Its rates are tried left to right for
	 * compressed recording; quality 4 (the device encoder) has no row and uses the first of row 0.
	 */
	private static final int[][] sampleRates = { { 44100, 22050, 11025, 8000 },
		{ 22050, 11025, 8000, 44100 }, { 11025, 8000, 22050, 44100 },
		{ 8000, 11025, 22050, 44100} };

	private static Recorder instance;

	public static boolean isCompressed;
	static FileOutputStream outputStream;
	static short[] pcmBuffer;
	static byte[] mp3Buffer;

	private Recorder(boolean isCompressed, int sampleRate, int channelConfig,
			int encoding, String outputFilePath) {
		try {
			silenceDetector = new SilenceDetector(sampleRate);
			Recorder.isCompressed = isCompressed;
			if (isCompressed) {
				if (encoding == AudioFormat.ENCODING_PCM_16BIT) {
					bitsPerSample = 16;
				} else {
					bitsPerSample = 8;
				}
				if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
					channels = 1;
				} else {
					channels = 2;
				}
				Recorder.sampleRate = sampleRate;
				// Example at 44100 Hz and 4800 ms: 211680 frames, and bufferSize = 211680*2*16*1/8
				// = 846720 bytes.
				Recorder.bufferFrames = bufferMillis * sampleRate / 1000;
				bufferSize = bufferFrames * 2 * bitsPerSample * channels / 8;
				int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
						channelConfig, encoding);
				if (minBufferSize == AudioRecord.ERROR
						|| minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
					Log.d(Recorder.class.getName(),
							"Cannot get min buffer size");
					throw new Exception(
							"AudioRecord initialization failed");
				}
				if (bufferSize < minBufferSize) // Check to
				// make
				// sure
				// buffer
				// size
				// is
				// not
				// smaller
				// than
				// the
				// smallest
				// allowed
				// one
				{
					bufferSize = AudioRecord.getMinBufferSize(sampleRate,
							channelConfig, encoding);
					// Set frame period and timer interval accordingly
					bufferFrames = bufferSize
							/ (2 * bitsPerSample * channels / 8);
					Log.w(Recorder.class.getName(),
							"Increasing buffer size to "
									+ Integer.toString(bufferSize));

					// bufferMillis is recomputed from the larger frame count, so the back-dating
					// of score updates matches the new read length.
					bufferMillis = bufferFrames * 1000 / sampleRate;
				}
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
						sampleRate, channelConfig, encoding, bufferSize);

				// A failed AudioRecord is released, and the exception sets state to ERROR, which
				// makes start try the next rate.
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					audioRecord.release();
					throw new Exception(
							"AudioRecord initialization failed");
				}
			} else {
				mediaRecorder = new MediaRecorder();
				mediaRecorder
				.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
				mediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			this.position = 0;
			state = RecordState.INITIALIZING;

			if (outputFilePath != null) {
				try {
					if (state == RecordState.INITIALIZING) {
						if (!Recorder.isCompressed) {
							filePath = outputFilePath;
							mediaRecorder.setOutputFile(filePath);
						}
						else{
							filePath = outputFilePath;
						}
					}
				} catch (Exception e) {
					if (e.getMessage() != null) {
						Log.e(Recorder.class.getName(),
								e.getMessage());
					} else {
						Log.e(Recorder.class.getName(),
								"Unknown error occured while setting output path");
					}
					state = RecordState.ERROR;
				}
			}

		} catch (Exception e) {
			AppUtils.logError();
			state = RecordState.ERROR;
		}
	}

	public static String start(Context context, DualMediaPlayer audioClock, ScoreTracker callback, boolean saveMyVoice, PlayerView listener) {
		// wait up to five seconds for a previous encoder thread to finish
		int count = 0;
		while(isRecording!=null && count<5){
			count++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// After five seconds setup goes on even if the old encoder thread has not cleared
		// isRecording.
		Recorder.listener = listener;

		Recorder.callback = callback;

		clock = audioClock;

		// Without mounted external storage nothing is set up and the outputPath from the previous
		// call is returned.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The preference is stored as a string; it selects a row of sampleRates, and 4 selects
			// the MediaRecorder path.
			int recordingQuality = Integer.parseInt(prefs.getString("recording_quality", "0"));
			boolean compressed = true;
			if(recordingQuality == 4){
				compressed = false;
			}

			if(!saveMyVoice){
				outputPath = null;
			}
			else{
				outputPath = MainActivity.appStorageDir+UUID.randomUUID().toString();
			}

			Recorder.filePath = outputPath;


			Log.e("Rehearsal Assistant", "writing to file "+outputPath);
			if(!compressed){

				// channelConfig and encoding of 0 are not used on this path; the rate only sizes
				// the silence detector.
				instance = new Recorder(false, sampleRates[0][0], 0, 0, outputPath);
			}
			else{
				// Rates are tried in row order until one leaves state INITIALIZING; a special
				// device's rate replaces every attempt, so all tries then use that rate.
				for(int rate:sampleRates[recordingQuality]){
					try{
						SpecialDevice device = AppUtils.getSpecialDevice(context);
						if(device!=null && device.timeInterval!=null){
							bufferMillis = device.timeInterval;
						}
						if(device!=null && device.rate!=null){
							rate = device.rate ;
						}
						AppUtils.log("Attempting rate "+rate+"Hz, bits: 16bit, channel: mono");
						instance = new Recorder(true, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, outputPath);
						if(state == RecordState.INITIALIZING)
							break;
					}catch(Exception e){
						AppUtils.log(rate + "Exception, keep trying.");
					}
				}
			}

			Recorder r= instance;
			try {
				if (state == RecordState.INITIALIZING) {
					if (isCompressed) {
						if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
							if (filePath != null) {
								// The MP3 file is opened and LAME set up only when a path was
								// given; without one, audio is still read for scoring.
								outputStream = new FileOutputStream(new File(filePath));
								try{
									SimpleLame.init(sampleRate, sampleRate);
								}catch(UnsatisfiedLinkError e){
									SharedPreferences.Editor editor=prefs.edit();
									editor.putBoolean("enable_compressed_recording", false);
									editor.commit();
								}
							}
							// Buffers are static and allocated once, then reused by later
							// recordings of the same size.
							if (pcmBuffer == null || pcmBuffer.length != bufferFrames * bitsPerSample / 8 * channels) {
								pcmBuffer = new short[bufferFrames * bitsPerSample / 8 * channels];
								// Dropping mp3Buffer makes it be resized for the new PCM length
								// just below.
								mp3Buffer = null;
							}
							if (mp3Buffer == null) {
								// Example: a 423360-sample PCM buffer gives 7200 + 423360*2*1.25 =
								// 1065600 bytes.
								int size = (int) (7200 + pcmBuffer.length * 2 * 1.25);
								mp3Buffer = new byte[size];
							}
							state = RecordState.READY;
						} else {
							Log.e(Recorder.class.getName(),"prepare() method called on uninitialized recorder");

							state = RecordState.ERROR;
						}
					}
					else {
						r.mediaRecorder.prepare();
						state = RecordState.READY;
					}
				} else {
					AppUtils.log("prepare() method called on illegal state");
					state = RecordState.ERROR;
				}
			} catch (Exception e) {
				AppUtils.logError();
				state = RecordState.ERROR;
			}

			r = instance;
			if (state == RecordState.READY) {
				if (isCompressed) {
					r.offset = 0;
					try{
						// Capture starts now, but no samples are read until startEncoder runs its
						// thread.
						audioRecord.startRecording();
					}catch(IllegalStateException e){
						AppUtils.logError();
					}
				}
				else {
					r.mediaRecorder.start();
					try{
						// latency is the negated playback position when MediaRecorder starts, so a
						// position of 350 gives -350.
						latency = -clock.getPosition() ;
					}catch(IllegalStateException e){
						AppUtils.logError();
						latency = 0;
					}
				}
				state = RecordState.RECORDING;
			}
			else
			{
				Log.d(Recorder.class.getName(), "start() called on illegal state");

				state = RecordState.ERROR;
			}
			r = instance;
			// On failure the returned path is null, so callers know no file will exist.
			if(state == RecordState.ERROR){
				outputPath = null;
				filePath = null;
			}

		}
		return outputPath;
	}

	private SilenceDetector silenceDetector;
	public static void stop() {
		if(listener!=null)
			listener.hideRecordingPanel();
		if(instance!=null){

			Recorder r = instance;
			try {
				if (state == RecordState.RECORDING) {
					if (isCompressed) {
						// The encoder thread sees false, flushes and closes the file, and releases
						// the AudioRecord itself.
						isRecording = false;
					}
					else {
						r.mediaRecorder.stop();
						r.mediaRecorder.release();
					}
					state = RecordState.STOPPED;
				} else {
					Log.d(Recorder.class.getName(),"stop() called on illegal state");
					state = RecordState.ERROR;
				}
			} catch (IllegalStateException e) {
				AppUtils.logError();
				state = RecordState.STOPPED;
			}
		}

	}

	/**
	 * Offset between recording and playback: set from the clock when MediaRecorder starts, or as
	 * 200 minus the position when the encoder thread starts.
	 */
	public static int latency = 0;

	public static String startEncoder() {
		// MediaRecorder (quality 4) writes its file itself
		if (!isCompressed)
			return null;
		// Set before the thread runs, so a concurrent start() waits for it and an early stop() is kept.
		isRecording = true;
		new Thread() {
			public void run() {
				try {
					android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					// The clock is read once when the thread begins; a position of 150 gives
					// latency 50.
					int position  = clock.getPosition();
					AppUtils.log(String.valueOf(position));
					latency = 200 - position;

					int read = 0;

					// isRecording is volatile, so a false written by stop on another thread ends
					// the loop after the current read.
					while (isRecording) {
						read = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
						if (read < 0) {
							AppUtils.log("read in recording error");
							break;
						} else if (read == 0) {
							AppUtils.log("read 0 size error");
							continue;
						} else {
							// The score follows the voice as in AudioRecorder's read thread.
							try {
								if (callback != null) {
									boolean voiced = false;
									// The detector first fills with samples, and until it is full
									// every buffer is scored as unvoiced.
									if (instance.silenceDetector.isFull()) {
										voiced = instance.silenceDetector.detectVoice(pcmBuffer);
									} else {
										instance.silenceDetector.collectSamples(pcmBuffer);
									}
									// The position is back-dated by bufferMillis, the length of
									// the read just made.
									callback.updateScore(clock.getPosition() - bufferMillis, voiced);
								}
							} catch (IllegalStateException e) {
								AppUtils.logError();
							}
							if (outputStream == null)
								continue;
							int encoded = SimpleLame.encode(pcmBuffer, pcmBuffer,
									read, mp3Buffer);
							if (encoded < 0) {
								AppUtils.log("encode error");
								break;
							} else if (encoded == 0) {
								continue;
							} else {
								try {
									outputStream.write(mp3Buffer, 0, encoded);
								} catch (IOException e) {
									e.printStackTrace();
									// A write failure leaves the loop and goes on to the flush and
									// close below.
									break;
								}
							}
						}
					}
					try {
						if (outputStream != null) {
							int encoded = SimpleLame.flush(mp3Buffer);
							if (encoded < 0) {
								throw new IOException();
							}

							if (encoded != 0) {
								outputStream.write(mp3Buffer, 0, encoded);
							}
							outputStream.close();
							SimpleLame.close();
							// a later take without a file must not write to this one
							outputStream = null;

						}
					} catch (IOException e) {
						Log.e(Recorder.class.getName(),
								"I/O exception occured while closing output file");

					}
					// Clearing isRecording lets a waiting start proceed.
					isRecording = null;
				}catch(Exception e){
					e.printStackTrace();
				}
				finally{
					// The AudioRecord is stopped and released however the thread ends, so each
					// recording needs a new one from start.
					try{
						audioRecord.stop();
						audioRecord.release();
					}catch(Exception e){
						
					}
				}
			}

		}.start();
		return null;
	}
}
