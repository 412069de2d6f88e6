/*
 * Loads one slide-show background off the UI thread and installs it on the owning PlayerView.
 * doInBackground decodes either the bundled default asset or a random file from
 * owner.backgroundFiles scaled to the screen width, and onPostExecute swaps it into
 * owner.slideShow on the UI thread. A null result cancels the pending slide-show callback, which
 * ends the cycle SlideShowRunnable keeps going. A null result comes from the preference being off,
 * a failed decode or any exception.
 */
package zalroria.ikara.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import zalroria.ikara.common.AppUtils;

final class BackgroundLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final PlayerView owner;

    BackgroundLoadTask(PlayerView playerView) {
        owner = playerView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return decodeBackground();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Bitmap backgroundImage = result;

        if (backgroundImage != null) {
            // The old bitmap is recycled here because this field is the only reference PlayerView
            // keeps to it; the new one becomes the next to free.
            if (owner.backgroundBitmap != null) {
                owner.backgroundBitmap.recycle();
            }

            owner.slideShow.setImageBitmap(backgroundImage);
            owner.backgroundBitmap = backgroundImage;
        } else {
            // Null means there is nothing to show, so the repeating slide show is stopped rather
            // than retried every ten seconds.
            owner.animHandler.removeCallbacks(owner.backgroundRunnable);
        }
    }

    private Bitmap decodeBackground() {
        Bitmap backgroundImage = null;

        try {
            if (owner.prefs.getBoolean("enable_animated_background", true)) {
                // Falls back to the asset when scanBackgroundFiles never found the folder (null)
                // or the folder was empty.
                if ((owner.backgroundFiles == null)
                        || (owner.backgroundFiles.length == 0)) {
                    // decode drawable
                    final AssetManager assetManager = owner.context.getAssets();

                    try {
                        InputStream istr = assetManager
                                .open("defaultbackground.jpg");
                        backgroundImage = BitmapFactory.decodeStream(istr);
                        istr.close();
                    } catch (IOException e) {
                    }
                } else {
                    // choose a random picture inside the background
                    // folder
                    int i = (int) (Math.random() * owner.backgroundFiles.length);

                    String fileName = owner.backgroundFiles[i].getAbsolutePath();
                    final int screenWidth = AppUtils
                            .getScreenSize((MainActivity) owner.context).x;

                    backgroundImage = AppUtils.loadScaledBitmap(fileName,
                            screenWidth);
                }
            }
        } catch (Exception e) {
            // Any failure, including the MainActivity cast, yields null and so stops the slide
            // show.
            AppUtils.logError();
            backgroundImage = null;
        }

        return backgroundImage;
    }
}
