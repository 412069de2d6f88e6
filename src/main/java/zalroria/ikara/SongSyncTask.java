/*
 * Refreshes one stored song against the server on a background thread. It fetches the server copy,
 * flags a change when any of four fields differs, and merges lyrics by key, fetching content for
 * lyrics that are new or whose date changed. If anything changed it saves the song, and on the UI
 * thread it then refreshes the song list. The result is "NEEDTOUPDATE" after a save,
 * "DONTNEEDTOUPDATE" when nothing changed, and "FAILED" on IOException.
 */
package zalroria.ikara;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.GetSongResponse;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.ui.MainActivity;

public final class SongSyncTask extends AsyncTask<Void,Void,String> {

    /**
     * Updated in place with the server's values.
     */
    private Song song;
    private Context context;
    /**
     * Set to true by the constructor, so a detected change is always saved.
     */
    private boolean shouldSave;

    @Override
    protected final String doInBackground(Void... params) {
        return syncWithServer();
    }

    @Override
    protected final void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread; only the saved outcome triggers a list refresh.
        if (s == "NEEDTOUPDATE") {
            MainActivity.songListFragment.refresh();
        }
    }

    public SongSyncTask(Context context, Song song) {
        this.song = song;
        this.context = context;
        this.shouldSave = true;
    }

    private String syncWithServer() {
        String returnMessage = "DONTNEEDTOUPDATE";
        try {
            GetSongResponse songResp = RemoteApi.fetchSong(context, song);
            boolean needToUpdate = false;
            // A null local value counts as changed even when the server value is also null; a
            // server null against a local value also counts, since equals(null) is false.
            if (song.approvedLyric == null || !song.approvedLyric.equals(songResp.song.approvedLyric)) {
                needToUpdate = true;
            }
            if (song.singerName == null || !song.singerName.equals(songResp.song.singerName)) {
                needToUpdate = true;
            }
            if (song.songName == null || !song.songName.equals(songResp.song.songName)) {
                needToUpdate = true;
            }
            if (song.songUrl == null || !song.songUrl.equals(songResp.song.songUrl)) {
                needToUpdate = true;
            }
            // Copied over whether or not they differed.
            song.approvedLyric = songResp.song.approvedLyric;
            song.singerName = songResp.song.singerName;
            song.songName = songResp.song.songName;
            song.songUrl = songResp.song.songUrl;
            // Lyrics absent from the server response are left in place locally; song.lyrics must
            // be non-null.
            if (songResp.song.lyrics != null) {
                for (int i = 0; i < songResp.song.lyrics.size(); i++) {
                    boolean isNewMF = true;
                    Lyric respLyric = songResp.song.lyrics.get(i);
                    for (int j = 0; j < song.lyrics.size(); j++) {
                        Lyric ly = song.lyrics.get(j);
                        if (respLyric.key.equals(ly.key)) {
                            // Updated when the local date is null or differs, and each such lyric
                            // triggers another content fetch.
                            if (ly.date == null || ly.date.compareTo(respLyric.date) != 0) {
                                ly.date = respLyric.date;
                                ly.openningNo = respLyric.openningNo;
                                ly.ownerId = respLyric.ownerId;
                                ly.privatedId = respLyric.privatedId;
                                ly.ratingCount = respLyric.ratingCount;
                                ly.totalRating = respLyric.totalRating;
                                ly.type = respLyric.type;
                                ly.url = respLyric.url;
                                ly.content = RemoteApi.getLyricContent(context, respLyric);
                                ly.yourRating = respLyric.yourRating;
                                needToUpdate = true;
                            }
                            // The inner loop does not stop at a match, so every local lyric with
                            // this key is updated.
                            isNewMF = false;
                        }
                    }
                    // An unmatched server lyric is appended, then its content is fetched.
                    if (isNewMF == true) {
                        song.lyrics.add(respLyric);
                        respLyric.content = RemoteApi.getLyricContent(context, respLyric);
                        needToUpdate = true;
                    }
                }
            }
            // Saving happens only when something changed.
            if (needToUpdate == true) {
                if (shouldSave) {
                    AppUtils.saveSong(context, song);
                    returnMessage = "NEEDTOUPDATE";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            returnMessage = "FAILED";
        }
        return returnMessage;
    }
}
