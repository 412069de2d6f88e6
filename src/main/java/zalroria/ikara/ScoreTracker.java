/*
 * Scores singing timing against the words of a list of lyric lines, with one updateScore call per
 * sample. A cursor of previous, current and next word (line index plus word index) moves forward
 * whenever the next word's start is nearer the sample time than the current one's. It stops at the
 * last word of the last line. The sample's offset from the current word's start decides a voiced
 * and a silent score. totalScore grows by the larger of the two, and hitScore by the one matching
 * whether the sample was voiced.
 */
package zalroria.ikara;

import java.util.List;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Line;

public final class ScoreTracker
{
    private int lastFinishedLine;
    private int lastFinishedWord;
    /**
     * Sum over samples of the score that matches each sample's voiced flag.
     */
    public float hitScore;
    /**
     * Sum over samples of the larger of the two scores; both are never negative, so hitScore never
     * exceeds it.
     */
    public float totalScore;
    private int currentLine;
    private int currentWord;
    private int nextLine;
    private int nextWord;
    private int previousLine;
    private int previousWord;
    private List<Line> lines;

    public ScoreTracker(final List<Line> lines) {
        this.hitScore = 0.0f;
        this.totalScore = 0.0f;
        this.currentLine = -1;
        this.currentWord = -1;
        this.nextLine = 0;
        this.nextWord = 0;
        this.previousLine = -1;
        this.previousWord = -1;
        this.lines = lines;
    }

    public final void updateScore(float time, final boolean voiced) {
        try {
            float silentScore = 0.0f;
            float voicedScore = 0.0f;
            // Divided by 1000 to match the units of the word and line start values, e.g. 12500
            // becomes 12.5.
            time /= 1000.0f;
            // advance to the next word once it is closer in time than the current one
            if (this.currentLine == -1 || Math.abs(time - (lines.get(this.currentLine).line.get(this.currentWord).start + lines.get(this.currentLine).start.floatValue())) > Math.abs(time - (lines.get(this.nextLine).line.get(this.nextWord).start + lines.get(this.nextLine).start.floatValue()))) {
                this.previousLine = this.currentLine;
                this.previousWord = this.currentWord;
                this.currentLine = this.nextLine;
                this.currentWord = this.nextWord;
                // Once the last word of the last line is current, next points at it too, so the
                // cursor stops there.
                if (this.currentWord == lines.get(this.currentLine).line.size() - 1) {
                    if (this.currentLine == lines.size() - 1) {
                        this.nextLine = this.currentLine;
                        this.nextWord = this.currentWord;
                    }
                    else {
                        this.nextLine = this.currentLine + 1;
                        this.nextWord = 0;
                    }
                }
                else {
                    this.nextLine = this.currentLine;
                    this.nextWord = this.currentWord + 1;
                }
            }
            // Positive when the sample comes after the current word's absolute start, which is the
            // word start plus the line start.
            final float offset = time - (lines.get(this.currentLine).line.get(this.currentWord).start + lines.get(this.currentLine).start);
            // words marked with "*" around the current one always score as silent
            if (lines.get(this.currentLine).line.get(this.currentWord).text.indexOf("*") == -1 && (this.nextLine == -1 || lines.get(this.nextLine).line.get(this.nextWord).text.indexOf("*") == -1) && (this.previousLine == -1 || lines.get(this.previousLine).line.get(this.previousWord).text.indexOf("*") == -1)) {
                // Traced examples: offset 0.2 scores voiced 6 and silent 0, offset 5 or -5 scores
                // silent 1 and voiced 0, and offset 2 or -0.3 scores nothing either way.
                if ((offset <= 7.0f && offset > 4.0f) || (offset >= -7.0f && offset < -4.0f)) {
                    silentScore = 1.0f;
                }
                if ((offset <= 4.0f && offset > 0.5) || (offset >= -4.0f && offset < -0.5)) {
                    silentScore = 0.0f;
                }
                float timingScore;
                if (offset <= 0.5 && offset >= 0.0f) {
                    timingScore = (0.5f - offset) * 20.0f;
                    silentScore = 0.0f;
                }
                else {
                    timingScore = 0.0f;
                }
                if (offset >= -0.5 && offset <= 0.0f) {
                    silentScore = 0.0f;
                }
                else {
                    voicedScore = timingScore;
                }
            }
            else {
                silentScore = 1.0f;
            }
            this.totalScore += Math.max(voicedScore, silentScore);
            if (voiced) {
                this.hitScore += voicedScore;
            }
            else {
                this.hitScore += silentScore;
            }
            if (this.currentLine != -1) {
                final float start = this.lines.get(this.currentLine).line.get(this.currentWord).start;
                if (time > start + this.lines.get(this.currentLine).start) {
                    if (this.currentWord == this.lines.get(this.currentLine).line.size() - 1 && this.lastFinishedLine != this.currentLine && this.lastFinishedWord != this.currentWord) {
                        this.lastFinishedLine = this.currentLine;
                        this.lastFinishedWord = this.currentWord;
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception is logged and the rest of the call is skipped, so fields already
            // changed in this call keep their new values.
            AppUtils.logError();
        }
    }
}
