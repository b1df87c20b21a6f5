/*
 * Short-lived race effect that draws the wreck information bitmap near a map position, which the
 * pan manager converts to screen coordinates.
 */
package pl.com.tellevio.rloc;

import android.graphics.Canvas;
import android.graphics.Point;

public class RlocWreckInfoEffect extends RlocRaceEffect
{
	RlocWreckInfoEffect(int myX, int myY, RlocGraphicsType graphType) {
		super(myX, myY, 10, graphType);
		timeToLive = 175;
	}

	@Override
	public void drawEffect(Canvas canvas, RlocPanManager panManager) {
		
		Point drawPoint = panManager.getObjectPoint(x, y);
        
		// The bitmap's left edge sits half its width to the left of the point, and its top edge
		// sits half its width below it.
		canvas.drawBitmap(RlocEffectsManager.wreckInfoBitmap, drawPoint.x - RlocEffectsManager.wreckInfoWidthHalf, drawPoint.y + RlocEffectsManager.wreckInfoWidthHalf, null);
	}
}
