/*
 * Each show method writes text into the lower layer, picks its color and zeroes the highlight
 * width. Only showWords also copies the text into the upper layer, and updateUpperWidth then
 * widens that layer from song progress to reveal the sung characters. The theme object supplies
 * every color string, the countdown and gap texts, and the pixel size both layers share. The
 * constructor inflates the row, attaches it to the host layout and clears it.
 */
package zalroria.ikara;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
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
    /**
     * Highlight layer whose pixel width decides how much of its text shows; a width of 0 hides it
     * all.
     */
    private TextView upperText;
    public TextView lowerText;
    private LyricsPager theme;
    private RelativeLayout root;
    /**
     * Read by applyColorState; the default 3 falls to the final else branch, as 0 does.
     */
    public int colorState = 3;

    public LyricLineView(final Context context, final LyricsPager theme, final View view) {
        this.theme = theme;
        // Inflated without a parent, so the addView call below gives it the host's default layout
        // params.
        root = (RelativeLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.karaoke_line, null);
        (lowerText = (TextView)root.findViewById(R.id.lowerLayer)).setTypeface(Typeface.createFromAsset(context.getAssets(), "font/RobotoCondensed-Regular.ttf"));
        // One row with horizontal scrolling means a narrowed upper layer cuts its text at its edge
        // instead of wrapping it.
        lowerText.setSingleLine();
        lowerText.setHorizontallyScrolling(true);
        (upperText = (TextView)root.findViewById(R.id.higherLayer)).setTypeface(Typeface.createFromAsset(context.getAssets(), "font/RobotoCondensed-Regular.ttf"));
        upperText.setSingleLine();
        upperText.setHorizontallyScrolling(true);
        upperText.setWidth(0);
        updateTextSize();
        ((LinearLayout)view).addView(root);
        this.clear();
    }

    /**
     * States 1 and 2 pick "#065BC4"; 0, 3 and any other value pick "#FFFFFF".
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

    /**
     * The upper layer keeps its old text, but at width 0 none of it shows.
     */
    final void clear() {
        lowerText.setText("");
        resetUpperWidth();
    }

    /**
     * "male" picks theme.maleColor, "female" picks theme.femaleColor, and any other value or null
     * picks theme.duetColor. These strings go to Color.parseColor, which throws on text it cannot
     * parse.
     */
    public final void showLine(final String text, final String gender) {
        final String textColor;
        if (gender != null) {
            if (gender.equals("male")) {
                textColor = theme.maleColor;
            }
            else if (gender.equals("female")) {
                textColor = theme.femaleColor;
            }
            else {
                textColor = theme.duetColor;
            }
        }
        else {
            textColor = theme.duetColor;
        }
        lowerText.setTextColor(Color.parseColor(textColor));
        lowerText.setShadowLayer(2, 1, 1, Color.BLACK);
        lowerText.setText(text);
        resetUpperWidth();
    }

    public final void showCountdown(final int count) {
        // With countdownText "Ready" and count 3 this gives "(Ready... 3)".
        final String text = "(" + theme.countdownText + "... " + count + ")";
        applyColorState();
        lowerText.setText(text);
        resetUpperWidth();
    }

    public final void showGapText() {
        final String text = theme.gapText;
        applyColorState();
        lowerText.setText(text);
        resetUpperWidth();
    }

    /**
     * Remaining words are joined with no separator, so spaces must be inside the word texts. With
     * word null nothing on screen changes.
     */
    public final void showWords(final ArrayList<Word> lineWords, final Word word, final ArrayList<Word> remainingWords, final String prefix) {
        String remainingText="";

        for (int i = 0; i < remainingWords.size(); ++i) {
            remainingText = String.valueOf(remainingText) + remainingWords.get(i).text;
        }
        if (word != null)
        {
            // For example, prefix "la ", word "da " and remaining words "di " and "do" give "la da
            // di do".
            final String lineText = prefix + word.text + remainingText;
            applyColorState();
            lowerText.setText(lineText);
            resetUpperWidth();

            // Both branches map gender the same way: male, female and both give maleColor,
            // femaleColor and duetColor, and any other string keeps the color applyColorState set.
            // A word without render options or gender gets duetColor.
            if (lineWords.size() > 0 && lineWords.get(0).renderOptions.gender != null && word.renderOptions != null && word.renderOptions.gender != null) {
                if (word.renderOptions.gender.equals("male")) {
                    lowerText.setTextColor(Color.parseColor(this.theme.maleColor));
                }
                if (word.renderOptions.gender.equals("female")) {
                    lowerText.setTextColor(Color.parseColor(this.theme.femaleColor));
                }
                if (word.renderOptions.gender.equals("both")) {
                    lowerText.setTextColor(Color.parseColor(this.theme.duetColor));
                }
            }
            else if (word != null && word.renderOptions != null && word.renderOptions.gender != null) {
                if (word.renderOptions.gender.equals("male")) {
                    lowerText.setTextColor(Color.parseColor(theme.maleColor));
                }
                if (word.renderOptions.gender.equals("female")) {
                    lowerText.setTextColor(Color.parseColor(theme.femaleColor));
                }
                if (word.renderOptions.gender.equals("both")) {
                    lowerText.setTextColor(Color.parseColor(theme.duetColor));
                }
            }
            else {
                lowerText.setTextColor(Color.parseColor(theme.duetColor));
            }
            upperText.setTextColor(Color.parseColor("#FFFFFF"));
            upperText.setShadowLayer(2, 1, 1, Color.BLACK);
            // Same string as the lower layer, so the width set by updateUpperWidth decides how
            // many of the same glyphs appear highlighted.
            upperText.setText(lineText);
        }
    }

    public final void updateUpperWidth(final Word word, final float songProgressPercent, final float offSet, final float realWidth, final float visibleWidth) {
        if (word != null)
        {
            // For example, 50 percent of realWidth 400 plus offSet 10 is 210, which a visibleWidth
            // of 150 caps at 170 before rounding. A null word leaves the width as it was.
            float elapsedRealWidth=songProgressPercent/100.0f*realWidth+offSet;
            if (elapsedRealWidth>visibleWidth+20)
                elapsedRealWidth=visibleWidth+20;
            upperText.setWidth(Math.round(elapsedRealWidth));
        }
    }

    /**
     * Only this method sets the layers' size, so it must run again whenever theme.paint's size
     * changes for the line to follow.
     */
    public final void updateTextSize() {
        // Sizes are in pixels. Both layers take the same size from the theme paint so their glyphs
        // overlap exactly.
        lowerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.paint.getTextSize());
        upperText.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.paint.getTextSize());
    }
}
