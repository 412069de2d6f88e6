/*
 * Shows a title-less dialog listing share actions for one recording, and runs the chosen action
 * when a row is tapped. The tapped row's id is compared against the Codes constants. A match
 * either builds a share for MainActivity, opens the recording's online URL, copies that URL to the
 * clipboard, or opens a mail chooser. The context must be a MainActivity for the Facebook branch,
 * because it is cast to one there.
 */
package zalroria.ikara.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import zalroria.ikara.Codes;
import zalroria.ikara.ShareContent;
import zalroria.ikara.adapter.ShareMenuAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.v2.R;

public final class RecordingDialog extends Dialog {

	public RecordingDialog(final Context context,
			final Recording recording) {
		super(context);
		// requestWindowFeature has to run before setContentView further down, since Android
		// refuses window features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout contentView = (LinearLayout) inflater.inflate(
				R.layout.context_dialog, null);
		ListView listView = (ListView) contentView.findViewById(R.id.listView1);
		listView.setAdapter(new ShareMenuAdapter(context));
		this.setContentView(contentView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Each branch tests the id of the tapped row, not its position, so the ids
				// ShareMenuAdapter reports must equal the Codes constants.
				if (id == Codes.SHARE_FACEBOOK) {
					// Share Song
					ShareContent content = new ShareContent();
					// The text is the song name, then the singer's name only when it is non-null
					// and non-empty, then a fixed closing line; url, message and title are passed
					// alongside it.
					content.text = "B\u00e0i \"" + recording.song.songName
							+ "\"\n";
					if (recording.yourName != null
							&& !"".equals(recording.yourName)) {
						content.text += recording.yourName + " tr\u00ecnh b\u00e0y\n";
					}
					content.text += "Thu \u00e2m b\u1eb1ng ph\u1ea7n m\u1ec1m iKara";
					content.url = recording.onlineRecordingUrl;
					content.message = recording.message;
					content.title = recording.song.songName;
					((MainActivity) context).shareSong(content);
				}
				if (id == Codes.OPEN_LINK) {
					// When no installed app handles the parsed URL, the catch below logs it and
					// shows a toast instead of crashing.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(recording.onlineRecordingUrl));
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						AppUtils.logError();
						AppUtils.showToast(context, "Link b\u00e0i h\u00e1t kh\u00f4ng h\u1ee3p l\u1ec7");
					}
				}
				if (id == Codes.COPY_LINK) {
					int sdk = android.os.Build.VERSION.SDK_INT;
					// Before Honeycomb only android.text.ClipboardManager exists and takes plain
					// text; from Honeycomb on, the content ClipboardManager takes a ClipData
					// labelled with the song name.
					if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
								.getSystemService(context.CLIPBOARD_SERVICE);
						clipboard.setText(recording.onlineRecordingUrl);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
								.getSystemService(context.CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData
								.newPlainText(recording.song.songName,
										recording.onlineRecordingUrl);
						clipboard.setPrimaryClip(clip);
					}
					AppUtils.showToast(context, "Link \u0111\u00e3 \u0111\u01b0\u1ee3c Ch\u00e9p v\u00e0o b\u1ed9 nh\u1edb.\nB\u1ea1n c\u00f3 th\u1ec3 D\u00e1n v\u00e0o b\u1ea5t k\u00ec \u1ee9ng d\u1ee5ng n\u00e0o.");
				}
				if (id == Codes.SHARE_MAIL) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type narrows the chooser to apps that handle email
					// messages.
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
					intent.putExtra(Intent.EXTRA_SUBJECT,
							"B\u1ea3n thu \u00e2m b\u00e0i h\u00e1t "
									+ recording.song.songName);
					intent.putExtra(Intent.EXTRA_TEXT,
							recording.onlineRecordingUrl);
					try {
						// Wrapping the intent in a chooser lets the user pick a mail app; if none
						// exists, the catch shows the noEmailClient toast.
						context.startActivity(Intent.createChooser(intent,
								"Send mail..."));
					} catch (android.content.ActivityNotFoundException ex) {
						AppUtils.showToast(context,
								R.string.noEmailClient);
					}
				}
				// Dismissal sits outside every branch, so the dialog closes after any tap,
				// including one whose id matches no branch.
				RecordingDialog.this.dismiss();
			}
		});
	}

}
