/*
 * Opens the recording's like page in IkaraWebActivity when the like button of an uploaded row is
 * tapped. The URL is assembled at click time from recordingId and the AppUtils.getUserId value,
 * and reaches the activity as the "url" extra.
 */
package zalroria.ikara.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.IkaraWebActivity;

final class LikeButtonClickListener implements View.OnClickListener {
	LikeButtonClickListener(RecordingAdapter adapter,
			Recording recording) {
		this.adapter = adapter;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(adapter.context,
				IkaraWebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url",
				"http://www.karaoke.example/like.jsp?id=" + recording.recordingId
						+ "&userId="
						+ AppUtils.getUserId(adapter.context));
		intent.putExtras(bundle);
		adapter.context.startActivity(intent);
	}

	final RecordingAdapter	adapter;
	private final Recording	recording;
}
