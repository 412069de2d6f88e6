/*
 * Captures microphone audio for one take at a time and scores voice activity while a song plays.
 * start reads the recording_quality preference, tries sample rates and bit depths until a recorder
 * initialises, writes a WAV header for PCM, then starts capture. For PCM, startReadThread must be
 * called next; its thread reads fixed-length chunks, appends them to the file, tracks the peak
 * level and passes each chunk through the silence detector to the ScoreTracker. stop ends AAC
 * capture directly, but for PCM it only clears keepRecording, and the read thread patches the WAV
 * sizes and releases AudioRecord. The static fields are shared by the caller's thread and the read
 * thread.
 */
package zalroria.ikara;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.AudioSource;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.common.SilenceDetector;
import zalroria.ikara.serializable.SpecialDevice;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.ui.PlayerView;

/**
 * Records microphone input either as 16- or 8-bit WAV through AudioRecord or as AAC in MPEG-4
 * through MediaRecorder. All state is static, so only one recording exists at a time: start
 * prepares and starts, startReadThread pumps uncompressed audio, stop ends it.
 */
public class AudioRecorder {

    public static boolean useAudioRecord;
    /**
     * Milliseconds of audio each read chunk holds; a special device's timeInterval or a large
     * device minimum buffer overwrites it, and the read thread subtracts it from the player
     * position to date each chunk.
     */
    public static int bufferIntervalMs = 4800;
    /**
     * Panel that stop hides; replaced by every call to start.
     */
    private static PlayerView recordingListener;
    // Recorder used for uncompressed recording
    static AudioRecord audioRecord = null;
    /**
     * Last instance built by start; stop does nothing while it is null, and in compressed mode its
     * MediaRecorder is prepared, started and stopped.
     */
    private static AudioRecorder currentRecorder;
    /**
     * Playback clock; its position sets startOffset and dates every score update.
     */
    static DualMediaPlayer timeSource;
    public static short channels;
    public static int sampleRate;
    /**
     * In compressed mode minus the player position when MediaRecorder starts (0 if it can't be
     * read); in PCM mode 200 minus the position when the read thread begins.
     */
    public static int startOffset;
    // Stores current amplitude (only in uncompressed mode)
    static int peak = 0;
    static short bitsPerSample;
    /**
     * Moves INITIALIZING, READY, RECORDING, STOPPED, with ERROR on failure; every constructor call
     * sets it again, so after the rate search it reflects the last attempt.
     */
    private static RecordState state;
    /**
     * Frames in one read chunk; not recomputed in compressed mode.
     */
    private static int bufferSamples;
    static ScoreTracker levelCallback;
    static byte[] buffer;
    static short[] samples;
    /**
     * Rebuilt by every constructor call for that attempt's sample rate.
     */
    static SilenceDetector silenceDetector;
    /**
     * Non-null only while a PCM take is being saved.
     */
    static RandomAccessFile outputFile;
    /**
     * PCM bytes appended after the 44-byte header; written into both size fields when capture
     * ends.
     */
    static int bytesWritten;
    private static String outputPath;
    /**
     * Rows are indexed by the recording_quality preference 0 to 3 and give the order rates are
     * tried, preferred rate first; quality 2, for example, tries 11025, 8000, 22050, then 44100.
     */
    private static final int[][] sampleRateTable = {{44100, 22050, 11025, 8000}, {22050, 11025, 8000, 44100},
            {11025, 8000, 22050, 44100}, {8000, 11025, 22050, 44100}};
    /**
     * Null when no read thread is active; true while it loops, false once stop asks it to finish.
     */
    static volatile Boolean keepRecording = null;
    /**
     * Path of the take in progress; isWriting compares against it and a failed start clears it.
     */
    private static String filePath = null;
    // Recorder used for compressed recording
    private MediaRecorder mediaRecorder = null;
    private int bytePosition;
    private int encoding;
    private static SharedPreferences preferences;
    /**
     * Size handed to AudioRecord, twice the read chunk.
     */
    private static int bufferBytes;

    // Constructor
    private AudioRecorder(boolean uncompressed, int sampleRate, int channelConfig, int bits,
            String outputPath) {
        // Keeps its whole configuration in the static fields; any exception is caught here and
        // only leaves state at ERROR, so callers test state rather than catch.
        try {
            silenceDetector = new SilenceDetector(sampleRate);
            useAudioRecord = uncompressed;

            if (uncompressed) {
                // Any channel config other than mono is treated as stereo.
                if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
                    channels = 1;
                } else {
                    channels = 2;
                }
                // Any encoding other than 16-bit PCM is treated as 8-bit.
                if (bits == AudioFormat.ENCODING_PCM_16BIT) {
                    bitsPerSample = 16;
                } else {
                    bitsPerSample = 8;
                }

                bytePosition = 0;
                AudioRecorder.sampleRate = sampleRate;
                this.encoding = bits;
                // Buffer sizes: 4800 ms at 44100 Hz gives 211680 samples; for 16-bit mono that is
                // 846720 bytes, twice the read buffer start allocates, so AudioRecord holds two
                // read chunks.
                bufferSamples = bufferIntervalMs * sampleRate / 1000;
                bufferBytes = bufferSamples * 2 * bitsPerSample * channels / 8;

                // Check if buffer size is correct. Number of channels is multiplied by two, because buffer length is
                // 2 times shorter than number of samples. Sample is composed of two bytes and two samples (left and
                // right) are required for one sample (if stereo)
                int minimumBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, bits);
                // getMinBufferSize returns these error codes for a combination the device rejects;
                // throwing ends this attempt so start can try the next rate.
                if (minimumBufferSize == AudioRecord.ERROR_BAD_VALUE
                        || minimumBufferSize == AudioRecord.ERROR) {
                    Log.d(AudioRecorder.class.getName(), "Cannot get min buffer size");
                    throw new Exception("AudioRecord initialization failed");
                }

                // The buffer grows to the device minimum and the frame count and interval are
                // derived back from it: a 1000000-byte minimum at 44100 Hz 16-bit mono gives
                // 250000 frames and an interval of 5668 ms.
                if (bufferBytes < minimumBufferSize) {
                    bufferBytes = AudioRecord.getMinBufferSize(sampleRate, channelConfig, bits);
                    bufferSamples = bufferBytes / (bitsPerSample * 2 * channels / 8);
                    Log.w(AudioRecorder.class.getName(),
                            "Increasing buffer size to " + Integer.toString(bufferBytes));
                    bufferIntervalMs = bufferSamples * 1000 / sampleRate;
                }

                audioRecord = new AudioRecord(AudioSource.DEFAULT,
                        sampleRate, channelConfig, bits, bufferBytes);

                // Construction alone doesn't prove the parameters work, so an AudioRecord that
                // failed to initialise is released and rejected.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    throw new Exception("AudioRecord initialization failed");
                }
            } else {
                // Compressed mode uses the default source and AAC in MPEG-4; the output file is
                // set below and start calls prepare.
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(AudioSource.DEFAULT);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(AudioEncoder.AAC);
            }

            peak = 0;
            // Reached only without an exception; INITIALIZING is how start recognises a usable
            // configuration.
            state = RecordState.INITIALIZING;
            // With a null path no file is set; in PCM mode chunks are then read and scored but not
            // saved.
            if (outputPath != null) {
                try {
                    if (state == RecordState.INITIALIZING) {
                        filePath = outputPath;
                        if (!useAudioRecord) {
                            mediaRecorder.setOutputFile(filePath);
                        }
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e(AudioRecorder.class.getName(), e.getMessage());
                    } else {
                        Log.e(AudioRecorder.class.getName(),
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

    /**
     * Returns the new take's path, or null when saveMyVoice is false or setup fails; if external
     * storage isn't mounted nothing is set up and outputPath is returned as it stands. PCM capture
     * needs startReadThread called afterwards.
     */
    public static String start(Context context, DualMediaPlayer clock,
            ScoreTracker callback, boolean saveMyVoice, PlayerView listener) {
        // Waits up to five seconds, one second at a time, for the previous read thread to set
        // keepRecording back to null, then goes on regardless.
        int count = 0;
        while (true) {
            if (keepRecording != null && count < 5) {
                count++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else
                break;
        }

        recordingListener = listener;
        levelCallback = callback;
        timeSource = clock;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference is stored as a string; a non-numeric value throws
            // NumberFormatException out of start.
            int recordingQuality = Integer.parseInt(preferences.getString("recording_quality", "0"));
            // Quality 4 records compressed audio through MediaRecorder
            boolean uncompressed = recordingQuality != 4;
            if (!saveMyVoice) {
                outputPath = null;
            } else {
                // A random UUID under the app storage directory, with no extension.
                outputPath = MainActivity.appStorageDir + UUID.randomUUID();
            }
            filePath = outputPath;
            Log.e("Rehearsal Assistant", "writing to file " + outputPath);

            if (uncompressed == false) {
                // Channel and encoding are unused in compressed mode, so 0 is passed; the rate
                // only sizes the silence detector.
                currentRecorder = new AudioRecorder(uncompressed, sampleRateTable[0][0], 0, 0, outputPath);
            } else {
                short bits[] = {

                AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT
                };
                int found = 0;

                // Tries every rate of the chosen row at 16 bits, then the row again at 8 bits,
                // stopping at the first attempt that leaves state INITIALIZING; quality 1 tries
                // 22050, 11025, 8000 and 44100 at 16 bits before any 8-bit attempt. If none
                // succeeds, state stays ERROR.
                for (int bit : bits) {
                    for (int sampleRate : sampleRateTable[recordingQuality]) {
                        try {
                            // A special device's overrides replace the interval and rate on every
                            // attempt, so each attempt then uses the same rate.
                            SpecialDevice special = AppUtils.getSpecialDevice(context);
                            if (special != null) {
                                if (special.timeInterval != null)
                                    bufferIntervalMs = special.timeInterval;
                                if (special.rate != null)
                                    sampleRate = special.rate;
                            }
                            AppUtils.log("Attempting rate " + sampleRate + "Hz"
                                    + ", bits: "
                                    + (bit == AudioFormat.ENCODING_PCM_8BIT ? "8bit" : "16bit")
                                    + ", channel: mono");
                            if (currentRecorder != null) {

                            }
                            currentRecorder = new AudioRecorder(uncompressed, sampleRate,
                                    AudioFormat.CHANNEL_IN_MONO, bit, outputPath);

                            if (state == RecordState.INITIALIZING) {
                                found = 1;
                                break;
                            }
                        } catch (Exception exception) {
                            AppUtils.log(sampleRate + "Exception, keep trying.");
                        }
                    }
                    if (found != 0) {
                        break;
                    }
                }
            }

            try {
                // Only an initialised configuration gets a file and a read buffer; anything else
                // ends in ERROR.
                if (state == RecordState.INITIALIZING) {
                    if (useAudioRecord) {
                        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                            if (filePath != null) {
                                // WAV header; chunk sizes are written when recording stops
                                outputFile = new RandomAccessFile(filePath, "rw");
                                outputFile.setLength(0);
                                outputFile.writeBytes("RIFF");
                                outputFile.writeInt(0);
                                outputFile.writeBytes("WAVE");
                                outputFile.writeBytes("fmt ");
                                // RandomAccessFile writes big-endian, so numeric fields are
                                // byte-reversed into WAV's little-endian order; the header is 44
                                // bytes, with the RIFF size at offset 4 and the data size at 40.
                                outputFile.writeInt(Integer.reverseBytes(16));
                                outputFile.writeShort(Short.reverseBytes((short) 1));
                                outputFile.writeShort(Short.reverseBytes(channels));
                                outputFile.writeInt(Integer.reverseBytes(sampleRate));
                                // Byte rate and block align; 44100 Hz 16-bit mono gives 88200
                                // bytes per second and 2-byte frames.
                                outputFile.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * channels / 8));
                                outputFile.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
                                outputFile.writeShort(Short.reverseBytes(bitsPerSample));
                                outputFile.writeBytes("data");
                                outputFile.writeInt(0);
                            }
                            // One chunk of bufferSamples frames; 4800 ms at 44100 Hz 16-bit mono
                            // is 423360 bytes.
                            buffer = new byte[bufferSamples * bitsPerSample / 8 * channels];
                            state = RecordState.READY;
                        } else {
                            Log.e(AudioRecorder.class.getName(),
                                    "prepare() method called on uninitialized recorder");
                            state = RecordState.ERROR;
                        }
                    } else {
                        // prepare failures are caught below and turn state to ERROR.
                        currentRecorder.mediaRecorder.prepare();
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

            if (state == RecordState.READY) {
                if (useAudioRecord) {
                    bytesWritten = 0;

                    try {
                        // A failure here is only logged, and state still becomes RECORDING.
                        audioRecord.startRecording();
                    } catch (IllegalStateException e) {
                        AppUtils.logError();
                    }
                } else {
                    currentRecorder.mediaRecorder.start();

                    try {
                        startOffset = -timeSource.getPosition();
                    } catch (IllegalStateException e) {
                        AppUtils.logError();
                        startOffset = 0;
                    }
                }

                state = RecordState.RECORDING;
            } else {
                Log.d(AudioRecorder.class.getName(), "start() called on illegal state");
                state = RecordState.ERROR;
            }

            if (state == RecordState.ERROR) {
                // Clearing both paths makes start return null on failure.
                AudioRecorder.outputPath = null;
                AudioRecorder.filePath = null;
            }
        }
        return outputPath;
    }

    /**
     * Safe to call in any state: hides the panel, then ends a running take; for PCM it only lowers
     * keepRecording, so the WAV is still being finished when stop returns and isWriting reports
     * that.
     */
    public static void stop() {
        try {
            if (recordingListener != null)
                recordingListener.hideRecordingPanel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // stop recording only if successful
        if (currentRecorder == null)
            return;

        try {
            if (state == RecordState.RECORDING) {
                if (useAudioRecord) {
                    // The read thread notices after its current read, patches the sizes, closes
                    // the file and releases AudioRecord.
                    keepRecording = false;
                } else {
                    // MediaRecorder is released here; an IllegalStateException still leaves state
                    // at STOPPED.
                    currentRecorder.mediaRecorder.stop();
                    currentRecorder.mediaRecorder.release();
                }

                state = RecordState.STOPPED;
            } else {
                Log.d(AudioRecorder.class.getName(), "stop() called on illegal state");
                state = RecordState.ERROR;
            }

        } catch (IllegalStateException e) {
            AppUtils.logError();
            state = RecordState.STOPPED;
        }
    }

    /** True until the read thread has written the last chunk and the sizes of the WAV at path. */
    public static boolean isWriting(String path) {
        // path must not be null, or equals throws NullPointerException.
        return keepRecording != null && path.equals(filePath);
    }

    /**
     * Needs a prepared uncompressed recording from start; otherwise does nothing. Always returns
     * null.
     */
    public static String startReadThread() {
        AppUtils.log("start readBufferFunction");
        if (!useAudioRecord || audioRecord == null || buffer == null) {
            return null;
        }

        keepRecording = true; // Set before the thread runs, so an early stop is kept
        new Thread() {
            @Override
            public void run() {
                try {
                    // Urgent audio priority helps reads keep pace with capture.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                    int time = timeSource.getPosition();
                    AppUtils.log(String.valueOf(time));
                    startOffset = 200 - time;

                    // Each pass handles one chunk of bufferIntervalMs audio; the loop ends after
                    // the pass during which stop or a failed write clears the flag.
                    while (keepRecording) {
                        audioRecord.read(buffer, 0, buffer.length); // Fill buffer
                        bytesWritten += buffer.length;
                        if (outputFile != null) { // Write buffer to file
                            try {
                                outputFile.write(buffer);
                            } catch (IOException e) {
                                // A failed write ends capture; the header sizes are still patched
                                // below.
                                keepRecording = false;
                            }
                        }
                        // peak only rises during a take and only from positive samples; the
                        // constructor resets it to 0.
                        if (bitsPerSample == 16) { // Set peak level
                            // Allocated once and reused for later buffers of the same size.
                            if (samples == null || samples.length != buffer.length / 2) {
                                samples = new short[buffer.length / 2];
                            }
                            for (int i = 0; i < buffer.length / 2; i++) {
                                // Little-endian decode: bytes 0x34 then 0x12 give 0x1234, which is
                                // 4660.
                                samples[i] = (short) (buffer[2 * i + 1] << 8 | (buffer[2 * i] & 0xff));
                                if (samples[i] > peak) {
                                    peak = samples[i];
                                }
                            }
                        } else {
                            if (samples == null || samples.length != buffer.length) {
                                samples = new short[buffer.length];
                            }
                            // A byte 0xFF gives 127, 0x80 gives 0 and 0x00 gives -128.
                            for (int i = 0; i < buffer.length; i++) {
                                // 8-bit PCM is unsigned, centred on 128
                                samples[i] = (short) ((buffer[i] & 0xff) - 128);
                                if (samples[i] > peak) {
                                    peak = samples[i];
                                }
                            }
                        }

                        Boolean voiced = null;

                        if (levelCallback != null) {
                            // Until the detector is full, chunks only fill it and score as
                            // unvoiced; after that each chunk is classified. Without a
                            // levelCallback the detector is never fed.
                            if (silenceDetector.isFull()) {
                                voiced = Boolean.valueOf(silenceDetector.detectVoice(samples));
                            } else {
                                silenceDetector.collectSamples(samples);
                                voiced = Boolean.valueOf(false);
                            }
                        }

                        try {
                            // The score is dated to the start of the chunk just read: the player's
                            // position less one chunk's length.
                            if (voiced != null && levelCallback != null && timeSource != null) {
                                levelCallback.updateScore(
                                        timeSource.getPosition() - bufferIntervalMs,
                                        voiced);
                            }
                        } catch (IllegalStateException e) {
                            AppUtils.logError();
                        }
                    }

                    audioRecord.stop();

                    try { // Stopped. Write chunk sizes
                        if (outputFile != null) {
                            outputFile.seek(4); // Write size to RIFF header
                            // RIFF size excludes the first 8 bytes: 36 header bytes plus the data,
                            // so 88200 data bytes give 88236.
                            outputFile.writeInt(Integer.reverseBytes(36 + bytesWritten));
                            outputFile.seek(40); // Write size to Subchunk2Size field
                            outputFile.writeInt(Integer.reverseBytes(bytesWritten));
                            outputFile.close();
                            // a later take without a file must not write to this one
                            outputFile = null;
                        }
                    } catch (IOException e) {
                        Log.e(AudioRecorder.class.getName(),
                                "I/O exception occured while closing output file");
                    }

                    // Null tells the next start that capture has finished; if the loop throws,
                    // this is skipped and the next start waits the full five seconds.
                    keepRecording = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Also runs after a normal exit, so stop is called a second time with its
                    // exceptions ignored; once released, the next take needs a new AudioRecord
                    // from start.
                    try {
                        audioRecord.stop();
                        audioRecord.release();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }.start();

        return null;
    }
}
