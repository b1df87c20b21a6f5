/*
 * Draws a smoke puff whose bitmap moves through five frames as timeToLive falls, and moves it
 * randomly on each draw: half the time one step right, and 30% of the time it also loses 5 extra
 * life; 20% of the time it moves one step up.
 */
package pl.com.tellevio.rloc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

public class RlocSmokeEffect2 extends RlocSmokeEffect {	
	
	RlocSmokeEffect2(int myX, int myY, RlocGraphicsType graphType) {
		super(myX, myY, graphType);
		paint = null;
		over = true;
	}
	@Override
	public void drawEffect(Canvas canvas, RlocPanManager panManager) {
		Point drawPoint = panManager.getObjectPoint(x, y); 
		Bitmap b = RlocEffectsManager.smoke1p;
		if (timeToLive < 20)
			b = RlocEffectsManager.smoke5p;
		else if (timeToLive < 40)
			b = RlocEffectsManager.smoke4p;
		else if (timeToLive < 60)
			b = RlocEffectsManager.smoke3p;
		else if (timeToLive < 70)
			b = RlocEffectsManager.smoke2p;
		canvas.drawBitmap(b, drawPoint.x, drawPoint.y, null);
		double d = Math.random();
		if (d > 0.5) {
			x++;
			if (d > 0.7) {
				timeToLive -= 5;
			}
		}
		else if (d < 0.2) {
			y--;
		}
	}
}
