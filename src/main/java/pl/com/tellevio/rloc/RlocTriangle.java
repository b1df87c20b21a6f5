package pl.com.tellevio.rloc;

import android.graphics.Point;

import java.util.ArrayList;

public class RlocTriangle {
	// list of points
	public ArrayList<Point> points;
	
	// list of edges; straights[i] is the edge opposite to points[i]
	public ArrayList<RlocStraight> straights;
	
	// string that contains index of edge that corresponds to track. (i.e. string "013" indices of straights 
	// that define edges that are a part of track limit)
	public String index;

	// list of information is particular edge lies on track (true) or it is an edge that joins two point on
	// track's edge
	public ArrayList<Boolean> edgeIsTrack;

	// flag that says if any edge of triangle contains part of track
	public boolean hasEnyTrackEdge;

	public RlocTriangle(Point pt1, Point pt2, Point pt3)
	{
		points = new ArrayList<Point>(3);
		points.add(pt1);
		points.add(pt2);
		points.add(pt3);
		straights = new ArrayList<RlocStraight>(3);
		// Each edge is built from the two vertices other than points[i]. The side tests pair edge
		// i with vertex i, so this order must match the order of points.
		straights.add(new RlocStraight(pt2, pt3));
		straights.add(new RlocStraight(pt1, pt3));
		straights.add(new RlocStraight(pt1, pt2));
		edgeIsTrack = null;
		index = null;
		hasEnyTrackEdge = false;
	}

	// Returns true if point is located inside triangle determined by three points.
	//
	public boolean pointInsideTriangle(Point pt)
	{
		boolean res = true;
		int insideTrianglePt;
		for(int i=0; i<points.size(); i++)
		{
			RlocStraight st = straights.get(i);
			Point pT = points.get(i);
			insideTrianglePt = st.pointsOnTheSameSide(pt, pT);
			// Any result other than 1 rejects the point, so the point must be on the vertex side
			// of all three edges.
			if( insideTrianglePt != 1)
			{
				// point is not on the same side of the edge as the opposite vertex
				res = false;
				break;
			}
		}
		return res;
	}
	
	// Returns true if point is one of triangle's vertices or does not lie
	// strictly inside the triangle.
	//
	public boolean pointOutsideTriangleOrMy(Point pt)
	{
		boolean res = true;
		boolean insideIs = true;
		int insideTrianglePt;
		Point pT;
		
		for(int i=0; i<points.size(); i++)
		{
			pT = points.get(i);
			// A vertex match returns true at once, before any side test is done.
			if( pT.equals(pt))
			{
				return res;
			}
			RlocStraight st = straights.get(i);
			insideTrianglePt = st.pointsOnTheSameSide(pt, pT);
			if( insideTrianglePt != 1)
			{
				// point is not on the same side of the edge as the opposite vertex
				insideIs = false;
			}
		}
		if( insideIs ) 
		{
			// point lies strictly inside triangle
			res = false;
		}

		return res;
	}
	
	/**
	 * Returns true as soon as the line puts some pair of vertices on opposite sides (a negative
	 * result). The remaining pairs are not tested after that.
	 */
	public boolean straightCutsTriangle(RlocStraight st)
	{
		boolean edgesCount = false;
		Point p1 = points.get(0);
		Point p2 = points.get(1);
		Point p3 = points.get(2);
		
		int res = st.pointsOnTheSameSide(p1, p2);
		if( res < 0 )
		{
			edgesCount = true;
		}
		else
		{
			res = st.pointsOnTheSameSide(p1, p3);
			if( res < 0 )
			{
				edgesCount = true;
			}
			else
			{
				res = st.pointsOnTheSameSide(p2, p3);
				if( res < 0 )
				{
					edgesCount = true;
				}
			}
		}
		return edgesCount;
	}

	// Returns sum of edge sizes
	//
	public double sumOfEdgeSize()
	{
		Point p1 = points.get(0);
		Point p2 = points.get(1);
		Point p3 = points.get(2);
		
		double res;
		res = distanceBtwPts(p1, p2);
		res += distanceBtwPts(p2, p3);
		res += distanceBtwPts(p3, p1);
		return res;
	}
	
	// Returns centre point of triangle
	//
	public Point getCentrePoint() 
	{
		Point p1 = points.get(0);
		Point p2 = points.get(1);
		Point p3 = points.get(2);
		
		int xSum = (p1.x + p2.x + p3.x);
		int ySum = (p1.y + p2.y + p3.y);
		// Integer division truncates. For vertices (0,0), (1,0), (1,2) the sums are 2 and 2, which
		// gives (0,0).
		return new Point(xSum / 3, ySum / 3);
	}
	
	// Returns distance between two points at coordinate map
	//
	public static double distanceBtwPts(Point p1, Point p2)
	{
		int xLen = p1.x - p2.x;
		int yLen = p1.y - p2.y;
		// The squares are computed in int, so this holds only for coordinate differences up to
		// 46340.
		return Math.sqrt(xLen * xLen + yLen * yLen);
	}
}
