/*
 * Adds start-sequence timing and ghost-lap recording to race control. Each status update of the
 * player car adds a sample of position, rotation and time since lap start to the current lap
 * record. When that lap sets a new best time, its record is kept as the best lap and attached to
 * the stored best time. In time trial, the samples of the top stored high score for the track
 * serve as a second ghost.
 */
package pl.com.tellevio.rloc;

import android.graphics.Point;

import java.util.ArrayList;

public class RlocRaceLapControl extends RlocRaceControl {

	/**
	 * All four values are in milliseconds.
	 */
	public static long presentationTime = 4000L;
	public static long carPresentationTime = 1000L;
	public static long startSequenceTime = 3000L;
	public static long startSequenceInterval = 1000L;
	
	public long windowInitTimeStamp = System.currentTimeMillis();
	public ArrayList<RlocB2Car> carsPresented = new ArrayList<RlocB2Car>();

	public ArrayList<RlocLapElement> bestLapRecord = new ArrayList<RlocLapElement>();
	public ArrayList<RlocLapElement> currentLapRecord = new ArrayList<RlocLapElement>();
	
    /**
     * Last sample index found for each ghost, so that each lookup continues the scan from there.
     * Both reset to -1 when the player starts a new lap.
     */
    private int timeTrialBestLapIndex = -1;
    private int timeTrialGhostLapIndex = -1;
    
    public RlocGameType gameType;
    
    private ArrayList<RlocLapElement> bestHighScoreRecord;
	
	public RlocRaceLapControl(ArrayList<ArrayList<Point>> checkpointList,
			ArrayList<Point> startPoints, RlocGameType selGameType, RlocEffectsManager effectsMan)
	{
		super(checkpointList, startPoints, effectsMan);
		gameType = selGameType;
		
		// Only time trial loads a ghost record, taken from the first high score of the current
		// track. It stays null when there is none.
		if (gameType == RlocGameType.timeTrial) {
		
			if (RlocMenu.optionsHolder.highScores != null && 
					RlocMenu.optionsHolder.highScores.containsKey(RlocMenu.optionsHolder.trackNumber)) {		
				ArrayList<RlocHighScore> list = RlocMenu.optionsHolder.highScores.get(RlocMenu.optionsHolder.trackNumber);
				if (list.size()>0) {
					bestHighScoreRecord = list.get(0).lapElements;
				}
			}
		}
		
		
	}
    
    public void updateCarStatus(RlocB2Car car)
	{
		super.updateCarStatus(car);
		if (car == thePlayerCar) {
			recordLapElement(car);
		}
	}
	
	
	/**
	 * Start comes startSequenceTime after creation, plus presentationTime outside time trial.
	 * Created at T, a non-trial race starts at T+7000.
	 */
	public boolean raceNotStarted()
	{
		
		long timeNow = System.currentTimeMillis();
		long startTime = startSequenceTime + windowInitTimeStamp;
		if (gameType != RlocGameType.timeTrial) {
			startTime += presentationTime;
		}
		
		
		return startTime > timeNow;
	}
	
	/**
	 * Always adds presentationTime, whatever the game type, plus the given delay: with a delay of
	 * 500 the start is T+7500.
	 */
	public boolean raceNotStartedForAiDelay(long aiDelay)
	{
		
		long timeNow = System.currentTimeMillis();
		long startTime = startSequenceTime + windowInitTimeStamp + aiDelay;
		
		return startTime + presentationTime > timeNow;
	}
	
	
	public long getPresentationTime()
	{
		return gameType != RlocGameType.timeTrial ? presentationTime : 0L;
	}
	
	
	/**
	 * Same start as raceNotStarted, held half a start interval longer (500 ms).
	 */
	public boolean raceNotStartedPlusHalfSec()
	{
		long timeNow = System.currentTimeMillis();

    	if (gameType != RlocGameType.timeTrial) {
    		
    		return presentationTime + startSequenceTime + 
    	    		windowInitTimeStamp + startSequenceInterval/2 > timeNow;
    		
    	}

    	return startSequenceTime + 
	    		windowInitTimeStamp + startSequenceInterval/2 > timeNow;
	}

	
	/**
	 * Records nothing until lap timing has begun for the car.
	 */
	public void recordLapElement(RlocB2Car car) {
		
		if (lapStartTimeMilis.containsKey(car)) {

			long time = lapStartTimeMilis.get(car);
			
			long currTime = System.currentTimeMillis();
			long currTimeTruncated = currTime - time;
			
			RlocLapElement elem = new RlocLapElement(car.modelX, car.modelY, car.rotationDeg, currTimeTruncated);
			currentLapRecord.add(elem);
			
		}
		
	}



	@Override
	protected void startFinishLap(RlocB2Car car, long timeNow)
	{
		// The parent may call recordBestLap, which takes the current list first. Only after that
		// does the player get a new list, so the best lap keeps its samples.
		super.startFinishLap(car, timeNow);
		if (car == thePlayerCar) {
			
			currentLapRecord = new ArrayList<RlocLapElement>();
			timeTrialBestLapIndex = -1;
			timeTrialGhostLapIndex = -1;
			
		}
		
	}

	
	
	@Override
	protected void recordBestLap(long lapTime) {
		super.recordBestLap(lapTime);
		// The list is shared, not copied. It stays unchanged because startFinishLap then gives the
		// player a new list.
		bestLapRecord = currentLapRecord;
		RlocMenu.optionsHolder.bestTrialLapTime.lapElements = bestLapRecord;

	}


	public RlocLapElement getCurrentPlayerBestLapElement()
	{
		if (bestLapRecord == null || bestLapRecord.size()==0) {
			return null;
		}
		
		if (!lapStartTimeMilis.containsKey(thePlayerCar)) {
			return null;
		}

		long startTime = lapStartTimeMilis.get(thePlayerCar);

		long currTime = System.currentTimeMillis();
		long time = currTime - startTime;
		
		int lapElemIndex = getGhostCarScoreIndex(bestLapRecord, timeTrialBestLapIndex, time);
		if (lapElemIndex >= 0) {
			timeTrialBestLapIndex = lapElemIndex;
            
			return bestLapRecord.get(lapElemIndex);
		}
        
		return null;
		
	}

	public RlocLapElement getCurrentRecordLapElement()
	{
		if (bestHighScoreRecord == null) {
			return null;
		}
		
		if (!lapStartTimeMilis.containsKey(thePlayerCar)) {
			return null;
		}

		long startTime = lapStartTimeMilis.get(thePlayerCar);

		long currTime = System.currentTimeMillis();
		long time = currTime - startTime;
		
		int lapElemIndex = getGhostCarScoreIndex(bestHighScoreRecord, timeTrialGhostLapIndex, time);
		if (lapElemIndex >= 0) {
			timeTrialGhostLapIndex = lapElemIndex;
            
			return bestHighScoreRecord.get(lapElemIndex);
		}
        
		return null;
		
	}
	
	
	/**
	 * Returns the first sample at or after startIndex whose timestamp is later than the elapsed
	 * time, or -1 if there is none. With timestamps [100,200,300], start 1 and time 250, the
	 * result is 2. The samples are recorded in time order, which makes the forward scan valid.
	 */
	private int getGhostCarScoreIndex(ArrayList<RlocLapElement> lapRecord, int startIndex, long time)
	{
		
		int lapElemIndex = startIndex;
		
		if (lapElemIndex < 0) {
			lapElemIndex = 0;
		}
		
		for (; lapElemIndex < lapRecord.size(); lapElemIndex ++) {
			RlocLapElement elem = lapRecord.get(lapElemIndex);
			if (time < elem.timeStamp) {
				return lapElemIndex;
			}
		}
		
		return -1;
		
	}
	
	public void resumeGameAfter(long pauseTime) {
		
		// Shifting the creation time keeps the start-sequence checks from counting the pause.
		windowInitTimeStamp += pauseTime;
		super.resumeGameAfter(pauseTime);
		
	};
	

}
