/*
 * Turns the track outline gathered by the base engine into a polygon with one hole, triangulates
 * it and records for each triangle which edges run along the inner or outer border. It also writes
 * the outlines, checkpoint lines, start positions, AI map and triangles to a line-based text
 * format and reads that format back, which sets up trackPolygon as triangulation would but without
 * computing it. saveOutLinesToFile needs trackPolygon from triangulateTrack or from a successful
 * tryLoadTrackFromFile. The reader expects the sections in the same order the writer emits them.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.graphics.Point;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Class extends basic functionality for handling graphic tracks. Accepts only
 * "donut" shapes (polygons with a single hole).
 * 
 */

public class RlocPolyLimitsEngine extends RlocVectorLimitsEngine {

	// ---------- members

	public RlocConvexWithHole trackPolygon = null;
	/**
	 * Becomes true only once triangles exist and are numbered, through triangulateTrack or a fully
	 * successful load.
	 */
	public boolean trackTriangulated = false;

	// ---------- constructors

	public RlocPolyLimitsEngine(Context aContext, int aTrackResourceId,
			boolean pixelLevelCollisionInput) {
		super(aContext, aTrackResourceId, pixelLevelCollisionInput);
	}

	// ---------- methods

	public String triangulateTrack() {

		// Null means success; otherwise it holds the reason the track can't be used.
		String ret = null;

		trackPolygon = new RlocConvexWithHole(convexList);
		convexList = null;

		if (!trackPolygon.hasHoleOk) {

			ret = "Track polygon does not contains single hole = donut expected";

		} else {

			boolean ok = trackPolygon.triangulate();
			if (ok) {

				// Edge flags are set on the triangle list before sorting. The sorted triangles
				// then get their position as a string index, so the third one becomes "2".
				buildTriangleTrackEdgeInfo();

				ArrayList<RlocTriangle> sorted = trackPolygon.sortTriangles();
				trackTriangulated = true;

				for (int i = 0; i < sorted.size(); i++) {
					RlocTriangle t = sorted.get(i);
					t.index = "" + i;
				}

			} else {
				ret = "Track outline well detected, but couldn't triangulate it.";
			}
		}

		return ret;

	}

	/**
	 * Entry i of edgeIsTrack describes the edge opposite vertex i (b-c, a-c, a-b). An edge is a
	 * border edge when both ends are neighbours on the hole ring or, failing that, on the outer
	 * ring. hasEnyTrackEdge is set when any of the three is.
	 */
	private void buildTriangleTrackEdgeInfo() {

		Hashtable<Point, Integer> innerEdgePointMap = trackPolygon
				.getReversePointIndexMap(trackPolygon.linkedHolePoints);
		Hashtable<Point, Integer> outerEdgePointMap = trackPolygon
				.getReversePointIndexMap(trackPolygon.linkedPoints);

		Iterator<RlocTriangle> iter = trackPolygon.triangles.iterator();
		while (iter.hasNext()) {

			RlocTriangle tr = iter.next();
			Point a = tr.points.get(0);
			Point b = tr.points.get(1);
			Point c = tr.points.get(2);

			tr.edgeIsTrack = new ArrayList<Boolean>(3);
			tr.hasEnyTrackEdge = false;

			// for P1=p2 || p3
			boolean trackEdge = pointsOnTrackEdge(b, c, innerEdgePointMap);
			if (!trackEdge)
				trackEdge = pointsOnTrackEdge(b, c, outerEdgePointMap);
			tr.edgeIsTrack.add(trackEdge);
			if (trackEdge)
				tr.hasEnyTrackEdge = true;

			// for P2= p1 || p3
			trackEdge = pointsOnTrackEdge(a, c, innerEdgePointMap);
			if (!trackEdge)
				trackEdge = pointsOnTrackEdge(a, c, outerEdgePointMap);
			tr.edgeIsTrack.add(trackEdge);
			if (trackEdge)
				tr.hasEnyTrackEdge = true;

			// for P3 = P1 | P2
			trackEdge = pointsOnTrackEdge(a, b, innerEdgePointMap);
			if (!trackEdge)
				trackEdge = pointsOnTrackEdge(a, b, outerEdgePointMap);
			tr.edgeIsTrack.add(trackEdge);
			if (trackEdge)
				tr.hasEnyTrackEdge = true;

		}

	}

	/**
	 * returns true if both points are neighbours on the given edge polygon
	 * 
	 * @param p
	 * @param p2
	 * @return
	 */
	private boolean pointsOnTrackEdge(Point p, Point p2,
			Hashtable<Point, Integer> edgePointMap) {

		boolean result = false;

		Integer pInt = edgePointMap.get(p);
		Integer pInt2 = edgePointMap.get(p2);

		if (pInt != null && pInt2 != null) {
			// Neighbours differ by one index, or they are the last and first index that close the
			// ring: with 10 points, indices 9 and 0 give diff 9 = size - 1. If either point is
			// missing from the map, the result is false.
			int diff = Math.abs(pInt - pInt2);
			if (diff == 1 || diff == edgePointMap.size() - 1) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Saves outline polygons (inner, outer), check points lines, AiTrackMap and
	 * triangulated points
	 * 
	 * @param outStr
	 * @throws IOException
	 */
	public void saveOutLinesToFile(OutputStreamWriter outStr)
			throws IOException {

		// ---------- key indexed by point, value is index of point inside
		// polyPoints
		Hashtable<Point, Integer> innerEdgePointMap = trackPolygon
				.getReversePointIndexMap(trackPolygon.linkedHolePoints);
		// These point-to-index maps let triangle vertices be written as ring indices instead of
		// coordinates.
		Hashtable<Point, Integer> outerEdgePointMap = trackPolygon
				.getReversePointIndexMap(trackPolygon.linkedPoints);

		// ---------- inner hole
		outStr.write("holePoints\n");

		int i;
		// Each list is written as x,y pairs joined by ';', with the last pair ended by a newline,
		// for example 10,20;30,40. The last element is read outside the loop, so each list needs
		// at least one point.
		for (i = 0; i < trackPolygon.linkedHolePoints.size() - 1; i++) {
			Point p = trackPolygon.linkedHolePoints.get(i);
			outStr.write(p.x + "," + p.y + ";");
		}

		Point p = trackPolygon.linkedHolePoints.get(trackPolygon.linkedHolePoints
				.size() - 1);
		outStr.write(p.x + "," + p.y + "\n");

		// ---------- outer points
		outStr.write("outerPoints\n");
		for (i = 0; i < trackPolygon.linkedPoints.size() - 1; i++) {
			Point p2 = trackPolygon.linkedPoints.get(i);
			outStr.write(p2.x + "," + p2.y + ";");
		}
		Point p1 = trackPolygon.linkedPoints.get(trackPolygon.linkedPoints.size() - 1);
		outStr.write(p1.x + "," + p1.y + "\n");

		// ---------- check points
		outStr.write("checkPointLines\n");
		for (i = 0; i < checkPoints.size(); i++) {
			ArrayList<Point> checkPointLine = checkPoints.get(i);
			for (int j = 0; j < checkPointLine.size() - 1; j++) {
				Point point = checkPointLine.get(j);
				outStr.write(point.x + "," + point.y + ";");
			}
			Point p2 = checkPointLine.get(checkPointLine.size() - 1);
			outStr.write(p2.x + "," + p2.y + "\n");
		}

		// ---------- car start positions
		outStr.write("startPositions\n");
		for (i = 0; i < carStartPositions.size() - 1; i++) {
			Point point = carStartPositions.get(i);
			outStr.write(point.x + "," + point.y + ";");
		}
		Point p2 = carStartPositions.get(carStartPositions.size() - 1);
		outStr.write(p2.x + "," + p2.y + "\n");

		// ---------- AI track map
		outStr.write("trackAiMap\n");
		// cnt counts the values on the current line: a comma follows each of the first nine and a
		// newline follows the tenth if more remain. 12 values give one line of ten, then
		// "v10,v11," closed by the final newline.
		int cnt = 1;
		for (i = 0; i < aiTrackMap.length; i++) {
			outStr.write("" + aiTrackMap[i]);
			if (cnt < 10) {
				outStr.write(",");
				cnt++;
			} else if (i + 1 < aiTrackMap.length) {
				outStr.write("\n");
				cnt = 1;
			}
		}
		outStr.write("\n");

		// ---------- triangles
		outStr.write("triangles\n");
		for (i = 0; i < trackPolygon.sortedTriangles.size(); i++) {

			RlocTriangle t = trackPolygon.sortedTriangles.get(i);

			outStr.write("t:");

			Iterator<Point> iter = t.points.iterator();
			while (iter.hasNext()) {

				Point pT = iter.next();
				Integer outerIndex = outerEdgePointMap.get(pT);
				Integer innerIndex = innerEdgePointMap.get(pT);

				// A vertex found in the outer map is written as outN, otherwise as inN. A full
				// line looks like t:out3;in4;out4;edge;not;not; with the vertex references first
				// and then the three edge flags in edgeIsTrack order.
				if (outerIndex == null) {
					// point is on internal shape edge
					outStr.write("in" + innerIndex.intValue());
				} else {
					// point is on external shape edge
					outStr.write("out" + outerIndex.intValue());
				}

				outStr.write(";");

			}

			// write track info for each of triangle edges
			for (int j = 0; j < t.edgeIsTrack.size(); j++) {
				Boolean b = t.edgeIsTrack.get(j);
				if (b)
					outStr.write("edge");
				else
					outStr.write("not");
				outStr.write(";");
			}

			outStr.write("\n");

		}

	}

	/**
	 * Returns false as soon as a header, list or count fails to match. checkPoints,
	 * carStartPositions and aiTrackMap keep whatever was assigned before that point, while
	 * trackPolygon and trackTriangulated change only on full success.
	 */
	public boolean tryLoadTrackFromFile(BufferedReader readStream)
			throws IOException {

		String line = readStream.readLine();
		if (!line.startsWith("holePoints")) {
			return false;
		}

		// ---------- inner points
		line = readStream.readLine();
		LinkedList<Point> insideList = tryReadPoints(line);
		if (insideList.isEmpty()) {
			return false;
		}

		// ---------- outer points
		line = readStream.readLine();
		if (!line.startsWith("outerPoints")) {
			return false;
		}

		line = readStream.readLine();
		LinkedList<Point> outerList = tryReadPoints(line);
		if (outerList.isEmpty()) {
			return false;
		}

		ArrayList<Point> outerArray = new ArrayList<Point>();
		outerArray.addAll(outerList);

		RlocConvexWithHole readConvex = new RlocConvexWithHole(insideList,
				outerArray);

		// ---------- check point lines

		line = readStream.readLine();
		if (!line.startsWith("checkPointLines")) {
			return false;
		}

		line = readStream.readLine();

		ArrayList<ArrayList<Point>> checkPointLineList = new ArrayList<ArrayList<Point>>();
		// Checkpoint lines are read until a line whose first character is not a digit; that line
		// must be the startPositions header checked after the loop.
		while (line != null && !line.equals("")) {

			char[] oneDigit = new char[1];
			line.getChars(0, 1, oneDigit, 0);
			if (!Character.isDigit(oneDigit[0]))
				break;

			LinkedList<Point> checkPointList = tryReadPoints(line);
			if (checkPointList.isEmpty())
				return false;

			ArrayList<Point> checkPointLine = new ArrayList<Point>();
			checkPointLine.addAll(checkPointList);
			checkPointLineList.add(checkPointLine);

			line = readStream.readLine();
		}

		// Only exactly RlocTrackDescriptor.numberOfCheckpoints lines, and below exactly
		// numerOfStartPos start positions, are accepted.
		if (checkPointLineList.size() != RlocTrackDescriptor.numberOfCheckpoints) {
			return false;
		}

		checkPoints = checkPointLineList;

		// ---------- start position
		if (!line.startsWith("startPositions")) {
			return false;
		}

		line = readStream.readLine();
		LinkedList<Point> startPositionsRead = tryReadPoints(line);
		if (startPositionsRead.size() != RlocTrackDescriptor.numerOfStartPos) {
			return false;
		}

		ArrayList<Point> startPositions = new ArrayList<Point>();
		startPositions.addAll(startPositionsRead);
		carStartPositions = startPositions;

		// ---------- AI track map
		line = readStream.readLine();
		if (!line.startsWith("trackAiMap")) {
			return false;
		}

		line = readStream.readLine();

		LinkedList<Integer> resultList = new LinkedList<Integer>();

		// AI map lines are read the same way, up to the triangles header, and their values are
		// appended in order.
		while (line != null && line.length() > 0) {

			char c = line.charAt(0);
			if (!Character.isDigit(c))
				break;

			LinkedList<Integer> list = tryReadIntegers(line);
			resultList.addAll(list);

			line = readStream.readLine();
		}

		aiTrackMap = new int[resultList.size()];
		for (int i = 0; i < resultList.size(); i++) {
			aiTrackMap[i] = resultList.get(i);
		}

		// ---------- triangles

		if (!line.startsWith("triangles")) {
			return false;
		}

		line = readStream.readLine();
		int trIndex = 0;
		// Triangles are read until end of stream or an empty line. Each triangle gets its file
		// position as its index, matching the numbering triangulateTrack gives the sorted list.
		while (line != null && !line.equals("")) {
			RlocTriangle t = tryReadTriangle(line, readConvex);
			if (t == null)
				return false;
			readConvex.sortedTriangles.add(t);
			t.index = "" + trIndex;

			trIndex++;

			line = readStream.readLine();
		}

		// ---------- build additional data

		readConvex.selfReverseTriangleIndexMap(readConvex.sortedTriangles);
		// After a load, triangles and sortedTriangles refer to the same list.
		readConvex.triangles = readConvex.sortedTriangles;

		trackPolygon = readConvex;
		trackTriangulated = true;

		return true;
	}

	private LinkedList<Integer> tryReadIntegers(String line) {

		LinkedList<Integer> list = new LinkedList<Integer>();
		// String.split drops trailing empty strings, so the trailing comma that saveOutLinesToFile
		// can leave on the last AI map line adds no value.
		String[] parts = line.split(",");

		for (int i = 0; i < parts.length; i++) {
			String intStr = parts[i];
			int value = RlocMath.tryParsePositive(intStr);
			list.add(value);
		}

		return list;
	}

	private LinkedList<Point> tryReadPoints(String line) {

		LinkedList<Point> list = new LinkedList<Point>();
		// Returns an empty list when no pair parses, and every caller treats that as a failed
		// read.
		String[] parts = line.split(";");

		for (int i = 0; i < parts.length; i++) {
			String[] coordParts = parts[i].split(",");
			if (coordParts.length == 2) {

				int xVal = RlocMath.tryParsePositive(coordParts[0]);
				int yVal = RlocMath.tryParsePositive(coordParts[1]);

				// Pairs that do not split into exactly two parts, or that have a coordinate below
				// 0, are skipped.
				if (xVal >= 0 && yVal >= 0) {

					Point p = new Point(xVal, yVal);
					list.add(p);

				}

			}
		}

		return list;
	}

	private RlocTriangle tryReadTriangle(String line,
			RlocConvexWithHole readConvex) {

		RlocTriangle tr = null;

		// After "t:", a valid line splits into exactly six parts, because split drops the empty
		// part after the final ';'. An unknown prefix, an out-of-range index or a bad flag makes
		// the whole triangle null.
		if (line.startsWith("t:") && line.length() >= 3) {

			String aStr = line.substring(2);
			String[] parts = aStr.split(";");

			if (parts.length == 6) {

				// ---------- points

				ArrayList<Point> pointList = new ArrayList<Point>(3);

				for (int i = 0; i < 3; i++) {

					String coordIndex = parts[i];
					if (coordIndex.startsWith("out") && coordIndex.length() > 3) {

						String indexStr = coordIndex.substring(3);
						// A result below zero from tryParsePositive counts as a parse failure, and
						// so does an index past the end of the ring.
						int indexOuter = RlocMath.tryParsePositive(indexStr);
						if (indexOuter < 0
								|| indexOuter >= readConvex.linkedPoints
										.size()) {
							return null;
						}

						Point p = readConvex.linkedPoints.get(indexOuter);
						pointList.add(p);

					} else if (coordIndex.startsWith("in")
							&& coordIndex.length() > 2) {

						String indexStr = coordIndex.substring(2);
						int indexInner = RlocMath.tryParsePositive(indexStr);
						if (indexInner < 0
								|| indexInner >= readConvex.linkedHolePoints
										.size()) {
							return null;
						}

						Point p = readConvex.linkedHolePoints.get(indexInner);
						pointList.add(p);

					} else {
						// parse error
						return null;
					}

				}

				tr = new RlocTriangle(pointList.get(0), pointList.get(1),
						pointList.get(2));

				// ---------- track part info

				ArrayList<Boolean> edgeIsTrackRead = new ArrayList<Boolean>(3);
				boolean anyEdge = false;

				for (int i = 3; i < 6; i++) {

					String edgeBool = parts[i];
					if (edgeBool.startsWith("edge")) {
						edgeIsTrackRead.add(new Boolean(true));
						anyEdge = true;
					} else if (edgeBool.startsWith("not")) {
						edgeIsTrackRead.add(new Boolean(false));
					} else {
						return null;
					}

				}

				tr.edgeIsTrack = edgeIsTrackRead;
				tr.hasEnyTrackEdge = anyEdge;

			}

		}

		return tr;

	}

}
