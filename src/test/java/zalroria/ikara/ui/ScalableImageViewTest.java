/*
 * Starts the app, lets the player's slide show load its first picture, then lays the player out at
 * exact portrait and landscape sizes. For each size it checks that the picture's view covers the
 * whole space, matches one side exactly and keeps the picture's width-to-height ratio.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import zalroria.ikara.AppHost;
import zalroria.ikara.IkaraTestRunner;

@RunWith(IkaraTestRunner.class)
public class ScalableImageViewTest {

	@Test
	public void slideShowImageCoversThePlayerKeepingItsShape() throws Exception {
		AppHost.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final PlayerView player = activity.getMainFragment();
		// the slide show shows its first image after ten seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return player.slideShow.getDrawable() != null;
			}
		}, 10000));
		assertTrue(player.slideShow instanceof ScalableImageView);
		Drawable image = player.slideShow.getDrawable();
		// Worked case: a 40×30 picture in 480×800 must come out 1067×800. That covers the space,
		// matches the height and has a ratio of 1.334 against 1.333, within the 0.01 allowed.
		for (int[] space : new int[][] { { 480, 800 }, { 800, 480 } }) {
			player.measure(View.MeasureSpec.makeMeasureSpec(space[0], View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(space[1], View.MeasureSpec.EXACTLY));
			player.layout(0, 0, space[0], space[1]);
			int width = player.slideShow.getWidth();
			int height = player.slideShow.getHeight();
			assertTrue(width >= space[0] && height >= space[1]);
			assertTrue(width == space[0] || height == space[1]);
			assertEquals((float) image.getIntrinsicWidth() / image.getIntrinsicHeight(), (float) width / height, 0.01f);
		}
	}
}
