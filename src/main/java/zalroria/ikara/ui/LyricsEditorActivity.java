/*
 * Hosts a lyrics editor built on a ViewPager, and the activity holds the lyrics state that the
 * pages share: the plain text, the parsed Lyrics model and its JSON form. onCreate loads the song
 * passed in the intent and builds the pager. It then installs a page-change listener that checks
 * the data and passes it forward each time the user moves to the next page, and it snaps back to
 * the previous page when a check fails. A file-browser dialog loads a text file into the first
 * page. Pressing back returns the song to the caller and releases the static players of the sync
 * and preview views.
 */
package zalroria.ikara.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import zalroria.ikara.LineMetrics;
import zalroria.ikara.LyricsPagerAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Lyrics;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public class LyricsEditorActivity extends FragmentActivity {

	/**
	 * Replaced in onCreate by the intent extra, so this default object only exists until then.
	 */
	public Song song = new Song();
	public boolean ready = false;

	/**
	 * Page shown before the latest selection; the listener updates it only after every check
	 * passes, so a rejected move still knows which page to return to.
	 */
	int currentPage = 0;

	public boolean saved = false;

	/**
	 * Set to the running activity in onCreate; the sync-error toasts below read their context and
	 * resources through it.
	 */
	public static LyricsEditorActivity instance;

	ListAdapter fileAdapter;

	public String submittedLyricKey = null;
	/**
	 * Names of folders entered below the external storage root, in order; the Up entry pops the
	 * last one to find the parent path.
	 */
	ArrayList<String> directoryStack = new ArrayList<String>();
	Boolean atRootDirectory = true;
	File currentDirectory = new File(Environment.getExternalStorageDirectory()
			+ "");
	/**
	 * Entries shown in the file dialog; below the root, index 0 is the Up entry, so the indices
	 * match the adapter positions.
	 */
	FileEntry[] fileList;
	String selectedFileName;

	private LyricsPagerAdapter pagerAdapter;
	ViewPager viewPager;
	private TitlePageIndicator titleIndicator;

	/**
	 * lyricsText holds the first page's text, lyrics holds the parsed model, and serializedLyrics
	 * holds its JSON, refreshed when moving from sync to preview.
	 */
	public String lyricsText;
	public Lyrics lyrics;
	public String serializedLyrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LyricsEditorActivity.instance = this;
		song = (Song) intent.getSerializableExtra("song");
		// Without a selected lyric and its content, lyricsText stays null, and the listener later
		// refuses the move from page 1 to page 2.
		if ((song.selectedLyric != null) && (song.selectedLyric.content != null)) {
			// Type 1 content is parsed from JSON, and the first page then shows the model
			// re-serialized as JSON; any other type is normalized as plain text, leaving lyrics
			// null until the first move to page 1 parses it.
			if (song.selectedLyric.type == 1) {
				serializedLyrics = song.selectedLyric.content;
				lyrics = AppUtils.fromJson(Lyrics.class, serializedLyrics);
				lyricsText = AppUtils.toJson(lyrics);
			} else {
				lyricsText = LyricsPanel.normalizeLyrics(song.selectedLyric.content);
			}
		}
		setContentView(R.layout.lyrics_editor_activity);
		pagerAdapter = new LyricsPagerAdapter(this, lyricsText);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setKeepScreenOn(true);
		// Keeps neighbouring pages alive so that the getChildAt lookups in the listener can reach
		// them.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setAdapter(pagerAdapter);
		titleIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(viewPager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (currentPage == position) {
					return;
				}
				// Entering page 1 from page 0 parses the typed text, merges it into the current
				// lyrics and refreshes the editor view; arriving from any other page only pauses
				// sync playback.
				if (position == 1) {
					if (currentPage == 0) {
						lyricsText = ((LyricsPanel) (viewPager.getChildAt(0))).getLyricsText();
						// Empty text rejects the move; the 10 ms delayed setCurrentItem runs after
						// the pager finishes this selection, and because currentPage is unchanged
						// it returns to the previous page.
						if (lyricsText.equals("")) {
							AppUtils.showToast(LyricsEditorActivity.this, R.string.notEnterLyricsYet);
							// go back to the page that was shown before
							new Handler().postDelayed(new Runnable() {
								public void run() {
									viewPager.setCurrentItem(currentPage);
								}
							}, 10);
							return;
						}
						Lyrics currentLyrics = AppUtils.parseLyrics(lyricsText);
						lyrics = AppUtils.mergeLyrics(lyrics, currentLyrics);
						((LyricsEditorView) (viewPager.getChildAt(1))).updateLyrics();
						// Hides the keyboard left open by the text page; a missing view or service
						// raises a NullPointerException, which is logged so the page switch still
						// completes.
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(viewPager.getChildAt(0).getWindowToken(), 0);
						} catch (NullPointerException e) {
							AppUtils.logError();
						}
					} else {
						((SyncView) (viewPager.getChildAt(2))).pausePlayback();
					}
				}
				// Entering page 2 from page 1 loads the lyrics into the sync view, but is refused
				// when no text exists; arriving from later pages pauses the preview instead.
				if (position == 2) {
					if (currentPage == 1) {
						SyncView currentView = (SyncView) (viewPager.getChildAt(2));
						if (currentView != null) {
							if (lyricsText == null) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										viewPager.setCurrentItem(currentPage);
									}
								}, 10);
								return;
							}
							currentView.loadLyrics();
						}
					} else {
						PreviewView currentView = (PreviewView) viewPager.getChildAt(3);
						if (currentView != null) {
							currentView.pause();
						}
					}
				}
				// Entering page 3 from page 2 validates the timings; on an error it names the word
				// or words, seeks the sync view to the bad word and snaps back to page 2.
				if (position == 3) {
					if (currentPage == 2) {
						((SyncView) (viewPager.getChildAt(2))).pausePlayback();
						LineMetrics lm = findSyncError();
						if (lm != null) {
							// missingStartTime means a word has no start time, so only that word is named.
							// startsTooEarly names both the word and the earlier word it starts before.
							if (lm.kind == LineMetrics.missingStartTime) {
								AppUtils.showToast(
										LyricsEditorActivity.instance,
										String.format(
												LyricsEditorActivity.instance.getResources().getString(
														R.string.wordIsnotSynchronized),
												lyrics.lines.get(lm.line).words.get(lm.word).text.trim()));
							} else if (lm.kind == LineMetrics.startsTooEarly) {
								AppUtils.showToast(LyricsEditorActivity.instance, String.format(
										LyricsEditorActivity.instance.getResources().getString(
												R.string.wronglySynchronize),
										lyrics.lines.get(lm.line).words.get(lm.word).text.trim(),
										lyrics.lines.get(lm.previousLine).words.get(lm.previousWord).text.trim()));
							}
							SyncView currentView = (SyncView) (viewPager.getChildAt(2));
							currentView.seekToWord(lm.line, lm.word);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									viewPager.setCurrentItem(currentPage);
								}
							}, 10);
							return;
						}
						PreviewView currentView = (PreviewView) viewPager.getChildAt(3);
						if (currentView != null) {
							currentView.loadSongLyrics();
						}
						// The JSON form is refreshed only on a successful move from sync to
						// preview.
						serializedLyrics = AppUtils.toJson(lyrics);
					}
				}
				if (position == 4) {
					PreviewView currentView = (PreviewView) viewPager.getChildAt(3);
					if (currentView != null) {
						currentView.pause();
					}
				}
				// Reached only when no check rejected the move.
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		loadFileList();
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the static players of both views and removes their pending progress
		// callbacks, so nothing keeps playing or posting after the activity ends;
		// IllegalStateException is logged so the second cleanup still runs.
		super.onDestroy();
		try {
			if (PreviewView.player != null) {
				if (PreviewView.player.isPlaying()) {
					PreviewView.player.stop();
				}
				PreviewView.player.release();
			}
		} catch (IllegalStateException e) {
			AppUtils.logError();
		}
		if (PreviewView.handler != null) {
			if (PreviewView.progressRunnable != null) {
				PreviewView.handler.removeCallbacks(PreviewView.progressRunnable);
			}
		}
		try {
			if (SyncView.player != null) {
				if (SyncView.player.isPlaying()) {
					SyncView.player.stop();
				}
				SyncView.player.release();
			}
		} catch (IllegalStateException e) {
			AppUtils.logError();
		}
		if (SyncView.handler != null) {
			if (SyncView.progressUpdater != null) {
				SyncView.handler.removeCallbacks(SyncView.progressUpdater);
			}
		}
	}

	// Returns the first word that has no start time or starts before the previous word, or null.
	protected final LineMetrics findSyncError() {
		// Starts at 0, so a first word with a negative start time counts as startsTooEarly; equal
		// start times pass because the comparison is strict.
		float previousStartTime = 0;
		int previousLine = 0, previousWord = 0;
		for (int i = 0; i < lyrics.lines.size(); i++) {
			for (int j = 0; j < lyrics.lines.get(i).words.size(); j++) {
				// Checked first because the start time is a boxed value, and comparing a null
				// would throw while unboxing.
				if (lyrics.lines.get(i).words.get(j).getStartTime() == null) {
					LineMetrics lm = new LineMetrics();
					lm.kind = LineMetrics.missingStartTime;
					lm.line = i;
					lm.word = j;
					// previousLine and previousWord hold the last word that passed (line, word). Both
					// stay 0 when the very first word fails. line and word hold the
					// failing word's line and word index.
					lm.previousLine = previousLine;
					lm.previousWord = previousWord;
					return lm;
				}
				// Example: start times 1.0, 2.5, 2.0 flag the third word as startsTooEarly, with the 2.5
				// word as the earlier one it clashes with.
				if (lyrics.lines.get(i).words.get(j).getStartTime() < previousStartTime) {
					LineMetrics lm = new LineMetrics();
					lm.kind = LineMetrics.startsTooEarly;
					lm.line = i;
					lm.word = j;
					lm.previousLine = previousLine;
					lm.previousWord = previousWord;
					return lm;
				}
				// Updated only after the word passes both checks, so the previous values always
				// point at the last valid word.
				previousStartTime = lyrics.lines.get(i).words.get(j).getStartTime();
				previousLine = i;
				previousWord = j;
			}
		}
		return null;
	}

	public final void showFileDialog() {
		// 1000 is the id handled in onCreateDialog; the dialog is cached and reused until
		// removeDialog discards it.
		showDialog(1000);
	}

	/**
	 * Rebuilds fileList and fileAdapter from currentDirectory, creating the folder first if it is
	 * absent; callers reopen the dialog to show the new adapter.
	 */
	final void loadFileList() {
		try {
			currentDirectory.mkdirs();
		} catch (SecurityException e) {
			Log.e("F_PATH", "unable to write on the sd card ");
		}
		if (currentDirectory.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					return sel.isFile() || sel.isDirectory();
				}

			};
			String[] fileNames = currentDirectory.list(filter);
			// list returns null on an I/O error; the previous fileList and adapter are then kept.
			if (fileNames == null) {
				return;
			}
			fileList = new FileEntry[fileNames.length];
			for (int i = 0; i < fileNames.length; i++) {
				fileList[i] = new FileEntry(this, fileNames[i], R.drawable.file_icon);
				if (new File(currentDirectory, fileNames[i]).isDirectory()) {
					fileList[i].icon = R.drawable.directory_icon;
					Log.d("DIRECTORY", fileList[i].name);
				} else {
					Log.d("FILE", fileList[i].name);
				}
			}
			// Below the root, every entry shifts up by one index to make room for Up at 0.
			if (!atRootDirectory) {
				FileEntry temp[] = new FileEntry[fileList.length + 1];
				for (int i = 0; i < fileList.length; i++) {
					temp[i + 1] = fileList[i];
				}
				temp[0] = new FileEntry(this, "Up", R.drawable.directory_up);
				fileList = temp;
			}
		} else {
			Log.e("F_PATH", "path does not exist");
		}
		fileAdapter = new ArrayAdapter<FileEntry>(this, android.R.layout.select_dialog_item, android.R.id.text1,
				fileList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);
				// Converts 5 dp to pixels with rounding: density 1.5 gives 7.5 + 0.5 = 8, and
				// density 2.0 gives 10.5, which truncates to 10.
				int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
				textView.setCompoundDrawablePadding(dp5);
				return view;
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With no listing, the user gets an empty dialog titled with the reason instead of a list.
		if (fileList == null) {
			Log.e("F_PATH", "No files loaded");
			dialog = builder.create();
			dialog.setTitle("No files loaded");
			return dialog;
		}
		switch (id) {
			case 1000:
				builder.setTitle("Choose your file");
				builder.setAdapter(fileAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedFileName = fileList[which].name;
						File sel = new File(currentDirectory + "/" + selectedFileName);
						// below the root, the first entry is Up, whatever the folder holds
						boolean up = which == 0 && !atRootDirectory;
						// Entering a folder pushes its name, reloads, and rebuilds the dialog,
						// because the cached dialog still holds the old adapter.
						if (sel.isDirectory() && !up) {
							atRootDirectory = false;
							directoryStack.add(selectedFileName);
							fileList = null;
							currentDirectory = new File(sel + "");
							loadFileList();
							removeDialog(1000);
							showDialog(1000);
							Log.d("F_PATH", currentDirectory.getAbsolutePath());
						} else {
							// A real file or folder named "up" opens as lyrics or as a folder.
							if (up) {
								// Cuts the path at the last occurrence of the popped name, so
								// "/sdcard/songs/pop" with "pop" popped becomes "/sdcard/songs/".
								String s = directoryStack.remove(directoryStack.size() - 1);
								currentDirectory = new File(currentDirectory.toString().substring(0,
										currentDirectory.toString().lastIndexOf(s)));
								fileList = null;
								if (directoryStack.isEmpty()) {
									atRootDirectory = true;
								}
								loadFileList();
								removeDialog(1000);
								showDialog(1000);
								Log.d("F_PATH", currentDirectory.getAbsolutePath());
							} else {
								// Files of 500000 bytes or more are refused with a toast.
								if (sel.length() >= 500000) {
									AppUtils.showToast(LyricsEditorActivity.this, R.string.fileTooBig);
								} else {
									// The file's text replaces the lyrics outright, with no merge,
									// and is also shown on the text page.
									lyricsText = AppUtils.readFile(sel);
									lyricsText = LyricsPanel.normalizeLyrics(lyricsText);
									((LyricsPanel) viewPager.getChildAt(0)).setLyricsText(lyricsText);
									lyrics = AppUtils.parseLyrics(lyricsText);
								}
							}
						}
					}
				});
				break;
		}
		// show creates the dialog and displays it at once, so the returned dialog is already on
		// screen.
		dialog = builder.show();
		return dialog;
	}

	public static void doNothing() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// After a configuration change, PreviewView is asked to redraw its display.
		super.onConfigurationChanged(newConfig);
		viewPager.getChildAt(3);
		PreviewView.refreshDisplay();
	}

	@Override
	public void onBackPressed() {
		// When unsaved, a confirm dialog appears: yes saves and closes, no only dismisses it; any
		// exception is logged so back never crashes the activity.
		try {
			if (!saved) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.confirmCloseEditLyricActivity);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						try {
							saveAndClose();
						} catch (Exception e) {
							AppUtils.logError();
						}
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			} else {
				saveAndClose();
			}
		} catch (Exception e) {
			AppUtils.logError();
		}
	}

	public final void saveAndClose() {
		// Releases both players, then returns only the song object under CURRENTSONG with
		// RESULT_OK; lyricsText and serializedLyrics are not put into the result intent here.
		viewPager.getChildAt(2);
		SyncView.releasePlayer();
		viewPager.getChildAt(3);
		PreviewView.release();
		Intent data = new Intent();
		data.putExtra("CURRENTSONG", song);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
