/*
 * Opens the lyrics.db SQLite database at schema version 1, holding one lyrics table of cached
 * lyric entries and their rating totals.
 */
package zalroria.ikara;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LyricsDatabaseHelper extends SQLiteOpenHelper {

    public LyricsDatabaseHelper(Context context) {
        super(context, "lyrics.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file doesn't exist yet.
        sqLiteDatabase
                .execSQL("create table lyrics(_id integer primary key, song integer, privateid integer, key text not null, ownerid text not null, url text, content text, openningno integer not null, totalrating integer not null, ratingcount integer not null, type integer not null, yourrating integer, date integer not null);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade drops the table with all its rows and recreates it empty, so no lyrics
        // survive a version change.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS lyrics");
        sqLiteDatabase
                .execSQL("create table lyrics(_id integer primary key, song integer, privateid integer, key text not null, ownerid text not null, url text, content text, openningno integer not null, totalrating integer not null, ratingcount integer not null, type integer not null, yourrating integer, date integer not null);");
    }
}
