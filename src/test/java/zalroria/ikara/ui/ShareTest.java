/*
 * Uploads a recording of song 1001 to the BackendServer that AppHost.start returns, then launches
 * MainActivity until the Recordings tab lists it. The tests click the buttons of that take's row.
 * The share tests follow the Facebook, copy-link and mail choices, and their fallbacks when
 * nothing can open the intent. The others check the pages the like, comment and web buttons open,
 * and that the download saves the bytes the server serves.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import zalroria.ikara.AppHost;
import zalroria.ikara.Codes;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

/**
 * The buttons of an uploaded take in the Recordings tab: the share menu, its web pages and the
 * download.
 */
@RunWith(IkaraTestRunner.class)
public class ShareTest {
	private BackendServer server;
	private MainActivity activity;
	private Recording take;

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		// a take this install uploaded earlier
		Context app = RuntimeEnvironment.getApplication();
		take = new Recording();
		take.song = new Song();
		take.song._id = 1001L;
		// The server makes song audio on first request from the catalogue's tone for that id and
		// keeps it, so every read of this url gives the same bytes.
		take.onlineVocalUrl = server.url() + "/songs/1001.mp3";
		take.recordingTime = new Date();
		RemoteApi.selectBaseUrl(app);
		// The server names the upload R<n> with a page at <server>/recording/R<n>; the tests below
		// read take.recordingId and take.onlineRecordingUrl after this call.
		RemoteApi.uploadRecording(app, take, "Lan", "Tặng mẹ");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return MainActivity.recordingListFragment.recordings.contains(take);
			}
		}, 30000);
		// Any dialog the launch left showing is closed so the row taps below reach the list.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Test
	public void shareMenuPostsCopiesAndMails() throws Exception {
		tap(R.id.shareButton);
		AppHost.pick(Codes.SHARE_FACEBOOK);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelloFacebookSampleActivity.class.getName(), intent.getComponent().getClassName());
		final HelloFacebookSampleActivity facebook = Robolectric
				.buildActivity(HelloFacebookSampleActivity.class, intent).setup().get();
		// The checks below expect the Facebook screen to have linked the account on the server and
		// written a post to the feed in its "facebook" preferences once it finishes.
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return facebook.isFinishing();
			}
		}, 30000);
		String facebookId = activity.getSharedPreferences("facebook", Context.MODE_PRIVATE).getString("id", null);
		// The server keeps the whole LinkWithFacebookAccount form under its userId, so facebookId
		// is one of the posted form fields.
		Map<String, String> account = server.facebookAccount(AppUtils.getUserId(activity));
		assertNotNull(account);
		assertEquals(facebookId, account.get("facebookId"));
		JSONObject post = new JSONArray(activity.getSharedPreferences("facebook", Context.MODE_PRIVATE)
				.getString("feed", "[]")).getJSONObject(0);
		assertEquals(take.onlineRecordingUrl, post.getString("link"));
		assertEquals("Paper Lanterns on Copper Street", post.getString("name"));

		tap(R.id.shareButton);
		AppHost.pick(Codes.COPY_LINK);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(take.onlineRecordingUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		tap(R.id.shareButton);
		AppHost.pick(Codes.SHARE_MAIL);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Mail goes through a chooser whose wrapped intent carries the link as plain message text.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(take.onlineRecordingUrl, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareFallsBackWhenNothingOpensIt() throws Exception {
		// no in-app sharing screen and no mail app, only a browser
		shadowOf(activity.getApplication()).checkActivities(true);
		// With checkActivities on, Robolectric makes startActivity throw ActivityNotFoundException
		// for an intent nothing resolves. Removing the Facebook screen and registering only an
		// http browser therefore leaves the app its fallbacks.
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.removeActivity(new ComponentName(activity, HelloFacebookSampleActivity.class));
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		packages.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		packages.addIntentFilterForActivity(browser, filter);

		tap(R.id.shareButton);
		AppHost.pick(Codes.SHARE_FACEBOOK);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The fallback opens the mobile sharer page with the take's url and the song name, each
		// URL-encoded as UTF-8.
		assertEquals("http://m.facebook.com/sharer.php?u=" + URLEncoder.encode(take.onlineRecordingUrl, "UTF-8")
				+ "&t=" + URLEncoder.encode("Paper Lanterns on Copper Street", "UTF-8"), web.getDataString());

		tap(R.id.shareButton);
		AppHost.pick(Codes.SHARE_MAIL);
		assertEquals(activity.getString(R.string.noEmailClient), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeCommentAndWebButtonsOpenTheTakesPages() throws Exception {
		// A button and its counter open the same page, and each url carries the take's id and this
		// install's user id.
		String query = "?id=" + take.recordingId + "&userId=" + AppUtils.getUserId(activity);
		int[] buttons = { R.id.likeButton, R.id.likeCounter, R.id.commentButton, R.id.commentCounter, R.id.webButton };
		String[] pages = { "like.jsp", "like.jsp", "comment.jsp", "comment.jsp", "recording.jsp" };
		Intent intent = null;
		for (int i = 0; i < buttons.length; i++) {
			tap(buttons[i]);
			intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(IkaraWebActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("http://www.karaoke.example/" + pages[i] + query, intent.getStringExtra("url"));
		}
		// Only the last intent, for recording.jsp, is opened. This checks that the WebView shown
		// as the first content child loads exactly the url it was given.
		IkaraWebActivity web = Robolectric.buildActivity(IkaraWebActivity.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(intent.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void downloadSavesTheTakesMp3() throws Exception {
		final String path = MainActivity.appStorageDir + "recordings/" + take.recordingId + ".mp3";
		tap(R.id.downloadButton);
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return ("Đã lưu bài thu vào " + path).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000);
		assertEquals("Đã lưu bài thu vào " + path, ShadowToast.getTextOfLatestToast());
		// The saved file must match byte for byte what the take's vocal url serves.
		assertArrayEquals(AppHost.read(new URL(take.onlineVocalUrl)), AppHost.read(new File(path).toURI().toURL()));
	}

	// Taps a button of the take's row in the Recordings tab
	private void tap(int id) {
		ListView list = (ListView) MainActivity.recordingListFragment.findViewById(R.id.listView1);
		int position = MainActivity.recordingListFragment.recordings.indexOf(take);
		// getView builds a fresh row for the take's position with no view to reuse, and clicking
		// its button runs the listener the adapter bound to that row.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}
}
