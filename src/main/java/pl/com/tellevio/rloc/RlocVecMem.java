/*
 * Extends RlocVector with a list of points it has absorbed, and tests whether the vector can grow
 * to a new end point while every absorbed point stays close to a straight line.
 */
package pl.com.tellevio.rloc;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;

public class RlocVecMem extends RlocVector
{
	/**
	 * Created lazily by the first eatPoint call; null means nothing has been absorbed yet.
	 */
	private ArrayList<Point> eatenPoints;
	
	public RlocVecMem(int newX1, int newY1, int newX2, int newY2) {
		super(newX1, newY1, newX2, newY2);
	}

	public void eatPoint(Point pt)
	{
		if( eatenPoints == null )
		{
			eatenPoints = new ArrayList<Point>();
		}
		eatenPoints.add(pt);
	}
	
	/**
	 * Returns true only if (fromX, fromY) lies within vectorMergeMargin of toPoint, and the line
	 * from (x1, y1) to toPoint passes within that margin of (fromX, fromY) and of every eaten
	 * point. Example: (10, 0) and (13, 4) are 5 apart, so the first test needs a margin above 5.
	 */
	public boolean canExtendTo(int fromX, int fromY, Point toPoint)
	{
		boolean test1;
		Point olpt;
		
		int xDiff = fromX - toPoint.x;
		int yDiff = fromY - toPoint.y;
		double len = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
		if( len < RlocVectorLimitsEngine.vectorMergeMargin )
		{
			test1 = true;
		}
		else
		{
			test1 = false;
		}
		
		if( test1 )
		{
			RlocStraight str = new RlocStraight(x1, y1, toPoint.x, toPoint.y);
			double dist = str.distanceToPoint(fromX, fromY);
			if( dist > RlocVectorLimitsEngine.vectorMergeMargin )
			{
				test1 = false;
			}
			else
			{
				if( eatenPoints != null ) 
				{
					for( Iterator<Point> iter=eatenPoints.iterator(); iter.hasNext(); )
					{
						olpt = iter.next();
						dist = str.distanceToPoint(olpt.x, olpt.y);
						if( dist > RlocVectorLimitsEngine.vectorMergeMargin )
						{
							test1 = false;
							break;
						}
					}
				}
			}
		}
		
		return test1;
	}
}
