package zalroria.ikara;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Line;

/**
 * Fits lyric text to the screen width and pages lines through LyricLineViews. The song and lyric
 * info fields are static and shared by every instance.
 */
public final class LyricsPager {

    public static String songTitle = "";
    public static String artistName = "";
    public static String ownerName = "";
    public static String ownerId = "";
    public static String lyricsUrl = "";
    public Paint paint = new Paint();
    private Activity activity;
    private LinearLayout container;
    private int linesPerPage;
    private LyricLineViews pageAdapter;
    private LineList pager;
    private LineRenderer renderer;
    private String longestLine;
    private List<Line> lines;
    private float textSize;

    public LyricsPager(Activity paramActivity, LinearLayout paramLinearLayout) {
        this.activity = paramActivity;

        // Set type face
        Typeface type = Typeface.createFromAsset(paramActivity.getAssets(), "font/RobotoCondensed-Regular.ttf");
        paint.setTypeface(type);

        this.linesPerPage = 3;
        this.container = paramLinearLayout;
        this.renderer = null;
        this.pageAdapter = null;
        this.longestLine = "";
        this.textSize = -1.0F;
        this.lines = null;
    }

    public static void setSongInfo(String paramString1, String paramString2) {
        artistName = paramString1;
        songTitle = paramString2;
    }

    public final void autoFitText() {
        if ((this.longestLine == null) || (this.longestLine.length() <= 0))
            return;
        int fitSize = computeFitSize();
        applyTextSize(fitSize);
    }

    /**
     * Measuring changes the paint size, so applyTextSize must follow computeFitSize; the adapter
     * is created first so applyTextSize refreshes its views.
     */
    private void buildPages(ArrayList<Line> lines) {
        textSize = -1;
        pager = new LineList(lines);
        int fitSize = computeFitSize();
        pageAdapter = new LyricLineViews(activity, this, container, linesPerPage);
        applyTextSize(fitSize);
        renderer = pager.createRenderer(pageAdapter, linesPerPage);
    }

    public final void rebuildPages() {
        textSize = -1;
        this.pageAdapter = new LyricLineViews(this.activity, this, this.container, this.linesPerPage);
        // No renderer is made before setLines has built a pager.
        if (this.pager != null) {
            this.renderer = pager.createRenderer(this.pageAdapter, this.linesPerPage);
        }
    }

    public final void setLines(List<Line> lines) {
        this.lines = lines;
        this.longestLine = "";
        if (this.lines != null) {
            for (int i = 0; i < this.lines.size(); i++) {
                String text = "";
                if (this.lines.get(i).line != null) {
                    for (int j = 0; j < this.lines.get(i).line.size(); j++) {
                        text = text + this.lines.get(i).line.get(j).text;
                    }
                }

                // Widths at a fixed size 10 pick the widest line in pixels, not the one with most
                // characters; ties keep the earlier line.
                if (measureText(text, 10.0F) <= measureText(this.longestLine, 10.0F))
                    continue;
                this.longestLine = text;
            }
        }
        buildPages(LineList.copyLines(lines));
    }

    /**
     * Leaves the shared paint at this size.
     */
    private float measureText(String text, Float size) {
        paint.setTextSize(size);
        return AppUtils.measureText(paint, text);
    }

    public final void setLyricsInfo(int linesPerPage, String paramString1, String paramString2,
            String paramString3) {
        this.linesPerPage = linesPerPage;
        this.ownerName = paramString1;
        this.ownerId = paramString2;
        this.lyricsUrl = paramString3;
    }

    public final void setZoom(float paramFloat) {
        this.textSize = paramFloat;
        // Without a renderer the size is only stored.
        if (this.renderer == null) {
            return;
        }
        this.renderer.update(this.textSize + 0.2F);
    }

    // Largest text size at which the longest line still fits the screen width
    private int computeFitSize() {
        int i;
        if (this.longestLine.length() == 0)
            i = 100;
        else {
            // Starts at screen width over character count, e.g. 1080 px and 40 characters give 27,
            // then steps up and returns the last size before the line overflows. If nothing below
            // 500 overflows, the start value is returned.
            i = AppUtils.getScreenSize(this.activity).x / this.longestLine.length();
            int j = 500;

            int m = i;
            while (m < j) {
                if (measureText(this.longestLine, (float) m) > AppUtils.getScreenSize(this.activity).x)
                    return m - 1;
                m++;
            }

        }

        return i;
    }

    private void applyTextSize(int paramInt) {
        this.paint.setTextSize(paramInt);
        if (this.pageAdapter == null)
            return;

        int i = 0;

        while (i < this.pageAdapter.lineViews.size()) {
            this.pageAdapter.lineViews.get(i).updateTextSize();
            i++;
        }
    }

}
