/*
 * Supplies five pages to a ViewPager for the lyrics editor: a text panel seeded with the initial
 * lyrics, then four more views built from the editor activity. The constructor loads the page
 * titles from string resources, and the page count is the length of that title array.
 * instantiateItem creates a new view for each position and adds it to the container; destroyItem
 * removes it. The page object is the view itself.
 */
package zalroria.ikara;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import zalroria.ikara.ui.LyricsEditorActivity;
import zalroria.ikara.ui.LyricsEditorView;
import zalroria.ikara.ui.LyricsPanel;
import zalroria.ikara.ui.PreviewView;
import zalroria.ikara.ui.SubmitView;
import zalroria.ikara.ui.SyncView;
import zalroria.ikara.v2.R;

public final class LyricsPagerAdapter extends PagerAdapter {
    /**
     * Static, so all instances share one array and each constructor overwrites it.
     */
    private static String[] titles = new String[5];

    /**
     * Passed to every page view.
     */
    private final LyricsEditorActivity editor;
    private String lyricsText = null;

    public LyricsPagerAdapter(LyricsEditorActivity editorActivity, String lyricsText) {
        this.editor = editorActivity;
        this.lyricsText = lyricsText;
        // Title order must match the positions handled in instantiateItem.
        titles[0] = editorActivity.getResources().getString(R.string.lyrics);
        titles[1] = editorActivity.getResources().getString(R.string.mfd);
        titles[2] = editorActivity.getResources().getString(R.string.sync);
        titles[3] = editorActivity.getResources().getString(R.string.preview);
        titles[4] = editorActivity.getResources().getString(R.string.submit);
    }

    // page title
    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }

    // page count
    @Override
    public final int getCount() {
        return titles.length;
    }

    // creates the page view for the given position
    @Override
    public final Object instantiateItem(View container, int position) {
        RelativeLayout mView = null;
        // Only the first page receives the initial lyrics text.
        if (position == 0) {
            LyricsPanel lyricsPanel = new LyricsPanel(editor);
            mView = lyricsPanel;
            lyricsPanel.setInitialLyricsText(lyricsText);
            ((ViewPager) container).addView(mView, 0);
        } else if (position == 1) {
            LyricsEditorView iv = new LyricsEditorView(editor);
            mView = iv;
            ((ViewPager) container).addView(mView, 1);
        } else if (position == 2) {
            SyncView iv = new SyncView(editor);
            mView = iv;
            ((ViewPager) container).addView(mView, 2);
        } else if (position == 3) {
            PreviewView iv = new PreviewView(editor);
            mView = iv;
            ((ViewPager) container).addView(mView, 3);
        } else {
            SubmitView iv = new SubmitView(editor);
            mView = iv;
            ((ViewPager) container).addView(mView, 4);
        }
        // The returned view also serves as the page key for destroyItem and isViewFromObject.
        return mView;
    }

    // removes a page view
    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    // whether the view belongs to the given page object
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
