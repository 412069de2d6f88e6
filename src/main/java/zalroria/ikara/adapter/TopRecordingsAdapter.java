/*
 * Lists shared recordings, each row with play, like, comment, download, web and share controls
 * that getView wires to that row's recording. playingPosition remembers the row that last started
 * playback. When another row's play button is pressed, that earlier row's flag is cleared and its
 * visible button is reset before the new recording is handed to MainActivity's player view. Like
 * taps toggle a flag on the Recording and redraw the list. Binding fills in placeholder text for a
 * missing singer or message and writes zero into null counters.
 */
package zalroria.ikara.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.common.FileSharer;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.ui.RecordingDialog;
import zalroria.ikara.v2.R;

public final class TopRecordingsAdapter extends BaseAdapter {
    Context context;
    /**
     * Starts empty, so getCount is 0 until setRecordings is first called.
     */
    ArrayList<Recording> recordings = new ArrayList<Recording>();
    private LayoutInflater inflater = null;
    /**
     * Index of the row most recently started. It begins at 0 whether or not anything is playing.
     */
    int playingPosition = 0;

    public TopRecordingsAdapter(Context ctx) {
        context = ctx;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the given list reference and redraws every row from it.
     */
    public void setRecordings(ArrayList<Recording> recs) {
        recordings = recs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recordings.size();
    }

    @Override
    public Object getItem(int position) {
        Object s = null;
        if (position < recordings.size()) {
            s = recordings.get(position);
        } else {
            Log.e("UNKNOWN ERROR", "SearchViewRowAdapter.getItem(position=" + position + ") data.size() = " + recordings.size());
        }
        return s;
    }

    @Override
    public long getItemId(int position) {
        long result = 0;
        if (position < recordings.size()) {
            // The id is the position itself, so ids follow the rows and change when the list is
            // replaced.
            result = position;
        } else {
            Log.e("UNKNOWN ERROR", "SearchViewRowAdapter.getItemId(position=" + position + ") data.size() = " + recordings.size());
        }
        return result;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.toprecordings_row, null);
        }
        TextView songName = (TextView) convertView.findViewById(R.id.songName);

        TextView singerName = (TextView) convertView
                .findViewById(R.id.singerName);

        TextView message = (TextView) convertView.findViewById(R.id.message);

        ImageButton playButton = (ImageButton) convertView
                .findViewById(R.id.playButton);

        ImageButton likeButton = (ImageButton) convertView
                .findViewById(R.id.likeButton);

        TextView likeCounter = (TextView) convertView
                .findViewById(R.id.likeCounter);

        ImageButton commentButton = (ImageButton) convertView
                .findViewById(R.id.commentButton);

        TextView commentCounter = (TextView) convertView
                .findViewById(R.id.commentCounter);

        ImageButton deleteButton = (ImageButton) convertView
                .findViewById(R.id.deleteButton);

        ImageButton downloadButton = (ImageButton) convertView
                .findViewById(R.id.downloadButton);

        ImageButton webButton = (ImageButton) convertView
                .findViewById(R.id.webButton);

        ImageButton shareButton = (ImageButton) convertView
                .findViewById(R.id.shareButton);

        final Recording recording = recordings.get(position);

        // Delete is hidden in every row of this list, even though a confirmation dialog is still
        // attached to it below.
        deleteButton.setVisibility(View.INVISIBLE);
        // Listeners are set on every bind, replacing those from the row's earlier use, so each one
        // captures the current position and recording.
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileSharer fileSharer = new FileSharer(context);
                fileSharer.download(recording,
                        "", "mp3");
            }

        });

        webButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Looks the recording up by position at click time, while the other listeners use
                // the recording captured when the row was bound.
                String url = AppUtils.getShareRecordingLink(recordings.get(position), context);
                // If starting the view activity throws, the link is shown in a long toast instead.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, url, Toast.LENGTH_LONG).show();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecordingDialog dialog = new RecordingDialog(context, recording);
                dialog.show();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setMessage(R.string.confirmDeleting);
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });
                alert.show();
            }
        });

        commentCounter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.showRecordingComments(recording, context);
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.showRecordingComments(recording, context);
            }
        });

        likeCounter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                likeAction(recording);
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                likeAction(recording);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The previously started row is updated first. If it is a different row, its
                // isPlaying flag is cleared, and its visible button is then set to play or pause
                // to match its flag. The child index is playingPosition minus the first visible
                // position, because the list's children cover only visible rows: playingPosition 7
                // with first visible 5 maps to child 2. If that row is off screen, getChildAt
                // returns null and the catch absorbs the exception.
                if (recordings.size() > playingPosition && recordings.get(playingPosition) != null) {

                    try {
                        if (playingPosition != position) {
                            recordings.get(playingPosition).isPlaying = false;
                        }

                        if (!recordings.get(playingPosition).isPlaying) {

                            View otherView = parent.getChildAt(playingPosition - ((AdapterView<?>) parent).getFirstVisiblePosition()).findViewById(R.id.playButton);
                            otherView.setBackgroundResource(R.drawable.play36p);
                        } else {
                            View otherView = parent.getChildAt(playingPosition - ((AdapterView<?>) parent).getFirstVisiblePosition()).findViewById(R.id.playButton);
                            otherView.setBackgroundResource(R.drawable.pause36p);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The branch follows the recording's isPlaying flag, which this adapter itself
                // only ever sets to false. Starting playback passes the recording to the player
                // view and makes this row playingPosition. Stopping leaves playingPosition
                // unchanged.
                if (!recording.isPlaying) {
                    MainActivity.currentFragment.showRecording(recording, false);
                    view.setBackgroundResource(R.drawable.pause36p);
                    playingPosition = position;
                } else {
                    MainActivity.currentFragment.stopPlayback();
                    view.setBackgroundResource(R.drawable.play36p);
                }
            }
        });


        // The button image is set from the flag on every bind, so a recycled row does not show
        // another recording's state.
        if (recording.isPlaying) {
            playButton.setBackgroundResource(R.drawable.pause36p);
        } else {
            playButton.setBackgroundResource(R.drawable.play36p);
        }


        if (position < recordings.size()) {
            final Recording r = recordings.get(position);
            songName.setText(r.song.songName);

            // A missing singer name or message gets a fixed placeholder after the same label
            // prefix.
            if (r.yourName != null) {
                singerName.setText("Trình bày: " + r.yourName);
            } else {
                singerName.setText("Trình bày: <Đang cập nhật>");
            }
            if (r.message != null) {
                message.setText("Lời nhắn: " + r.message);
            } else {
                message.setText("Lời nhắn: ...");
            }

            // Null counters are set to 0 on the Recording itself, not only in the view, so later
            // reads such as likeAction's noLike > 0 see a number.
            if (r.noLike == null) {
                r.noLike = 0L;
            }
            likeCounter.setText(r.noLike.toString());
            if (r.noComment == null) {
                r.noComment = 0L;
            }
            commentCounter.setText(r.noComment.toString());
        } else {
            Log.e("UNKNOWN ERROR", "SearchViewRowAdapter.getView(position=" + position + ") data.size() = " + recordings.size());
        }
        return convertView;
    }

    /**
     * Switching isLiking on always happens, but switching it off needs noLike above zero. So
     * isLiking true with noLike 0 stays true, and with noLike 3 it becomes false. noLike itself is
     * left unchanged, and the list is redrawn.
     */
    private void likeAction(Recording r) {
        if (r.isLiking && r.noLike > 0) {
            r.isLiking = !r.isLiking;
        } else if (!r.isLiking) {
            r.isLiking = !r.isLiking;
        }
        notifyDataSetChanged();
    }

}
