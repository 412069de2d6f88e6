/*
 * Runs MainActivity under Robolectric with native graphics on a 480 by 800 dp screen and waits for
 * the song list to fill. It then dismisses a first-launch dialog if one shows, prints each pager
 * tab's title followed by its page's visible texts and list sizes, and writes a PNG of the whole
 * window. describe walks each page's view tree depth first.
 */
package zalroria.ikara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import zalroria.ikara.ui.MainActivity;

/**
 * The start: runs the app in its host, Robolectric, against the backend stand-in, prints each
 * tab and what its page shows, and saves a screenshot to target/main-screen.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(IkaraTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.start();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The result of waitFor is not checked here, so the run goes on after 30 s even if the
		// list is still empty.
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return MainActivity.songListFragment != null && !MainActivity.songListFragment.songs.isEmpty();
			}
		}, 30000);
		// the new-features dialog of the first launch: close it as the user would
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The condition never holds, so this is a fixed one-second pause after the dismissal.
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return false;
			}
		}, 1000);

		PagerAdapter adapter = activity.pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println("== Tab " + i + ": " + adapter.getPageTitle(i));
			// The pager's i-th child is taken as page i; describe returns at once if it is null.
			View page = activity.pager.getChildAt(i);
			StringBuilder out = new StringBuilder();
			describe(page, out, 0);
			System.out.print(out);
		}

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, in full ARGB colour.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/main-screen.png");
		FileOutputStream stream = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect. The relative path
		// resolves against the working directory.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void describe(View view, StringBuilder out, int depth) {
		// Returning here on an invisible or gone view also skips its whole subtree.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// A ListView is reported by its row count; as a ViewGroup it is still walked below.
			out.append("   list of ").append(list.getCount()).append(" rows\n");
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				// Newlines are flattened so each text prints as one indented line.
				out.append("   ").append(text.toString().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out, depth + 1);
			}
		}
	}
}
