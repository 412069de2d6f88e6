/*
 * Supplies the five pages of a ViewPager: titles come from string resources read in the
 * constructor, and each page view is built on demand, added to the pager, and for four of the five
 * pages stored in a static field of MainActivity so other code can reach it. The page view itself
 * is the page key, so isViewFromObject compares by equality and destroyItem removes that object
 * directly.
 */
package zalroria.ikara.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import zalroria.ikara.ui.FavoritesView;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.ui.PlayerView;
import zalroria.ikara.ui.RecordingView;
import zalroria.ikara.ui.SearchResultView;
import zalroria.ikara.ui.TopRecordingsView;
import zalroria.ikara.v2.R;

public final class MainPagerAdapter extends android.support.v4.view.PagerAdapter {
    /**
     * Static, so all instances share it, and each constructor call overwrites all five entries
     * with the strings of the current context. Its length sets the page count.
     */
    private static String[] labels = new String[5];
    private final Context context;

    public MainPagerAdapter(Context context) {

        this.context = context;
        labels[0] = context.getResources().getString(R.string.player);
        labels[1] = context.getResources().getString(R.string.search);
        labels[2] = context.getResources().getString(R.string.favorites);
        labels[3] = context.getResources().getString(R.string.recordings);
        labels[4] = context.getResources().getString(R.string.toprecordings);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Valid positions are 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
        return labels[position];
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        RelativeLayout ret = null;
        // Position 0 is the player, 1 search, 2 favorites, 3 recordings, and any other position
        // (here only 4) is top recordings. Each view is added at the pager index equal to its
        // position, and FavoritesView is the only one not stored in MainActivity.
        if (position == 0) {
            ret = new PlayerView(context);
            MainActivity.currentFragment = (PlayerView) ret;
            ((ViewPager) view).addView(ret, 0);
        } else if (position == 1) {
            ret = new SearchResultView(context);
            MainActivity.songListFragment = (SearchResultView) ret;
            ((ViewPager) view).addView(ret, 1);
        } else if (position == 2) {
            ret = new FavoritesView(context);
            ((ViewPager) view).addView(ret, 2);
        } else if (position == 3) {
            ret = new RecordingView(context);
            MainActivity.recordingListFragment = (RecordingView) ret;
            ((ViewPager) view).addView(ret, 3);
        } else {
            ret = new TopRecordingsView(context);
            MainActivity.sharedFragment = (TopRecordingsView) ret;
            ((ViewPager) view).addView(ret, 4);
        }

        // ViewPager later hands this same view back to isViewFromObject and destroyItem as the
        // key.
        return ret;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
