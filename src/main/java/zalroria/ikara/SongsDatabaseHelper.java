/*
 * Creates and upgrades the songs table in songs.db through SQLiteOpenHelper. onCreate builds the
 * version 2 schema directly, and onUpgrade brings a version 1 database to that schema by adding
 * three columns. The column constants are the names other code uses in queries.
 */
package zalroria.ikara;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SongsDatabaseHelper extends SQLiteOpenHelper {

    // The index (key) column name for use in where clauses.
    public static final String KEY_ID = "_id";

    public static final String KEY_SONG_NAME = "songname";

    public static final String KEY_SINGER_NAME = "singername";

    public static final String KEY_SONG_URL = "songurl";
    
    public static final String KEY_LOCAL_SONG_URL = "localSongUrl";

    public static final String KEY_LYRIC_URL = "lyricurl";

    public static final String KEY_APPROVED_LYRIC = "approvedlyric";
    
    public static final String KEY_SELECTED_LYRIC = "selectedlyric";

    public static final String KEY_STATUS = "status";

    private static final String DATABASE_NAME = "songs.db";

    // Any changes to the database structure should result in an
    // increment in the database version number.
    private static int VERSION = 2;
    /**
     * Also used as the table name by IkaraContentProvider.
     */
    public static final String DATABASE_TABLE = "songs";

    public SongsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // On a fresh install every column exists at once; song name, singer name and status are
        // NOT NULL.
        db.execSQL("create table " + DATABASE_TABLE + "(" + KEY_ID
                + " integer primary key, " +
                KEY_SONG_NAME + " text not null, " +
                KEY_SINGER_NAME + " text not null, " +
                KEY_SONG_URL + " text, " +
                KEY_LOCAL_SONG_URL + " text, " +
                KEY_LYRIC_URL + " text, " +
                KEY_APPROVED_LYRIC + " text, " +
                KEY_SELECTED_LYRIC + " text, " +
                KEY_STATUS + " integer not null " + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Going from 1 to 2 adds localSongUrl, approvedlyric and selectedlyric; existing rows
            // get NULL in them.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_LOCAL_SONG_URL + " text");
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_APPROVED_LYRIC + " text");
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SELECTED_LYRIC + " text");
            }
        }
    }
}
