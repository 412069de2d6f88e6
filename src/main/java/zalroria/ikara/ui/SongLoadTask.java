/*
 * Loads, off the UI thread, the favorite that follows the player's current song and hands it to
 * the PlayerView on the UI thread. loadNextSong queries songs with status above 0 into
 * owner.cursor, finds the row with the current song's _id, steps one row forward and builds a Song
 * from that row. It then attaches lyrics: one built from the row's lyricurl column, plus every
 * stored lyric row whose song column matches. Its integer code decides what onPostExecute does:
 * play the song, show a last-song toast, or nothing on error. After that, onPostExecute starts a
 * thread to refresh owner.song remotely when the player mode is MODE_NONE and the song's lyric
 * count differs from numberOfLyrics.
 */
package zalroria.ikara.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class SongLoadTask extends AsyncTask {
	private Song song;
	/**
	 * The three codes are compared by value against the boxed result in onPostExecute, and Integer
	 * == int unboxes.
	 */
	private int resultFound = 0, resultLastSong = 1, resultError = 2;
	/**
	 * The owner supplies and receives shared state: cursor, contentResolver, context, mode, song
	 * and pendingRecording.
	 */
	final PlayerView owner;

	/**
	 * Constructor.
	 */
	public SongLoadTask(final PlayerView owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return loadNextSong();
	}

	@Override
	protected final void onPostExecute(final Object object) {
		// loadNextSong returns one of the three codes on every path, so the cast and unboxing do
		// not see null.
		final Integer result = (Integer) object;
		if (result == resultFound) {
			// The song field is filled in the background only on the path that returns
			// resultFound.
			owner.playSong(song, owner.pendingRecording);
		}
		if (result == resultLastSong) {
			AppUtils.showToast(owner.context, R.string.isLastSongInFavorite);
		}

		try {
			// This check runs whatever the result and looks at owner.song, not the loaded song. A
			// null song or lyrics list is caught and printed below.
			if (owner.mode == PlayerView.MODE_NONE
					&& owner.song.numberOfLyrics != owner.song.lyrics.size()) {
				// refreshSong may throw IOException. It runs on a new thread and replaces
				// owner.song only when it returns.
				new Thread() {
					public void run() {
						try {
							owner.song = RemoteApi.refreshSong(owner.context,
									owner.song);
						} catch (final IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private Integer loadNextSong() {
		try {
			// the favorites, as FavoritesView lists them: status 0 rows only cache a song's data
			owner.cursor = owner.contentResolver.query(
					IkaraContentProvider.SONGS_URI, null, "status > ?", new String[] { "0" }, null);
			owner.cursor.moveToFirst();
			final int idIndex = owner.cursor.getColumnIndex("_id");
			final int statusIndex = owner.cursor.getColumnIndex("status");
			final int selectedLyricIndex = owner.cursor
					.getColumnIndex("selectedlyric");
			final int approvedLyricIndex = owner.cursor
					.getColumnIndex("approvedlyric");
			// find index
			boolean isFound = false;
			// The loop stops with the cursor on the matching row. If the cursor is empty,
			// moveToFirst leaves it after the last row, the loop never runs, and the result is
			// resultError.
			for (; owner.cursor.isAfterLast() == false; owner.cursor
					.moveToNext()) {
				long id = owner.cursor.getLong(owner.cursor
						.getColumnIndex("_id"));
				if (id == owner.song._id) {
					isFound = true;
					break;
				}
			}

			// move to next song
			if (isFound) {
				// Example: favorites with ids 4, 9, 12 and a current id 9 move to row 12. A
				// current id 12 moves past the end, which gives resultLastSong below.
				owner.cursor.moveToNext();
			} else {
				return resultError;
			}

			if (!(owner.cursor.isAfterLast() == false)) {
				return resultLastSong;
			}

			// This key is used later to pick song.selectedLyric from the stored lyrics.
			final String selectedLyric = owner.cursor
					.getString(selectedLyricIndex);

			song = new Song();
			song._id = owner.cursor.getLong(idIndex);
			final int songNameIndex = owner.cursor.getColumnIndex("songname");
			song.songName = owner.cursor.getString(songNameIndex);
			final int singerNameIndex = owner.cursor
					.getColumnIndex("singername");
			song.singerName = owner.cursor.getString(singerNameIndex);
			final int songUrlIndex = owner.cursor.getColumnIndex("songurl");
			song.songUrl = owner.cursor.getString(songUrlIndex);

			final int localSongUrlIndex = owner.cursor
					.getColumnIndex("localSongUrl");
			song.localSongUrl = owner.cursor.getString(localSongUrlIndex);

			song.approvedLyric = owner.cursor.getString(approvedLyricIndex);
			song.lyrics = new ArrayList<Lyric>();

			final int lyricUrlIndex = owner.cursor.getColumnIndex("lyricurl");
			String lyricUrl = owner.cursor.getString(lyricUrlIndex);
			// A lyricurl value yields a built-in lyric with fixed metadata and no key. It
			// overwrites the approvedLyric read above with a fixed value and becomes the default
			// selection.
			if (lyricUrl != null) {
				Lyric lyric = new Lyric();
				lyric.url = lyricUrl;
				lyric.ownerId = "admin";
				lyric.privatedId = 1L;
				lyric.ratingCount = 1L;
				lyric.type = 1L;
				lyric.totalRating = 5L;
				lyric.date = new Date(0);
				lyric.yourRating = null;
				lyric.openningNo = 0L;
				song.lyrics.add(lyric);
				song.approvedLyric = "7777777";
				song.selectedLyric = lyric;
			}

			// load lyrics from local storage
			final Cursor lyricCursor = owner.context.getContentResolver()
					.query(IkaraContentProvider.LYRICS_URI, null, null, null,
							null);
			lyricCursor.moveToFirst();
			try {
				final int lyricKeyIndex = lyricCursor.getColumnIndex("key");
				final int lyricOwnerIdIndex = lyricCursor
						.getColumnIndex("ownerid");
				final int storedLyricUrlIndex = lyricCursor.getColumnIndex("url");
				final int lyricPrivatedIdIndex = lyricCursor
						.getColumnIndex("privateid");
				final int lyricContentIndex = lyricCursor
						.getColumnIndex("content");
				final int lyricOpenningNoIndex = lyricCursor
						.getColumnIndex("openningno");
				final int lyricTotalRatingIndex = lyricCursor
						.getColumnIndex("totalrating");
				final int lyricRatingCountIndex = lyricCursor
						.getColumnIndex("ratingcount");
				final int lyricYourRatingIndex = lyricCursor
						.getColumnIndex("yourrating");
				final int lyricTypeIndex = lyricCursor.getColumnIndex("type");
				final int lyricDateIndex = lyricCursor.getColumnIndex("date");

				final int lyricSongIdIndex = lyricCursor
						.getColumnIndex("song");
				for (; !lyricCursor.isAfterLast(); lyricCursor.moveToNext()) {
					long id = lyricCursor.getLong(lyricSongIdIndex);
					if (id == song._id) {
						final String lyricKey = lyricCursor
								.getString(lyricKeyIndex);
						Lyric foundLyric = null;
						if (song.lyrics != null) {
							for (final Lyric lyric : song.lyrics) {
								// Before any stored row is added, the list holds only the keyless
								// built-in lyric, which never matches. So this branch only updates
								// content when a later row repeats a key already added.
								if (lyricKey.equals(lyric.key) == true) {
									foundLyric = lyric;
									foundLyric.content = lyricCursor
											.getString(lyricContentIndex);
									// Content containing "<data>" is discarded, leaving the lyric
									// with null content.
									if (foundLyric.content != null
											&& foundLyric.content
													.contains("<data>")) {
										foundLyric.content = null;
									}
									break;
								}
							}
						}

						if (foundLyric == null) {
							foundLyric = new Lyric();
							foundLyric.url = lyricCursor
									.getString(storedLyricUrlIndex);
							foundLyric.content = lyricCursor
									.getString(lyricContentIndex);
							if (foundLyric.content != null
									&& foundLyric.content.contains("<data>")) {
								foundLyric.content = null;
							}
							foundLyric.privatedId = lyricCursor
									.getLong(lyricPrivatedIdIndex);
							foundLyric.ownerId = lyricCursor
									.getString(lyricOwnerIdIndex);
							foundLyric.ratingCount = lyricCursor
									.getLong(lyricRatingCountIndex);
							foundLyric.totalRating = lyricCursor
									.getLong(lyricTotalRatingIndex);
							foundLyric.date = new Date(
									lyricCursor.getLong(lyricDateIndex));
							foundLyric.yourRating = lyricCursor
									.getInt(lyricYourRatingIndex);
							foundLyric.openningNo = lyricCursor
									.getLong(lyricOpenningNoIndex);
							foundLyric.type = lyricCursor
									.getLong(lyricTypeIndex);
							foundLyric.key = lyricKey;
							// key must be set before being appended to lyrics
							song.lyrics.add(foundLyric);
						}
						// A stored lyric whose key equals the row's selectedlyric value replaces
						// the built-in default selection.
						if (foundLyric.key.equals(selectedLyric)) {
							song.selectedLyric = foundLyric;
						}
					}
				}
			} catch (final SQLiteDiskIOException e) {
				AppUtils.logError();
				AppUtils.showToast(owner.context, R.string.cannotAccessSdcard);
			} finally {
				// The lyric cursor is closed on every path, while owner.cursor stays open and
				// positioned on the next song's row for the status read.
				lyricCursor.close();
			}
			// update song status
			song.status = owner.cursor.getInt(statusIndex);

		} catch (final Exception e) {
			// Any other failure, including a null cursor, gives resultError, so nothing is played.
			AppUtils.logError();
			return resultError;
		}
		return resultFound;
	}
}
