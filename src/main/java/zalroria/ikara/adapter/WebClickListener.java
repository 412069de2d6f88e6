/*
 * Opens the recording page of the row at position in IkaraWebActivity, passing the URL as the
 * "url" extra.
 */
package zalroria.ikara.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.ui.IkaraWebActivity;

final class WebClickListener implements View.OnClickListener {
	WebClickListener(RecordingAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(adapter.context,
				IkaraWebActivity.class);
		Bundle bundle = new Bundle();
		// The recording is looked up when tapped, not when bound, so if the list has shrunk since,
		// get throws IndexOutOfBoundsException.
		bundle.putString("url",
				"http://www.karaoke.example/recording.jsp?id="
						+ adapter.recordings.get(position).recordingId
						+ "&userId="
						+ AppUtils.getUserId(adapter.context));
		intent.putExtras(bundle);
		adapter.context.startActivity(intent);
	}

	final RecordingAdapter	adapter;
	private final int	position;
}
