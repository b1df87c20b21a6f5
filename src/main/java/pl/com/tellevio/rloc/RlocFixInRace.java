/*
 * A repair pickup that draws the shared fix bitmap centred on its graphical position and, when
 * handed to a car, calls fixDamage with the fixed repair factor.
 */
package pl.com.tellevio.rloc;

import android.graphics.Canvas;
import android.graphics.Point;

public class RlocFixInRace extends RlocGiftInRace  {
	
	RlocFixInRace(int myX, int myY, float b2Scale, float grfScale) {
		super(myX, myY, b2Scale, grfScale);
	}
	
	@Override
	public void drawGift(Canvas canvas, RlocPanManager panManager) {
		// The pan manager turns world position into screen position; the half sizes shift the
		// bitmap so it is centred there.
		Point drawPoint = panManager.getObjectPoint(graphX, graphY);
		canvas.drawBitmap(RlocGiftInRaceManager.fixBitmap, drawPoint.x -
				RlocGiftInRaceManager.fixHalfWidth, 
				drawPoint.y - RlocGiftInRaceManager.fixHalfHeight, null);
	}

	@Override
	public void distributeTo(RlocB2Car car) {
		car.fixDamage(RlocB2Car.fixDamageFactor);
	}
	
}
