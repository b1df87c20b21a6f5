/*
 * A track pickup that draws the shared ammo bitmap at its panned screen position and, when
 * distributed to a car, adds the initial shot ammo amount to it.
 */
package pl.com.tellevio.rloc;

import android.graphics.Canvas;
import android.graphics.Point;

public class RlocAmmoInRace extends RlocGiftInRace {

	RlocAmmoInRace(int myX, int myY, float b2Scale, float grfScale) {
		super(myX, myY, b2Scale, grfScale);
	}

	@Override
	public void drawGift(Canvas canvas, RlocPanManager panManager) {
		Point drawPoint = panManager.getObjectPoint(graphX, graphY);
		// Subtracting the half sizes centres the bitmap on the point.
		canvas.drawBitmap(RlocGiftInRaceManager.ammoBitmap, drawPoint.x-RlocGiftInRaceManager.ammoHalfWidth, drawPoint.y-RlocGiftInRaceManager.ammoHalfHeight, null);
	}

	@Override
	public void distributeTo(RlocB2Car car) {
		car.shotAmmo += RlocB2Car.shotInitAmmo;
	}

}
