/*
 * Hosts the main tabbed pager and routes work between its pages. By the casts used here, page 0 is
 * the PlayerView, page 1 the SearchResultView, page 2 the FavoritesView and page 3 the
 * RecordingView. Other screens reach the activity through the static instance field and call
 * showSong, showRecording or showRecordingMode, which switch to page 0 and hand the work to the
 * player. Compress and upload progress are pushed into the player, and songs, lyrics and
 * recordings are written through the content provider. Page changes and lifecycle callbacks enable
 * the player's animation only while page 0 is current.
 */
package zalroria.ikara.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.bugsense.trace.BugSenseHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.ShareContent;
import zalroria.ikara.adapter.MainPagerAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

/**
 * Main screen that hosts the pager. The running instance is published in the static instance
 * field. Compress and upload progress is static, so it outlives any one activity object.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Set in onCreate. shareSong starts activities through this field rather than through this.
     */
    public static MainActivity instance;
    /**
     * The three instruction flags and totalRecordingCounter are written to preferences only when
     * the user confirms exit in onBackPressed.
     */
    public static boolean instructionOneShown = false;
    public static boolean instructionTwoShown = false;
    public static boolean instructionThreeShown = false;
    public static SearchResultView songListFragment;
    public static RecordingView recordingListFragment;
    public static int totalRecordingCounter;
    public static TopRecordingsView sharedFragment;
    /**
     * -1 means nothing is running. isCompressing and isUploading treat any value of zero
     * or more as running.
     */
    private static long compressProgress = -1;
    private static long uploadProgress = -1;
    /**
     * Computed once, when the class loads, from the external storage root with the package folder
     * appended.
     */
    public static final String appStorageDir = Environment.getExternalStorageDirectory().getPath() + "/zalroria.ikara/";
    /**
     * Compared against requestCode in onActivityResult; the byte is widened to int for the
     * comparison.
     */
    public static byte songRequestCode = 7;
    /**
     * Filled lazily from getMainFragment by the lifecycle methods and the page listener. Because
     * it is static, it can outlive the activity that set it.
     */
    public static PlayerView currentFragment = null;
    private Recording compressingRecording = null;
    private Recording uploadingRecording = null;
    /**
     * Holds a single entry, added in onCreate.
     */
    private Map<String, String> links;
    /**
     * Kept so the browser fallback in shareSong can read the url and title.
     */
    ShareContent sharedSong = null;
    private MainPagerAdapter pagerAdapter;
    private com.viewpagerindicator.PageIndicator tabIndicator;
    public ViewPager pager;

    /**
     * The int percentage is widened to long. The main view is refreshed only for a percentage of
     * zero or more, so passing -1 ends the progress without touching the view.
     */
    public void setCompressProgress(int compressProgress, Recording compressingRecording) {
        this.compressProgress = compressProgress;
        this.compressingRecording = compressingRecording;
        if (compressProgress >= 0) {
            getMainFragment().updateRecordingStatus(this.compressProgress, this.uploadProgress, compressingRecording);
        }
    }

    /**
     * Unlike setCompressProgress, this always refreshes the main view, and it passes the uploading
     * recording rather than the compressing one.
     */
    public void setUploadProgress(long uploadProgress, Recording uploadingRecording) {
        this.uploadProgress = uploadProgress;
        this.uploadingRecording = uploadingRecording;
        getMainFragment().updateRecordingStatus(this.compressProgress, this.uploadProgress, uploadingRecording);
    }

    public static boolean isCompressing() {
        return compressProgress >= 0;
    }

    public static boolean isUploading() {
        return uploadProgress >= 0;
    }

    public Recording getCompressingRecording() {
        return compressingRecording;
    }

    public Recording getUploadingRecording() {
        return uploadingRecording;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only a successful result for songRequestCode is handled; a cancelled result or any other
        // request code is ignored. The Song arrives as a serializable extra under "CURRENTSONG",
        // and currentFragment is re-read from page 0 before the lyrics load.
        if (requestCode == songRequestCode && resultCode == RESULT_OK) {
            Song song = (Song) resultIntent.getSerializableExtra("CURRENTSONG");
            currentFragment = getMainFragment();
            if (currentFragment != null) {
                currentFragment.loadLyrics(song);
            }
        }
    }

    /**
     * First opens the sharing activity with share as the "request" extra. If that throws anything,
     * it falls back to a browser VIEW intent whose query carries the URL-encoded url and title.
     * When no app can handle that intent either, the error is logged and a toast is shown.
     */
    public void shareSong(ShareContent share) {
        sharedSong = share;
        try {
            Intent intent = new Intent(instance, HelloFacebookSampleActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("request", share);
            intent.putExtras(extras);
            instance.startActivity(intent);
        } catch (Exception e) {
            try {
                // The one-argument URLEncoder.encode uses the platform default charset.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/sharer.php?u=" + URLEncoder.encode(sharedSong.url) + "&t=" + URLEncoder.encode(sharedSong.title)));
                instance.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                AppUtils.logError();
                AppUtils.showToast(instance, "Link bài hát không hợp lệ");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        instance = this;
        String packageName = getPackageName();
        try {
            // The boolean preference is keyed by versionName and defaults to true, so the first
            // launch of each version (for example "1.6") deletes the three local databases. The
            // flag is cleared only further down, so the later check in this same call also reads
            // true.
            if (prefs.getBoolean(getPackageManager().getPackageInfo(packageName, 0).versionName, true)) {
                AppUtils.deleteDatabase("lyrics.db");
                AppUtils.deleteDatabase("songs.db");
                AppUtils.deleteDatabase("recordings.db");
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        BugSenseHandler.initAndStartSession(MainActivity.this, "YOUR_BUGSENSE_API_KEY");
        links = new HashMap<String, String>();
        links.put("IKARA", "http://www.app.example");
        setContentView(R.layout.activity_main);
        // Runs after setContentView, which places the startup work after the layout is inflated.
        new StartupTask(MainActivity.this).execute(savedInstanceState);

        pagerAdapter = new MainPagerAdapter(this);

        pager = (ViewPager) this.findViewById(R.id.pager);
        pager.setKeepScreenOn(true);
        // Keeps four pages on each side of the current one alive, so every page stays in memory
        // while the user switches tabs.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(pager);
        // The app opens on page 1, the search results.
        pager.setCurrentItem(1);
        // The listener is registered on the indicator, which is bound to the pager on the line
        // above.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Leaving page 1 hides the soft keyboard using the window token of child 1. If
                // that child is missing, the NullPointerException is logged and ignored.
                if (position != 1) {
                    try {
                    	((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                pager.getChildAt(1).getWindowToken(), 0);
                    } catch (NullPointerException ne) {
                        AppUtils.logError();
                    }
                }

                // Selecting page 3 reloads the recording list, provided that view has been
                // registered.
                if (position == 3 && recordingListFragment != null) {
                    recordingListFragment.refresh();
                }

                if (currentFragment == null) {
                    currentFragment = getMainFragment();
                }

                // Animation runs only while page 0 is selected and is turned off for every other
                // page.
                if (currentFragment != null) {
                    if (position != 0) {
                        currentFragment.disableAnimation();
                    } else {
                        currentFragment.enableAnimation();
                    }
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        try {
            // On the first run of a version, shows the new-features dialog and stores false under
            // the versionName key so the dialog is not shown again. Only for version "1.6" is
            // recording_quality also reset to "0". commit writes the preferences synchronously.
            if (prefs.getBoolean(getPackageManager().getPackageInfo(packageName, 0).versionName, true)) {
                NewFeaturesDialog dialog = new NewFeaturesDialog(this, null, null);
                dialog.show();
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(getPackageManager().getPackageInfo(packageName, 0).versionName, false);
                if("1.6".equals(getPackageManager().getPackageInfo(packageName, 0).versionName)) {
                	edit.putString("recording_quality", "0");
                }
                edit.commit();
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, PrefsActivity.class));
                return true;
            case R.id.menu_help:
                startActivity(new Intent(this, zalroria.ikara.ui.HelpActivity.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * Switches to page 0 and casts child 0 to PlayerView, the same lookup that getMainFragment
     * performs.
     */
    public void showSong(Song song, boolean forceDownload) {
        pager.setCurrentItem(0);
        ((PlayerView) pager.getChildAt(0)).playSong(song, forceDownload);
    }

    /**
     * Asks for confirmation before exiting. "No" does nothing. "Yes" releases the player and
     * favorites pages, closes the recordings cursor, saves the instruction flags and the counter,
     * and only then calls the default back handling. An exception at any step is logged, and the
     * activity then stays open.
     */
    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setMessage(R.string.confirmExiting);
            alertBox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                        ((PlayerView) pager.getChildAt(0)).release();
                        ((FavoritesView) pager.getChildAt(2)).release();
                        ((RecordingView) pager.getChildAt(3)).closeCursor();

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                        editor.putBoolean("instruction2131296421", instructionOneShown);
                        editor.putBoolean("instruction2131296422", instructionTwoShown);
                        editor.putBoolean("instruction2131296424", instructionThreeShown);
                        editor.putInt("totalRecordingCounter", totalRecordingCounter);
                        editor.commit();
                        MainActivity.super.onBackPressed();
                    } catch (Exception ne) {
                        AppUtils.logError();
                    }
                }

            });
            alertBox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }

            });
            try {
                alertBox.show();
            } catch (Exception ne) {
                AppUtils.logError();
            }
        } catch (Exception e) {
            AppUtils.logError();
        }

    }

    /**
     * The song list adapter is notified in every case. Rows are written only when updateStatus is
     * true. A song with two lyrics, for example, produces one song insert, two lookups and two
     * lyric inserts.
     */
    public void saveSongToDatabase(Song song, boolean updateStatus) {
        if (songListFragment != null && songListFragment.adapter != null) {
            songListFragment.adapter.notifyDataSetChanged();
        }

        if (updateStatus) {
            ContentValues values = new ContentValues();
            values.put("_id", song._id);
            values.put("songname", song.songName);
            values.put("singername", song.singerName);
            values.put("songurl", song.songUrl);
            values.put("localSongUrl", song.localSongUrl);
            values.put("approvedlyric", song.approvedLyric);
            // selectedlyric is omitted when no lyric is selected.
            if (song.selectedLyric != null) {
                values.put("selectedlyric", song.selectedLyric.key);
            }
            values.put("status", song.status);
            getContentResolver().insert(IkaraContentProvider.SONGS_URI, values);

            if (song.lyrics != null) {
                for (int i = 0; i < song.lyrics.size(); i++) {
                    Lyric lyric = song.lyrics.get(i);
                    ContentValues values2 = new ContentValues();
                    values2.put("key", lyric.key);
                    values2.put("song", song._id);
                    values2.put("ownerid", lyric.ownerId);
                    values2.put("url", lyric.url);
                    values2.put("content", lyric.content);
                    values2.put("privateid", lyric.privatedId);
                    values2.put("openningno", lyric.openningNo);
                    values2.put("totalrating", lyric.totalRating);
                    values2.put("ratingcount", lyric.ratingCount);
                    values2.put("yourrating", lyric.yourRating);
                    values2.put("type", lyric.type);
                    // The date is stored as epoch milliseconds and left out when it is null.
                    if (lyric.date != null) {
                        values2.put("date", lyric.date.getTime());
                    }
                    // Looks up an existing lyric by its key. When a row is found, its _id is
                    // copied into the new values so the insert targets that same row id.
                    Uri uri = Uri.parse("content://zalroria.ikara.v2/lyrics/" + lyric.key);
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    final int columnIndex = cursor.getColumnIndex("_id");
                    if (cursor.moveToFirst()) {
                        // reuse the row id of the stored lyric
                        values2.put("_id", cursor.getLong(columnIndex));
                        getContentResolver().insert(IkaraContentProvider.LYRICS_URI, values2);
                    } else {
                        getContentResolver().insert(IkaraContentProvider.LYRICS_URI, values2);
                    }
                    // The cursor is closed on every pass, so no query stays open across the loop.
                    cursor.close();
                }
            }
        }
    }

    /**
     * Scans the songs held by pager child 1 linearly and returns the first song with a matching
     * _id, or null when none matches.
     */
    public Song findSongById(long songId) {
        SearchResultView resultView = (SearchResultView) pager.getChildAt(1);
        for (Song song : resultView.songs) {
            if (song._id == songId) {
                return song;
            }
        }
        return null;
    }

    /**
     * Switches to page 0 before the player shows the saved recording.
     */
    public void showRecording(Recording selectedRecording) {
        pager.setCurrentItem(0);
        getMainFragment().showSavedRecording(selectedRecording);
    }

    /**
     * The row and the recording get vocalUrl and status 2 when the file exists; a missing file
     * changes neither.
     */
    public void attachVocalUrl(Recording recording, String vocalUrl) {
        ContentResolver contentResolver = getContentResolver();
        ContentValues values = new ContentValues();
        File file = new File(vocalUrl);
        if (file.exists()) {
            recording.vocalUrl = vocalUrl;
        } else {
            new FileNotFoundException("Can't find the recording file:" + vocalUrl);
            AppUtils.logError();
            return;
        }
        values.put("vocalUrl", vocalUrl);
        recording.status = 2;
        values.put("status", recording.status);
        // The _id is passed as a string selection argument, so only that recording's row is
        // updated.
        contentResolver.update(IkaraContentProvider.RECORDINGS_URI, values, "_id = ?",
                new String[]{"" + recording._id});
        AppUtils.showToast(this, R.string.completeConvertion);
    }

    /**
     * Child 0 of the pager, cast to PlayerView. ViewGroup.getChildAt returns null when the pager
     * has no children, which is why callers check for null.
     */
    public PlayerView getMainFragment() {
        return (PlayerView) pager.getChildAt(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The player is asked to lay out its lyrics again after the configuration change, if it
        // exists yet.
        PlayerView mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.refreshLyrics();
        }
    }

    /**
     * Same page switch as showRecording; isTraining is passed through to the player unchanged.
     */
    public void showRecordingMode(Recording selectedRecording, boolean isTraining) {
        pager.setCurrentItem(0);
        getMainFragment().showRecording(selectedRecording, isTraining);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (currentFragment == null) {
            currentFragment = getMainFragment();
        }

        // Animation resumes only when pager.getCurrentItem() returns 0, the same rule the tab listener applies
        // with 0.
        if (currentFragment != null && pager != null && pager.getCurrentItem() == 0) {
            currentFragment.enableAnimation();
        }
    }

    @Override
    public void onStop() {
        // Stopping always turns the animation off, whatever page is showing.
        super.onStop();
        if (currentFragment == null) {
            currentFragment = getMainFragment();
        }

        if (currentFragment != null) {
            currentFragment.disableAnimation();
        }
    }

    @Override
    protected void onPause() {
        // Pausing turns the animation off. onResume turns it back on only if page 0 is still
        // current.
        super.onPause();
        if (currentFragment == null) {
            currentFragment = getMainFragment();
        }

        if (currentFragment != null) {
            currentFragment.disableAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment == null) {
            currentFragment = getMainFragment();
        }

        // Same page-0 rule as onStart.
        if (currentFragment != null && pager != null && pager.getCurrentItem() == 0) {
            currentFragment.enableAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // The animation is turned off before the activity is torn down by the default handling.
        if (currentFragment == null) {
            currentFragment = getMainFragment();
        }

        if (currentFragment != null) {
            currentFragment.disableAnimation();
        }
        super.onDestroy();
    }
}
