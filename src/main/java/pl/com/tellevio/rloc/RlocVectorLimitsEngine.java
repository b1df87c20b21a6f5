/*
 * Converts a colour-coded track bitmap into geometry and a coarse grid that marks which points are
 * on the track. findGeneralVectorLimits runs the whole pipeline and is the only entry point that
 * builds the other public results. A single pixel scan does three things: it records unit edge
 * vectors in rawVectors, collects start and checkpoint pixels, and packs one track bit per sample
 * point into aiTrackMap. The edge vectors are then merged, retracked, simplified and walked into
 * closed polygons, and each group of checkpoint pixels becomes its farthest pair of points.
 * Finally the AI grid is eroded twice, so points next to the off-track area read as off track.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class RlocVectorLimitsEngine extends RlocTrackLimitsEngine
{
	/**
	 * Static, so it is shared by every instance; findGeneralVectorLimits overwrites it on each
	 * call.
	 */
	public static int vectorMergeMargin = 6;
	/**
	 * A traced polygon is kept only if it has more than this many points, so four points or fewer
	 * are dropped.
	 */
	public static int minimalConvexSize = 4;
	/**
	 * Only the low 30 bits of each aiTrackMap int hold samples; bits 30 and 31 are cleared
	 * whenever a margin pass writes an int.
	 */
	public static int bitsPerIntForAiMap = 30;
	/**
	 * Pixel spacing between AI map samples; a sample is taken at every pixel whose x and y are
	 * both positive multiples of it.
	 */
	public static int trackMapMargin = 10;
	/**
	 * Half of trackMapMargin; isAiPointOnTrack adds it before dividing so that a coordinate rounds
	 * to the nearest sample column or row.
	 */
	public static int trackMapMarginHalf = 5;
	
	
	/**
	 * Keys are "x,y" for vectors starting at that pixel and "x,yr" for vectors ending there. After
	 * merging, each live vector is listed under both keys, so every removal has to clear both
	 * entries.
	 */
	public Hashtable<String, LinkedList<RlocVecMem>> rawVectors;
	public ArrayList<ArrayList<Point>> convexList;
	public ArrayList<Point> carStartPositions;
	/**
	 * Holds 14 per-colour pixel lists during the scan (index 0 is the start/finish colour);
	 * identifyCheckpointLines then replaces it with two-point lines.
	 */
	public ArrayList<ArrayList<Point>> checkPoints;
	
	/**
	 * Column-major bit grid: bit index is column * aiNumOfTrackVerticalPts + row, and within an
	 * int the first sample sits in bit 29.
	 */
	protected int[] aiTrackMap;
	/**
	 * Number of sampled rows; a field initializer, so it runs after the superclass constructor
	 * returns.
	 */
	private int aiNumOfTrackVerticalPts = trackBitmapHeight / trackMapMargin;
	
	/**
	 * Write cursor for packing: bits taken by the int being filled plus one, so it starts at 1 and
	 * a value of 30 means the int is full.
	 */
	private int aiMapBitsInIntRead;
	private int aiMapCurrentIntRead;
	private int aiMapIntIndexRead;
	
	
	public RlocVectorLimitsEngine(Context con, int resource, boolean loadPixels)
	{
		super(con, resource, loadPixels);

		// Samples skip y equal to the height, so an exact multiple loses its last row. For
		// example, a height of 480 gives rows 10..470, which is 47 rows, while 485 gives 48.
		if ((trackBitmapHeight % trackMapMargin) == 0)
			--aiNumOfTrackVerticalPts;
	}
	
	
	
	
	
	public boolean findGeneralVectorLimits(int newMergeMargin)
	{
		// Assigns the static field through the instance.
		this.vectorMergeMargin = newMergeMargin;
		// A fresh table, so each call starts from an empty vector set.
		this.rawVectors = new Hashtable<String, LinkedList<RlocVecMem>>();
		
		this.carStartPositions = new ArrayList<Point>();
		// One list for each of the 14 checkpoint colours, in the order setCheckpointStartPoint
		// indexes them.
		this.checkPoints = new ArrayList<ArrayList<Point>>();
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		checkPoints.add(new ArrayList<Point>());
		
		// For example, a width of 640 gives 64 here.
		int aiNumberOfCols = trackBitmapWidth / trackMapMargin;
		
		// The division rounds down, and the +2 leaves room for that remainder and the final partly
		// filled int. For example, 47 rows by 64 columns gives 3008/30 + 2 = 102 ints.
		aiTrackMap = new int[((aiNumOfTrackVerticalPts * aiNumberOfCols) / bitsPerIntForAiMap) + 2];
		aiMapCurrentIntRead = 0;
		aiMapIntIndexRead = 0;
		aiMapBitsInIntRead = 1;
		
		
		// Must run while limitsPixelMap is still set, because all three per-pixel steps read it.
		setInitialVectors(physicalOutsideColor);
		// The last, partly filled int is stored with its first sample in the top used bit, as the
		// readers expect.
		if (aiMapBitsInIntRead > 1)
			aiTrackMap[aiMapIntIndexRead] = aiMapCurrentIntRead << (bitsPerIntForAiMap - aiMapBitsInIntRead);
		
		// Releases the pixel array. The pixel-reading methods, including the public setAImapPoint,
		// must not be called after this point.
		limitsPixelMap = null;
		
		// - merge extended
		mergeVectorsAndPutReverseKey();
		
		// - re-track lost connections - this is crucial for final success
		retrackLostVectors();
		
		// - simplify remaining vectors
		simplifyVectors();
		
		// - identify convex pologons
		identifyConvexPoligons();
		
		// - identify checkpoint lines
		identifyCheckpointLines();
		
		// - cleanup
		this.rawVectors = null;	
		
		// Each pass erodes the on-track area by one sample around its off-track border, so two
		// calls erode two samples.
		addAiMapMargin();
		addAiMapMargin();
		
		// Success means exactly two polygons with more than minimalConvexSize points were traced.
		if (convexList.size() != 2)
			return false;
		
		return true;
	}
	
	
	
	private void setInitialVectors(int limitsColor)
	{
		// The x-outer, y-inner order makes setAImapPoint write bits column by column, which is the
		// layout isAiPointOnTrack decodes.
		for (int i = 0; i < trackBitmapWidth; ++i)
		{
			for (int j = 0; j < trackBitmapHeight; ++j)
			{
				putSqVectorAtPixel(i, j, limitsColor);
				setCheckpointStartPoint(i, j);
				setAImapPoint(i, j);
			}
		}
	}
	
	
	/**
	 * Emits a unit vector to the right neighbour and to the lower neighbour whenever both ends are
	 * edge pixels. As a result, every vector here points right or down and is keyed by its start.
	 */
	private void putSqVectorAtPixel(int x, int y, int referenceColor)
	{
		if (pixelIsOnEdge(x, y, referenceColor))
		{ // curr
			String key = "" + x + "," + y;
			
			// right
			if (x + 1 < trackBitmapWidth)
			{ // right
				if (pixelIsOnEdge(x + 1, y, referenceColor))
				{
					RlocVecMem v = new RlocVecMem(x, y, x + 1, y);
					addVectorAs(v, key);
				}
			}
			
			// down
			if (y + 1 < trackBitmapHeight)
			{ // down
				if (pixelIsOnEdge(x, y + 1, referenceColor))
				{
					RlocVecMem v = new RlocVecMem(x, y, x, y + 1);
					addVectorAs(v, key);
				}
			}
		}
	}
	
	
	/**
	 * True when the pixel has exactly the reference colour and at least one of its up to eight
	 * neighbours, clipped to the bitmap, does not.
	 */
	private boolean pixelIsOnEdge(int x, int y, int referenceColor)
	{
		if (limitsPixelMap[y * trackBitmapWidth + x] == referenceColor)
		{
			for (int iX = Math.max(x - 1, 0); iX < trackBitmapWidth && iX <= x + 1; ++iX)
			{
				for (int iY = Math.max(y - 1, 0); iY < trackBitmapHeight && iY <= y + 1; ++iY)
				{
					if (limitsPixelMap[iY * trackBitmapWidth + iX] != referenceColor)
						return true;
				}
			}
		}
		
		return false;
	}

	
	
	private void setCheckpointStartPoint(int x, int y)
	{
		// The alpha byte is masked off before the colours are compared.
		int pixelColor = limitsPixelMap[y * trackBitmapWidth + x] & 0x00FFFFFF;
		if (pixelColor == outsideOfTrackColor || pixelColor == phyOutsideColor || pixelColor == physicalOutsideColor)
			return;
		
		
		// start
		if (pixelColor == startPoistionColor)
		{
			carStartPositions.add( new Point(x, y) );
		}
		
		// checkpoints
		else if (pixelColor == startFinishLineColor)
			this.checkPoints.get(0).add( new Point(x, y) );
		
		else if (pixelColor == checkpointOneColor)
			this.checkPoints.get(1).add( new Point(x, y) );
				
		else if (pixelColor == checkpointTwoColor)
			this.checkPoints.get(2).add( new Point(x, y) );
		
		else if (pixelColor == checkpointThreeColor)
			this.checkPoints.get(3).add( new Point(x, y) );
		
		else if (pixelColor == checkpointFourColor)
			this.checkPoints.get(4).add( new Point(x, y) );
		
		else if (pixelColor == checkpointFiveColor)
			this.checkPoints.get(5).add( new Point(x, y) );
		
		else if (pixelColor == checkpointSixColor)
			this.checkPoints.get(6).add( new Point(x, y) );
		
		else if (pixelColor == checkpointSevenColor)
			this.checkPoints.get(7).add( new Point(x, y) );
		
		else if (pixelColor == checkpointEightColor)
			this.checkPoints.get(8).add( new Point(x, y) );
		
		else if (pixelColor == checkpointNineColor)
			this.checkPoints.get(9).add( new Point(x, y) );
		
		else if (pixelColor == checkpointTenColor)
			this.checkPoints.get(10).add( new Point(x, y) );
		
		else if (pixelColor == checkpointElevenColor)
			this.checkPoints.get(11).add( new Point(x, y) );
		
		else if (pixelColor == checkpointTwelveColor)
			this.checkPoints.get(12).add( new Point(x, y) );
		
		else if (pixelColor == checkpointThirteenColor)
			this.checkPoints.get(13).add( new Point(x, y) );
	}
	

	
	/**
	 * Turns each colour group into the two points farthest apart. A group with fewer than two
	 * points yields no line and is skipped, so later groups move down one index.
	 */
	private void identifyCheckpointLines()
	{
		HashSet<Point> completed = new HashSet<Point>();
		ArrayList<ArrayList<Point>> finalCheckpoints = new ArrayList<ArrayList<Point>>();
		
		
		for (int i = 0; i < this.checkPoints.size(); ++i)
		{
			ArrayList<Point> checkpointLine = checkPoints.get(i);
			
			double maxDst = 0;
			
			Point pair1 = null;
			Point pair2 = null;
			
			for (Point p1 : checkpointLine)
			{
				for (Point p2 : checkpointLine)
				{
					if (p2.equals(p1))
						continue;
					// Every point already used as p1 is excluded as p2, so each unordered pair is
					// measured only once; the groups are disjoint, so sharing the set across
					// groups costs nothing.
					if (completed.contains(p2))
						continue;
					
					int xd = p1.x - p2.x;
					int yd = p1.y - p2.y;
					Double dst = Math.sqrt(xd * xd + yd * yd);
					
					if (dst > maxDst)
					{
						maxDst = dst;
						pair1 = p1;
						pair2 = p2;
					}
				}
				
				completed.add(p1);
			}
			
			if (pair1 != null)
			{
				ArrayList<Point> newLine = new ArrayList<Point>();
				newLine.add(pair1);
				newLine.add(pair2);
				finalCheckpoints.add(newLine);
			}
				
		}
		
		checkPoints = finalCheckpoints;
	}

	
	
	/**
	 * Appends one bit per sample point. The bit is 1 when the pixel is not phyOutsideColor, and it
	 * is shifted left after every sample except the one that fills the int.
	 */
	public void setAImapPoint(int x, int y)
	{
		if (x > 0 && y > 0 && x != trackBitmapWidth && y != trackBitmapHeight)
		{
			if (x % trackMapMargin == 0 && y % trackMapMargin == 0)
			{
				int pixelColor = limitsPixelMap[y * trackBitmapWidth + x] & 0x00FFFFFF;
				
				// default
				if (pixelColor != phyOutsideColor)
					aiMapCurrentIntRead |= 1;
				
				// On the 30th sample the int is stored unshifted, which leaves the first sample in
				// bit 29, and the cursor moves to the next int.
				if (aiMapBitsInIntRead == bitsPerIntForAiMap)
				{
					this.aiTrackMap[this.aiMapIntIndexRead] = this.aiMapCurrentIntRead;
					++this.aiMapIntIndexRead;
					this.aiMapCurrentIntRead = 0;
					this.aiMapBitsInIntRead = 1;
				}
				else
				{
					this.aiMapCurrentIntRead = this.aiMapCurrentIntRead << 1;
					++this.aiMapBitsInIntRead;
				}
			}
		}
	}
	
	
	/**
	 * Marks every on-track half-margin point that has an off-track neighbour half a margin away,
	 * then clears the marked points. Deferring the clearing makes every test read the map from
	 * before this pass.
	 */
	private void addAiMapMargin()
	{
		// Grows by 1000 whenever fewer than 8 slots remain, because one point can be recorded up
		// to four times as an x,y pair. Repeats are harmless because clearing a bit twice has the
		// same effect.
		int[] pointsToEarase = new int[6000];
		int curr = 0;
		
		
		for (int x = this.trackMapMarginHalf; x < this.trackBitmapWidth; x += this.trackMapMarginHalf)
		{
			for (int y = this.trackMapMarginHalf; y < this.trackBitmapHeight; y += this.trackMapMarginHalf)
			{
				// - one point can add up to 8 values below
				if (pointsToEarase.length - curr < 8)
				{
					int[] newPts = new int[pointsToEarase.length + 1000];
					for (int j = 0; j < pointsToEarase.length; ++j)
					{
						newPts[j] = pointsToEarase[j];
					}
					pointsToEarase = newPts;
				}
				
				// - only if this is track point (of previous version of the map)
				boolean onTrack = isAiPointOnTrack(x, y);
				if (onTrack)
				{
					boolean marked = false;
					
					// Neighbours at plus or minus half a margin round either to the same sample or
					// to the adjacent one. For example, x=10 tests x=5, which is the same column,
					// and x=15, which is the next column.
					int newX = x - this.trackMapMarginHalf;
					if (newX >= this.trackMapMarginHalf)
					{
						// if this is not track point
						boolean adjacentOnTrack = isAiPointOnTrack(newX, y);
						if (adjacentOnTrack == false)
						{
							marked = true;
							pointsToEarase[curr++] = x;
							pointsToEarase[curr++] = y;
						}
					}
					
					newX = x + this.trackMapMarginHalf;
					if (marked == false && newX < trackBitmapWidth)
					{
						// if this is not track point
						boolean adjacentOnTrack = isAiPointOnTrack(newX, y);
						if (adjacentOnTrack == false)
						{
							pointsToEarase[curr++] = x;
							pointsToEarase[curr++] = y;
						}
					}
					
					
					int newY = y - this.trackMapMarginHalf;
					if (marked == false && newY >= this.trackMapMarginHalf)
					{
						boolean adjacentOnTrack = isAiPointOnTrack(x, newY);
						if (adjacentOnTrack == false)
						{
							pointsToEarase[curr++] = x;
							pointsToEarase[curr++] = y;
						}
					}

					
					newY = y + this.trackMapMarginHalf;
					if (marked == false && newY < trackBitmapHeight)
					{
						boolean adjacentOnTrack = isAiPointOnTrack(x, newY);
						if (adjacentOnTrack == false)
						{
							pointsToEarase[curr++] = x;
							pointsToEarase[curr++] = y;
						}
					}
					
					
				}
			}
		}
		
		// - now lets remove points marked for removal
		for (int i = 0; (i + 1) < curr; i += 2)
		{
			// The index arithmetic below repeats isAiPointOnTrack, so the bit cleared here is the
			// bit that call read.
			int x = pointsToEarase[i];
			int y = pointsToEarase[i + 1];
			// - now lets clear the bit
			
			// - basic stuff
			int newX = (x + this.trackMapMarginHalf) / this.trackMapMargin;
			int newY = (y + this.trackMapMarginHalf) / this.trackMapMargin;
			
			int bitPos = this.aiNumOfTrackVerticalPts * (newX - 1) + newY - 1;
			int mapIntIndex = bitPos / this.bitsPerIntForAiMap;
			bitPos = bitPos % this.bitsPerIntForAiMap;
			int mapIntValue = this.aiTrackMap[mapIntIndex];
			bitPos = this.bitsPerIntForAiMap - bitPos - 1; // must read from the left
			int bitSelectorMask = 0x00000001 << bitPos;
			
			// - also clear the unused high bits
			for (int index = 32; index > bitsPerIntForAiMap; --index)
			{
				bitSelectorMask |= 0x00000001 << (index - 1);
			}
			
			// Clears the sample bit together with bits 30 and 31.
			mapIntValue = mapIntValue & (~bitSelectorMask);
			this.aiTrackMap[mapIntIndex] = mapIntValue;
		}
	}
	
	
	
	/**
	 * Maps a pixel coordinate to its nearest sample. For example, with 47 rows, (23,47) gives
	 * column 2 and row 5, so bit 47 + 4 = 51, which is int 1, offset 21, bit 30-21-1 = 8. Points
	 * within half a margin of the edge read as off track.
	 */
	public boolean isAiPointOnTrack(int x, int y)
	{
		if (x < this.trackMapMarginHalf || y < this.trackMapMarginHalf)
				return false;
		
		if (x > this.trackBitmapWidth - this.trackMapMarginHalf || y > this.trackBitmapHeight - this.trackMapMarginHalf)
			return false;
		
		// - basic stuff
		int newX = (x + this.trackMapMarginHalf) / this.trackMapMargin;
		int newY = (y + this.trackMapMarginHalf) / this.trackMapMargin;
		// Half a margin above the bottom rounds to a row below the last sampled one.
		if (newY > this.aiNumOfTrackVerticalPts)
			return false;
		
		int bitPos = this.aiNumOfTrackVerticalPts * (newX - 1) + newY - 1;
		int mapIntIndex = bitPos / this.bitsPerIntForAiMap;
		bitPos = bitPos % this.bitsPerIntForAiMap;
		int value = this.aiTrackMap[mapIntIndex];
		bitPos = this.bitsPerIntForAiMap - bitPos - 1; // must read from the left
		int bitSelectorMask = 0x00000001 << bitPos;
		
		int result = value & bitSelectorMask;
		if (result == 0)
			return false;
		
		return true;
	}
	

	
	// extend
	private void mergeVectorsAndPutReverseKey()
	{
		// Extends each forward vector with straight continuations and then registers it under the
		// reverse key of its final end. The key snapshot lets the loop add and remove keys without
		// disturbing a live key-set iterator.
		ArrayList<String> initKeys = getCurrentRawKeySetCopy();
		String key;
		LinkedList<RlocVecMem> list;
		
		for (int l = 0; l < initKeys.size(); ++l)
		{
			key = initKeys.get(l);
			if (key.endsWith("r"))
				continue;
			
			list = rawVectors.get(key);
			// Can be null because an earlier extension removed every vector under this key.
			if (list != null)
			{
				for (int i = 0; i < list.size(); ++i)
				{
					RlocVecMem v = list.get(i);
					extendVector(v);
					String revKey = "" + v.x2 + "," + v.y2 + "r";
					addVectorAs(v, revKey);
				}
			}
		}
	}
	
	
	/**
	 * Repeatedly absorbs vectors that start at v's end and share its orientation. For example,
	 * (3,5)->(4,5), (4,5)->(5,5) and (5,5)->(6,5) become (3,5)->(6,5).
	 */
	private void extendVector(RlocVecMem v)
	{
		String keyNext = "" + v.x2 + "," + v.y2;
		// True when x stays constant, and only same-axis vectors are absorbed.
		boolean horizontal = (v.x1 == v.x2) ? true : false;
		LinkedList<RlocVecMem> nextList = rawVectors.get(keyNext);
		
		while (nextList != null)
		{
			LinkedList<RlocVecMem> toRemove = new LinkedList<RlocVecMem>();
			boolean modified = false;
			int i;
			
			for (i = 0; i < nextList.size(); ++i)
			{
				RlocVecMem vNext = nextList.get(i);
				
				if (horizontal && vNext.x1 == vNext.x2 || (horizontal == false && vNext.y1 == vNext.y2))
				{
					v.x2 = vNext.x2;
					v.y2 = vNext.y2;
					modified = true;
					keyNext = "" + v.x2 + "," + v.y2;
					toRemove.add(vNext);
				}
			}
			
			nextList = null;
			if (modified)
			{
				if (toRemove.size() > 0)
				{
					for (i = 0; i <  toRemove.size(); ++i)
					{
						// Removal uses both keys, because an absorbed vector may already have been
						// given its reverse key.
						removeConsumedVector(toRemove.get(i));
					}
				}
				
				// Stops once a lookup finds no vector that continues in the same direction.
				nextList = rawVectors.get(keyNext);
			}
		}
	}
	
	
	/**
	 * Re-tracks vectors whose end-points lost their connection.
	 */
	private void retrackLostVectors()
	{
		ArrayList<String> initKeys = getCurrentRawKeySetCopy();
		String key;
		LinkedList<RlocVecMem> list;
		
		for (int l = 0; l < initKeys.size(); ++l)
		{
			key = initKeys.get(l);
			if (key.endsWith("r"))
				continue;
			
			list = rawVectors.get(key);
			if (list != null)
			{
				Iterator<RlocVecMem> iterV = list.iterator();
				while (iterV.hasNext())
				{
					RlocVecMem v = iterV.next();
					// At this stage all vectors are axis-aligned and point right or down, which
					// both retrack helpers rely on when they scan from one end towards the other.
					if (anyOtherVectorAt(v, v.x1, v.y1) == false)
						tryRetrackingVectorStart(v);
					if (anyOtherVectorAt(v, v.x2, v.y2) == false)
						tryRetrackingVectorEnd(v);
				}
			}
		}
	}
	
	
	/**
	 * Walks from the start towards the end until another vector touches the line, then moves the
	 * start there, cutting off the dangling part. For example, (4,2)->(4,9) with a neighbour at
	 * (4,6) becomes (4,6)->(4,9). Nothing changes if no touching point is found.
	 */
	private void tryRetrackingVectorStart(RlocVecMem vector)
	{
		if (vector.x1 == vector.x2)
		{
			int newY;
			for (newY = vector.y1 + 1; newY < vector.y2; ++newY)
			{
				if (anyOtherVectorAt(vector, vector.x1, newY) == true)
					break;
			}
			
			if (newY < vector.y2)
			{
				replaceVectorStart(vector, vector.x1, newY);
			}
		}
		else
		{
			int newX;
			for (newX = vector.x1 + 1; newX < vector.x2; ++newX)
			{
				if (anyOtherVectorAt(vector, newX, vector.y1) == true)
					break;
			}
			
			if (newX < vector.x2)
			{
				replaceVectorStart(vector, newX, vector.y1);
			}
		}
	}
	
	
	/**
	 * Mirror of tryRetrackingVectorStart, scanning back from the end and moving the end to the
	 * first touching point.
	 */
	private void tryRetrackingVectorEnd(RlocVecMem vector)
	{
		if (vector.x1 == vector.x2)
		{
			int newY;
			for (newY = vector.y2 - 1; newY > vector.y1; --newY)
			{
				if (anyOtherVectorAt(vector, vector.x1, newY) == true)
					break;
			}
			
			if (newY > vector.y1)
			{
				replaceVectorEnd(vector, vector.x1, newY);
			}
		}
		else
		{
			int newX;
			for (newX = vector.x2 - 1; newX > vector.x1; --newX)
			{
				if (anyOtherVectorAt(vector, newX, vector.y1) == true)
					break;
			}
			
			if (newX > vector.x1)
			{
				replaceVectorEnd(vector, newX, vector.y1);
			}
		}
	}
	
	
	private void replaceVectorStart(RlocVecMem vector, int newX1, int newY1)
	{
		// - clear old structure
		String key = "" + vector.x1 + "," + vector.y1;
		// Drops the whole list under the old start. This is only correct because the caller found
		// no other vector at that point. The reverse key stays valid because the end does not
		// change.
		rawVectors.remove(key);
		
		// - create new
		key = "" + newX1 + "," + newY1;
		vector.x1 = newX1;
		vector.y1 = newY1;
		addVectorAs(vector, key);
	}
	
	
	/**
	 * Checks both the starting and ending lists at the point for any vector other than the given
	 * one.
	 */
	private boolean anyOtherVectorAt(RlocVecMem vector, int x, int y)
	{
		String key = "" + x + "," + y;
		String keyRev = "" + x + "," + y + "r";
		
		LinkedList<RlocVecMem> list = rawVectors.get(key);
		if (list != null)
		{
			Iterator<RlocVecMem> iterV = list.iterator();
			while (iterV.hasNext())
			{
				RlocVecMem v = iterV.next();
				if (v.equals(vector) == false)
					return true;
			}
		}
		
		list = rawVectors.get(keyRev);
		if (list != null)
		{
			Iterator<RlocVecMem> iterV = list.iterator();
			while (iterV.hasNext())
			{
				RlocVecMem v = iterV.next();
				if (v.equals(vector) == false)
					return true;
			}
		}
		
		return false;
	}
	
	
	// simplify
	private void simplifyVectors()
	{
		// Applies simplifyFrom to every forward-keyed vector, using the same key-snapshot pattern
		// as merging.
		ArrayList<String> initKeys = getCurrentRawKeySetCopy();
		String key;
		LinkedList<RlocVecMem> list;
		
		for (int l = 0; l < initKeys.size(); ++l)
		{
			key = initKeys.get(l);
			if (key.endsWith("r"))
				continue;
			
			list = rawVectors.get(key);
			if (list != null)
			{
				for (int i = 0; i < list.size(); ++i)
				{
					RlocVecMem v = list.get(i);
					simplifyFrom(v);
				}
			}
		}
	}
	
	
	/**
	 * Keeps moving v's end onto a neighbouring vector's far point for as long as one is accepted.
	 * The absorbed vector is removed after each step, and the search then continues from v's new
	 * end.
	 */
	private void simplifyFrom(RlocVecMem v)
	{
		String key = "" + v.x2 + "," + v.y2;
		String keyRev = key + "r";
		
		LinkedList<RlocVecMem> vNextList = rawVectors.get(key);
		LinkedList<RlocVecMem> vNextRevList = rawVectors.get(keyRev);
		
		
		while (vNextList != null || vNextRevList != null)
		{
			RlocVecMem consumedVector = trySimplyfingWith(v, vNextList, vNextRevList, key, keyRev);
			if (consumedVector == null)
				break;
			
			removeConsumedVector(consumedVector);
			key = "" + v.x2 + "," + v.y2;
			keyRev = key + "r";
			vNextList = rawVectors.get(key);
			vNextRevList = rawVectors.get(keyRev);
		}
	}
	
	
	/**
	 * Forward successors are tried first, and the reverse ones only when no successor was
	 * accepted. The first candidate that v's canExtendTo accepts, given the test point from
	 * testExtend, is absorbed and returned. Null means v stays as it is.
	 */
	private RlocVecMem trySimplyfingWith(RlocVecMem v, LinkedList<RlocVecMem> vNextList, LinkedList<RlocVecMem> vNextListRev, String key, String keyRev)
	{
		boolean didNotExtend = true;
		int i;
		RlocVecMem vNext, vNextRev, consumedVector = null;
		LinkedList<RlocVecMem> vNextRevTmp = vNextListRev;
		
		if (vNextList != null)
		{
			for (i = 0; i < vNextList.size(); ++i)
			{
				vNext = vNextList.get(i);
				
				// - idea : test extending in this direction
				double length = vNext.length();
				
				Point test = v.testExtend(length);
				
				if (v.canExtendTo(vNext.x2, vNext.y2, test))
				{
					didNotExtend = false;
					consumedVector = vNext;
					replaceVectorEndMem(v, vNext.x2, vNext.y2);
					break;
				}
			}
		}
		
		if (didNotExtend && vNextRevTmp != null)
		{
			for (i = 0; i < vNextRevTmp.size(); ++i)
			{
				vNextRev = vNextRevTmp.get(i);
				
				// v is registered under this same reverse key, so it has to be skipped.
				if (vNextRev.equals(v) == true)
					continue;
				
				// - idea : test extending in this direction
				double length = vNextRev.length();
				
				Point test = v.testExtend(length);
				
				// A vector ending at v's end is followed backwards, so v takes its start point.
				if (v.canExtendTo(vNextRev.x1, vNextRev.y1, test))
				{
					consumedVector = vNextRev;
					replaceVectorEndMem(v, vNextRev.x1, vNextRev.y1);
					break;
				}
			}
		}
		
		return consumedVector;
	}

	
	
	/*
	 * Cleanup
	 */

	private void removeConsumedVector(RlocVecMem consumedVector)
	{
		// - clean
		String key = "" + consumedVector.x1 + "," + consumedVector.y1;
		// Deletes the vector from its start list and its end's reverse list, and removes lists
		// that become empty so that later lookups return null.
		LinkedList<RlocVecMem> list = rawVectors.get(key);
		if (list != null)
		{
			list.remove(consumedVector);
			if (list.size() == 0)
				rawVectors.remove(key);
		}
		key = "" + consumedVector.x2 + "," + consumedVector.y2 + "r";
		list = rawVectors.get(key);
		if (list != null)
		{
			list.remove(consumedVector);
			if (list.size() == 0)
				rawVectors.remove(key);
		}
	}
	
	
	/*
	 * Convex methods
	 */
	private void identifyConvexPoligons()
	{
		// Traces one chain at a time from any remaining vector, keeps chains that are large
		// enough, and discards every vector the chain used. The loop ends because each trace marks
		// at least its starting vector.
		RlocVecMem vector = pickAnyVector();

		convexList = new ArrayList<ArrayList<Point>>();
		while (vector != null)
		{
			ArrayList<Point> convex = getConvexStartingFrom(vector);
			
			if (convex.size() > this.minimalConvexSize)
				convexList.add(convex);
			
			removeMarkedVectors();
			vector = pickAnyVector();
		}
	}
	
	
	/**
	 * Walks the chain without regard to vector direction. At each point it first takes an unmarked
	 * vector starting there and moves to its end; otherwise it takes an unmarked vector ending
	 * there and moves to its start. The walk stops when it returns to the start or runs out of
	 * unmarked vectors, and each point is added once.
	 */
	private ArrayList<Point> getConvexStartingFrom(RlocVecMem vector)
	{
		ArrayList<Point> convex = new ArrayList<Point>();
		HashSet<String> addedPoints = new HashSet<String>();
		String key, keyRev, k;

		Point start = new Point(vector.x1, vector.y1);
		convex.add(start);
		addedPoints.add("" + start.x + "," + start.y);
		
		key = "" + vector.x2 + "," + vector.y2;
		keyRev = "" + vector.x2 + "," + vector.y2 + "r";
		
		LinkedList<RlocVecMem> next = rawVectors.get(key);
		LinkedList<RlocVecMem> nextRev = rawVectors.get(keyRev);
		// Marking the starting vector keeps the walk from turning straight back along it.
		vector.marked = true;
		
		while (next != null || nextRev != null)
		{
			RlocVecMem v = null, vRev = null, temp;
			Iterator<RlocVecMem> iter;
			
			if (next != null)
			{
				iter = next.iterator();
				while (iter.hasNext())
				{
					temp = iter.next();
					if (temp.marked == false)
					{
						v = temp;
						break;
					}
				}
			}
			
			if (v == null)
			{
				if (nextRev != null)
				{
					iter = nextRev.iterator();
					while (iter.hasNext())
					{
						temp = iter.next();
						if (temp.marked == false)
						{
							vRev = temp;
							break;
						}
					}
				}
			}
			
			if (v != null)
			{
				v.marked = true;
				if (v.x2 != start.x || v.y2 != start.y)
				{
					key = "" + v.x2 + "," + v.y2;
					keyRev = "" + v.x2 + "," + v.y2 + "r";
					
					if (addedPoints.contains(key) == false)
					{
						convex.add( new Point(v.x2, v.y2) );
						addedPoints.add(key);
					}
				}
				else
				{
					k = "" + start.x + "," + start.y;
					if (addedPoints.contains(k) == false)
					{
						convex.add(start);
						addedPoints.add(k);
					}
					break;
				}
				
				next = rawVectors.get(key);
				nextRev = rawVectors.get(keyRev);
			}
			else if (vRev != null)
			{
				vRev.marked = true;
				if (vRev.x1 != start.x || vRev.y1 != start.y)
				{
					key = "" + vRev.x1 + "," + vRev.y1;
					keyRev = "" + vRev.x1 + "," + vRev.y1 + "r";
					
					if (addedPoints.contains(key) == false)
					{
						convex.add( new Point(vRev.x1, vRev.y1) );
						addedPoints.add(key);
					}
				}
				else
				{
					k = "" + start.x + "," + start.y;
					if (addedPoints.contains(k) == false)
					{
						convex.add(start);
						addedPoints.add(k);
					}
					break;
				}

				next = rawVectors.get(key);
				nextRev = rawVectors.get(keyRev);
			}
			else
			{
				// A dead end, so the chain is returned open.
				next = null;
				nextRev = null;
			}
		}
		
		
		return convex;
	}
	
	
	
	/**
	 * Rebuilds each list without marked vectors and drops emptied keys. Because every vector is
	 * listed under both of its keys, this removes it from both.
	 */
	private void removeMarkedVectors()
	{
		ArrayList<String> initKeys = getCurrentRawKeySetCopy();
		String k;
		
		for (int l = 0; l < initKeys.size(); ++l)
		{
			k = initKeys.get(l);
			LinkedList<RlocVecMem> list = rawVectors.get(k);
			if (list != null)
			{
				LinkedList<RlocVecMem> toLive = new LinkedList<RlocVecMem>();
				Iterator<RlocVecMem> iterV = list.iterator();
				while (iterV.hasNext())
				{
					RlocVecMem vector = iterV.next();
					if (vector.marked == false)
						toLive.add(vector);
				}
				
				if (toLive.size() == 0)
					rawVectors.remove(k);
				else if (toLive.size() != list.size())
					rawVectors.put(k, toLive);
			}
		}
	}
	
	
	/**
	 * Returns the first vector found under a forward key in the table's iteration order, or null
	 * when none is left.
	 */
	private RlocVecMem pickAnyVector()
	{
		Set<String> keys = rawVectors.keySet();
		RlocVecMem vector = null;
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext())
		{
			String k = iter.next();
			if (k.endsWith("r"))
				continue;
			
			LinkedList<RlocVecMem> list = rawVectors.get(k);
			Iterator<RlocVecMem> iterV = list.iterator();
			if (iterV.hasNext())
			{
				vector = iterV.next();
			}
			
			if (vector != null)
				break;
		}
		
		return vector;
	}
	
	
	/**
	 * Copies the keys so that callers can add or remove entries while looping; changing the table
	 * during a live key-set iterator would throw ConcurrentModificationException.
	 */
	private ArrayList<String> getCurrentRawKeySetCopy()
	{
		Set<String> keys = rawVectors.keySet();
		ArrayList<String> currentKeys = new ArrayList<String>(keys.size());
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext())
		{
			String k = iter.next();
			currentKeys.add(k);
		}
		
		return currentKeys;
	}
	
	
	
	
	/*
	 * Vector methods
	 */
	private void addVectorAs(RlocVecMem v, String key)
	{
		// Creates the list on first use; a key can hold several vectors.
		LinkedList<RlocVecMem> col = rawVectors.get(key);
		if (col == null)
		{
			col = new LinkedList<RlocVecMem>();
			rawVectors.put(key, col);
		}
		
		col.add(v);
	}
	

	/**
	 * Requires the vector to be listed under its current end's reverse key; if that list is
	 * missing, remove throws NullPointerException. The forward key is unchanged because the start
	 * stays put.
	 */
	private void replaceVectorEnd(RlocVecMem vector, int newX2, int newY2)
	{
		// - clear old structure
		String keyRev = "" + vector.x2 + "," + vector.y2 + "r";
		LinkedList<RlocVecMem> list = rawVectors.get(keyRev);
		list.remove(vector);
		if (list.size() == 0)
			rawVectors.remove(keyRev);
		
		// - create new
		vector.x2 = newX2;
		vector.y2 = newY2;
		keyRev = "" + newX2 + "," + newY2 + "r";
		addVectorAs(vector, keyRev);
	}
	
	
	/**
	 * Same as replaceVectorEnd, but first passes the end being dropped to eatPoint.
	 */
	private void replaceVectorEndMem(RlocVecMem vector, int newX2, int newY2)
	{
		// - note down the point
		Point eaten = new Point(vector.x2, vector.y2);
		
		// - clear old structure
		String keyRev = "" + vector.x2 + "," + vector.y2 + "r";
		LinkedList<RlocVecMem> list = rawVectors.get(keyRev);
		list.remove(vector);
		if (list.size() == 0)
			rawVectors.remove(keyRev);

		// - create new
		vector.x2 = newX2;
		vector.y2 = newY2;
		
		// - put the point to the list
		vector.eatPoint(eaten);
		keyRev = "" + newX2 + "," + newY2 + "r";
		addVectorAs(vector, keyRev);
	}
	
}
