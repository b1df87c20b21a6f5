/*
 * Draws one gun shot for shotTTL ticks. Each draw shows a randomly chosen muzzle flash at the
 * start point, rotated to the firing car's heading, and a random hit spark at the end point.
 * During the first ticks it also draws a short yellow tracer segment between them. Positions go
 * through the pan manager, and the bitmaps and their half sizes come from static fields of
 * RlocEffectsManager.
 */
package pl.com.tellevio.rloc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Random;

public class RlocGunFireEffect extends RlocRaceEffect
{
	private int endX;
	private int endY;
	private RlocB2Car carFiring;
	public static int shotTTL = 4;
	private Random rnd;
	
	public RlocGunFireEffect(int startX, int startY, int eX, int eY, RlocB2Car car, RlocGraphicsType graphType) 
	{
		super(startX, startY, shotTTL, graphType);
		endX = eX;
		endY = eY;
		over = true;
		paint = new Paint();
		paint.setColor(Color.YELLOW);
		carFiring = car;
		rnd = new Random();
	}


	public void drawEffect(Canvas canvas, RlocPanManager panManager) 
	{
		Point drawPointStart = panManager.getObjectPoint(x, y);
		this.drawMuzzleFlash(canvas, drawPointStart, panManager);

		Point drawPointHit = panManager.getObjectPoint(endX, endY);
		this.drawHitSpark(canvas, drawPointHit, panManager);
		// The tracer appears only while shotTTL minus timeToLive is at most 2; with shotTTL 4,
		// that means timeToLive values of 4, 3 and 2.
		if((shotTTL - timeToLive) <= 2)
		{
			int diff = rnd.nextInt(4);
			// The line is cut into fifths measured from the hit point; diff 0..3 picks segment
			// [3,4], [2,3], [1,2] or [0,1], so the tracer jumps randomly along the line and never
			// covers the fifth nearest the muzzle.
			float xPart = ((float)drawPointStart.x - (float)drawPointHit.x)/5; 
			float yPart = ((float)drawPointStart.y - (float)drawPointHit.y)/5; 
			int xStartPart = drawPointHit.x + (int)((3-diff)*xPart);
			int xEndPart = drawPointHit.x + (int)((4-diff)*xPart);
			int yStartPart = drawPointHit.y +(int)((3-diff)*yPart);
			int yEndPart = drawPointHit.y + (int)((4-diff)*yPart);
			canvas.drawLine(xStartPart, yStartPart, xEndPart, yEndPart, paint);
		}
	}

	private void drawMuzzleFlash(Canvas canvas, Point drawPointStart, RlocPanManager panManager)
	{
		Bitmap pic = RlocEffectsManager.muzzleFlame1;
		if(rnd.nextInt(2) == 1)
		{
			pic = RlocEffectsManager.muzzleFlame2;
		}

		 // save and restore confine the rotation to the flash bitmap, so the spark and the tracer
		 // are drawn unrotated.
		 canvas.save();
		 canvas.rotate(carFiring.rotationDeg, drawPointStart.x, drawPointStart.y);
		 canvas.drawBitmap(pic, drawPointStart.x - RlocEffectsManager.muzzleWidthHalf,
				 			drawPointStart.y - RlocEffectsManager.muzzleHeightHalf, null);
		 canvas.restore();
	}
	
	private void drawHitSpark(Canvas canvas, Point endPointStart, RlocPanManager panManager)
	{
		Bitmap pic = RlocEffectsManager.hitSpark1;
		if(rnd.nextInt(2) == 1)
		{
			pic = RlocEffectsManager.hitSpark2;
		}
		canvas.drawBitmap(pic, endPointStart.x - RlocEffectsManager.hitSparkWidthHalf, 
				endPointStart.y - RlocEffectsManager.hitSparkHeightHalf, null);
	}
}
