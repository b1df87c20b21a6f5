/*
 * Tracks each car's passage over the track's checkpoint lines. On each status update it notes when
 * a car enters and leaves a line, and a crossing counts only if the car leaves on the other side.
 * Each counted crossing updates a per-car stack of visited checkpoints, a wrong-way flag, the lap
 * count and lap times. Checkpoint 0 is the start/finish line, and the first crossing of it starts
 * the lap clock for every registered car. Cars must be registered with addCar before updates,
 * because the progress lookups expect an entry.
 */
package pl.com.tellevio.rloc;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

public class RlocRaceControl {


	/**
	 * raceFinished is true only once the completed-lap count is strictly greater than this value.
	 */
	public final int maxNumberOfLaps = 3;
	/**
	 * Index of the final checkpoint: the checkpoint count minus one.
	 */
	public int lastCheckpointNum = -1;
	
	public ArrayList<Point> carStartPoints;
	public double startingPosAngleRad = 0d;
	
	public ArrayList<RlocCheckpoint> checkpoints;
	
	/**
	 * Checkpoint numbers crossed since the last start/finish crossing, most recent on top. Each
	 * completed lap resets it to just 0.
	 */
	public Hashtable<RlocB2Car,Stack<Integer>> carProgressMap;
	/**
	 * Present only while the car touches a line; the entry point is where it first touched it and
	 * is used to tell whether it crossed.
	 */
	public Hashtable<RlocB2Car,Integer> carCurrentLine;
	public Hashtable<RlocB2Car,Point> carCurrentLineEntryPoint;
	public Hashtable<RlocB2Car,Boolean> carWrongWayIndicators;
	public Hashtable<RlocB2Car,Integer> lapsCompleted;
	public Hashtable<RlocB2Car,ArrayList<Long>> lapTimes;
	public Hashtable<RlocB2Car,Long> lapStartTimeMilis;
	
	protected RlocB2Car thePlayerCar;
	protected RlocEffectsManager effectsManager;
	
	/**
	 * Each inner list's first two points become one checkpoint line, numbered by position.
	 * Checkpoint 0 must exist, because the start positions and the starting angle are both
	 * measured from it.
	 */
	public RlocRaceControl(ArrayList<ArrayList<Point>> checkpointList, ArrayList<Point> startPoints, RlocEffectsManager effectsMan)
	{
		checkpoints = new ArrayList<RlocCheckpoint>();
		for (int i=0;i<checkpointList.size();i++) {
			ArrayList<Point> checkpointLine = checkpointList.get(i);
			RlocCheckpoint line = new RlocCheckpoint(i, checkpointLine.get(0), checkpointLine.get(1));
			checkpoints.add(line);
		}
		
		// Must follow building the checkpoints, and must come before the angle, which reads the
		// first sorted start point.
		carStartPoints = getSortedStartPositions(startPoints);
		startingPosAngleRad = calculateStartingPosAngle();
		
		lastCheckpointNum = checkpointList.size() - 1;
		
		carProgressMap = new Hashtable<RlocB2Car, Stack<Integer>>();
		carCurrentLine = new Hashtable<RlocB2Car, Integer>();
		carCurrentLineEntryPoint = new Hashtable<RlocB2Car, Point>();
		carWrongWayIndicators = new Hashtable<RlocB2Car, Boolean>();
		lapsCompleted = new Hashtable<RlocB2Car, Integer>();
		lapTimes = new Hashtable<RlocB2Car,ArrayList<Long>>();
		lapStartTimeMilis = new Hashtable<RlocB2Car,Long>();
		thePlayerCar = null;
		effectsManager = effectsMan;
	}

	public void updateCarStatus(RlocB2Car car)
	{
		updateCheckPointStatus(car);
	}
	
	private ArrayList<Point> getSortedStartPositions(ArrayList<Point> startPoints)
	{
	
		RlocCheckpoint startLine = checkpoints.get(0);		
		Point p = new Point((startLine.a.x+startLine.b.x)/2, (startLine.a.y+startLine.b.y)/2);
		
		Hashtable<Point, Float> distanceForPosition = new Hashtable<Point, Float>();
		
		ArrayList<Point> result = new ArrayList<Point>();
		
		for (int i=0; i<startPoints.size(); i++) {
			Point pos = startPoints.get(i);			
			float dst = (float) RlocCheckpoint.distance(p, pos);
			
			int indexForPos = 0;
			for (int j=0; j<result.size(); j++) {
				Point pt = result.get(j);
				float ptDst = distanceForPosition.get(pt);
				if (ptDst < dst) {
					indexForPos ++;
				} 
			}
			
			result.add(indexForPos, pos);
			distanceForPosition.put(pos, dst);
			
		}
		
		return result;
	}
	
	
	/**
	 * Without this call the progress stack is missing and the lookups fail. A later car flagged as
	 * player replaces the earlier one.
	 */
	public void addCar(RlocB2Car car, boolean isPlayerCar)
	{
		carProgressMap.put(car, new Stack<Integer>());
		carWrongWayIndicators.put(car, false);
		lapTimes.put(car, new ArrayList<Long>());
		if (isPlayerCar) {
			thePlayerCar = car;
		}
		
	}
	
	/**
	 * Returns the first touched line in list order, or null when the point touches none.
	 */
	public RlocCheckpoint getActiveCheckpoint(int x, int y)
	{
		Point p = new Point(x,y);
		for (RlocCheckpoint line: checkpoints) {
			if (line.touchedBy(p)) {
				return line;
			}
		}
		return null;
	}
	
	/**
	 * Works in two phases. On first touch it stores the line and the entry point, and while the
	 * car stays on the line nothing changes. On leaving, the crossing is counted only if the exit
	 * point is on the other side from the entry point. A car that backs out the way it came leaves
	 * no trace.
	 */
	public void updateCheckPointStatus(RlocB2Car car)
	{
		
		
		RlocCheckpoint line = getActiveCheckpoint(car.modelX, car.modelY);
		
		Integer lastLineIndex = carCurrentLine.get(car);	
				
		if (line != null) {
			
			if (lastLineIndex == null) {
				carCurrentLine.put(car, line.number);
				carCurrentLineEntryPoint.put(car, new Point(car.modelX,car.modelY));
			} else {
				// car is still on a checkpoint line, no change
			}
			
		} else if (lastLineIndex != null) { // car has left checkpoint line
			
			// Both entries are removed so the next touch starts a fresh entry.
			Integer index = carCurrentLine.remove(car);
			Point lastPoint = carCurrentLineEntryPoint.remove(car);
			
			RlocCheckpoint leftCheckpoint = checkpoints.get(index);
			
			// check whether car hasn't returned to the same line
			if (leftCheckpoint.pointsOnDifferentSides(lastPoint, new Point(car.modelX,car.modelY))) {
				manageTouchedLineEvent(lastLineIndex, car);
			}
			
		}
		
	}
	
	public Point getNextDirectAiCheckpoint(RlocB2Car car)
	{
		Stack<Integer> carProgress = carProgressMap.get(car);
		
		int checkPointNum = 0;
		if (!carProgress.empty()) {
			Integer checkPointVisited = carProgress.lastElement();
			if (checkPointVisited < lastCheckpointNum) {
				checkPointNum = checkPointVisited + 1;
			}
		}
		
		RlocCheckpoint checkPoint = checkpoints.get(checkPointNum);
		
		// if the car has left checkpoint line, target the next checkpoint 
		Point dst = new Point((checkPoint.a.x + checkPoint.b.x)/2,
				(checkPoint.a.y + checkPoint.b.y)/2);
		Integer currLine = carCurrentLine.get(car);
		
		if (currLine != null) {
			int currIdx = currLine;
			if (currIdx == checkPointNum) {
				Point lastPoint = carCurrentLineEntryPoint.get(car);
				if (checkPoint.pointsOnDifferentSides(lastPoint, new Point(car.modelX,car.modelY))) {
					checkPointNum ++;
					if (checkPointNum > lastCheckpointNum) {
						checkPointNum = 0;
					}
					
					RlocCheckpoint checkPoint1 = checkpoints.get(checkPointNum);

					dst =  new Point((checkPoint1.a.x + checkPoint1.b.x)/2, 
							(checkPoint1.a.y + checkPoint1.b.y)/2);
					
				}
			}
		}
		
		return dst;
		
	}
	
	
	
	/**
	 * Uses the same base target, but switches to the following checkpoint once the car is within
	 * three car widths of the midpoint. A width of 20 gives 60 units.
	 */
	public Point getNextAiCarCheckpoint(RlocB2Car car)
	{
		Stack<Integer> carProgress = carProgressMap.get(car);
		
		int checkPointNum = 0;
		
		if (!carProgress.empty()) {
			Integer checkPointVisited = carProgress.lastElement();
			if (checkPointVisited < lastCheckpointNum) {
				checkPointNum = checkPointVisited + 1;
			}
		}
		
		RlocCheckpoint checkPoint = checkpoints.get(checkPointNum);
		
		Point dst = new Point((checkPoint.a.x + checkPoint.b.x)/2,
				(checkPoint.a.y + checkPoint.b.y)/2);
		
		// if the car is close enough, target the next checkpoint 
		float dx = car.modelX - dst.x;
		float dy = car.modelY - dst.y;
		float distance = (float) Math.sqrt(dx*dx+dy*dy);
		if (distance < (car.picModelWidth * 3)) {
			checkPointNum ++;
			if (checkPointNum > lastCheckpointNum) {
				checkPointNum = 0;
			}
			
			RlocCheckpoint checkPoint1 = checkpoints.get(checkPointNum);

			dst =  new Point((checkPoint1.a.x + checkPoint1.b.x)/2, 
					(checkPoint1.a.y + checkPoint1.b.y)/2);
			
		}
		
		return dst;

	}
	
	public void manageTouchedLineEvent(Integer lineNumber, RlocB2Car car)
	{
		long timeNow = System.currentTimeMillis();
		
		Stack<Integer> carProgress = carProgressMap.get(car);
		
		int current = lineNumber;
		
		if (carProgress.empty()) {
			// first run
			if (current != 0) {
				// wrong way entering
				carWrongWayIndicators.put(car, true);
			} else {
				// start line
				startAllCarsFirstLap(timeNow);
			}
			carProgress.push(current);
			return;
		}
		
		Integer last = carProgress.lastElement();
		
		if (last == current) {
			
			// same line, turning back symptom
			if (last != 0) {
				carWrongWayIndicators.put(car, false);
				carProgress.pop();
			}
			
		} else {
			if (last == lastCheckpointNum && current == 0) {
				
				// finish-start line
				carProgress.clear();
				carProgress.push(0);
				carWrongWayIndicators.put(car, false);
				
				startFinishLap(car, timeNow);
							
			} else {
				if (current != last+1) {
					// wrong order entering
					carWrongWayIndicators.put(car, true);
				} else {
					// elsewhere
					carWrongWayIndicators.put(car, false);
				}
				
				carProgress.push(current);
				
			}
			
			// Runs for every counted crossing except a car's first one and a re-crossing of the
			// same line.
			noteCarCheckpointProgress(car, current, timeNow);
		}
		
	}

	protected void startAllCarsFirstLap(long start)
	{
		Set<RlocB2Car> cars = carProgressMap.keySet();
		for (RlocB2Car car: cars) {
			if (!lapStartTimeMilis.containsKey(car)) {
				lapStartTimeMilis.put(car, start);
			}
		}
	}

	
	/**
	 * Lap time is the crossing time minus the stored lap start, which must already exist for this
	 * car.
	 */
	protected void startFinishLap(RlocB2Car car, long timeNow)
	{
		int num = 0;
		if (lapsCompleted.containsKey(car)) {
			num = lapsCompleted.get(car).intValue();
		}
		
		num ++;
		lapsCompleted.put(car, num);
		
		long start = lapStartTimeMilis.get(car).longValue();
		long lapTime = timeNow - start;
		ArrayList<Long> lapTimesForCar = lapTimes.get(car);
		lapTimesForCar.add(lapTime);
		
		// Only the player's laps can set a best time, and only when none is stored or the new time
		// is strictly shorter.
		if (car == thePlayerCar) {
			if (RlocMenu.optionsHolder.bestTrialLapTime == null
					|| RlocMenu.optionsHolder.bestTrialLapTime.lapTime > lapTime) {
				recordBestLap(lapTime);
			}
		}
		
		
		// The next lap starts at this crossing, so laps follow each other without gaps.
		lapStartTimeMilis.put(car, timeNow);
		
	}
	
	/**
	 * Empty here; it receives the car, the crossing line and the crossing time.
	 */
	protected void noteCarCheckpointProgress(RlocB2Car car, int current, long timeNow)
	{
		
	}
	
	protected void recordBestLap(long lapTime)
	{
		// Needs thePlayerCar set, since it reads its name and car type.
		RlocMenu.optionsHolder.bestTrialLapTime = new RlocHighScore(lapTime, thePlayerCar.name, 
				thePlayerCar.carTypeDescr.carTypeIndex);		
		
	}
	
	/**
	 * Milliseconds are padded to three digits, so 7 becomes "007". The minute and hour parts
	 * appear only when non-zero, and hours wrap at 24. For 3723456 ms this gives 1 hour, 2
	 * minutes, 3 seconds and 456 ms: "1h. 2m. 3s. 456".
	 */
	public static String formatLapTime(long lapTimeMilis)
	{
		int hours = (int) ((lapTimeMilis / 3600000) % 24);
		int mins =  (int) ((lapTimeMilis / 60000) % 60);
		int secs =  (int) (lapTimeMilis / 1000) % 60;
		int milis =  (int) (lapTimeMilis % 1000);
		
		String miliString = "" + milis;
		if (milis < 100) {
			if (milis < 10) {
				miliString = "00" + miliString;
			} else {
				miliString = "0" + miliString;
			}
		}
		
		String res = secs + "s. " + miliString;
        if (mins > 0) {
        	res = mins + "m. " + res;
        }
        if (hours > 0) {
        	res = hours + "h. " + res;
        }
		
		return res;
		
	}
	
	public boolean raceFinished(RlocB2Car car)
	{
		
    	return lapsCompleted.containsKey(car) && lapsCompleted.get(car).intValue() > maxNumberOfLaps;
	}
	
	/**
	 * Angle from the nearest start point toward the midpoint of the start line, less a quarter of
	 * pi.
	 */
	public double calculateStartingPosAngle()
	{
		RlocCheckpoint startLine = checkpoints.get(0);		
		Point p = new Point((startLine.a.x+startLine.b.x)/2, (startLine.a.y+startLine.b.y)/2);
		Point stPos = carStartPoints.get(0);
		return RlocCheckpoint.angleFromPointTo(stPos, p) - Math.PI/4;
	}

	/**
	 * Moves each lap start forward by the pause length, so the paused time is not counted in lap
	 * times.
	 */
	public void resumeGameAfter(Long pauseTime) {
		
		for (RlocB2Car c: lapStartTimeMilis.keySet()) {
			long time = lapStartTimeMilis.get(c);
			lapStartTimeMilis.put(c, pauseTime + time);
		}
		
	}
	
}
