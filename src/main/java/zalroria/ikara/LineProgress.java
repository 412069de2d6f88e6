/*
 * Tracks singing progress through one line by splitting its words into finished, current and
 * pending. A word becomes current once the line start plus its offset has passed. Each update
 * moves words forward, measures the finished text, the current word and the whole line on the
 * view's lower text paint, and passes those widths with a percentage to the view's
 * updateUpperWidth. The segment ends at the line's end and no segment follows it.
 */
package zalroria.ikara;

import java.util.ArrayList;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Line;
import zalroria.ikara.serializable.Word;

public final class LineProgress extends Segment{
	
	private ArrayList<Word> finishedWords;
	private Word currentWord; 
	private int currentIndex;
	private ArrayList<Word> pendingWords;
	private String doneText;
	protected Line currentLine;
	private float currentWidth;
	private float totalWidth;
	private float doneWidth;

	public LineProgress(LyricLineView view, float time, Line line) {
		super();
		this.view = view;
		this.currentLine = line;
		this.time = time;
		this.endTime = line.end;
		this.view.colorState = 3;
		finishedWords = new ArrayList<Word>();
		currentWord = null;
		currentIndex = 0;
		pendingWords = new ArrayList<Word>();
		doneText = "";
		String pendingText = "";
		for(int i=0;i<currentLine.line.size();i++){
			Word word = currentLine.line.get(i);
			// Word starts are offsets from the line start; the first word is current from the
			// line's start even if it begins later.
			if(i==0 || currentLine.start+word.start<=time){
				if(currentWord!=null){
					finishedWords.add(currentWord);
					doneText+=currentWord.text;
				}
				currentWord = word;
				currentIndex = i;
			}
			else{
				pendingWords.add(word);
				pendingText+=word.text;
			}
		}

		float wordEnd = 
				currentLine.line.get(currentLine.line.size() -1).end!=null ? currentLine.line.get(currentLine.line.size() -1).end 
				: currentLine.line.size()>currentIndex+1 ? currentLine.line.get(currentIndex+1).start  
				: currentLine.end-currentLine.start;
		
		float progressInterval = time-(currentLine.start+currentLine.line.get(currentIndex).start);
		String doneText = this.doneText;
		String currentText = currentWord.text;
		doneWidth = AppUtils.measureText(view.lowerText.getPaint(), doneText);
		currentWidth = AppUtils.measureText(view.lowerText.getPaint(), currentText);
		// Only the local copy gains the current word, so totalWidth covers finished, current and
		// pending text while the field keeps finished words only.
		doneText += currentWord.text;
		totalWidth = AppUtils.measureText(view.lowerText.getPaint(), doneText+pendingText);
		
		view.showWords(finishedWords, currentWord, pendingWords, this.doneText);
	}

	@Override
	public final boolean update(float time) {
		int startIndex = currentIndex;
		// Each word whose start has passed replaces the current word and pushes the old one into
		// finished, so one update after a long frame can skip several words.
		for(int i=currentIndex; i<currentLine.line.size();i++){
			Word word = currentLine.line.get(i);
			if(currentLine.start+word.start<=time){
				if(i>startIndex){
					finishedWords.add(currentWord);
					doneText+=currentWord.text;
					// Pending words were added in order after the current one, so the head of the
					// list is always word i.
					pendingWords.remove(0);
				}
				currentWord = word;
				currentIndex = i;
			}
			else{
				break;
			}
		}
		if(startIndex!=currentIndex){
			String doneText = this.doneText;
			String currentText = currentWord.text;
			doneWidth = AppUtils.measureText(view.lowerText.getPaint(), doneText);
			currentWidth = AppUtils.measureText(view.lowerText.getPaint(), currentText);
		}
		// All three choices are offsets from the line start, which is why the fallback is line end
		// minus line start.
		float wordEnd = 
				currentLine.line.size()==currentIndex + 1 && currentLine.line.get(currentLine.line.size() -1).end!=null ?
						currentLine.line.get(currentLine.line.size() -1).end 
						: currentLine.line.size()>currentIndex+1 ?
								currentLine.line.get(currentIndex+1).start
								: currentLine.end-currentLine.start;

		float progressInterval = time-(currentLine.start+currentLine.line.get(currentIndex).start);
		// Example: line start 10, current word at 1, next word at 3, time 12 gives 1/(3-1)*100 =
		// 50%. On the last word its end is used instead, or the line's length when it has none.
		float percentProgress = (progressInterval)/(wordEnd-currentLine.line.get(currentIndex).start)*100;
		view.updateUpperWidth(currentWord, percentProgress, doneWidth, currentWidth, totalWidth);
		return true;
	}

	@Override
	public final Segment next(float time) {
		return null;

	}

}
