package zalroria.ikara;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalroria.ikara.serializable.Word;
import zalroria.ikara.v2.R;

// A view that shows a lyric line with 2 layers, the upper one drawn on top of the lower one; the upper layer's
// width follows a progress percentage parameter

public final class LyricLineView
{
    private TextView upperText;
    public TextView lowerText;
    private LyricsPager theme;
    private RelativeLayout root;
    public int colorState = 3;

    /**
     * The given view is cast to LinearLayout, so it must be one. Both layers are single-line and
     * scroll horizontally so the clipped upper text stays aligned with the lower text.
     */
    public LyricLineView(final Context context, final LyricsPager theme, final View view) {
        this.theme = theme;
        root = (RelativeLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.karaoke_line, null);
        (lowerText = (TextView)root.findViewById(R.id.lowerLayer)).setTypeface(Typeface.createFromAsset(context.getAssets(), "font/RobotoCondensed-Regular.ttf"));
        lowerText.setSingleLine();
        lowerText.setHorizontallyScrolling(true);
        (upperText = (TextView)root.findViewById(R.id.higherLayer)).setTypeface(Typeface.createFromAsset(context.getAssets(), "font/RobotoCondensed-Regular.ttf"));
        upperText.setSingleLine();
        upperText.setHorizontallyScrolling(true);
        // Width 0 hides the upper layer until progress is applied.
        upperText.setWidth(0);
        updateTextSize();
        ((LinearLayout)view).addView((View)root);
        this.clear();
    }

    /**
     * States 1 and 2 use blue; 0 and any other value, including the default 3, use white.
     */
    private void applyColorState() {
        if(colorState == 0)
            lowerText.setTextColor(Color.parseColor("#FFFFFF"));
        else if(colorState == 1)
            lowerText.setTextColor(Color.parseColor("#065BC4"));
        else if(colorState == 2)
            lowerText.setTextColor(Color.parseColor("#065BC4"));
        else
            lowerText.setTextColor(Color.parseColor("#FFFFFF"));

        lowerText.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    private void resetUpperWidth() {
        upperText.setWidth(0);
    }

    final void clear() {
        lowerText.setText("");
        resetUpperWidth();
    }

    /**
     * "male" picks theme.ownerName, "female" picks theme.ownerId, and any other value or null
     * picks theme.lyricsUrl. These strings go to Color.parseColor, which throws on text it cannot
     * parse.
     */
    public final void showLine(final String text, final String gender) {
        final String textColor;
        if (gender != null) {
            if (gender.equals("male")) {
                textColor = theme.ownerName;
            }
            else if (gender.equals("female")) {
                textColor = theme.ownerId;
            }
            else {
                textColor = theme.lyricsUrl;
            }
        }
        else {
            textColor = theme.lyricsUrl;
        }
        lowerText.setTextColor(Color.parseColor(textColor));
        lowerText.setShadowLayer(2, 1, 1, Color.BLACK);
        lowerText.setText((CharSequence) text);
        resetUpperWidth();
    }

    public final void showCountdown(final int count) {
        final String text = "(" + theme.artistName + "... " + count + ")";
        applyColorState();
        lowerText.setText((CharSequence) text);
        resetUpperWidth();
    }

    public final void showDots() {
        final String text = theme.songTitle;
        applyColorState();
        lowerText.setText((CharSequence) text);
        resetUpperWidth();
    }

    /**
     * Does nothing when word is null. Otherwise the shown line is prefix + current word + all
     * remaining words, with no separators added.
     */
    public final void showWords(final ArrayList<Word> lineWords, final Word word, final ArrayList<Word> remainingWords, final String prefix) {
        String remainingText="";

        for (int i = 0; i < remainingWords.size(); ++i) {
            remainingText = String.valueOf(remainingText) + remainingWords.get(i).text;
        }
        if (word != null)
        {
            final String lineText = prefix + word.text + remainingText;
            applyColorState();
            lowerText.setText((CharSequence) lineText);
            resetUpperWidth();

            // A gender that matches none of "male", "female" or "both" keeps the color set by
            // applyColorState.
            if (lineWords.size() > 0 && lineWords.get(0).renderOptions.gender != null && word.renderOptions != null && word.renderOptions.gender != null) {
                if (word.renderOptions.gender.equals("male")) {
                    lowerText.setTextColor(Color.parseColor(this.theme.ownerName));
                }
                if (word.renderOptions.gender.equals("female")) {
                    lowerText.setTextColor(Color.parseColor(this.theme.ownerId));
                }
                if (word.renderOptions.gender.equals("both")) {
                    lowerText.setTextColor(Color.parseColor(this.theme.lyricsUrl));
                }
            }
            else if (word != null && word.renderOptions != null && word.renderOptions.gender != null) {
                if (word.renderOptions.gender.equals("male")) {
                    lowerText.setTextColor(Color.parseColor(theme.ownerName));
                }
                if (word.renderOptions.gender.equals("female")) {
                    lowerText.setTextColor(Color.parseColor(theme.ownerId));
                }
                if (word.renderOptions.gender.equals("both")) {
                    lowerText.setTextColor(Color.parseColor(theme.lyricsUrl));
                }
            }
            else {
                lowerText.setTextColor(Color.parseColor(theme.lyricsUrl));
            }
            // The upper layer holds the same full text in white; only its width changes as the
            // song plays.
            upperText.setTextColor(Color.parseColor("#FFFFFF"));
            upperText.setShadowLayer(2, 1, 1, Color.BLACK);
            upperText.setText((CharSequence) lineText);
        }
    }

    /**
     * Width is progress percent of realWidth plus offSet, capped at visibleWidth + 20. For
     * example, 50% of 600 plus 10 gives 310, which is capped to 300 when visibleWidth is 280.
     */
    public final void updateUpperWidth(final Word word, final float songProgressPercent, final float offSet, final float realWidth, final float visibleWidth) {
        if (word != null)
        {
            float elapsedRealWidth=songProgressPercent/100.0f*realWidth+offSet;
            if (elapsedRealWidth>visibleWidth+20)
                elapsedRealWidth=visibleWidth+20;
            upperText.setWidth(Math.round(elapsedRealWidth));
        }
    }

    public final void updateTextSize() {
        // Unit 0 is pixels. Both layers take the same size from the theme paint so their glyphs
        // overlap exactly.
        lowerText.setTextSize(0, theme.paint.getTextSize());
        upperText.setTextSize(0, theme.paint.getTextSize());
    }
}
