/*
 * Integer line segment from (x1, y1) to (x2, y2), with its length and a helper that projects a
 * point beyond the second end.
 */
package pl.com.tellevio.rloc;

import android.graphics.Point;

public class RlocVector
{
	public int x1;
	public int y1;
	public int x2;
	public int y2;

	public boolean marked;
	
	public RlocVector(int newX1, int newY1, int newX2, int newY2)
	{
		x1 = newX1;
		y1 = newY1;
		x2 = newX2;
		y2 = newY2;
		marked = false;
	}
	
	public double length()
	{
		return Math.sqrt( (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2) );
	}
	
	/**
	 * Starts at (x2, y2) and moves length further in the direction from (x1, y1) to (x2, y2).
	 * Vertical and horizontal segments are handled separately, so atan never divides by zero, and
	 * the offsets are truncated to int. Example: (0,0)-(1,1) with length 10 gives a 45 degree
	 * angle and offsets of 7 each, so the result is (8, 8).
	 */
	public Point testExtend(double length)
	{
		int xdelta = Math.abs(x1 - x2);
		int ydelta = Math.abs(y1 - y2);
		
		int newX = x2;
		int newY = y2;
		double extendX, extendY;
		if( xdelta == 0 )
		{
			if( y2 > y1 )
			{
				newY += (int)length;
			}
			else
			{
				newY -= (int)length;
			}
		}
		else if( ydelta == 0 )
		{
			if( x2 > x1 )
			{
				newX += (int)length;
			}
			else
			{
				newX -= (int)length;
			}
		}
		else
		{
			// angle between vector and x axis
			double rads = Math.atan((double)ydelta / (double)xdelta);
			extendY = Math.sin(rads) * length;
			extendX = Math.cos(rads) * length;
			if( x2 > x1 )
			{
				newX += (int) extendX;
			}
			else
			{
				newX -= (int) extendX;
			}
			if( y2 > y1 )
			{
				newY += (int) extendY;
			}
			else
			{
				newY -= (int) extendY;
			}
		}
		
		return new Point(newX, newY);
	}
}
