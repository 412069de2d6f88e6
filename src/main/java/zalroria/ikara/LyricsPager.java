/*
 * Lays out synchronised lyric lines in pages of linesPerPage rows inside a LinearLayout, sized so
 * the widest line fills the screen width. setLines finds that line by measuring every line at one
 * size, then buildPages copies the lines into a LineList, creates the row views and a renderer for
 * them. setTime forwards each playback time, plus 0.2, to the renderer. The one Paint carries the
 * Roboto Condensed typeface and the current text size; measuring overwrites that size, so a size
 * is applied again after every fit.
 */
package zalroria.ikara;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Line;

public final class LyricsPager {

    /**
     * Labels and colours are static, so every pager shares them.
     */
    public static String gapText = "";
    public static String countdownText = "";
    public static String maleColor = "";
    public static String femaleColor = "";
    public static String duetColor = "";
    public Paint paint = new Paint();
    private Activity activity;
    private LinearLayout container;
    private int linesPerPage;
    private LyricLineViews lineViews;
    private LineList lineList;
    private LineRenderer renderer;
    private String longestLine;
    private List<Line> lines;
    private float time;

    public LyricsPager(Activity paramActivity, LinearLayout paramLinearLayout) {
        this.activity = paramActivity;

        // Set type face
        Typeface type = Typeface.createFromAsset(paramActivity.getAssets(), "font/RobotoCondensed-Regular.ttf");
        paint.setTypeface(type);

        this.linesPerPage = 3;
        this.container = paramLinearLayout;
        this.renderer = null;
        this.lineViews = null;
        this.longestLine = "";
        this.time = -1.0F;
        this.lines = null;
    }

    /**
     * Updates the labels for every pager at once.
     */
    public static void setLabels(String countdownText, String gapText) {
        LyricsPager.countdownText = countdownText;
        LyricsPager.gapText = gapText;
    }

    public final void autoFitText() {
        if ((this.longestLine == null) || (this.longestLine.length() <= 0))
            return;
        int fitSize = computeFitSize();
        applyTextSize(fitSize);
    }

    /**
     * Measuring changes the paint size, so applyTextSize must follow computeFitSize; the line views
     * are created first so applyTextSize refreshes them.
     */
    private void buildPages(ArrayList<Line> lines) {
        time = -1;
        lineList = new LineList(lines);
        int fitSize = computeFitSize();
        lineViews = new LyricLineViews(activity, this, container, linesPerPage);
        applyTextSize(fitSize);
        renderer = lineList.createRenderer(lineViews, linesPerPage);
    }

    public final void rebuildPages() {
        time = -1;
        // Keeps the existing line list and text size; only views and renderer are recreated.
        this.lineViews = new LyricLineViews(this.activity, this, this.container, this.linesPerPage);
        // No renderer is made before setLines has built a line list.
        if (this.lineList != null) {
            this.renderer = lineList.createRenderer(this.lineViews, this.linesPerPage);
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

                // Widths are compared at one fixed size so the result doesn't depend on the
                // current text size; on a tie the earlier line is kept.
                if (measureText(text, 10.0F) <= measureText(this.longestLine, 10.0F))
                    continue;
                this.longestLine = text;
            }
        }
        buildPages(LineList.copyLines(lines));
    }

    private float measureText(String text, Float size) {
        paint.setTextSize(size);
        return AppUtils.measureText(paint, text);
    }

    public final void setLyricsInfo(int linesPerPage, String maleColor, String femaleColor,
            String duetColor) {
        // Takes effect at the next setLines or rebuildPages; the colours change for all pagers.
        this.linesPerPage = linesPerPage;
        this.maleColor = maleColor;
        this.femaleColor = femaleColor;
        this.duetColor = duetColor;
    }

    public final void setTime(float time) {
        this.time = time;
        // Without a renderer the time is only stored.
        if (this.renderer == null) {
            return;
        }
        // The renderer is driven 0.2 ahead of the given time.
        this.renderer.update(this.time + 0.2F);
    }

    // Largest text size at which the longest line still fits the screen width
    private int computeFitSize() {
        int fitSize;
        if (this.longestLine.length() == 0)
            fitSize = 100;
        else {
            fitSize = AppUtils.getScreenSize(this.activity).x / this.longestLine.length();
            int maxSize = 500;

            int size = fitSize;
            while (size < maxSize) {
                if (measureText(this.longestLine, (float) size) > AppUtils.getScreenSize(this.activity).x)
                    return size - 1;
                size++;
            }

        }

        return fitSize;
    }

    /**
     * Existing line views pick up the new size from the shared paint.
     */
    private void applyTextSize(int size) {
        this.paint.setTextSize(size);
        if (this.lineViews == null)
            return;

        int i = 0;

        while (i < this.lineViews.lineViews.size()) {
            this.lineViews.lineViews.get(i).updateTextSize();
            i++;
        }
    }

}
