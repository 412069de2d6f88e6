/*
 * Toggles playback from an uploaded row's play button and keeps the play and pause icons of the
 * list in step. The static RecordingAdapter.playingPosition holds the index of the row last
 * started; each click first resets that row's icon from its isPlaying flag, then either starts
 * this recording through MainActivity.currentFragment.showRecording or stops playback.
 */
package zalroria.ikara.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.v2.R;

final class PlayClickListener implements View.OnClickListener {
	/**
	 * group is the parent view from getView and must be an AdapterView: the old row's child index
	 * is playingPosition minus the first visible position, e.g. 7 - 5 = child 2.
	 */
	PlayClickListener(RecordingAdapter adapter,
			Recording recording, ViewGroup group,
			int position) {
		this.adapter = adapter;
		this.recording = recording;
		this.group = group;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		if (!recording.isPlaying)
			MainActivity.currentFragment.stopPlayback();
		// Update the play icon of the row that was playing before.
		if ((adapter.recordings.size() > RecordingAdapter.playingPosition)
				&& (adapter.recordings.get(RecordingAdapter.playingPosition) != null))
			try {
				// getChildAt counts the visible rows only. A row scrolled out of view is
				// missing and throws, and the catch below absorbs it.
				if (adapter.recordings.get(RecordingAdapter.playingPosition).isPlaying)
					group.getChildAt(RecordingAdapter.playingPosition
							- ((AdapterView<?>) group).getFirstVisiblePosition())
							.findViewById(R.id.playButton)
							.setBackgroundResource(R.drawable.pause36p);
				else
					group.getChildAt(RecordingAdapter.playingPosition
							- ((AdapterView<?>) group).getFirstVisiblePosition())
							.findViewById(R.id.playButton)
							.setBackgroundResource(R.drawable.play36p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (!recording.isPlaying) {
			MainActivity.currentFragment.showRecording(recording, false);
			view.setBackgroundResource(R.drawable.pause36p);
			// Only a start records the position; a stop leaves playingPosition pointing at this
			// row.
			RecordingAdapter.playingPosition = position;
		} else {
			MainActivity.currentFragment.stopPlayback();
			view.setBackgroundResource(R.drawable.play36p);
		}
	}

	final RecordingAdapter	adapter;
	private final Recording	recording;
	private final ViewGroup	group;
	private final int		position;
}
