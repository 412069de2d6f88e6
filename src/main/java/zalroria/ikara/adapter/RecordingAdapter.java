/*
 * Feeds a list of Recording objects to a list view, drawing each as a local row when status is
 * below 4 and as an uploaded row otherwise. Every getView binds fresh listener objects to the
 * row's buttons; they hold the adapter and read its context and recordings fields when clicked.
 * setRecordings replaces the list and triggers a redraw. The inflater and playingPosition are
 * static and shared by every adapter instance.
 */
package zalroria.ikara.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.v2.R;

public final class RecordingAdapter extends BaseAdapter {
	/**
	 * Set by each constructor call, so all instances inflate with the inflater of the most
	 * recently given context.
	 */
	private static LayoutInflater	inflater	= null;

	/**
	 * Several listeners cast context to MainActivity, so an adapter whose rows can be clicked
	 * needs a MainActivity here.
	 */
	public RecordingAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps a reference to the given list and calls notifyDataSetChanged; the list must not be
	 * null, since getCount calls size() on it.
	 */
	public void setRecordings(ArrayList<Recording> newRecordings) {
		recordings = newRecordings;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recordings.size();
	}

	/**
	 * Returns null and logs an error for a position at or past the end; a negative position goes
	 * to ArrayList.get, which throws.
	 */
	@Override
	public Object getItem(int position) {
		Object item = null;
		if (position < recordings.size())
			item = recordings.get(position);
		else
			Log.e(
					"UNKNOWN ERROR",
					"SearchViewRowAdapter.getItem(position=" + position
							+ ") data.size() = " + recordings.size());
		return item;
	}

	/**
	 * The id is the position itself, not a recording id, so ids shift when rows are removed; an
	 * out-of-range position yields 0 after logging.
	 */
	@Override
	public long getItemId(int position) {
		long id = 0L;
		if (position < recordings.size())
			id = position;
		else
			Log.e(
					"UNKNOWN ERROR",
					"SearchViewRowAdapter.getItemId(position=" + position
							+ ") data.size() = " + recordings.size());
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Recording recording = recordings.get(position);
		// Local recordings (status < 4) and uploaded ones use different row
		// layouts; a recycled row of the other kind is replaced.
		if (view == null) {
			if (recording.status < 4)
				view = RecordingAdapter.inflater.inflate(
						R.layout.myrecordings_row, null);
			else
				view = RecordingAdapter.inflater.inflate(
						R.layout.toprecordings_row, null);
		} else {
			// Only the local layout is expected to contain R.id.statusIcon, so its presence tells
			// which layout a recycled view has; e.g. a status 5 recording handed a view with
			// statusIcon gets a freshly inflated uploaded row.
			if ((recording.status < 4)
					&& (view.findViewById(R.id.statusIcon) == null)) {
				view = RecordingAdapter.inflater.inflate(
						R.layout.myrecordings_row, null);
			}
			if ((recording.status >= 4)
					&& (view.findViewById(R.id.statusIcon) != null))
				view = RecordingAdapter.inflater.inflate(
						R.layout.toprecordings_row, null);
		}
		if (recording.status < 4) {
			TextView songNameView = (TextView) view
					.findViewById(R.id.songName);
			TextView singerNameView = (TextView) view
					.findViewById(R.id.singerName);
			TextView messageView = (TextView) view
					.findViewById(R.id.message);
			songNameView.setText(recording.song.songName + " - "
					+ recording.song.singerName);
			// size stays 0 when vocalUrl is null or the file is missing, so the row then shows the
			// formatted size of 0.
			long size;
			File file;
			if ((recording.vocalUrl != null)
					&& ((file = new File(recording.vocalUrl)).exists()))
				size = file.length();
			else
				size = 0L;
			Button compressButton = (Button) view
					.findViewById(R.id.compressButton);
			Button editButton = (Button) view
					.findViewById(R.id.editButton);
			Button deleteButton = (Button) view
					.findViewById(R.id.deleteButton);
			// A hidden button is INVISIBLE rather than GONE, so it still keeps its space in the row.
			if (recording.status == 0)
				compressButton.setVisibility(View.VISIBLE);
			else
				compressButton.setVisibility(View.INVISIBLE);
			// New listeners are made on every bind, so each captures this call's recording and
			// position; the delete listener later uses that position to remove the row.
			compressButton.setOnClickListener(new CompressClickListener(this,
					recording));
			editButton.setOnClickListener(new LocalEditClickListener(this,
					recording));
			deleteButton.setOnClickListener(new LocalDeleteClickListener(this,
					recording, position));
			singerNameView.setText(recording.recordingTime
					.toString());
			messageView.setText("Size: " + AppUtils.formatSize(size));

			ImageView statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
			switch(recording.status) {
			case 0:
				statusIcon.setImageResource(R.drawable.unconvert);
				break;
			case 1:
				statusIcon.setImageResource(R.drawable.converting);
				break;
			case 2:
				statusIcon.setImageResource(R.drawable.convert);
				break;
			case 3:
				statusIcon.setImageResource(R.drawable.uploading);
				break;
			case 4:
				statusIcon.setImageResource(R.drawable.uploaded);
				break;
			// Negative status values also take the local layout and fall to this default icon.
			default:
				statusIcon.setImageResource(R.drawable.unconvert);
				break;
			}
		} else {
			TextView songNameView = (TextView) view
					.findViewById(R.id.songName);
			TextView singerNameView = (TextView) view
					.findViewById(R.id.singerName);
			TextView messageView = (TextView) view
					.findViewById(R.id.message);
			ImageButton playButton = (ImageButton) view
					.findViewById(R.id.playButton);
			ImageButton likeButton = (ImageButton) view
					.findViewById(R.id.likeButton);
			TextView likeCounter = (TextView) view
					.findViewById(R.id.likeCounter);
			ImageButton commentButton = (ImageButton) view
					.findViewById(R.id.commentButton);
			TextView commentCounter = (TextView) view
					.findViewById(R.id.commentCounter);
			ImageButton deleteButton = (ImageButton) view
					.findViewById(R.id.deleteButton);
			ImageButton downloadButton = (ImageButton) view
					.findViewById(R.id.downloadButton);
			ImageButton webButton = (ImageButton) view
					.findViewById(R.id.webButton);
			ImageButton shareButton = (ImageButton) view
					.findViewById(R.id.shareButton);
			Button editButton = (Button) view
					.findViewById(R.id.editButton);
			// The edit button is shown only when a local path is known, though its listener is
			// bound either way.
			if (recording.vocalUrl != null)
				editButton.setVisibility(View.VISIBLE);
			else
				editButton.setVisibility(View.INVISIBLE);
			editButton.setOnClickListener(new UploadedEditClickListener(this,
					recording));
			downloadButton.setOnClickListener(new DownloadClickListener(this,
					recording));
			// WebClickListener keeps only the position and looks the recording up in recordings
			// when tapped.
			webButton.setOnClickListener(new WebClickListener(this,
					position));
			shareButton.setOnClickListener(new ShareClickListener(this,
					recording));
			deleteButton.setOnClickListener(new UploadedDeleteClickListener(this,
					recording, position));
			commentCounter.setOnClickListener(new CommentCounterClickListener(this,
					recording));
			commentButton.setOnClickListener(new CommentButtonClickListener(this,
					recording));
			likeCounter.setOnClickListener(new LikeCounterClickListener(this,
					recording));
			likeButton.setOnClickListener(new LikeButtonClickListener(this,
					recording));
			// parent is passed so the play listener can reach the other visible rows and reset the
			// icon of the one playing before.
			playButton.setOnClickListener(new PlayClickListener(this,
					recording, parent, position));
			if (recording.isPlaying)
				playButton
						.setBackgroundResource(R.drawable.pause36p);
			else
				playButton
						.setBackgroundResource(R.drawable.play36p);
			if (position < recordings.size()) {
				Recording rowRecording = recordings.get(position);
				songNameView.setText(rowRecording.song.songName);
				if (rowRecording.yourName != null)
					singerNameView.setText("Trình bày: "
							+ rowRecording.yourName);
				else
					singerNameView.setText("Trình bày: <Đang cập nhật>");
				if (rowRecording.message != null)
					messageView.setText("Lời nhắn: "
							+ rowRecording.message);
				else
					messageView.setText("Lời nhắn: ...");
				// A null counter is replaced by 0 in the Recording itself, so binding a row
				// changes the object.
				if (rowRecording.noLike == null)
					rowRecording.noLike = Long.valueOf(0L);
				likeCounter.setText(rowRecording.noLike
						.toString());
				if (rowRecording.noComment == null)
					rowRecording.noComment = Long.valueOf(0L);
				commentCounter.setText(rowRecording.noComment
						.toString());
			} else {
				Log.e(
						"UNKNOWN ERROR",
						"SearchViewRowAdapter.getView(position="
								+ position + ") data.size() = "
								+ recordings.size());
			}
		}
		return view;
	}

	/**
	 * Index of the row last started by PlayClickListener, starting at 0; being static, it is
	 * shared by every adapter and may exceed the size of a shorter list.
	 */
	static int			playingPosition	= 0;

	ArrayList<Recording>	recordings			= new ArrayList<Recording>();
	Context					context;
}
