/*
 * Shows the user's recordings, starting with those stored locally and then appending server pages,
 * with an ad below. The constructor inflates the layout and wires the adapter and a ScrollLoader.
 * It then starts a background task that walks the recordings table, rewrites some status values in
 * the database, and builds Recording objects with their song and lyrics from the songs and lyrics
 * providers. On the UI thread that task hands the list to the adapter and starts the first
 * RecordingLoader. The fields loading, page, pageSize, recordings, adapter and progressBar are
 * package-visible because RecordingLoader and ScrollLoader read and update them.
 */
package zalroria.ikara.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.adapter.RecordingAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Effects;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class RecordingView extends RelativeLayout {
    /**
     * The recordings-table cursor is kept as a field so closeCursor can close it from outside.
     */
    Cursor cursor;
    Context context;
    /**
     * Milliseconds of the most recent touch on the ad WebView.
     */
    long lastTouchTime = 0;
    public ArrayList<Recording> recordings = new ArrayList<Recording>();
    private ListView listView;
    RecordingAdapter adapter;
    ProgressBar progressBar;
    /**
     * Starts true, so ScrollLoader ignores scrolling until the first server page's RecordingLoader
     * finishes.
     */
    boolean loading = true;
    AdView adView;
    /**
     * Starts at the full page size of 20, so paging is allowed before any server page has arrived.
     */
    int pageSize = 20;
    /**
     * The next page number to request, beginning at 0.
     */
    int page = 0;
    WebView webView;

    public RecordingView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then attached by addView, so the later findViewById calls
        // on this view search the inflated tree.
        View view = li.inflate(R.layout.recordingview, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoading);
        addView(view);
        listView = (ListView) view.findViewById(R.id.listView1);
        adView = (AdView) findViewById(R.id.adView);
        webView = (WebView) findViewById(R.id.webViewForAds);
        adapter = new RecordingAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new ScrollLoader(this));

        // Loads the locally stored recordings, then the server's page and the ads
        new AsyncTask<String, Void, Object>() {
            // filled off the UI thread, handed to the list on it
            final ArrayList<Recording> local = new ArrayList<Recording>();

            @Override
            protected Object doInBackground(String... params) {
                final ContentResolver cr = context.getContentResolver();
                // Rows come highest _id first.
                cursor = cr.query(IkaraContentProvider.RECORDINGS_URI, null, null, null, "_id DESC");
                String ads = "";
                // On an empty table moveToFirst fails and isAfterLast is true, so the loop body
                // never runs.
                cursor.moveToFirst();
                int status = cursor.getColumnIndex("status");
                int onlineRecordingUrl = cursor.getColumnIndex("onlineRecordingUrl");
                try {
                    while (!cursor.isAfterLast()) {
                        int statusValue = cursor.getInt(status);
                        String onlineRecordingUrlValue = cursor.getString(onlineRecordingUrl);
                        long _id = cursor.getLong(0);
                        // Status 1 becomes 0 and status 3 becomes 2, and any row with an
                        // onlineRecordingUrl becomes 4. A row with status 1 and a URL is updated
                        // twice and ends at 4.
                        if (statusValue == 1) {
                            ContentValues values = new ContentValues();
                            values.put("status", 0);
                            cr.update(IkaraContentProvider.RECORDINGS_URI, values, "_id = ?", new String[] {
                                String.valueOf(cursor.getLong(0))
                            });
                        }
                        if (statusValue == 3) {
                            ContentValues values = new ContentValues();
                            values.put("status", 2);
                            cr.update(IkaraContentProvider.RECORDINGS_URI, values, "_id = ?", new String[] {
                                String.valueOf(cursor.getLong(0))
                            });
                        }
                        if (onlineRecordingUrlValue != null) {
                            ContentValues values = new ContentValues();
                            values.put("status", 4);
                            cr.update(IkaraContentProvider.RECORDINGS_URI, values, "_id = ?", new String[] {
                                String.valueOf(cursor.getLong(0))
                            });
                        }

                        Recording recording = new Recording();
                        recording._id = _id;
                        recording.song = new Song();
                        int songId = cursor.getColumnIndex("songId");
                        recording.song._id = cursor.getLong(songId);
                        int songName = cursor.getColumnIndex("songName");
                        recording.song.songName = cursor.getString(songName);
                        int singerName = cursor.getColumnIndex("singerName");
                        recording.song.singerName = cursor.getString(singerName);
                        int vocalUrl = cursor.getColumnIndex("vocalUrl");
                        recording.vocalUrl = cursor.getString(vocalUrl);
                        int recordingId = cursor.getColumnIndex("recordingId");
                        recording.recordingId = cursor.getString(recordingId);
                        int recordingTime = cursor.getColumnIndex("recordingTime");
                        // Times are stored as text like "HH:mm dd/MM/yyyy". A value that fails to
                        // parse falls back to the current time.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
                        try {
                            recording.recordingTime = sdf.parse(cursor.getString(recordingTime));
                        } catch (ParseException e1) {
                            recording.recordingTime = new Date();
                        }

                        int effects = cursor.getColumnIndex("effects");
                        String effectStr = cursor.getString(effects);
                        // Default effects are echo 50, music volume 100, treble 30 and vocal
                        // volume 100. The same defaults apply when the stored JSON fails to parse
                        // or yields null.
                        if (effectStr == null) {
                            Effects f = new Effects();
                            f.echo = 50;
                            f.musicVolume = 100;
                            f.treble = 30;
                            f.vocalVolume = 100;
                            recording.effects = f;
                        } else {
                            try {
                                recording.effects = AppUtils.fromJson(Effects.class, effectStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (recording.effects == null) {
                                Effects f = new Effects();
                                f.echo = 50;
                                f.musicVolume = 100;
                                f.treble = 30;
                                f.vocalVolume = 100;
                                recording.effects = f;
                            }
                        }

                        int delay = cursor.getColumnIndex("delay");
                        recording.delay = cursor.getInt(delay);

                        // Created before the song lookup, so every later add has a list even when
                        // no song row exists.
                        recording.song.lyrics = new ArrayList<Lyric>();

                        status = cursor.getColumnIndex("status");
                        // the cursor still holds the status from before the updates above
                        recording.status = onlineRecordingUrlValue != null ? 4 : statusValue == 1 ? 0 : statusValue == 3 ? 2 : cursor.getInt(status);

                        int onlineVocalUrl = cursor.getColumnIndex("onlineVocalUrl");
                        recording.onlineVocalUrl = cursor.getString(onlineVocalUrl);

                        recording.onlineRecordingUrl = cursor.getString(onlineRecordingUrl);

                        int ownerId = cursor.getColumnIndex("ownerId");
                        recording.ownerId = cursor.getString(ownerId);

                        int totalRating = cursor.getColumnIndex("totalrRating");
                        recording.totalRating = cursor.getLong(totalRating);

                        int ratingCount = cursor.getColumnIndex("ratingCount");
                        recording.ratingCount = cursor.getLong(ratingCount);

                        int yourRating = cursor.getColumnIndex("yourRating");
                        recording.yourRating = cursor.getInt(yourRating);

                        int bitRate = cursor.getColumnIndex("bitRate");
                        recording.bitRate = cursor.getInt(bitRate);

                        int noChannel = cursor.getColumnIndex("noChannel");
                        recording.noChannels = cursor.getInt(noChannel);

                        int playWithMusic = cursor.getColumnIndex("playWithMusic");
                        recording.playWithMusic = cursor.getInt(playWithMusic);

                        int selectedLyric = cursor.getColumnIndex("selectedLyric");
                        recording.selectedLyric = cursor.getString(selectedLyric);

                        // Looks up the song row by the recording's song id through the provider's
                        // content URI.
                        Uri songUri = Uri.parse("content://zalroria.ikara.v2/songs/" + recording.song._id);
                        Cursor songCursor = context.getContentResolver().query(songUri, null, null, null, null);
                        if (songCursor.moveToFirst()) {
                            int songUrl = songCursor.getColumnIndex("songurl");
                            recording.song.songUrl = songCursor.getString(songUrl);

                            int localSongUrl = songCursor.getColumnIndex("localSongUrl");
                            recording.song.localSongUrl = songCursor.getString(localSongUrl);

                            // The key of the song's selected lyric, compared against each lyric
                            // key found below.
                            String selectedlyric = songCursor.getString(songCursor.getColumnIndex("selectedlyric"));

                            int approvedlyric = songCursor.getColumnIndex("approvedlyric");
                            recording.song.approvedLyric = songCursor.getString(approvedlyric);

                            String lyricUrl = songCursor.getString(songCursor.getColumnIndex("lyricurl"));
                            // A song with a lyricurl gets a built-in Lyric with fixed rating
                            // fields, which is marked as selected. It has no key, so later rows
                            // never match it at the key comparison.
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
                                recording.song.lyrics.add(lyric);
                                recording.song.approvedLyric = "7777777";
                                recording.song.selectedLyric = lyric;
                            }

                            // All lyrics are queried without a filter, once per recording. The
                            // loop keeps only rows whose song column equals this song's id.
                            Cursor lcursor = context.getContentResolver().query(IkaraContentProvider.LYRICS_URI, null, null, null, null);
                            lcursor.moveToFirst();
                            try {
                                int lkey = lcursor.getColumnIndex("key");
                                int lownerId = lcursor.getColumnIndex("ownerid");
                                int lurl = lcursor.getColumnIndex("url");
                                int lprivatedId = lcursor.getColumnIndex("privateid");
                                int lcontent = lcursor.getColumnIndex("content");
                                int lopenningNo = lcursor.getColumnIndex("openningno");
                                int ltotalRating = lcursor.getColumnIndex("totalrating");
                                int lratingCount = lcursor.getColumnIndex("ratingcount");
                                int lyourRating = lcursor.getColumnIndex("yourrating");
                                int ltype = lcursor.getColumnIndex("type");
                                int ldate = lcursor.getColumnIndex("date");

                                int lsong = lcursor.getColumnIndex("song");

                                while (!lcursor.isAfterLast()) {
                                    if (lcursor.getLong(lsong) == recording.song._id) {

                                        String key = lcursor.getString(lkey);

                                        Lyric lyric = null;
                                        if (recording.song.lyrics != null) {
                                            for (Lyric songLyric : recording.song.lyrics) {
                                                // A row whose key matches a lyric already in the
                                                // list only refreshes that lyric's content;
                                                // otherwise a new Lyric is built from the row.
                                                if (key.equals(songLyric.key)) {
                                                    lyric = songLyric;
                                                    lyric.content = lcursor.getString(lcontent);
                                                    // Content containing "<data>" is dropped to null.
                                                    if (lyric.content != null && lyric.content.contains("<data>")) {
                                                        lyric.content = null;
                                                    }
                                                    break;
                                                }

                                            }
                                        }
                                        if (lyric == null) {
                                            lyric = new Lyric();
                                            lyric.url = lcursor.getString(lurl);
                                            lyric.content = lcursor.getString(lcontent);
                                            if (lyric.content != null && lyric.content.contains("<data>")) {
                                                lyric.content = null;
                                            }
                                            lyric.privatedId = lcursor.getLong(lprivatedId);
                                            lyric.ownerId = lcursor.getString(lownerId);
                                            lyric.ratingCount = lcursor.getLong(lratingCount);
                                            lyric.type = lcursor.getLong(ltype);
                                            lyric.totalRating = lcursor.getLong(ltotalRating);
                                            // The date column holds milliseconds since the epoch.
                                            lyric.date = new Date(lcursor.getLong(ldate));
                                            lyric.yourRating = lcursor.getInt(lyourRating);
                                            lyric.openningNo = lcursor.getLong(lopenningNo);
                                            lyric.key = key;
                                            recording.song.lyrics.add(lyric);
                                        }
                                        // A lyric whose key equals the song's selectedlyric
                                        // replaces any selection made from lyricurl.
                                        if (lyric.key.equals(selectedlyric)) {
                                            recording.song.selectedLyric = lyric;
                                        }

                                    }
                                    lcursor.moveToNext();
                                }
                            } catch (Exception ignored) {
                                AppUtils.logError();
                            }

                            lcursor.close();

                            int songStatus = songCursor.getColumnIndex("status");
                            recording.song.status = songCursor.getInt(songStatus);
                        } else {
                            // Without a song row, the song has status 0 and no song URLs or extra
                            // lyrics.
                            recording.song.status = 0;
                        }
                        songCursor.close();
                        local.add(recording);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    AppUtils.logError();
                }
                cursor.close();
                return ads;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the UI thread. Local recordings go in before the server page is
                // requested, so RecordingLoader's indexOf merge can match them.
                recordings.addAll(local);
                adapter.setRecordings(recordings);
                // Requests the first server page, page 0, which also sets loading until the page
                // completes.
                new RecordingLoader(RecordingView.this).execute(page);
                String ads = (String) result;
                // An empty result shows the AdView; any other text is loaded as HTML into the
                // WebView.
                if ("".equals(ads)) {
                    AdRequest adRequest = new AdRequest();
                    adView.loadAd(adRequest);
                    adView.setVisibility(View.VISIBLE);
                } else {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning false lets the WebView still handle the touch after its
                            // time is recorded.
                            lastTouchTime = new Date().getTime();
                            return false;
                        }
                    });
                    webView.setWebViewClient(new AdLinkWebViewClient(RecordingView.this));
                    webView.loadData(ads, "text/html", "UTF-8");
                }
            }

        }.execute(new String[] {});

    }

    /**
     * Closes the recordings cursor if the background task ever opened one.
     */
    public final void closeCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Redraws rows from the adapter's current data without reloading from storage or the server.
     */
    final public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
