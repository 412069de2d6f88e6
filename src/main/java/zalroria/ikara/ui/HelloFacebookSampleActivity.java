/*
 * Does the whole share in one background task started from onCreate; its result only decides
 * whether a success toast shows, since the activity finishes after the task in either case.
 */
package zalroria.ikara.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.Session;

import org.json.JSONException;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.ShareContent;
import zalroria.ikara.common.AppUtils;

/**
 * Shares the "request" ShareContent on Facebook: signs in, links the Facebook account with this
 * install, posts the take's link to the user's feed, then closes.
 */
public class HelloFacebookSampleActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView status = new TextView(this);
		status.setText("Đang chia sẻ lên Facebook...");
		setContentView(status);
		// The extra's title, text, message and url become the post's name, description, message
		// and link.
		final ShareContent request = (ShareContent) getIntent()
				.getSerializableExtra("request");
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// A JSONException from any step inside the try makes the result false and skips
				// the steps after it.
				try {
					Session session = Session
							.openActiveSession(HelloFacebookSampleActivity.this);
					RemoteApi.linkFacebookAccount(HelloFacebookSampleActivity.this,
							session.getUser());
					Bundle post = new Bundle();
					post.putString("name", request.title);
					post.putString("description", request.text);
					post.putString("message", request.message);
					post.putString("link", request.url);
					session.publishFeed(post);
					return true;
				} catch (JSONException e) {
					AppUtils.logError();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean shared) {
				if (shared) {
					AppUtils.showToast(HelloFacebookSampleActivity.this,
							"Đã chia sẻ lên Facebook");
				}
				// The status text stays on screen only while the task runs.
				finish();
			}
		}.execute();
	}
}
