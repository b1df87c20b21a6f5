/*
 * Ranks the cars by how far they have got in the race and records split times at every
 * checkpointNumForSplits-th checkpoint, building on the lap and checkpoint tracking of the parent
 * class. addCar registers each car in carRaceOrder and checkpointTimeSplits. updateCarRacePosition
 * moves finished cars to carFinishOrder and re-sorts the rest by a metric built from laps, last
 * checkpoint and the fraction of the way to the next checkpoint. noteCarCheckpointProgress appends
 * a timestamp at each split checkpoint. notifyNewTimeSplit then sends lap and split text, and gaps
 * to the player's neighbours, to the effects manager. currentSplitTimes is reset each lap and
 * saved when a best lap is recorded; bestLapSplitTimes comes from the track's first high score.
 */
package pl.com.tellevio.rloc;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

public class RlocRacePositionControl extends RlocRaceLapControl {

	public ArrayList<RlocB2Car> carRaceOrder = new ArrayList<RlocB2Car>();
	public ArrayList<RlocB2Car> carFinishOrder = new ArrayList<RlocB2Car>();
	
	public Hashtable<RlocB2Car, ArrayList<Long>> checkpointTimeSplits;
	/**
	 * A split is taken at every checkpoint whose number is a multiple of this value; with 14
	 * checkpoints there are 14/5 + 1 = 3 split slots, for checkpoints 0, 5 and 10.
	 */
	public static int checkpointNumForSplits = 5;
	/**
	 * Reference splits from the best stored lap, indexed like currentSplitTimes, with slot 0
	 * holding the whole lap time; null when no usable high score exists.
	 */
	public long[] bestLapSplitTimes; 
	/**
	 * The player's time since lap start at each split of the current lap, indexed by checkpoint
	 * number / checkpointNumForSplits.
	 */
	public long[] currentSplitTimes;
	
	
	/**
	 * Entry i is the distance between the centres of checkpoint i and i+1; the last entry wraps to
	 * checkpoint 0.
	 */
	public float[] distancesBetweenCheckpoints;
	
	public RlocRacePositionControl(ArrayList<ArrayList<Point>> checkpointList, ArrayList<Point> startPoints, 
			RlocGameType gameType, RlocEffectsManager effectsMan) 
	{
		super(checkpointList, startPoints, gameType, effectsMan);
		// Relies on the checkpoints already built by the parent constructor and must run before
		// any progress metric is computed.
		calcDstBetweenCheckpoints();
		checkpointTimeSplits = new Hashtable<RlocB2Car, ArrayList<Long>>();		
		bestLapSplitTimes = findBestLapSplitTimes(RlocMenu.optionsHolder.trackNumber, checkpoints);
		currentSplitTimes = new long[checkpoints.size()/checkpointNumForSplits + 1];
	}
	
	@Override
	public void addCar(RlocB2Car car, boolean isPlayerCar)
	{
		super.addCar(car, isPlayerCar);
		carRaceOrder.add(car);
		checkpointTimeSplits.put(car, new ArrayList<Long>());
	}

	@Override
	protected void startFinishLap(RlocB2Car car, long timeNow) {
		super.startFinishLap(car, timeNow);
		// Gives each new lap zeroed split slots, sized with the same formula as in the
		// constructor.
		currentSplitTimes = new long[checkpoints.size()/checkpointNumForSplits + 1];
	}
	
	@Override
	protected void recordBestLap(long lapTime) {
		super.recordBestLap(lapTime);
		// Slot 0 holds the whole lap time, matching findBestLapSplitTimes; the clone keeps the
		// stored copy apart from this array.
		currentSplitTimes[0] = lapTime;
		RlocMenu.optionsHolder.bestTrialLapTime.splitTimes = currentSplitTimes.clone();
	}

	
	/**
	 * First moves finished cars out, in their current order, so earlier finishers stay ahead in
	 * carFinishOrder; then insertion-sorts the remaining cars by descending progress metric.
	 */
	public void updateCarRacePosition()
	{
		ArrayList<RlocB2Car> carsStillRacing = new ArrayList<RlocB2Car>(carRaceOrder.size());
		
		
		for ( int f=0; f<carRaceOrder.size(); f++ )
		{
			RlocB2Car car = carRaceOrder.get(f);
			if ( raceFinished(car) )
			{
				carFinishOrder.add(car);
			} else {
				carsStillRacing.add(car);
			}
		}
		carRaceOrder = carsStillRacing;
		
		
		float[] carRaceProgress = new float[carRaceOrder.size()];
		ArrayList<RlocB2Car> newOrder = new ArrayList<RlocB2Car>(carRaceOrder.size());
		
		for ( int f=0; f<carRaceOrder.size(); f++ )
		{
			RlocB2Car car = carRaceOrder.get(f);
			float metric = getCarRaceProgressMetric(car);
			
			// Finds the first slot with a strictly lower metric, so on a tie the car already
			// placed stays ahead. Example: placed [37.4, 20.1], new metric 30 gives insertIndex 1
			// and [37.4, 30, 20.1].
			int insertIndex = 0;
			for ( int m=0; m<f; m++ )
			{
				float curr = carRaceProgress[m];
				if ( curr < metric )
					break;
				insertIndex++;					
			}
				
			if ( insertIndex < f )   //need to be reordered
			{
				// Shifts lower metrics right so carRaceProgress stays aligned with the insertions
				// into newOrder.
				for ( int move=f-1; move>=insertIndex; move-- )
					carRaceProgress[move+1] = carRaceProgress[move];
			}
			carRaceProgress[insertIndex] = metric;
			newOrder.add(insertIndex, car);
			
		}
		
		applyNewCarOrder(newOrder);
	}

	/**
	 * Overridable hook through which the sorted order is applied.
	 */
	protected void applyNewCarOrder(ArrayList<RlocB2Car> newOrder)
	{
		carRaceOrder = newOrder;
	}
	
	/**
	 * A lap counts one more than the number of checkpoints. Example with 14 checkpoints: 2 laps,
	 * last checkpoint 6 and factor 0.4 give 30 + 7 + 0.4 = 37.4. A car with no recorded laps or
	 * checkpoints counts from 0.
	 */
	protected float getCarRaceProgressMetric(RlocB2Car car)
	{
		int laps = 0;
		if ( this.lapsCompleted.containsKey(car) )
			laps = this.lapsCompleted.get(car);
		
		int checkPoint = 0;
		if ( carProgressMap.containsKey(car) && !carProgressMap.get(car).empty() )
		{
			// Adding one makes a car past checkpoint 0 rank above a car with no checkpoint
			// recorded.
			checkPoint = carProgressMap.get(car).lastElement() + 1;
		}
			
		
		// At most 1, reached at the next checkpoint's centre; it goes negative when the car is
		// farther away than the segment length.
		float dstFactorToNextCheckpoint = getDstFactorToNextCheckpoint(car);
		
		float metric = laps*(checkpoints.size() + 1) + checkPoint;
		metric += dstFactorToNextCheckpoint;
		
		return metric;
	}
	
	protected float getDstFactorToNextCheckpoint(RlocB2Car car)
	{
		Stack<Integer> carProgress = carProgressMap.get(car); 
		// With no checkpoint passed yet, the last segment is used, so checkpoint 0 is the target.
		int checkPointNum = checkpoints.size() - 1;
		if ( !carProgress.empty() )
			checkPointNum = carProgress.lastElement();
		
		float checkToCheckDst = distancesBetweenCheckpoints[checkPointNum];
		checkPointNum++;
		if ( checkPointNum >= checkpoints.size() )
			checkPointNum = 0;
		RlocCheckpoint checkPoint = checkpoints.get(checkPointNum);
		
		Point dst = new Point((checkPoint.a.x + checkPoint.b.x)/2, (checkPoint.a.y + checkPoint.b.y)/2 );
		
		float dx = car.modelX - dst.x;
		float dy = car.modelY - dst.y;
		float distance = (float)Math.sqrt(dx*dx+dy*dy);
		// Example: segment length 100 and car 40 from the next centre give (100 - 40) / 100 = 0.6.
		float factor = (checkToCheckDst - distance) / checkToCheckDst;  
		return factor;
	}
	
	/**
	 * Centres are integer midpoints of each checkpoint's two end points; at least one checkpoint
	 * is needed for the wrap-around step.
	 */
	private void calcDstBetweenCheckpoints()
	{
		//last is calculated from last checkpoint to first.
		distancesBetweenCheckpoints = new float[checkpoints.size()];
		
		for ( int i=1; i<checkpoints.size(); i++ )
		{
			RlocCheckpoint c1 = checkpoints.get(i-1);
			RlocCheckpoint c2 = checkpoints.get(i);
			Point p1 = new Point((c1.a.x + c1.b.x)/2,(c1.a.y + c1.b.y)/2);
			Point p2 = new Point((c2.a.x + c2.b.x)/2,(c2.a.y + c2.b.y)/2);
			
			int dx = p1.x - p2.x;
			int dy = p1.y - p2.y;
			distancesBetweenCheckpoints[i-1] = (float)Math.sqrt(dx*dx + dy*dy);
		}
		
		RlocCheckpoint c1 = checkpoints.get(checkpoints.size()-1);
		RlocCheckpoint c2 = checkpoints.get(0);
		Point p1 = new Point((c1.a.x + c1.b.x)/2,(c1.a.y + c1.b.y)/2);
		Point p2 = new Point((c2.a.x + c2.b.x)/2,(c2.a.y + c2.b.y)/2);
		
		int dx = p1.x - p2.x;
		int dy = p1.y - p2.y;
		distancesBetweenCheckpoints[checkpoints.size()-1] = (float)Math.sqrt(dx*dx + dy*dy);
	}

	
	@Override
	protected void noteCarCheckpointProgress(RlocB2Car car, int current, long timeNow) {
		// Only checkpoints whose number is a multiple of checkpointNumForSplits produce a split.
		if ( current % checkpointNumForSplits == 0 )
		{
			ArrayList<Long> checkpts = checkpointTimeSplits.get(car);  
			// Count of splits this car has recorded so far in the race, so the same index in
			// another car's list is the same point of the same lap.
			int checkpointLapNum = checkpts.size(); 
			checkpts.add(timeNow);
			notifyNewTimeSplit(car, checkpointLapNum, current, timeNow);
		}
	}
	
	protected void notifyNewTimeSplit(RlocB2Car car, int checkpointLapNum, int checkPtNum, long timeNow)
	{
		
		// Finish order and race order are scanned as one sequence, and prev carries over between
		// the loops, so the first car still racing can be behind a player who has finished.
		RlocB2Car placeBehindPlayer = null;
		RlocB2Car placeAheadOfPlayer = null;
		// car race order contains cars that did not yet finished
		// finished cars are place ahead of them
		RlocB2Car prev = null;
		for ( RlocB2Car c : this.carFinishOrder )
		{
			if ( c == thePlayerCar )
			{
				if ( prev != null )
					placeAheadOfPlayer = prev;
			} else {
				if ( prev == thePlayerCar )
					placeBehindPlayer = c;
			}
			prev = c;
		}
		for ( RlocB2Car c : this.carRaceOrder )
		{
			if ( c == thePlayerCar )
			{
				if ( prev != null )
					placeAheadOfPlayer = prev;
			} else {
				if ( prev == thePlayerCar )
					placeBehindPlayer = c;
			}
			prev = c;
		}
		
		
		if ( car == thePlayerCar )
		{
			long lapStartTime = lapStartTimeMilis.get(car);
			long diff = timeNow - lapStartTime;
			// Example: checkpoint 10 with a step of 5 gives split slot 2.
			int splitIdx = checkPtNum/checkpointNumForSplits;
			String lapInfo = null;
			String splitInfo = null;
			lapInfo = RlocRaceControl.formatLapTime(diff);
			currentSplitTimes[splitIdx] = diff;
			if ( bestLapSplitTimes != null )
			{
				long bestSplit = bestLapSplitTimes[splitIdx];
				//after lap finished...
				if ( checkPtNum == 0 )
				{
					ArrayList<Long> lapTimesForCar = lapTimes.get(car);
					if ( lapTimesForCar.size() != 0 )
					{
						diff = lapTimesForCar.get(lapTimesForCar.size()-1);
						lapInfo = RlocRaceControl.formatLapTime(diff);
						currentSplitTimes[splitIdx] = diff;
					}
				}
				// The sign shows whether the player is ahead of the best split (minus) or behind
				// it (plus).
				splitInfo = RlocRaceControl.formatLapTime(Math.abs(diff - bestSplit));
				if ( bestSplit > diff )
					splitInfo = "( -"+splitInfo+" )";
				else
					splitInfo = "( +"+splitInfo+" )";
			} else {
				// With no reference splits, the lap time is substituted only when the measured
				// time is zero.
				if ( diff == 0 && checkPtNum == 0 )
				{
					ArrayList<Long> lapTimesForCar = lapTimes.get(car);
					if ( lapTimesForCar.size() != 0 )
					{
						diff = lapTimesForCar.get(lapTimesForCar.size()-1);
						lapInfo = RlocRaceControl.formatLapTime(diff);
						currentSplitTimes[splitIdx] = diff;
					}
				}
			}
			effectsManager.addTimeSplitInfo(lapInfo, splitInfo);
			
			// The gap is the time since the car ahead recorded the same split index; "---" means
			// it has no such split yet.
			if ( placeAheadOfPlayer != null && RlocMenu.optionsHolder.showRaceSplitGaps )
			{	
				ArrayList<Long> aheadProgress = checkpointTimeSplits.get(placeAheadOfPlayer);
				String aheadInfo = "---";
				if ( aheadProgress != null && aheadProgress.size() > checkpointLapNum )
				{ 
					long aheadDiff = timeNow - aheadProgress.get(checkpointLapNum);
					aheadInfo = RlocRaceControl.formatLapTime(aheadDiff);
				}
				effectsManager.addTimeSplitAhead(placeAheadOfPlayer, aheadInfo);
			}
		} else if ( car == placeBehindPlayer )
		{
			// When the car right behind the player reaches a split, shows how long after the
			// player it arrived.
			if ( RlocMenu.optionsHolder.showRaceSplitGaps )
			{
					
				ArrayList<Long> plProgress = checkpointTimeSplits.get(thePlayerCar);
				String plInfo = "---";
				if ( plProgress != null && plProgress.size() > checkpointLapNum )
				{ 
					long behindDiff = timeNow - plProgress.get(checkpointLapNum);
					plInfo = RlocRaceControl.formatLapTime(behindDiff);
				}
				effectsManager.addTimeSplitBehind(placeBehindPlayer, plInfo);
			}
		}
		
	}
	
	
	
	/**
	 * Uses the first high score of the track and caches derived splits into it. Slot 0 is the lap
	 * time; each other slot takes the timestamp of the recorded lap element nearest that split
	 * checkpoint's centre. Returns null when the track has no high score or a slot found no
	 * element. A clone is returned so later writes leave the cache unchanged.
	 */
	private long[] findBestLapSplitTimes(int trackNum, ArrayList<RlocCheckpoint> trackCheckPts) {
		
		long[] result;
		
		if ( RlocMenu.optionsHolder.highScores == null || !RlocMenu.optionsHolder.highScores.containsKey(trackNum) )
			return null;
		
		ArrayList<RlocHighScore> list = RlocMenu.optionsHolder.highScores.get(trackNum);
		if ( list.size() < 1 )
			return null;
		
		RlocHighScore score = list.get(0);
		if ( score.splitTimes == null )
		{
			ArrayList<RlocLapElement> lapElems = score.lapElements;
			ArrayList<Point> checkPtCenter = new ArrayList<Point>();
			for ( RlocCheckpoint ch : trackCheckPts )
			{
				if ( ch.number % checkpointNumForSplits == 0 )
				{
					checkPtCenter.add( new Point( (ch.a.x + ch.b.x)/2, (ch.a.y + ch.b.y)/2 ) );
				}
			}
		
			double[] bestDst = new double[checkPtCenter.size()];
			long[] bestTimeSplits = new long[checkPtCenter.size()];
			
			for ( int i=0; i<checkPtCenter.size(); i++ )
				bestDst[i] = -1;
		
			for ( RlocLapElement elem : lapElems )
			{
				Point p = new Point(elem.carX, elem.carY);
				// Starts at 1 because slot 0 is filled with the lap time below.
				for ( int i=1; i<checkPtCenter.size(); i++ )
				{
					Point centerPt = checkPtCenter.get(i);
					double dst = bestDst[i];
					double distance = RlocCheckpoint.distance(centerPt,p); 
					if ( dst < 0 || dst > distance )
					{
						bestDst[i] = distance;
						bestTimeSplits[i] = elem.timeStamp;
					}
				}
			}
			
			bestDst[0] = 0;
			bestTimeSplits[0] = score.lapTime; 
				
			for ( int i=0; i<bestDst.length; i++ )
			{
				// Only slots 1 and up can still be -1, which happens when lapElems is empty.
				if ( bestDst[i] == -1 )
				{
					return null;
				}
			}
			score.splitTimes = bestTimeSplits;
			result = bestTimeSplits.clone();
			
		} else {
			result = score.splitTimes.clone();
		}
		
		return result;
	}

	
}
