package zalroria.ikara;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

// host the line views

public final class LyricLineViews
{
    public ArrayList<LyricLineView> lineViews;
    private LinearLayout container;

    /**
     * Empties the container, then adds one line view per row. getLine accepts indexes 0 to
     * lineCount - 1.
     */
    public LyricLineViews(final Context context, final LyricsPager theme, final LinearLayout container, final int lineCount) {
        lineViews = new ArrayList<>();
        this.container = container;
        lineViews.clear();
        this.container.removeAllViewsInLayout();
        for (int i = 0; i < lineCount; ++i) {
            lineViews.add(new LyricLineView(context, theme, this.container));
        }
    }

    final LyricLineView getLine(final int index) {
        return lineViews.get(index);
    }
}
