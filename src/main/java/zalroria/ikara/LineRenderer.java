package zalroria.ikara;

import java.util.ArrayList;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Line;

/**
 * Places sorted lyric lines into a fixed number of view slots; each slot holds a Segment or null.
 */
public final class LineRenderer {
	
	private ArrayList<Segment> slots;
	private int slotCount;
	private LineList lines;
	private LyricLineViews viewPool;
	private int nextLineIndex;
	private boolean countdownShown;
	private Float lastLineEnd;
	private int leadTime;
	private float minGap;
	private int gapThreshold;
	private boolean allowCountdown;
	private boolean allowPause;
	private boolean pauseShown;
	
	public LineRenderer(LineList lines, LyricLineViews viewPool, int slots){
		this.slots = new ArrayList<Segment>();
		allowCountdown = true;
		allowPause = true;
		leadTime = 5;
		gapThreshold = 2;
		minGap = 0.5f;

		this.lines = lines;
		this.viewPool = viewPool;
		this.slotCount = slots;
		this.slots.clear();
		nextLineIndex=0;
		lastLineEnd=0f;
		countdownShown=false;
		pauseShown=false;
		reset();
	  
	}

	
	private void reset() {
		slots.clear();
		for(int i=0;i<slotCount;i++){
			slots.add(null);
			viewPool.getLine(i).clear();
		}
		nextLineIndex=0;
		lastLineEnd=0f;
		countdownShown=false;
		pauseShown=false;
	}


	public final void update(float f) {
		try{
			ArrayList<Integer> availableSlots=new ArrayList<Integer>();
			ArrayList<Integer> finishedSlots = new ArrayList<Integer>();
			ArrayList<Boolean> usedSlots = new ArrayList<Boolean>();
			for(int i= 0;i<slotCount;i++){
				usedSlots.add(null);
			}
			ArrayList<Integer> futures = new ArrayList<Integer>();

			// begin with the first slot whose segment is still running
			int start = 0;
			for(int i=0;i<slots.size();i++){
				if(slots.get(i)!=null && slots.get(i).endTime>f){
					start = i;
					break;
				}
			}
			for(int i=0; i<slots.size(); i++){
				// Slots are visited circularly from the first running one, so freed slots are
				// reused in display order.
				int i2 = (start + i)%slots.size();
				if(slots.get(i2)==null){
					availableSlots.add(i2);
					continue;
				} else if(slots.get(i2).endTime<=f){
					if(slots.get(i2)instanceof CountdownSegment){
						countdownShown = false;
					}
					if(slots.get(i2)instanceof GapSegment){
						pauseShown = false;
					}
					Segment nextSegment = slots.get(i2).next(f);
					if(nextSegment!=null){
						slots.set(i2, nextSegment);
					}else{
						availableSlots.add(i2);
						finishedSlots.add(i2);
					}

				}else{
					futures.add(i2);
				}
			}

			if(availableSlots.size()>0){
				// nextLineIndex advances past every placed line, so each line is placed at most
				// once.
				for(int i = nextLineIndex; i<lines.lines.size() && availableSlots.size()!=0;i++){
					Line line = lines.lines.get(i);
					// A line already under way goes straight to a LineProgress.
					if( line.start<=f && line.end>=f){	

						Integer availableSlot = availableSlots.remove(0);
						usedSlots.set(availableSlot, true);
						LyricLineView freeSlot = viewAt(availableSlot);
						slots.set(availableSlot, new LineProgress(freeSlot, f, line));

						lastLineEnd=line.end;
						nextLineIndex = i+1;
						continue;
					}
					// A line within leadTime seconds, or starting less than minGap after the
					// previous end, is shown as pending.
					if((line.start - leadTime<=f || line.start-lastLineEnd<minGap) && line.end>=f){
						// A countdown appears only after a gap of at least gapThreshold seconds
						// and when none is showing.
						if(allowCountdown && f-lastLineEnd>=gapThreshold){
							if(!countdownShown){
								if(availableSlots.size()>=0){
									Integer availableSlot = availableSlots.remove(0);
									usedSlots.set(availableSlot, true);
									CountdownSegment segment = new CountdownSegment(viewPool.getLine(availableSlot), f, line.start-f);
									slots.set(availableSlot,segment);
								}
								countdownShown=true;
							}
						}
						// The countdown may have taken the last free slot; the line waits for one.
						if(availableSlots.size()==0){
							break;
						}
						Integer availableSlot = availableSlots.remove(0);
						usedSlots.set(availableSlot, true);
						PendingLine segment = new PendingLine(viewAt(availableSlot),f, line);
						slots.set(availableSlot,segment);
						lastLineEnd=line.end;
						nextLineIndex = i+1;
					}
					else if(allowPause && availableSlots.size() == slots.size() && !pauseShown){
						int availableSlot = availableSlots.remove(0);
						usedSlots.set(availableSlot, true);
						slots.set(availableSlot, new GapSegment(viewPool.getLine(availableSlot),f,line.start-leadTime));
						pauseShown = true;
					} 
					else if(line.end>f){
						break;
					}
				}
			}
			if(finishedSlots.size()>0){
				for(int i=0; i<finishedSlots.size(); i++){
					// Finished slots not refilled in this pass are emptied and their views
					// cleared.
					if(usedSlots.get(finishedSlots.get(i))==null){
						slots.set(finishedSlots.get(i),null);
						viewPool.getLine(finishedSlots.get(i)).clear();
					}
				}
			}
			if(futures.size()>0){
				for(int i = 0; i<futures.size(); i++){
					// Only still-running segments are updated; new ones were drawn by their
					// constructors.
					slots.get(futures.get(i)).update(f);
				}
			}
		}catch(Exception e){
			AppUtils.logError();
		}
	}

	private LyricLineView viewAt(int availableSlot) {
		return viewPool.getLine(availableSlot);
	}

}
