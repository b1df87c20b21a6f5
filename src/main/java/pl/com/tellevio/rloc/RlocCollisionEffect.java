/*
 * Spark effect shown at a collision point. It passes 5 to RlocRaceEffect, adds a random 0 to 4 to
 * timeToLive, and draws the shared collisionSpark bitmap centred on the point's screen position.
 */
package pl.com.tellevio.rloc;

import android.graphics.Canvas;
import android.graphics.Point;

public class RlocCollisionEffect extends RlocRaceEffect {

	
	RlocCollisionEffect(int myX,int myY,RlocGraphicsType graphType)
	{
		super(myX,myY,5,graphType);
		double res=Math.random();
		timeToLive+=(int)(res*5);
	}

	@Override
	public void drawEffect(Canvas canvas,RlocPanManager panManager)
	{
		Point drawPoint;
		drawPoint=panManager.getObjectPoint(x, y);
        canvas.drawBitmap(RlocEffectsManager.collisionSpark,
        		            (drawPoint.x-RlocEffectsManager.collisionSparkWidthHalf),
        		            (drawPoint.y-RlocEffectsManager.collisionSparkHeightHalf),
        		            null);	
	}

}
