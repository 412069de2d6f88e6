/*
 * Exposes three SQLite tables (songs, recordings and lyrics), each held by its own database
 * helper, through content URIs under one authority. A UriMatcher turns each URI into a code for
 * either a whole table or a single row, where the row is named by a numeric _id for songs and
 * recordings and by a text key for lyrics. Each operation switches on that code to pick the helper
 * and table, and for single-row codes it ANDs the id or key condition with the caller's selection.
 * Writes notify observers on the request URI and query cursors watch that URI, so observers see
 * changes. onCreate builds the helpers and must run before any other method.
 */
package zalroria.ikara;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class IkaraContentProvider extends ContentProvider {

	/**
	 * One helper per database, all assigned in onCreate.
	 */
	private SongsDatabaseHelper songsHelper;
	private RecordingsDatabaseHelper recordingsHelper;
	private LyricsDatabaseHelper lyricsHelper;
	public static final Uri SONGS_URI = Uri
			.parse("content://zalroria.ikara.v2/songs");

	public static final Uri RECORDINGS_URI = Uri
			.parse("content://zalroria.ikara.v2/recordings");

	public static final Uri LYRICS_URI = Uri
			.parse("content://zalroria.ikara.v2/lyrics");

	// fields for my content provider
	private static final String PROVIDER_NAME = "zalroria.ikara.v2";
	/**
	 * Unregistered URIs return NO_MATCH and reach the default branches, which throw
	 * IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	// integer values used in content URI
	private static final int SONGS = 10;
	private static final int SONG_ID = 20;
	private static final int RECORDINGS = 30;
	private static final int RECORDING_ID = 40;
	private static final int LYRICS = 50;
	private static final int LYRIC_KEY = 60;
	static {
		URI_MATCHER.addURI(PROVIDER_NAME, "songs", SONGS);
		// "#" matches only a numeric segment, so a path such as recordings/abc finds no match and
		// throws.
		URI_MATCHER.addURI(PROVIDER_NAME, "songs/#", SONG_ID);
		URI_MATCHER.addURI(PROVIDER_NAME, "recordings", RECORDINGS);
		URI_MATCHER.addURI(PROVIDER_NAME, "recordings/#", RECORDING_ID);
		URI_MATCHER.addURI(PROVIDER_NAME, "lyrics", LYRICS);
		// "*" accepts any text segment as the lyric key.
		URI_MATCHER.addURI(PROVIDER_NAME, "lyrics/*", LYRIC_KEY);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		switch (URI_MATCHER.match(uri)) {
		case SONGS:
			count = songsHelper.getWritableDatabase().delete(
					SongsDatabaseHelper.DATABASE_TABLE, selection, selectionArgs);
			break;
			
		case SONG_ID:
			SQLiteDatabase db = songsHelper.getWritableDatabase();
			String id = uri.getLastPathSegment();
			// With no selection, selectionArgs are dropped and null is passed instead.
			if (TextUtils.isEmpty(selection)) {
				// For example, songs/7 with no selection deletes where _id=7.
				count = db.delete(SongsDatabaseHelper.DATABASE_TABLE, "_id="
						+ id, null);
			} else {
				// songs/7 with selection "status=?" gives "_id=7 and status=?" with the caller's
				// args.
				count = db.delete(SongsDatabaseHelper.DATABASE_TABLE, "_id=" + id
						+ " and " + selection, selectionArgs);
			}			
			break;
			
		case RECORDINGS:
			count = recordingsHelper.getWritableDatabase().delete(
					"recordings", selection, selectionArgs);
			break;
			
		case RECORDING_ID:
			SQLiteDatabase db2 = recordingsHelper.getWritableDatabase();
			String id2 = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				count = db2.delete("recordings", "_id="
						+ id2, null);
			} else {
				count = db2.delete("recordings", "_id=" + id2
						+ " and " + selection, selectionArgs);
			}			
			break;
			
		case LYRICS:
			count = lyricsHelper.getWritableDatabase().delete(
					"lyrics", selection, selectionArgs);
			break;
			
		case LYRIC_KEY:
			SQLiteDatabase db3 = lyricsHelper.getWritableDatabase();
			String key = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// The key is text, so it is quoted: key abc becomes key='abc'.
				count = db3.delete("lyrics", "key="
						+ DatabaseUtils.sqlEscapeString(key), null);
			} else {
				count = db3.delete("lyrics", "key=" + DatabaseUtils.sqlEscapeString(key)
						+ " and " + selection, selectionArgs);
			}			
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Observers are notified after every matched delete, even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = 0;
		switch (URI_MATCHER.match(uri)) {
		case SONGS:
			rowId = songsHelper.getWritableDatabase().replace(
					SongsDatabaseHelper.DATABASE_TABLE, null, values);
			break;
			
		case RECORDINGS:
			rowId = recordingsHelper.getWritableDatabase().replace(
					"recordings", null, values);
			break;
			
		case LYRICS:
			rowId = lyricsHelper.getWritableDatabase().replace(
					"lyrics", null, values);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned Uri holds only the row id as text, for example "42", or "-1" when replace
		// fails.
		return Uri.parse(String.valueOf(rowId));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case SONGS:
			count = songsHelper.getWritableDatabase().update(
					SongsDatabaseHelper.DATABASE_TABLE, values, selection, selectionArgs);
			break;

		case SONG_ID:
			SQLiteDatabase db = songsHelper.getWritableDatabase();
			String id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				count = db.update(SongsDatabaseHelper.DATABASE_TABLE, values, "_id="
						+ id, null);
			} else {
				count = db.update(SongsDatabaseHelper.DATABASE_TABLE, values, "_id=" + id
						+ " and " + selection, selectionArgs);
			}
			break;
			
		case RECORDINGS:
			count = recordingsHelper.getWritableDatabase().update(
					"recordings", values, selection, selectionArgs);
			break;

		case RECORDING_ID:
			SQLiteDatabase db2 = recordingsHelper.getWritableDatabase();
			String id2 = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				count = db2.update("recordings", values, "_id="
						+ id2, null);
			} else {
				count = db2.update("recordings", values, "_id=" + id2
						+ " and " + selection, selectionArgs);
			}
			break;
			
		case LYRICS:
			count = lyricsHelper.getWritableDatabase().update(
					"lyrics", values, selection, selectionArgs);
			break;

		case LYRIC_KEY:
			SQLiteDatabase db3 = lyricsHelper.getWritableDatabase();
			String key = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				count = db3.update("lyrics", values, "key="
						+ DatabaseUtils.sqlEscapeString(key), null);
			} else {
				count = db3.update("lyrics", values, "key=" + DatabaseUtils.sqlEscapeString(key)
						+ " and " + selection, selectionArgs);
			}
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public boolean onCreate() {
		// permits to connect to database
		songsHelper = new SongsDatabaseHelper(getContext());
		recordingsHelper = new RecordingsDatabaseHelper(getContext());
		lyricsHelper = new LyricsDatabaseHelper(getContext());
		return false;

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		SQLiteDatabase db = null;
		switch (URI_MATCHER.match(uri)) {
		case SONGS:
			qb.setTables(SongsDatabaseHelper.DATABASE_TABLE);
			db = songsHelper.getWritableDatabase();
			break;

		case SONG_ID:
			qb.setTables(SongsDatabaseHelper.DATABASE_TABLE);
			String id = uri.getLastPathSegment();
			qb.appendWhere("_id=" + id);
			db = songsHelper.getWritableDatabase();
			break;
			
		case RECORDINGS:
			qb.setTables("recordings");
			db = recordingsHelper.getWritableDatabase();
			break;

		case RECORDING_ID:
			qb.setTables("recordings");
			String id2 = uri.getLastPathSegment();
			qb.appendWhere("_id=" + id2);
			db = recordingsHelper.getWritableDatabase();
			break;
			
			
		case LYRICS:
			qb.setTables("lyrics");
			db = lyricsHelper.getWritableDatabase();
			break;
			
		case LYRIC_KEY:
			qb.setTables("lyrics");
			String key = uri.getLastPathSegment();
			qb.appendWhere("key=" + DatabaseUtils.sqlEscapeString(key));
			db = lyricsHelper.getWritableDatabase();
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// The cursor is told to watch this URI, so the notifyChange calls in the write methods
		// reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;

	}

}
