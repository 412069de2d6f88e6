/*
 * Handles a tap on one item of the recording context menu. The tapped row's id is compared with
 * Codes constants, and the matching action runs against the song, recording, activity or player
 * view given at construction. Actions can open dialogs or activities, or start a compression or
 * upload through MainActivity's one-job-at-a-time checks. They can also delete a recording's
 * database row and vocal file, which first asks for confirmation through an AlertDialog whose
 * buttons are DeleteConfirmListener and DeleteCancelListener. The context dialog is dismissed at
 * the end of each tap, whatever the id.
 */
package zalroria.ikara.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import zalroria.ikara.Codes;
import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.common.FileSharer;
import zalroria.ikara.common.RecordingCompressor;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

final class ContextMenuClickListener implements AdapterView.OnItemClickListener {
    /**
     * The dialog that holds the list; it is dismissed once the tapped action has run.
     */
    final RecordingContextDialog owner;
    private final MainActivity activity;
    private final Song song;
    private final PlayerView screen;
    private final Recording recording;

    ContextMenuClickListener(RecordingContextDialog recordingContextDialog, MainActivity mainActivity, Song song, PlayerView playerView, Recording recording) {
        this.owner = recordingContextDialog;
        this.activity = mainActivity;
        this.song = song;
        this.screen = playerView;
        this.recording = recording;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Each action is a separate if on the adapter's row id, not an else chain; an id that
        // matches no code only closes the menu.
        if (id == Codes.EDIT_LYRICS) {
            Intent intent = new Intent(this.activity, LyricsEditorActivity.class);
            intent.putExtra("song", song);
            // The editor's result comes back to MainActivity under songRequestCode, and playback
            // is stopped once the editor has been launched.
            this.activity.startActivityForResult(intent, MainActivity.songRequestCode);
            this.screen.stopPlayback();
        }
        if (id == Codes.SELECT_ANOTHER_LYRIC) {
            new SongLyricsDialog(this.activity, song).show();
        }
        if (id == Codes.RATE_LYRICS) {
            new RateLyricsDialog(this.activity, song).show();
        }
        if (id == Codes.PLAY_RECORDING) {
            this.activity.showRecordingMode(recording, false);
        }
        if (id == Codes.DOWNLOAD_TO_SD_CARD) {
            new FileSharer(this.activity).share(recording, "", "mp3");
        }
        if (id == Codes.EDIT_RECORDING) {
            // A recording whose vocal file is gone is treated as stale: its row is deleted at
            // RECORDINGS_URI, a slash and its _id (for _id 12, RECORDINGS_URI + "/12"), and the
            // path is also passed to deleteFile.
            if (new File(recording.vocalUrl).exists()) {
                this.activity.showRecording(recording);
            } else {
                AppUtils.showToast(this.activity, R.string.recordingIsNotExisted);
                this.activity.getContentResolver().delete(Uri.parse(IkaraContentProvider.RECORDINGS_URI + "/" + recording._id), null, null);
                AppUtils.deleteFile(recording.vocalUrl);
            }
        }
        if (id == Codes.REMOVE_FROM_SD_CARD) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(R.string.confirmDeleting);
            // Nothing is deleted here; DeleteConfirmListener removes the row and file only when
            // the user picks yes, while the context menu itself is dismissed below before the user
            // answers.
            builder.setPositiveButton(R.string.yes, new DeleteConfirmListener(this, recording, this.activity));
            builder.setNegativeButton(R.string.no, new DeleteCancelListener(this));
            builder.show();
        }
        if (id == Codes.CONVERT_TO_MP3) {
            // Only one compression runs at a time. Otherwise the user is told which song is being
            // compressed, with a fixed fallback word when the compressing recording has no song.
            if (!MainActivity.isCompressing()) {
                new RecordingCompressor().compress(this.activity, recording);
            } else {
                Object songName;
                Recording compressingRecording = this.activity.getCompressingRecording();
                if (compressingRecording == null || compressingRecording.song == null) {
                    songName = "thu";
                } else {
                    songName = compressingRecording.song.songName;
                }
                AppUtils.showToast(this.activity, "Đang nén bài " + songName + ".\nXin hãy chờ giây lát");
            }
        }
        if (id == Codes.UPLOAD_RECORDING) {
            // A status of 1 blocks the upload with the waitForConverting message; otherwise only
            // one upload runs at a time, and a second request just names the song already being
            // sent.
            if (recording.status == 1) {
                AppUtils.showToast(this.activity, R.string.waitForConverting);
            } else if (!MainActivity.isUploading()) {
                new UploadRecordingDialog(this.activity, recording).show();
            } else {
                AppUtils.showToast(this.activity, "Đang gửi bài thu " +
                this.activity.getUploadingRecording().song.songName + ".\nXin hãy chờ giây lát");
            }
        }
        if (id == Codes.SHARE_RECORDING) {
            new RecordingDialog(this.activity, recording).show();
        }
        if (id == Codes.UPDATE_RECORDING) {
            this.screen.updateRecording();
        }
        // Runs for every tap, matched or not, including right after the delete alert is shown, so
        // the alert stays up while the menu closes.
        this.owner.dismiss();
    }
}
