/*
 * Opens recordings.db at schema version 5, holding one row per saved recording. The constructor
 * builds the full CREATE statement, embedding the current user's id as the default owner, and
 * onCreate runs it for a new database. onUpgrade instead adds, in version order, only the columns
 * introduced after the stored version, so both paths end with the same columns.
 */
package zalroria.ikara;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import zalroria.ikara.common.AppUtils;

public final class RecordingsDatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    /**
     * Static, so onCreate uses the statement, and owner id, of the most recently constructed
     * helper.
     */
    private static String createTableSql = null;

    public RecordingsDatabaseHelper(Context context) {
        super(context, "recordings.db", null, 5);
        this.context = context;

        createTableSql = "create table recordings(_id integer primary key autoincrement, " +
                "recordingId text, songId integer not null, songName text not null, " +
                "singerName text not null, recordingTime text not null, " +
                "vocalUrl text not null, delay integer not null, status integer not null DEFAULT 0, " +
                "onlineVocalUrl text, onlineRecordingUrl text, " +
                "ownerId text not null DEFAULT '" + AppUtils.getUserId(context) + "', " +
                "totalrRating integer not null DEFAULT 0, " +
                "ratingCount integer not null DEFAULT 0, " +
                "yourRating integer, " +
                "bitRate integer, " +
                "noChannel integer, " +
                "playWithMusic integer not null DEFAULT 1, " +
                "selectedLyric text, " +
                "effects text" +
                ");";
    }

    @Override
    public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        paramSQLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {
        // Each step runs for every version above oldVersion; a database at version 3, for example,
        // gets playWithMusic then effects.
        if (newVersion > oldVersion) {
            try {
                if (oldVersion < 2) {
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN status integer not null DEFAULT 0");
                }

                if (oldVersion < 3) {
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN onlineVocalUrl text");
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN onlineRecordingUrl text");
                    // The owner default is the user id when the upgrade runs; existing rows take
                    // it as their ownerId.
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN ownerId text not null DEFAULT '" + AppUtils.getUserId(context) + "'");
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN totalrRating integer not null DEFAULT 0");
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN ratingCount integer not null DEFAULT 0");
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN yourRating integer");
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN recordingId text");
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN selectedLyric text");
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN bitRate integer");
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN noChannel integer");
                }
                if (oldVersion < 4) {
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN playWithMusic integer not null DEFAULT 1");
                }
                if (oldVersion < 5) {
                    paramSQLiteDatabase.execSQL("ALTER TABLE recordings ADD COLUMN effects text");
                }


            } catch (SQLiteException exception) {
                // A failed ALTER, such as adding a column that already exists, skips the remaining
                // steps and is only logged.
                AppUtils.logError();
            }
        }
    }
}
