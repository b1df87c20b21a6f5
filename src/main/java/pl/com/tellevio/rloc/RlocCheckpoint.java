package pl.com.tellevio.rloc;

import android.graphics.Point;

public class RlocCheckpoint
{
    public int number;
    public Point a;
    public Point b;
    public double dst;//distance between a b
    public double dst11;//1.1 * dst
    private RlocStraight straight;
     
    public RlocCheckpoint(int num, Point pointA, Point pointB)
    {
        number=num;
        a=pointA;
        b=pointB;
		dst=distance(a,b);//distance between a b
    	dst11=1.1*dst;//1.1 * dst
    	straight=new RlocStraight(a, b);
    }
    
	public static double distance(Point a, Point b)
	{
		int lenX,lenY;// we measure the distance between the points a and b
		lenX=a.x-b.x;
		lenY=a.y-b.y;
		return Math.sqrt(lenX*lenX+lenY*lenY);
	}

	public boolean touchedBy(Point p)
    {
		double dst1,dst2;// we measure distances between a and b and the point p
		dst1=distance(a,p);
		// p touches when it lies in a thin ellipse around a-b: each distance is at most dst and
		// their sum is at most 1.1 × dst. With dst 100, distances 50 and 55 pass (105 ≤ 110).
		if (dst1>dst)
			return false;
		dst2=distance(b,p);
		if (dst2>dst)
			return false;
				
		if (dst11<dst1+dst2)// if the sum of these distances is not greater than dst11 then the point in the board and in the checkpoint
			return false;
		return true;	
    	
    }
    
    public boolean pointsOnDifferentSides(Point a,Point b)
    {
    	// Only a result of -1 counts as different sides.
    	return (straight.pointsOnTheSameSide(a,b)==-1);
    }

	public static double angleFromPointTo(Point a,Point b)
	{

		double x1 = a.x;

		double y1 = a.y;

		double x2 = b.x;

		double y2 = b.y;

		// This is the direction from b to a, kept in [0, 2π). For example, a (0,-1) and b (0,0)
		// give -π/2, which maps to 3π/2.
		double ang = Math.atan2(y1 - y2, x1 - x2);		

		while (ang > 2.0*Math.PI)

			ang = ang - 2.0*Math.PI; 

		while (ang < 0.0)

			ang = ang + 2.0*Math.PI; 

		return ang;
	}
    
}
