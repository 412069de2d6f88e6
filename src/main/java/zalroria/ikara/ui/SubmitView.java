/*
 * Uploads the lyrics being edited in the hosting LyricsEditorActivity, which the context must be.
 * A submit click first adjusts every line and word in place: it sets a default sex, shifts start
 * times by the preview's lyricOffset, and then resets that offset to 0. It then serialises the
 * lyrics to JSON and sends them from a new thread. On success, the UI thread merges the returned
 * Lyric into the song's list, marks the activity saved, and shows the close button and a message
 * made from the song name and the lyric's privatedId; failures show a toast. The close button
 * hands off to saveAndClose.
 */
package zalroria.ikara.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.adapter.LyricsRowAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.serializable.XmlLine;
import zalroria.ikara.serializable.XmlWord;
import zalroria.ikara.v2.R;

public final class SubmitView extends RelativeLayout {
	private LayoutInflater inflater;
	public LyricsRowAdapter adapter = null;
	private Button submitButton;
	Button closeButton;
	TextView successText;

	public SubmitView(final Context context) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.submit_view, null);
		addView(view);
		submitButton = (Button) view.findViewById(R.id.submitButton);
		closeButton = (Button) view.findViewById(R.id.closeButton);
		successText = (TextView) view.findViewById(R.id.successTextView);

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status text is set before any work, so it stays visible while the upload
				// runs.
				successText
						.setText("Đang gửi lời lên máy chủ. Xin vui lòng chờ.");
				if (((LyricsEditorActivity) context).lyrics != null
						&& ((LyricsEditorActivity) context).lyrics.lines != null) {

					// default sex "b" for lines without one, and apply the sync offset to every word
					for (XmlLine line : ((LyricsEditorActivity) context).lyrics.lines) {
						if (line.sex == null) {
							line.sex = "b";
						}
						for (XmlWord word : line.words) {
							try {
								// Each lyricOffset unit shifts start times by 0.1. For example,
								// lyricOffset 5 moves a word at 12.0 to 11.5.
								word.setStartTime(word.getStartTime()
										- (PreviewView.lyricOffset * 100f / 1000f));
							} catch (NullPointerException ex) {
								// The catch means either the word is null, which is skipped, or
								// its start time could not be read, in which case it counts as 0
								// before the shift; with lyricOffset 5 that gives -0.5.
								if (word != null) {
									word.setStartTime(0
											- (PreviewView.lyricOffset * 100f / 1000f));
								}
								AppUtils.logError();
							}
						}
					}
				}
				// The offset is cleared once applied, so submitting again does not shift the
				// already shifted times a second time.
				PreviewView.lyricOffset = 0;
				// The JSON is built on the UI thread before the thread starts, so the upload sends
				// the lyrics as they stand after the shift.
				final String lyricsJson = AppUtils
						.toJson(((LyricsEditorActivity) context).lyrics);
				// the upload runs off the UI thread; its outcome is shown on it
				new Thread() {
					public void run() {
						try {
							final Song song = ((LyricsEditorActivity) context).song;
							// The key of the returned Lyric is matched against the song's list and
							// becomes submittedLyricKey.
							final Lyric newLyric = RemoteApi.addLyric(context,
									song, lyricsJson);
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									// update lyrics as newly contributed
									if (song.lyrics != null) {
										// needAdd stays true unless a lyric with the same key is
										// already listed. Either way the returned Lyric becomes
										// selectedLyric, but only a new key is appended. When
										// song.lyrics is null, neither the list nor selectedLyric
										// changes.
										boolean needAdd = true;
										for (Lyric lyric : song.lyrics) {
											if (lyric.key.equals(newLyric.key)) {
												needAdd = false;
												song.selectedLyric = newLyric;
												break;
											}
										}

										if (needAdd) {
											song.lyrics.add(newLyric);
											song.selectedLyric = newLyric;
										}
									}

									((LyricsEditorActivity) context).saved = true;
									// The close button only becomes visible after an upload
									// succeeds.
									closeButton.setVisibility(View.VISIBLE);
									((LyricsEditorActivity) context).submittedLyricKey = newLyric.key;
									successText
											.setText(String
													.format(context
															.getResources()
															.getString(
																	R.string.successfullySubmitLyric),
															song.songName, newLyric.privatedId));

									// The same song is also stored on the static
									// LyricsEditorActivity.instance, with ready set, for code that
									// reaches the activity through that field.
									LyricsEditorActivity.instance.song = song;
									LyricsEditorActivity.instance.ready = true;
								}
							});
						} catch (NetworkErrorException e) {
							AppUtils.logError();
							// These catches run on the worker thread, so the toast is posted to
							// the UI thread.
							AppUtils.showToastOnUiThread((Activity) context, R.string.networkErrorMessage);
						} catch (IOException e) {
							AppUtils.logError();
							AppUtils.showToastOnUiThread((Activity) context, R.string.busyServerMessage);
						}
					}
				}.start();
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((LyricsEditorActivity) context).saveAndClose();
			}
		});
	}
}
