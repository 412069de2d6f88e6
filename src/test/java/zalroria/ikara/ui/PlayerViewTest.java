/*
 * Tests PlayerView inside MainActivity: playback with timed lyrics, recording takes through a fake
 * microphone, scoring with auto-play of stored songs, saved and online takes, and the song and
 * take menus. setUp writes a picture into the background folder, starts a fresh microphone and
 * activity, and waits for the song list; tearDown unplugs the microphone and releases the player.
 * Helpers open songs with a list click plus AppHost.pick, wait for the loading bar to hide,
 * advance the paused main looper, and open the menu with touches. record and uploadedTake build on
 * these to produce takes for the later tests.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalroria.ikara.AppHost;
import zalroria.ikara.Codes;
import zalroria.ikara.DualMediaPlayer;
import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.RecorderTest;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Effects;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

@RunWith(IkaraTestRunner.class)
public class PlayerViewTest {
	private MainActivity activity;
	private PlayerView player;
	private RecorderTest.Microphone microphone;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivity.currentFragment = null;
		RecorderTest.endTakes();
		microphone = new RecorderTest.Microphone();
		// a picture of the user's own for the slide show
		new File(MainActivity.appStorageDir + "background").mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png",
				new File(MainActivity.appStorageDir + "background/mine.png"));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return !MainActivity.songListFragment.songs.isEmpty();
			}
		}, 30000));
		player = activity.getMainFragment();
	}

	@After
	public void tearDown() throws Exception {
		microphone.unplug();
		player.release();
	}

	private static ListView list(View view) {
		// The song list is found by its listView1 id.
		return (ListView) view.findViewById(R.id.listView1);
	}

	/** Taps a song in the song list, picks an action of its menu, and waits for the player. */
	private void open(int row, int code) throws Exception {
		MainActivity.totalRecordingCounter = 0;
		list(MainActivity.songListFragment).performItemClick(null, row, 0);
		AppHost.pick(code);
		// Every open waits until the loading bar is no longer visible, with a 20 s limit.
		loaded();
	}

	private void loaded() throws Exception {
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return player.loadingBar.getVisibility() != View.VISIBLE;
			}
		}, 20000));
	}

	private static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(View view, int action) {
		// A single event at (1, 1) with equal down and event times and no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	/** Opens the player menu as the user does, bringing the controls back first. */
	private void menu() {
		// After 5 s the controls hide and the menu button stops responding, so a touch on the
		// scroll view brings them back first.
		touch(player.findViewById(R.id.scrollView1), MotionEvent.ACTION_DOWN);
		touch(player.menuButton, MotionEvent.ACTION_UP);
	}

	private String line(int i) {
		TextView lower = (TextView) player.karaokeDisplay.getChildAt(i).findViewById(R.id.lowerLayer);
		// The lower layer's text plus its color in hex, e.g. "Paper lanterns drifting
		// low:ff123456" once the male color preference is set.
		return lower.getText() + ":" + Integer.toHexString(lower.getCurrentTextColor());
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void awaitToast(final String text) throws Exception {
		assertTrue(text, AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
	}

	/**
	 * Records a take of the song at row, singing buffers of the given loudness, stops it (or lets
	 * the song end), says yes to saving it, and returns it. Seeking is refused meanwhile.
	 */
	private Recording record(int row, boolean toTheEnd, int... voice) throws Exception {
		// Each take gets a new microphone, because the previous one is unplugged at the end of
		// record.
		microphone = new RecorderTest.Microphone();
		open(row, Codes.RECORD);
		// Seeking while recording is refused with the cannotUsingSeekBar toast.
		player.seekBar.setProgress(15000);
		shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
		assertEquals(activity.getString(R.string.cannotUsingSeekBar), toast());
		microphone.say(voice);
		// With no loudness values, nothing is sung and no reads are awaited.
		if (voice.length > 0) {
			microphone.heard(voice.length);
		}
		if (toTheEnd) {
			// The song lasts 30 s (00:30), so 31 s of looper time lets it end by itself; otherwise
			// the play button stops the take.
			run(31000);
		} else {
			player.playButton.performClick();
		}
		// yes at once, while the recorder is still in its last read
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.confirmSavingRecording), shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the save, the recorders are awaited, the pager is on page 3, and the newest take
		// is first in the recording list.
		run(100);
		microphone.unplug();
		RecorderTest.awaitRecorders();
		assertEquals(3, activity.pager.getCurrentItem());
		return MainActivity.recordingListFragment.recordings.get(0);
	}

	@Test
	public void playsASongWithTimedLyrics() throws Exception {
		prefs().edit().putInt("color_of_male_lyric", 0xff123456).commit();
		BitmapDrawable background = (BitmapDrawable) player.slideShow.getDrawable();
		assertEquals(40, background.getBitmap().getWidth());
		open(0, Codes.PLAY);
		assertEquals("Paper Lanterns on Copper Street - MS1", player.titleText.getText().toString());
		run(2500);
		// The clock shows whole seconds: 2.5 s reads 00:02. Paused for 3 s it stays there, and 4 s
		// after resuming, at 6.5 s, it reads 00:06.
		assertEquals("00:02/00:30", player.timeText.getText().toString());
		assertEquals("Paper lanterns drifting low:ff123456", line(0));
		// pause and resume
		player.playButton.performClick();
		run(3000);
		assertEquals("00:02/00:30", player.timeText.getText().toString());
		player.playButton.performClick();
		run(4000);
		assertEquals("00:06/00:30", player.timeText.getText().toString());
		assertEquals("over copper street tonight:ffff00ff", line(1));
		// seek
		player.seekBar.setProgress(15000);
		// Seeking to 15000 ms and playing 1.5 s more gives 16.5 s, shown as 00:16.
		shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
		run(1500);
		assertEquals("00:16/00:30", player.timeText.getText().toString());
		// the controls hide 5 s after the last press, and come back on touch
		run(3500);
		assertFalse(player.playButton.isEnabled());
		touch(player.findViewById(R.id.scrollView1), MotionEvent.ACTION_DOWN);
		assertTrue(player.playButton.isEnabled());
		// the slide show moves on every 10 s
		run(1000);
		// 15.5 s of playback has passed since the song opened, past the 10 s slide interval, so
		// the picture has changed.
		assertNotSame(background, player.slideShow.getDrawable());
	}

	@Test
	public void playsASongWithoutLyrics() throws Exception {
		Song song = MainActivity.songListFragment.songs.get(0);
		// A song whose lyrics are null still loads with play and seek enabled.
		song.lyrics = null;
		activity.showSong(song, false);
		loaded();
		assertTrue(player.playButton.isEnabled() && player.seekBar.isEnabled());
	}

	@Test
	public void recordsTakes() throws Exception {
		// compressed (the default) through Recorder and SimpleLame
		Recording take = record(0, false, 0, 8000);
		// Status 2 marks a finished take, and the vocal file must hold more than 19 s of 44.1 kHz
		// audio.
		assertEquals(2, (int) take.status);
		assertTrue(RecorderTest.seconds(Files.readAllBytes(new File(take.vocalUrl).toPath()), 44100) > 19);
		// WAV through AudioRecorder, saved when the song ends, then compressed to MP3
		prefs().edit().putBoolean("enable_compressed_recording", false).commit();
		take = record(1, true, 0, 8000);
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return MainActivity.recordingListFragment.recordings.get(0).status == 2;
			}
		}, 30000));
		// the MP3 holds all three reads, the last one ended by the stop
		assertEquals(3 * 4.8, RecorderTest.seconds(Files.readAllBytes(new File(take.vocalUrl).toPath()), 44100), 0.2);
		// AAC from the device encoder at quality 4
		prefs().edit().putBoolean("enable_compressed_recording", true).putString("recording_quality", "4").commit();
		// No voice is sung for this take; the test checks only which song it belongs to, its
		// status and that it has a vocal file.
		take = record(2, false);
		assertEquals("Seven Kites Above the Harbor", take.song.songName);
		assertEquals(2, (int) take.status);
		assertNotNull(take.vocalUrl);
	}

	@Test
	public void scoresAndPlaysTheNextStoredSong() throws Exception {
		// Scoring and auto-play of the next stored song are both enabled, and rows 0 and 1 are
		// stored as favorites.
		prefs().edit().putBoolean("enable_scoring_function", true).putBoolean("enable_auto_play_next", true).commit();
		for (int row = 0; row < 2; row++) {
			list(MainActivity.songListFragment).performItemClick(null, row, 0);
			AppHost.pick(Codes.ADD_TO_FAVORITES);
		}
		open(0, Codes.PLAY);
		// buffers are stamped 4.8 s back: a voice at 2.1 s, just after the first word
		run(6900);
		microphone.say(0, 8000);
		microphone.heard(2);
		AppHost.storeWithOwnLyric(MainActivity.songListFragment.songs.get(1)._id);
		// 24 s more, 30.9 s in all, runs past the 30 s song, which brings up the score popup; the
		// expected score is 50.
		run(24000);
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return player.scorePopup.getVisibility() == View.VISIBLE
						&& player.scoreText.getText().toString().equals("50");
			}
		}, 20000));
		// the next song loads, which ends the read under way
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return player.loadingBar.getVisibility() == View.VISIBLE;
			}
		}, 20000));
		// The microphone is unplugged once the next song starts loading, before that song is
		// checked as playing.
		microphone.unplug();
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return player.titleText.getText().toString().startsWith("Chiếc Thuyền Giấy Màu Cam")
						&& player.player.isPlaying();
			}
		}, 20000));
		// The score popup is hidden again once the next song plays.
		assertEquals(View.INVISIBLE, player.scorePopup.getVisibility());
		// the next song is the last stored one
		run(31000);
		awaitToast(activity.getString(R.string.isLastSongInFavorite));
	}

	/** A take as the upload leaves it: online, status 4. */
	private Recording uploadedTake() throws Exception {
		Recording take = record(0, false, 0, 8000);
		// The take gets an online vocal URL on the test server and is uploaded, then stored
		// locally as status 4.
		take.onlineVocalUrl = AppHost.server.url() + "/uploads/take.mp3";
		RemoteApi.uploadRecording(activity, take, "Me", "Hello");
		take.status = 4;
		AppUtils.saveRecording(activity, take);
		return take;
	}

	private MediaPlayer track(String name) throws Exception {
		// Reads a private MediaPlayer field of DualMediaPlayer by reflection, so both tracks can
		// be checked.
		Field field = DualMediaPlayer.class.getDeclaredField(name);
		field.setAccessible(true);
		return (MediaPlayer) field.get(player.player);
	}

	@Test
	public void savedTakePlaysWithItsVoice() throws Exception {
		Recording take = uploadedTake();
		activity.showRecording(take);
		loaded();
		MediaPlayer music = track("primaryPlayer");
		MediaPlayer voice = track("secondaryPlayer");
		player.playButton.performClick();
		run(2000);
		assertTrue(music.isPlaying() && voice.isPlaying());
		int delay = take.delay;
		// The voice track runs ahead of the music by exactly the take's delay in milliseconds.
		assertEquals(delay, voice.getCurrentPosition() - music.getCurrentPosition());
		// delay -/+ moves the voice by 100 ms
		player.delayPlusButton.performClick();
		player.delayPlusButton.performClick();
		player.delayMinusButton.performClick();
		run(100);
		assertEquals(String.valueOf(delay + 100), player.delayText.getText().toString());
		assertEquals(delay + 100, voice.getCurrentPosition() - music.getCurrentPosition());
		// the volumes follow a logarithmic curve
		((SeekBar) player.findViewById(R.id.seekBarMusicVolume)).setProgress(50);
		((SeekBar) player.findViewById(R.id.seekBarVocalVolume)).setProgress(90);
		((SeekBar) player.findViewById(R.id.seekBarEcho)).setProgress(20);
		((SeekBar) player.findViewById(R.id.seekBarTreble)).setProgress(70);
		// Volume is 1 - ln(100 - progress) / ln(100): music at 50 gives about 0.151, voice at 90
		// gives 1 - ln 10 / ln 100 = 0.5.
		assertEquals(1 - Math.log(50) / Math.log(100), shadowOf(music).getLeftVolume(), 0.001);
		assertEquals(0.5, shadowOf(voice).getRightVolume(), 0.001);
		// and are stored with the take when it is updated
		menu();
		AppHost.pick(Codes.UPDATE_RECORDING);
		awaitToast("Đã cập nhật lên máy chủ");
		// Updating the take sends the new delay and the four effect values to the server and
		// writes them into the local recordings row, effects stored as JSON.
		Recording online = RemoteApi.getRecording(activity, take.recordingId);
		assertEquals(delay + 100, (int) online.delay);
		assertEquals("50 90 20 70", online.effects.musicVolume + " " + online.effects.vocalVolume + " "
				+ online.effects.echo + " " + online.effects.treble);
		Cursor row = activity.getContentResolver().query(IkaraContentProvider.RECORDINGS_URI, null, "_id = ?",
				new String[] { String.valueOf(take._id) }, null);
		row.moveToFirst();
		assertEquals(delay + 100, row.getInt(row.getColumnIndex("delay")));
		assertTrue(row.getString(row.getColumnIndex("effects")).contains("\"musicVolume\":50"));
		row.close();
	}

	@Test
	public void onlineTakePlaysLive() throws Exception {
		Recording take = uploadedTake();
		activity.showRecording(take);
		loaded();
		// the menu's "play recording" plays the online take
		menu();
		AppHost.pick(Codes.PLAY_RECORDING);
		loaded();
		// Playing the online take switches to live mode and plays the uploaded URL, with the delay
		// controls hidden.
		assertEquals(PlayerView.MODE_LIVE_RECORDING, player.mode);
		assertTrue(player.player.isPlaying());
		assertEquals(AppHost.server.url() + "/uploads/take.mp3", take.onlineMp3Recording);
		assertEquals(View.INVISIBLE, player.delayLayout.getVisibility());
		// its menu: download, share, and back to the local take
		menu();
		AppHost.pick(Codes.DOWNLOAD_TO_SD_CARD);
		assertTrue(toast().startsWith("Đang tải bài thu"));
		menu();
		AppHost.pick(Codes.SHARE_RECORDING);
		assertTrue(ShadowDialog.getLatestDialog() instanceof RecordingDialog);
		ShadowDialog.getLatestDialog().dismiss();
		menu();
		// Edit recording goes back to the saved take in MODE_SAVED_RECORDING.
		AppHost.pick(Codes.EDIT_RECORDING);
		loaded();
		assertEquals(PlayerView.MODE_SAVED_RECORDING, player.mode);
		// a take whose mix the server has not made yet, opened as from Top recordings
		Recording pending = (Recording) take.clone();
		// A copy without an online vocal URL, opened as from Top recordings, gives the processing
		// toast that names the song.
		pending.onlineVocalUrl = null;
		RemoteApi.uploadRecording(activity, pending, "Me", "Soon");
		activity.showRecordingMode(pending, false);
		loaded();
		assertEquals(String.format(activity.getString(R.string.processing), take.song.songName), toast());
	}

	@Test
	public void songMenu() throws Exception {
		open(1, Codes.PLAY);
		// another lyric: the plain one shows as text
		menu();
		AppHost.pick(Codes.SELECT_ANOTHER_LYRIC);
		// Lyric 3 is chosen from the list of lyrics; a plain lyric shows as text in
		// plainLyricText.
		AppHost.pick(3);
		assertTrue(player.titleText.getText().toString().endsWith(" - MS3"));
		assertTrue(player.plainLyricText.getText().toString().startsWith("Chiếc thuyền giấy màu cam\ntrôi qua"));
		// rate it: the server has the rating
		menu();
		AppHost.pick(Codes.RATE_LYRICS);
		Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.reviewStars)).setRating(4);
		rate.findViewById(R.id.reviewWriteAccept).performClick();
		// The rating is checked on the server by refreshing the song, and a failed request just
		// counts as not yet.
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				try {
					return RemoteApi.refreshSong(activity, player.song).lyrics.get(1).yourRating == 4;
				} catch (Exception e) {
					return false;
				}
			}
		}, 20000));
		// edit lyrics opens the editor with the song, and pauses
		menu();
		AppHost.pick(Codes.EDIT_LYRICS);
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(LyricsEditorActivity.class.getName(), editor.getComponent().getClassName());
		// The editor intent carries the song under "song", here id 1002, and playback is paused.
		assertEquals(1002L, (long) ((Song) editor.getSerializableExtra("song"))._id);
		assertFalse(player.player.isPlaying());
	}

	@Test
	public void takeMenu() throws Exception {
		// an uncompressed take: one second of silence in a WAV file
		Recording take = new Recording();
		take.song = MainActivity.songListFragment.songs.get(0);
		take.vocalUrl = MainActivity.appStorageDir + "take.wav";
		// A 44-byte RIFF header (PCM, mono, 44100 Hz, 16-bit, so 88200 bytes per second) followed
		// by 88200 zero bytes, which is one second of silence.
		ByteBuffer wav = ByteBuffer.allocate(44 + 88200).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 88200).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(88200);
		Files.write(new File(take.vocalUrl).toPath(), wav.array());
		take.status = 0;
		take.bitRate = 44100;
		take.noChannels = 1;
		take.delay = 0;
		take.recordingTime = new Date();
		take.effects = new Effects();
		// Saving returns the row id, which the take needs before it can be shown and updated.
		take._id = AppUtils.saveRecording(activity, take);
		activity.showRecording(take);
		loaded();
		// convert to MP3: progress in the status text, then an MP3 of the take
		menu();
		AppHost.pick(Codes.CONVERT_TO_MP3);
		// Conversion starts by showing 0% in the status text; when it finishes, the take is status
		// 2, its vocal file is about 1 s of MP3, and the WAV is deleted.
		assertEquals("Đang nén bài thu âm: 0%", ((TextView) player.findViewById(R.id.textViewStatus)).getText().toString());
		awaitToast(activity.getString(R.string.completeConvertion));
		assertEquals(2, (int) take.status);
		assertEquals(1.0, RecorderTest.seconds(Files.readAllBytes(new File(take.vocalUrl).toPath()), 44100), 0.1);
		assertFalse(new File(MainActivity.appStorageDir + "take.wav").exists());
		// upload opens the upload dialog
		menu();
		AppHost.pick(Codes.UPLOAD_RECORDING);
		assertTrue(ShadowDialog.getLatestDialog() instanceof UploadRecordingDialog);
		ShadowDialog.getLatestDialog().dismiss();
		// remove from the SD card, once confirmed
		menu();
		AppHost.pick(Codes.REMOVE_FROM_SD_CARD);
		// Removal runs only after the positive answer, and 10 ms of looper time lets the file be
		// deleted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(10);
		assertFalse(new File(take.vocalUrl).exists());
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}
}
