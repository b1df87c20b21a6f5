/*
 * Triangulates a polygon that has one hole, then orders the triangles around that hole.
 * triangulate() turns both outlines counter-clockwise and finds two bridge triangles that join one
 * hole edge to one outer edge. It then ear-clips the single outline made by cutting through that
 * bridge, and the results collect in the inherited triangles list. sortTriangles() must run
 * afterwards: it maps each outline point to its triangles, walks the hole points in order, emits
 * triangles as the walk passes their vertices, and stores the order in sortedTriangles and
 * revTriangleMap.
 */
package pl.com.tellevio.rloc;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class RlocConvexWithHole extends RlocConvex {
	/**
	 * Hole outline, or null when the list-of-lists constructor cannot tell the two outlines apart.
	 * ensureConvexOutlineCouterClockwise may replace it with a reversed copy, so any index-based
	 * data must be built after triangulate().
	 */
	public LinkedList<Point> linkedHolePoints;
	/**
	 * Triangles in the order sortTriangles() produced; stays empty until that method runs.
	 */
	public ArrayList<RlocTriangle> sortedTriangles;
	/**
	 * Maps each sorted triangle to its position in sortedTriangles; selfReverseTriangleIndexMap
	 * rebuilds it.
	 */
	public Hashtable<RlocTriangle, Integer> revTriangleMap;
	
	
	
	/**
	 * True when a hole outline is known: always after the first constructor, and after the
	 * list-of-lists constructor only when identifyOuterPolyIndex picks an outer outline.
	 */
	public boolean hasHoleOk;
	
	/**
	 * Takes the hole and the outer outline as given, with no check of which one encloses the
	 * other.
	 */
	public RlocConvexWithHole(LinkedList<Point> holePoints,
			ArrayList<Point> outerPoints) {
		super(outerPoints);
		linkedHolePoints = holePoints;
		hasHoleOk = true;
		sortedTriangles = new ArrayList<RlocTriangle>();
		
	}

	/**
	 * Expects exactly two outlines, in any order. The superclass is first built from the first
	 * list. If the second list turns out to be outer, the outline from the first list moves to the
	 * hole and the second list becomes linkedPoints. On -1 the hole stays null and hasHoleOk stays
	 * false.
	 */
	public RlocConvexWithHole(ArrayList<ArrayList<Point>> listsOfPoints) {
		super(listsOfPoints.get(0));
		linkedHolePoints = null;
		hasHoleOk = false;
		int outerIndex = identifyOuterPolyIndex(listsOfPoints);
		if (outerIndex == 0) {
			hasHoleOk = true;
			linkedHolePoints = new LinkedList<Point>();
			linkedHolePoints.addAll(listsOfPoints.get(1));
		} else if (outerIndex == 1) {
			hasHoleOk = true;
			linkedHolePoints = linkedPoints;
			linkedPoints = new LinkedList<Point>();
			linkedPoints.addAll(listsOfPoints.get(1));

		}
	}

	/**
	 * Returns false if no hole point admits a bridge pair or if ear clipping fails. triangles is
	 * reset on each call, so earlier results are dropped.
	 */
	public boolean triangulate() {
		boolean triangulated = false;
		// Both outlines must be counter-clockwise before any index is picked.
		// getSummedConvexPoints walks the outer ring forward and the hole backwards, and only then
		// does it get one consistently wound outline.
		ensureConvexOutlineCouterClockwise();
		triangles = new ArrayList<RlocTriangle>();
		// findFirstTwoTriangles fills this in the order outer index, next outer index, hole index,
		// next hole index.
		int[] firstIndices = new int[4]; 
		boolean ok = findFirstTwoTriangles(firstIndices);
		if (ok) {
			int outerPindex = firstIndices[0];
			int nextOuterPindex = firstIndices[1];
			int innerPindex = firstIndices[2];
			int nextInnerPindex = firstIndices[3];
			triangulated = triangulateRestOfTrack(outerPindex, nextOuterPindex, innerPindex, nextInnerPindex);
		}
		return triangulated;
	}
	
	
	
	/**
	 * Needs triangulate() first, because it reads triangles and the index order of both outlines,
	 * and it needs a non-null hole. doneTriangles keeps any triangle from being added twice, and
	 * the final loop appends whatever the walk missed.
	 */
	public ArrayList<RlocTriangle> sortTriangles() {
		ArrayList<RlocTriangle> sorted = new ArrayList<RlocTriangle>();
		HashSet<RlocTriangle> doneTriangles = new HashSet<RlocTriangle>();
		Hashtable<Point, ArrayList<RlocTriangle>> innerMap = new Hashtable<Point, ArrayList<RlocTriangle>>();
		Hashtable<Point, ArrayList<RlocTriangle>> outerMap = new Hashtable<Point, ArrayList<RlocTriangle>>();
		// Fills innerMap and outerMap as a side effect. A hole point becomes a key of
		// innerOuterPairs only when a triangle using it also has an outer vertex.
		Hashtable<Point, ArrayList<Point>> innerOuterPairs =  getInnerOuterPairList(innerMap, outerMap);
		Hashtable<Point, Integer> outerRevMap = getReversePointIndexMap(linkedPoints);
		Hashtable<Point, Integer> innerRevMap = getReversePointIndexMap(linkedHolePoints);
		int i, prevInnerIndex = -1;
		int currentPrevOuterIndex, prevOuterIndex = -1;
		// Hole points with no pairing are skipped here; the sweep from prevInnerIndex at the next
		// paired point picks up their triangles.
		for (i = 0; i < linkedHolePoints.size(); i++) {
			currentPrevOuterIndex = prevOuterIndex;
			Point innerP = linkedHolePoints.get(i);
			if (innerOuterPairs.containsKey(innerP)) {
				ArrayList<Point> outerLinkedPoints = innerOuterPairs.get(innerP);
				ArrayList<RlocTriangle> linkedTriangles = innerMap.get(innerP);
				for (Iterator<RlocTriangle> iterT = linkedTriangles.iterator(); iterT.hasNext();) {
					RlocTriangle tr = iterT.next();
					if (!doneTriangles.contains(tr)) {
						// A triangle that also touches a later hole point waits until the walk
						// reaches that point.
						boolean reachesBeyondIndex = reachesBeyondInnerIndex(tr, i, innerRevMap);
						if (reachesBeyondIndex) {
							continue;
						}
						sorted.add(tr);
						doneTriangles.add(tr);
					}
				}
				// Catches triangles at hole points passed since the last paired one; for example,
				// prevInnerIndex 2 and i 5 sweep points 2 to 4. On the first pass, -1 makes the
				// sweep start at 0.
				addRestOfMissedTriangles(prevInnerIndex, i, innerMap, innerRevMap, doneTriangles, sorted, linkedHolePoints);
				// Starts above every valid index, so the first paired outer point sets it.
				int minThisOuterIndex = linkedPoints.size() + 1;
				for (Iterator<Point> outIter = outerLinkedPoints.iterator(); outIter.hasNext();) {
					Point outP = outIter.next();
					if (outerRevMap.containsKey(outP)) {
						int currOutI  = outerRevMap.get(outP);
						// currentPrevOuterIndex began at prevOuterIndex, so it ends as the largest
						// outer index seen so far and never moves backwards.
						if (currentPrevOuterIndex < currOutI) {
							currentPrevOuterIndex = currOutI;
						}
						if (minThisOuterIndex > currOutI) {
							minThisOuterIndex = currOutI;
						}
					}
				}
				// Skipped on the first paired hole point, so outer triangles before it are left to
				// later sweeps or to the final loop.
				if (prevOuterIndex >= 0) {
					addRestOfMissedTriangles(prevOuterIndex, currentPrevOuterIndex, 
							outerMap, outerRevMap, 
							doneTriangles, sorted, 
							linkedPoints);
				}
				
				prevOuterIndex = currentPrevOuterIndex;
				
				// A span over 90% of the ring means the paired points sit at both ends of the
				// index range, across the seam. For 30 outer points, min 1 and max 29 give 28 >
				// 27, so indices 29, 0 and 1 are swept and the outer position restarts at 0.
				if (linkedPoints.size() * 0.9 < prevOuterIndex - minThisOuterIndex) {
					//outer points last and first acctually
					ArrayList<Integer> intList = new ArrayList<Integer>();
					int restIndex;
					for (restIndex = prevOuterIndex ; restIndex < linkedPoints.size(); restIndex++) {
						intList.add(restIndex);
					}
					intList.add(0);
					for (restIndex = 1; restIndex <= minThisOuterIndex; restIndex ++) {
						intList.add(restIndex);
					}
					prevOuterIndex = 0;
					//add rest of missed
					ensureOuterTrianglesAt(intList, outerMap, doneTriangles, sorted);
				}
				prevInnerIndex = i;
			}
		}
		
		// Appends anything the walk did not reach, in triangulation order.
		for (Iterator<RlocTriangle> iter = triangles.iterator(); iter.hasNext();) {
			RlocTriangle t = iter.next();
			if (!doneTriangles.contains(t)) {
				sorted.add(t);
				doneTriangles.add(t);
			}
		}
		
		selfReverseTriangleIndexMap(sorted);
		sortedTriangles = sorted;
		return sorted;
	}
	


	/**
	 * Keeps the outer start fixed and tries each hole point once, starting at the one with the
	 * largest x + y and wrapping around. It fails only after every hole point has been tried.
	 */
	private boolean findFirstTwoTriangles(int[] usedPoints) {
		boolean found;
		int innerPindex = getXYmaxHolePointIndex();
		int outerPindex = getXYmaxPointIndex();
		int startingInnerPindex = innerPindex;
		do {
			found = tryFindFirstTwoTrianglesFor(innerPindex, outerPindex, usedPoints);
			if (!found) {
				innerPindex++;
				if (innerPindex >= linkedHolePoints.size()) {
					innerPindex -= linkedHolePoints.size();
				}
			}
		} while (!found && innerPindex != startingInnerPindex);
		
		return found;
	}

	
	/**
	 * Returns true and fills usedPoints only when both triangles are free of outline points; on
	 * failure usedPoints is left untouched.
	 */
	private boolean tryFindFirstTwoTrianglesFor(int innerPindex, int outerPindex, int[] usedPoints) {
		boolean added = false;
		RlocTriangle firstTriangle, secondTriangle;
		int localInnerPindex = innerPindex;
		int localOuterPindex = outerPindex;
		int nextInnerPindex, nextOuterPindex;
		int outerSize = linkedPoints.size();
		nextOuterPindex = localOuterPindex + 1;
		if (nextOuterPindex >= outerSize) {
			nextOuterPindex -= outerSize;
		}
		firstTriangle = new RlocTriangle(linkedHolePoints.get(localInnerPindex), linkedPoints.get(localOuterPindex), linkedPoints.get(nextOuterPindex));
		boolean occupied = anyPointInsideTriangle(firstTriangle);
		// Advances the outer edge until the triangle holds no other outline point. After a full
		// turn this hole point gives up, and the caller tries the next one.
		while (occupied) {
			localOuterPindex++;
			if (localOuterPindex >= outerSize) {
				localOuterPindex -= outerSize;
			}
			if (localOuterPindex == outerPindex) {
				return added;
			}
			nextOuterPindex = localOuterPindex + 1;
			if (nextOuterPindex >= outerSize) {
				nextOuterPindex -= outerSize;
			}
			firstTriangle = new RlocTriangle(linkedHolePoints.get(localInnerPindex), linkedPoints.get(localOuterPindex), linkedPoints.get(nextOuterPindex));
			occupied = anyPointInsideTriangle(firstTriangle);
		} 
		int innerSize = linkedHolePoints.size();
		nextInnerPindex = localInnerPindex + 1;
		if (nextInnerPindex >= innerSize) {
			nextInnerPindex -= innerSize;
		}
		// Shares the hole point and the far outer point with the first triangle, closing the gap
		// across the hole edge from localInnerPindex to the next hole point.
		secondTriangle = new RlocTriangle(linkedHolePoints.get(localInnerPindex), linkedHolePoints.get(nextInnerPindex), linkedPoints.get(nextOuterPindex));
		
		if (!anyPointInsideTriangle(secondTriangle)) {
			triangles.add(firstTriangle);
			triangles.add(secondTriangle);
			added = true;
			usedPoints[0] = localOuterPindex;
			usedPoints[1] = nextOuterPindex;
			usedPoints[2] = localInnerPindex;
			usedPoints[3] = nextInnerPindex;
		}
		return added;
	}

	private boolean triangulateRestOfTrack(int outerPindex, int nextOuterPindex,
			int innerPindex, int nextInnerPindex) {
		// Cutting along the bridge edges leaves one outline without a hole, which RlocConvex can
		// ear-clip.
		ArrayList<Point> tempPoints = getSummedConvexPoints(outerPindex, nextOuterPindex, innerPindex, nextInnerPindex);
		RlocConvex tempConvex = new RlocConvex(tempPoints);
		boolean ok = tempConvex.triangulateByEarClip();
		// If ear clipping fails, only the two bridge triangles stay, and triangulate() returns
		// false.
		if (ok) {
			triangles.addAll(tempConvex.triangles);
		}
		return ok;
	}

	/**
	 * Walks the outer ring forward from nextOuterPindex to outerPindex, then the hole backwards
	 * from innerPindex to nextInnerPindex, both inclusive. With 5 outer points (outer 3, next 4)
	 * and 4 hole points (inner 1, next 2), the result is outer 4, 0, 1, 2, 3 followed by hole 1,
	 * 0, 3, 2. The two bridge triangles fill the quadrilateral that this outline leaves out.
	 */
	private ArrayList<Point> getSummedConvexPoints(int outerPindex,
			int nextOuterPindex, int innerPindex, int nextInnerPindex) {
		int outerSize = linkedPoints.size();
		ArrayList<Point> summedConvex = new ArrayList<Point>();
		int i = nextOuterPindex;
		while (i != outerPindex) {
			Point p = linkedPoints.get(i);
			summedConvex.add(p);
			i++;
			if (i == outerSize) {
				i = 0;
			}
		}
		Point  linkOuterPoint = linkedPoints.get(outerPindex);
		summedConvex.add(linkOuterPoint);
		// hole points are walked backwards to close the outline
		i = innerPindex;
		while (i != nextInnerPindex) {
			Point p = linkedHolePoints.get(i);
			summedConvex.add(p);
			i--;
			if (i < 0) {
				i = linkedHolePoints.size() - 1;
			}
		} 
		Point  linkInnerPoint = linkedHolePoints.get(nextInnerPindex);
		summedConvex.add(linkInnerPoint);
		return summedConvex;
	}

	
	/**
	 * Extends the inherited test to hole points: a triangle counts as occupied if
	 * pointOutsideTriangleOrMy returns false for any hole point.
	 */
	@Override
	public boolean anyPointInsideTriangle(RlocTriangle triangle) {
		boolean res = super.anyPointInsideTriangle(triangle);
		if (!res) {
			for (Iterator<Point> iter = linkedHolePoints.iterator(); iter.hasNext();) {
				Point p = iter.next();
				if (!triangle.pointOutsideTriangleOrMy(p)) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Picks the first point with the largest x + y. It returns -1 for an empty hole, and a point
	 * whose sum is below zero is never chosen, because the running best starts at -1.
	 */
	public int getXYmaxHolePointIndex() {
		int heighestXYsum = -1;
		int resultInd = -1;
		for (int i = 0; i < linkedHolePoints.size(); i++) {
			Point p = linkedHolePoints.get(i);
			if (p.x + p.y > heighestXYsum) {
				resultInd = i;
				heighestXYsum = p.x + p.y;
			}
		}
		return resultInd;
	}

	/**
	 * Returns the index of the outline that holds all four extremes: least x, least y, greatest x
	 * and greatest y. Strict comparisons keep the first point that reaches an extreme, so on a tie
	 * the first list wins. The result is -1 unless there are exactly two outlines and one of them
	 * holds all four extremes. Coordinates are expected between 0 and 99999, the range the start
	 * values cover.
	 */
	private int identifyOuterPolyIndex(ArrayList<ArrayList<Point>> convexList) {
		if (convexList.size() == 2) {
			int tempOuter1 = -1, tempOuter2 = -1, tempOuter3 = -1, tempOuter4 = -1;
			int lowestX = 100000, lowestY = 100000, heighestX = -1, heighestY = -1;
			for (int index = 0; index < convexList.size(); index++) {
				ArrayList<Point> convex = convexList.get(index);
				for (Iterator<Point> iter = convex.iterator(); iter.hasNext();) {
					Point  p = iter.next();
					if (p.x < lowestX) {
						lowestX = p.x;
						tempOuter1 = index;
					}
					if (p.y < lowestY) {
						lowestY = p.y;
						tempOuter2 = index;
					}
					if (p.x > heighestX) {
						heighestX = p.x;
						tempOuter3 = index;
					}
					if (p.y > heighestY) {
						heighestY = p.y;
						tempOuter4 = index;
					}
				
				}
			}
			if (tempOuter1 != -1 && tempOuter1 == 
					tempOuter2 && tempOuter1 == 
					tempOuter3 && tempOuter1 == tempOuter4) {
				return tempOuter1;
			}
		}
		return -1;
	}

	/**
	 * Replaces an outline that is not counter-clockwise with a reversed copy rather than
	 * reordering it in place, so an index taken before this call can point elsewhere afterwards.
	 */
	private void ensureConvexOutlineCouterClockwise() {
		LinkedList<Point> revList;
		if (!isOutlineCounterClockwise(this.linkedPoints)) {
			revList = new LinkedList<Point>();
			for (int i = this.linkedPoints.size() - 1; i >= 0; i--) {
				Point p = this.linkedPoints.get(i);
				revList.add(p);
			}
			this.linkedPoints = revList;
		}
		if (!isOutlineCounterClockwise(this.linkedHolePoints)) {
			revList = new LinkedList<Point>();
			for (int i = this.linkedHolePoints.size() - 1; i >= 0; i--) {
				Point p = this.linkedHolePoints.get(i);
				revList.add(p);
			}
			this.linkedHolePoints = revList;
		}
	}

	/**
	 * Counts consecutive point pairs, leaving out the closing pair from last to first, that
	 * vertexIsReflex reports as not reflex about the centre. The outline counts as
	 * counter-clockwise when that count exceeds two thirds of the point count. For 9 points the
	 * threshold is 9 * 2 / 3 = 6, so at least 7 of the 8 pairs must pass.
	 */
	private boolean isOutlineCounterClockwise(LinkedList<Point> outline) {
		int i;
		Point centre = getCentrePoint(outline);
		Point current, next;
		int rightPoints = 0;
		for (i = 0; i < outline.size() - 1; i++) {
			current = outline.get(i);
			next = outline.get(i+1);
			boolean turnsLeft = vertexIsReflex(next, current, centre);
			if (!turnsLeft) {
				rightPoints++;
			}
		}
		return rightPoints > outline.size() * 2 / 3;
	}
	
	/**
	 * Integer average, truncated toward zero; an empty outline divides by zero and throws
	 * ArithmeticException.
	 */
	private Point getCentrePoint(LinkedList<Point> outline) {
		int xSum = 0;
		int ySum = 0;
		for (Iterator<Point> iter = outline.iterator(); iter.hasNext();) {
			Point p = iter.next();
			xSum += p.x;
			ySum += p.y;
		}
		return new Point(xSum/ outline.size(), ySum/outline.size());
	}

	/**
	 * android.graphics.Point compares by coordinates, so points with repeated coordinates share
	 * one key and keep the last index.
	 */
	public Hashtable<Point, Integer> getReversePointIndexMap(LinkedList<Point> list) {
		Hashtable<Point, Integer> map = new Hashtable<Point, Integer>();
		for (int i = 0; i < list.size(); i++) {
			Point p = list.get(i);
			map.put(p, new Integer(i));
		}
		return map;
	}

	/**
	 * Returns whichever of the two other vertices is an outer point, or the one nearer the hole
	 * point when both are. A tie keeps other1, and null means neither is outer.
	 */
	private Point intFigureOutPairedOuterPoint(Point inner, Point other1,
			Point other2, Hashtable<Point, Integer> outerMap) {
		Point candidate = null;
		double smallestDistance = 9999999;
		if (outerMap.containsKey(other1)) {
			smallestDistance = RlocTriangle.distanceBtwPts(inner, other1);
			candidate = other1;
		}
		if (outerMap.containsKey(other2)) {
			if (candidate == null) {
				candidate = other2;
			} else {
				double dst = RlocTriangle.distanceBtwPts(inner, other2);
				if (dst < smallestDistance) {
					candidate = other2;
				}
			}
		}
		return candidate;
	}

	/**
	 * Fills the two passed maps with the triangles that use each hole point and each outer point.
	 * It returns, for each hole point, the outer points it is paired with. Only the first hole
	 * vertex in a, b, c order is tried per triangle, and a pair list can repeat a point when
	 * several triangles pair it.
	 */
	private Hashtable<Point, ArrayList<Point>> getInnerOuterPairList(
			Hashtable<Point, ArrayList<RlocTriangle>> innerMap,
			Hashtable<Point, ArrayList<RlocTriangle>>  outerMap) {
		
		Hashtable<Point, Integer> inner = getReversePointIndexMap(linkedHolePoints);
		Hashtable<Point, Integer> outer = getReversePointIndexMap(linkedPoints);
		Hashtable<Point, ArrayList<Point>> result = new Hashtable<Point, ArrayList<Point>>();
		for (Iterator<RlocTriangle> iter = triangles.iterator(); iter.hasNext();) {
			RlocTriangle tr = iter.next();
			Point a = tr.points.get(0);
			Point b = tr.points.get(1);
			Point c = tr.points.get(2);
			boolean innerA = inner.containsKey(a);
			boolean innerB = inner.containsKey(b);
			boolean innerC = inner.containsKey(c);
			boolean outerA = outer.containsKey(a);
			boolean outerB = outer.containsKey(b);
			boolean outerC = outer.containsKey(c);
			Point paired = null;
			Point innerP = null;
			if (innerA) {
				paired = intFigureOutPairedOuterPoint(a, b, c, outer);
				if (paired != null) {
					innerP = a;
				}
			} else if (innerB) {
				paired = intFigureOutPairedOuterPoint(b, a, c, outer);
				if (paired != null) {
					innerP = b;
				}
			} else if (innerC) {
				paired = intFigureOutPairedOuterPoint(c, a, b, outer);
				if (paired != null) {
					innerP = c;
				}
			}
			if (paired != null) {
				ArrayList<Point> list = result.get(innerP);
				if (list == null) {
					list = new ArrayList<Point>();
					result.put(innerP, list);
				}
				list.add(paired);
			}
			if (innerA) {
				intAddTriangleToMap(a, innerMap, tr);
			}
			if (innerB) {
				intAddTriangleToMap(b, innerMap, tr);
			}
			if (innerC) {
				intAddTriangleToMap(c, innerMap, tr);
			}
			if (outerA) {
				intAddTriangleToMap(a, outerMap, tr);
			}
			if (outerB) {
				intAddTriangleToMap(b, outerMap, tr);
			}
			if (outerC) {
				intAddTriangleToMap(c, outerMap, tr);
			}
		}
		return result;
	}

	private void intAddTriangleToMap(Point p, Hashtable<Point, ArrayList<RlocTriangle>> map,
			RlocTriangle t) {
		ArrayList<RlocTriangle> list = map.get(p);
		if (list == null) {
			list = new ArrayList<RlocTriangle>();
			map.put(p, list);
		}
		list.add(t);
	}

	/**
	 * True when any vertex found in the given index map has an index above maxInnerIndex. Vertices
	 * absent from the map are ignored, so the method also serves for outer indices.
	 */
	private boolean reachesBeyondInnerIndex(RlocTriangle tr, int maxInnerIndex, Hashtable<Point, Integer> innerRevMap) {
		boolean reaches = false;
		for (Iterator<Point> iter = tr.points.iterator(); iter.hasNext();) {
			Point p = iter.next();
			if (innerRevMap.containsKey(p)) {
				Integer i = innerRevMap.get(p);
				if (i > maxInnerIndex) {
					reaches = true;
					break;
				}
			}
		}
		return reaches;
	}

	/**
	 * Scans point indices from prevI up to but not including currI, skipping negative ones. At
	 * each point it adds every unplaced triangle whose mapped vertices all stay at or below currI.
	 */
	private void addRestOfMissedTriangles(int prevI, int currI, Hashtable<Point, ArrayList<RlocTriangle>> trMap,
			Hashtable<Point, Integer> trIndexRevMap,
			HashSet<RlocTriangle> doneTriangles,
			ArrayList<RlocTriangle> sorted, LinkedList<Point> points) {
		for (int i = prevI; i < currI; i++) {
			if (i >= 0) {
				Point p = points.get(i);
				ArrayList<RlocTriangle> list = trMap.get(p);
				if (list != null) {
					for (Iterator<RlocTriangle> iter = list.iterator(); iter.hasNext();) {
						RlocTriangle tr = iter.next();
						if (!doneTriangles.contains(tr)) {
							boolean reaches = reachesBeyondInnerIndex(tr, currI, trIndexRevMap);
							if (!reaches) {
								sorted.add(tr);
								doneTriangles.add(tr);
							} 
						}
					}
				}
			}
		}
	}

	/**
	 * Unlike addRestOfMissedTriangles, adds every unplaced triangle at the listed outer points,
	 * with no index limit.
	 */
	private void ensureOuterTrianglesAt(ArrayList<Integer> intList,
			Hashtable<Point, ArrayList<RlocTriangle>> outerMap,
			HashSet<RlocTriangle> doneTriangles,
			ArrayList<RlocTriangle> sorted) {
		for (Iterator<Integer> iter = intList.iterator(); iter.hasNext();) {
			int i = iter.next();
			Point p = linkedPoints.get(i);
			ArrayList<RlocTriangle> list = outerMap.get(p);
			if (list != null) {
				for (Iterator<RlocTriangle> iterT = list.iterator(); iterT.hasNext();) {
					RlocTriangle tr = iterT.next();
					if (!doneTriangles.contains(tr)) {
						sorted.add(tr);
						doneTriangles.add(tr);
					}
				}
			}
		}
	}

	/**
	 * Call this only on the final order, since positions are taken from the list as passed.
	 */
	public void selfReverseTriangleIndexMap(ArrayList<RlocTriangle> sorted) {
		revTriangleMap = new Hashtable<RlocTriangle, Integer>();
		for (int i = 0; i < sorted.size(); i++) {
			RlocTriangle t = sorted.get(i);
			revTriangleMap.put(t, new Integer(i));
		}
	}
}
