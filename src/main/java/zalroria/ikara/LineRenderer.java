/*
 * Schedules lyric lines into a fixed number of view slots as time advances. Each update sorts
 * slots into free, expired and running. An expired segment is replaced by its successor, so a
 * pending line becomes a LineProgress, or else its slot is freed. Free slots then take lines from
 * nextLineIndex on: a line already playing, a line due within the lead time (with an optional
 * countdown), or a gap marker when every slot is idle. Running segments update last.
 */
package zalroria.ikara;

import java.util.ArrayList;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Line;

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
		// reset fills slots with slotCount nulls and clears that many views, so viewPool must hold
		// at least slotCount lines.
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


	public final void update(float time) {
		try{
			ArrayList<Integer> availableSlots=new ArrayList<Integer>();
			ArrayList<Integer> finishedSlots = new ArrayList<Integer>();
			// Records which slots got a new segment in this call, so a finished slot refilled
			// below is not cleared afterwards.
			ArrayList<Boolean> usedSlots = new ArrayList<Boolean>();
			for(int i= 0;i<slotCount;i++){
				usedSlots.add(null);
			}
			ArrayList<Integer> futures = new ArrayList<Integer>();

			// begin with the first slot whose segment is still running
			int start = 0;
			for(int i=0;i<slots.size();i++){
				if(slots.get(i)!=null && slots.get(i).endTime>time){
					start = i;
					break;
				}
			}
			for(int i=0; i<slots.size(); i++){
				// Rotating from that slot queues free slots in circular order after it: with three
				// slots and slot 1 running, new lines go to 2, then 0.
				int slotIndex = (start + i)%slots.size();
				if(slots.get(slotIndex)==null){
					availableSlots.add(slotIndex);
					continue;
				} else if(slots.get(slotIndex).endTime<=time){
					if(slots.get(slotIndex)instanceof CountdownSegment){
						countdownShown = false;
					}
					if(slots.get(slotIndex)instanceof GapSegment){
						pauseShown = false;
					}
					Segment nextSegment = slots.get(slotIndex).next(time);
					if(nextSegment!=null){
						slots.set(slotIndex, nextSegment);
					}else{
						availableSlots.add(slotIndex);
						finishedSlots.add(slotIndex);
					}

				}else{
					futures.add(slotIndex);
				}
			}

			if(availableSlots.size()>0){
				for(int i = nextLineIndex; i<lines.lines.size() && availableSlots.size()!=0;i++){
					Line line = lines.lines.get(i);
					if( line.start<=time && line.end>=time){	

						Integer availableSlot = availableSlots.remove(0);
						usedSlots.set(availableSlot, true);
						LyricLineView freeSlot = viewAt(availableSlot);
						slots.set(availableSlot, new LineProgress(freeSlot, time, line));

						lastLineEnd=line.end;
						nextLineIndex = i+1;
						continue;
					}
					// With lead time 5, a line at 20 is queued from time 15, or earlier if it
					// starts less than 0.5 seconds after the last scheduled line ends.
					if((line.start - leadTime<=time || line.start-lastLineEnd<minGap) && line.end>=time){
						// A countdown needs at least two seconds since the last scheduled line
						// ended and shows once until it expires and resets countdownShown.
						if(allowCountdown && time-lastLineEnd>=gapThreshold){
							if(!countdownShown){
								if(availableSlots.size()>=0){
									Integer availableSlot = availableSlots.remove(0);
									usedSlots.set(availableSlot, true);
									CountdownSegment segment = new CountdownSegment(viewPool.getLine(availableSlot), time, line.start-time);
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
						PendingLine segment = new PendingLine(viewAt(availableSlot),time, line);
						slots.set(availableSlot,segment);
						lastLineEnd=line.end;
						nextLineIndex = i+1;
					}
					else if(allowPause && availableSlots.size() == slots.size() && !pauseShown){
						int availableSlot = availableSlots.remove(0);
						usedSlots.set(availableSlot, true);
						slots.set(availableSlot, new GapSegment(viewPool.getLine(availableSlot),time,line.start-leadTime));
						pauseShown = true;
					} 
					else if(line.end>time){
						break;
					}
				}
			}
			if(finishedSlots.size()>0){
				for(int i=0; i<finishedSlots.size(); i++){
					if(usedSlots.get(finishedSlots.get(i))==null){
						slots.set(finishedSlots.get(i),null);
						viewPool.getLine(finishedSlots.get(i)).clear();
					}
				}
			}
			if(futures.size()>0){
				for(int i = 0; i<futures.size(); i++){
					// Only segments that were running when this call began are updated; new ones
					// drew themselves in their constructors.
					slots.get(futures.get(i)).update(time);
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
