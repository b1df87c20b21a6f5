package pl.com.tellevio.rloc;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Short skid mark: its lifetime is 10 plus a random -2 to +7, and each draw centres the bitmap on
 * the point with a random 0 to 4 pixel offset on each axis.
 */
public class RlocSkidMark extends RlocRaceEffect {

	RlocSkidMark(int myX, int myY, RlocGraphicsType graphType)
	{
		super(myX, myY, 10, graphType);
		double res = Math.random();
		this.timeToLive += (int)(res*10) - 2;
	}
	
	public void drawEffect(Canvas canvas, RlocPanManager panManager)
	{

		double res = Math.random();
		double res2 = Math.random();
		Point drawPoint = panManager.getObjectPoint(x, y);		

		canvas.drawBitmap(RlocEffectsManager.skidMark, drawPoint.x + (int)(res*5) - RlocEffectsManager.skidMarkWidthHalf,
				drawPoint.y + (int)(res2*5) - RlocEffectsManager.skidMarkHeightHalf, null);
	}
}
