/*
 * Shows a star rating dialog for a song's selected lyric. Any rating change enables the accept
 * button. Accepting stores the rounded rating, sends it to RemoteApi on a separate thread and
 * updates the lyric's local total and count at once, without waiting for the request. Cancel only
 * closes the dialog.
 */
package zalroria.ikara.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class RateLyricsDialog extends Dialog {

    public RateLyricsDialog(final MainActivity activity, final Song song) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.rate_lyrics_dialog, null);
        final RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.reviewStars);
        final Button acceptButton = (Button) layout.findViewById(R.id.reviewWriteAccept);
        final Button cancelButton = (Button) layout.findViewById(R.id.reviewWriteCancel);
        setContentView(layout);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                acceptButton.setEnabled(true);
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Math.round turns the float stars into an int, so 3.5 stars is stored as 4.
                song.selectedLyric.yourRating = Math.round(ratingBar.getRating());
                // Fire-and-forget: the request's result is not awaited, and the local totals below
                // change whatever it returns.
                new Thread() {
                    @Override
                    public void run() {
                        RemoteApi.rateLyrics(activity, song);
                    }
                }.start();
                // Missing totals count as zero; with both null and a rating of 4, the lyric ends
                // with total 4 and count 1.
                if (song.selectedLyric.totalRating == null) {
                    song.selectedLyric.totalRating = 0L;
                }
                if (song.selectedLyric.ratingCount == null) {
                    song.selectedLyric.ratingCount = 0L;
                }
                song.selectedLyric.totalRating = song.selectedLyric.totalRating + song.selectedLyric.yourRating;
                song.selectedLyric.ratingCount = song.selectedLyric.ratingCount + 1;
                RateLyricsDialog.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RateLyricsDialog.this.dismiss();
            }
        });
    }

}
