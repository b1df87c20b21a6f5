package pl.com.tellevio.rloc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Smoke puff that lives 80 ticks and draws over the scene, picking a frame by remaining life:
 * smoke1 at 70 or more, then smoke2, smoke3, smoke4, and smoke5 below 20. Each draw also drifts
 * it: half the time x grows by one, in 30% of draws it also loses 5 life, and in 20% y falls by
 * one.
 */
public class RlocSmokeEffect extends RlocRaceEffect {

	RlocSmokeEffect(int myX, int myY, RlocGraphicsType graphType)
	{
		super(myX, myY, 80, graphType);
		this.paint = null;
		this.over = true;
	}
	
	public void drawEffect(Canvas canvas, RlocPanManager panManager)
	{
		Point drawPoint = panManager.getObjectPoint(x, y);

		Bitmap b = RlocEffectsManager.smoke1;
		
		if ( this.timeToLive < 20 )
		{
			b = RlocEffectsManager.smoke5;
		} 
		else
		if ( this.timeToLive < 40 )
		{
			b = RlocEffectsManager.smoke4;
		} 
		else
		if ( this.timeToLive < 60 )
		{
			b = RlocEffectsManager.smoke3;
		} else 
		if ( this.timeToLive < 70 )
		{
			b = RlocEffectsManager.smoke2;
		} 
		
		canvas.drawBitmap(b, drawPoint.x, drawPoint.y, null );
		double d = Math.random();
		if ( d > 0.5 )
		{
			x++;
			if ( d > 0.7 )
				timeToLive -= 5;
		}
		else  if ( d < 0.2 )
			y--;
	}
}
