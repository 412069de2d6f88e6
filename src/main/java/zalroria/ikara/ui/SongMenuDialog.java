/*
 * A dialog with no title bar that lists the context-menu entries for one song and acts on the
 * clicked item's id. Each click first sorts the song's lyrics by average rating and then runs the
 * matching action. The actions play or record through MainActivity, or change the song's status
 * and save it through the content provider. The dialog then dismisses itself. A record click asks
 * about compressed recording when the static MainActivity.totalRecordingCounter is 1 or 3.
 */
package zalroria.ikara.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Collections;
import java.util.Comparator;

import zalroria.ikara.Codes;
import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.adapter.ContextMenuAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class SongMenuDialog extends Dialog {

	private SharedPreferences preferences;
	/**
	 * The editor is kept as a field so the record-confirmation buttons can write to it later.
	 */
	SharedPreferences.Editor editor;

	public SongMenuDialog(final MainActivity activity, final Song song) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.context_dialog, null);
		ListView listView = (ListView) layout.findViewById(R.id.listView1);
		listView.setAdapter(new ContextMenuAdapter(activity, song));
		setContentView(layout);
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();
		AppUtils.prepareSongMenu(activity, song);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long clickId) {
				// The sort is descending by totalRating/ratingCount, and an unrated lyric counts
				// as 3. Example: 20/5=4.0 sorts before an unrated lyric, which sorts before
				// 5/2=2.5. The song then reaches showSong with the highest-rated lyric first.
				if (song.lyrics != null) {
					// sort lyrics
					Collections.sort(song.lyrics, new Comparator<Object>() {
						public final int compare(final Object object1,
								final Object object2) {
							final Lyric a = (Lyric) object1;
							final Lyric b = (Lyric) object2;

							final Float aRating = a.ratingCount != 0 ? ((float) a.totalRating)
									/ a.ratingCount
									: 3;
							final Float bRating = b.ratingCount != 0 ? ((float) b.totalRating)
									/ b.ratingCount
									: 3;
							return bRating.compareTo(aRating);
						}
					});
				}

				// clickId is the adapter's item id. Each Codes value is tested by its own if, so
				// only the matching action runs.
				if (clickId == Codes.PLAY) {
					activity.showSong(song, false);
				}
				if (clickId == Codes.RECORD) {
					// With the counter at 1 or 3, recording starts only after the user picks an
					// option, and the choice is stored in "enable_compressed_recording". Other
					// counts record at once.
					if (MainActivity.totalRecordingCounter == 1
							|| MainActivity.totalRecordingCounter == 3) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setMessage(R.string.confirmTurnOffOrOnCommpress);
						builder.setPositiveButton(R.string.turnOff,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										editor.putBoolean(
												"enable_compressed_recording",
												false);
										editor.commit();
										activity.showSong(song, true);
									}
								});
						builder.setNegativeButton(R.string.turnOn,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										editor.putBoolean(
												"enable_compressed_recording",
												true);
										editor.commit();
										activity.showSong(song, true);
									}
								});

						builder.show();
					} else {
						activity.showSong(song, true);
					}
					// The counter is incremented as soon as the click is handled, not after the
					// prompt is answered.
					MainActivity.totalRecordingCounter++;
				}
				if (clickId == Codes.ADD_TO_FAVORITES) {
					song.status = 1;
					activity.saveSongToDatabase(song, true);
				}
				if (clickId == Codes.REMOVE_FROM_FAVORITES) {

					// Only a status 3 song has its local copy deleted through
					// AppUtils.deleteLocalSong before the row is removed.
					if (song.status == 3) {
						AppUtils.deleteLocalSong(activity, song);
					}
					song.localSongUrl = null;
					song.status = 0;
					// The song's row is deleted by _id and then saved again with status 0. The
					// favorites query in SongLoadTask excludes status 0 rows.
					Uri uri = Uri.parse(IkaraContentProvider.SONGS_URI + "/"
							+ song._id);
					activity.getContentResolver().delete(uri, null, null);
					activity.saveSongToDatabase(song, false);
				}
				if (clickId == Codes.DOWNLOAD) {
					AppUtils.downloadSong(activity, song);
					// The status is set to 2 after the download is requested and then persisted.
					song.status = 2;
					activity.saveSongToDatabase(song, true);
				}
				if (clickId == Codes.REMOVE_DOWNLOAD) {
					AppUtils.deleteLocalSong(activity, song);
					song.status = 1;
					song.localSongUrl = null;
					activity.saveSongToDatabase(song, true);
				}
				// If dismiss throws, the dialog falls back to hide so it still leaves the screen.
				try {
					dismiss();
				} catch (final Exception e) {
					hide();
				}
			}

		});
	}
}
