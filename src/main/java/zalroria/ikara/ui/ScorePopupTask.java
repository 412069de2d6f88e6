/*
 * Shows the score popup and counts the displayed score up from 0 to the target, then hides it
 * after a pause and may start the next song. The background thread only sleeps and publishes
 * numbers; every view change happens in the UI-thread callbacks.
 */
package zalroria.ikara.ui;

import android.os.AsyncTask;
import android.view.View;

import zalroria.ikara.common.AppUtils;

final class ScorePopupTask extends AsyncTask<Integer, Integer, String> {
    final PlayerView screen;

    ScorePopupTask(
        PlayerView playerView,
        byte b) {
        this(playerView);
    }

    ScorePopupTask(PlayerView playerView) {
        this.screen = playerView;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.screen.scorePopup.setVisibility(View.VISIBLE);
    }

    @Override
    protected final String doInBackground(Integer... params) {
        return countUp(params);
    }

    private String countUp(Integer... target) {
        try {
            // One update per value every 50 ms, then the popup stays 5 s, so a score of 80 gives
            // 81 updates over about 4 s before the hold. Exceptions are logged and null is
            // returned, so onPostExecute still hides the popup.
            for (int i = 0; i <= target[0]; i++) {
                publishProgress(new Integer[]{Integer.valueOf(i)});
                Thread.sleep(50);
            }
            Thread.sleep(5000);
            return null;
        } catch (InterruptedException e) {
                e.printStackTrace();
        } catch (Exception e) {
                AppUtils.logError();
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        this.screen.scoreText.setText(String.valueOf(values[0]));
    }

    @Override
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        this.screen.scorePopup.setVisibility(View.INVISIBLE);
        this.screen.scoreText.setText("0");
        // Auto-play happens only in free mode when no recording is pending and the
        // enable_auto_play_next preference is on.
        if (this.screen.mode == PlayerView.MODE_NONE && !this.screen.pendingRecording && this.screen.prefs.getBoolean("enable_auto_play_next", false)) {
            new SongLoadTask(this.screen).execute(new String[]{""});
        }
    }
}
