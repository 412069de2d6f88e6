/*
 * Saves a 40×30 PNG into the app's background folder before the activity starts. It then waits for
 * the slide show's first picture and checks that its bitmap has that file's 40-pixel width.
 * Robolectric's native graphics mode does the decoding.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import zalroria.ikara.AppHost;
import zalroria.ikara.IkaraTestRunner;

/** The start draws with native graphics, which read the user's own pictures themselves. */
@RunWith(IkaraTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShowTest {

	@Test
	public void showsOwnPictureWithNativeGraphics() throws Exception {
		AppHost.start();
		new File(MainActivity.appStorageDir + "background").mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png",
				new File(MainActivity.appStorageDir + "background/mine.png"));
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return activity.getMainFragment().slideShow.getDrawable() != null;
			}
		}, 10000);
		BitmapDrawable background = (BitmapDrawable) activity.getMainFragment().slideShow.getDrawable();
		// Only the width is compared; the height of 30 is not checked.
		assertEquals(40, background.getBitmap().getWidth());
	}
}
