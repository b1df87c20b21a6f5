/*
 * Represents a straight line in general form a*x + b*y + c = 0. It can be built from two integer
 * points or from given coefficients, and it answers geometric queries about points and other
 * lines. A line built from points uses a=1, b=0 when vertical and a=0, b=1 when horizontal.
 * Otherwise it uses b=-1, with a as the slope.
 */
package pl.com.tellevio.rloc;

import android.graphics.Point;

public class RlocStraight {

	
	private float straight_a;
	private float straight_b;
	private float straight_c;
	boolean paramsSet; 
	
	public RlocStraight(int newX1, int newY1, int newX2, int newY2){

		initStraightParamsFrom(newX1, newY1, newX2, newY2);
		
	}
	
	public RlocStraight(Point p1, Point p2){
		initStraightParamsFrom(p1.x, p1.y, p2.x, p2.y);
	}
	
	public RlocStraight(float a, float b, float c){
		
			straight_a = a;
			straight_b = b;
			straight_c = c;
			paramsSet = true;
	}
	
	/**
	 * The branch is chosen by which coordinates differ. Two identical points match no branch, so
	 * the coefficients stay unchanged and paramsSet stays false. Example: (0,1) and (2,5) give
	 * a=2, b=-1, c=1, which is 2x - y + 1 = 0.
	 */
	public void initStraightParamsFrom(int newX1, int newY1, int newX2, int newY2){
		// a: y = x * a + b
		if (newX1 == newX2 && newY1 != newY2){
			// prosta pionowa
			straight_a = 1;
			straight_b = 0;
			straight_c = -newX1;
			paramsSet = true;

		}
		if (newY1 == newY2 && newX1 != newX2){
			// prosta pozioma
			straight_a = 0;
			straight_b = 1;
			straight_c = -newY1;
			paramsSet = true;

		}
		if (newY1 != newY2 && newX1 != newX2){
			// obie zmienne
			straight_a = (float)(newY2 - newY1) / (float)(newX2 - newX1);
			straight_b = -1.0f;
			straight_c = newY1 - straight_a * newX1;
			paramsSet = true;
			
			
		}

	}
	
	/**
	 * Uses the point-to-line distance formula |a*x + b*y + c| / sqrt(a^2 + b^2). If all
	 * coefficients are zero, as after two identical points, the division gives NaN.
	 */
	public double distanceToPoint(int x, int y){	
	
		return Math.abs(straight_a * x + straight_b * y + straight_c) /
				Math.sqrt(straight_a * straight_a + straight_b * straight_b);
		
	}
	
	/**
	 * Multiplies the signed values of both points in the line equation. The result is 1 when both
	 * points are on the same side, -1 when they are on opposite sides, and 0 when either point
	 * lies on the line.
	 */
	public int pointsOnTheSameSide(Point p1, Point p2){
		float res = (straight_a * p1.x + straight_b * p1.y + straight_c) *
		(straight_a * p2.x + straight_b * p2.y + straight_c); 
		
		if (res > 0.0f)
			return 1;
		if (res < 0.0f)
			return -1;
		else 
			return 0;
	}
	
	public RlocStraight getPerpendicularStraightAt(Point p){
		
		RlocStraight newStraight;
		
		if (straight_b == 0){
			
			// vertical straight: return perpendicular horizontal straight
			newStraight = new RlocStraight(0.0f, 1.0f, -p.y);
		}    
		else if (straight_a == 0){
			
			// horizontal straight: return perpendicular vertical straight
			newStraight = new RlocStraight(1.0f, 0.0f, -p.x);
		}
		else {
			// return perpendicular straight
			float newA = straight_b / straight_a; 
			// Since b is -1 in this branch, newA = b/a works out to -1/slope; for example, slope 2
			// gives -0.5. newC is chosen so that the new line passes through p.
			float newC = p.y - p.x * newA;
			newStraight = new RlocStraight(newA, -1.0f, newC);
		}
		
		return newStraight;
		
	}
	
	public boolean isPerpendicular(RlocStraight another){
		
		return( another.straight_a * straight_a + another.straight_b * straight_b == 0);
	
	}
	
	public boolean isParallel(RlocStraight another){
		
		return( another.straight_b * straight_a - another.straight_a * straight_b == 0);
	
	}
	
	/**
	 * Takes the cross product of the two normal vectors, divided by their lengths, as the sine of
	 * the angle. asin and abs then keep the result between 0 and pi/2 whatever the directions of
	 * the lines.
	 */
	public double angleBetween(RlocStraight another){
		
		double p1 = straight_a * another.straight_b - straight_b * another.straight_a;
		double p2 = Math.sqrt(straight_a * straight_a + straight_b * straight_b);
		double p3 = Math.sqrt(another.straight_a * another.straight_a + another.straight_b * another.straight_b);
		
		double sine = p1 / (p2 * p3);
		
		return Math.abs(Math.asin(sine));
	}
}
