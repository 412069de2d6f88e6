/*
 * Finishes a new take once the user agrees to save. It stops the recorder in use and copies that
 * recorder's offset, sample rate and channel count into owner.recording with a starting status. It
 * then fills in song, owner, ratings and time, stores the recording and puts it at the top of the
 * recording list. An uncompressed AudioRecord take may be passed to RecordingCompressor, and the
 * pager then moves to page 3.
 */
package zalroria.ikara.ui;

import java.util.Date;

import zalroria.ikara.AudioRecorder;
import zalroria.ikara.Recorder;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.common.RecordingCompressor;

final class SaveRecordingRunnable implements Runnable {

    private final PlayerView owner;

    SaveRecordingRunnable(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.compressed) {
            AudioRecorder.stop();

            owner.recording.delay = AudioRecorder.startOffset;
            // Status 0 marks an uncompressed take; the compressed branch uses 2.
            owner.recording.status = 0;
            owner.recording.bitRate = AudioRecorder.sampleRate;
            owner.recording.noChannels = AudioRecorder.channels;
        } else {

            Recorder.stop();

            owner.recording.delay = Recorder.latency;
            owner.recording.status = 2;
            owner.recording.bitRate = Recorder.sampleRate;
            owner.recording.noChannels = Recorder.channels;
        }

        owner.recording.song = owner.song;
        owner.recording.ownerId = AppUtils.getUserId(owner.context);
        owner.recording.ratingCount = 0L;
        owner.recording.totalRating = 0L;
        owner.recording.yourRating = null;
        owner.recording.recordingTime = new Date();
        owner.recording.playWithMusic = 1;

        // save the key of
        // the current
        // selected lyric
        if (owner.song.selectedLyric != null) {
            // Only the key is stored; with no selected lyric the field keeps whatever value it
            // had.
            owner.recording.selectedLyric = owner.song.selectedLyric.key;
        }

        // Save to database
        // and add to
        // recording
        // listfragment
        owner.recording._id = AppUtils.saveRecording(
                owner.context, owner.recording);
        // Index 0 places the newest recording first in the list.
        MainActivity.recordingListFragment.recordings
        .add(0, owner.recording);

        // Compressed here only for an uncompressed AudioRecord take, and only when MainActivity
        // is not compressing.
        if (!owner.compressed
                && AudioRecorder.useAudioRecord
                && !MainActivity.isCompressing()) {
            RecordingCompressor processor = new RecordingCompressor();
            processor
            .compress(
                    (MainActivity) owner.context,
                    owner.recording);
        }

        ((MainActivity) owner.context).pager
        .setCurrentItem(3);

    }
}
