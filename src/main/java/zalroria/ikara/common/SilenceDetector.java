package zalroria.ikara.common;

public final class SilenceDetector {

	private int sampleRate;
	private int capacity; // 2000 ms
	private int filledCount; // Number of collected samples, at most capacity
	private short[] samples; // Array to store samples for processing
	private int windowSize; // 10 ms
	
	private long stdDev = 0;
	private int mean = 0;
	private float lowerBound;
	private float upperBound;
	private int outlierCount = 0;
	private int inlierCount = 0;
	
	public SilenceDetector(int sampleRate) {
		this.sampleRate = sampleRate;
		filledCount = 0;
		capacity = this.sampleRate * 2000 / 1000;
		samples = new short[capacity];
		windowSize = sampleRate/100;
	}

	public final boolean isFull() {
		return (filledCount == capacity)?true:false;
	}
	
	public final void collectSamples(short[] inSamples) {
		for (short s : inSamples) {
			if(filledCount < capacity) {
				try {
					samples[filledCount] = s;
					filledCount++;
				} catch (ArrayIndexOutOfBoundsException ex) {
					AppUtils.logError();
					filledCount = capacity;
				}
			} else {
				break;
			}
		}
		
		// Once the buffer is full, derive the noise bounds from mean and standard deviation
		if(filledCount == capacity) {
			int sum = 0;
			for(int i = 0; i < capacity; i++) {
				sum += samples[i];
			}
			mean = sum / capacity;
			long sum2 = 0;
			for(int i = 0; i < capacity; i++) {
				sum2 += Math.pow((samples[i] - mean), 2);
			}
			stdDev = Math.round(Math.sqrt(sum2/capacity));
			lowerBound = mean - 1.7f * stdDev;
			upperBound = mean + 1.7f * stdDev;
			AppUtils.log("TRUNGBINH " + mean);
			AppUtils.log("BIEN DO " + stdDev);
		}
	}
	
	// Voice is detected when a window holds more samples outside the bounds than inside
	public final boolean detectVoice(short[] inSamples) {
		boolean isDetected = false;
		outlierCount = 0;
		inlierCount = 0;
		for(int i = 0; i < inSamples.length; i++) {
			if((inSamples[i] < lowerBound) || 
				(inSamples[i] > upperBound)) {
				outlierCount++;
			} else {
				inlierCount++;
			}
			if(((i+1) % windowSize) == 0) {
				if(outlierCount > inlierCount) {
					isDetected = true;
					break;
				}
				outlierCount = 0;
				inlierCount = 0;
			}
		}
		return isDetected;
	}
}
