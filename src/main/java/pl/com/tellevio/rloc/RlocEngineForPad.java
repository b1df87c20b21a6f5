/*
 * Steers the player's car from an analog pad instead of directional buttons. setTouchedControlsPad
 * clears the four direction flags, then turns the pad offset into an angle kept in fields, and
 * updatePlayerCarPhysics passes that angle and the noSteer flag to the car on each physics step.
 */
package pl.com.tellevio.rloc;

import android.content.Context;

public class RlocEngineForPad extends RlocEngine {
	// pad variables
	private float requestedPlayerSteerDirection = 0.0f;
	/**
	 * Stays true unless the last pad input was valid and a player car exists; while it is true,
	 * the stored angle keeps its old value.
	 */
	private boolean noSteer = true;
	
	public RlocEngineForPad(Context con, RlocGraphicsType graphType) {
		super(con, graphType);
	}
	
	@Override
	public void updatePlayerCarPhysics(float elapsedTimeSec, boolean playerAllBreak) {
		playerCar.updatePhysicsForPad(elapsedTimeSec, requestedPlayerSteerDirection, noSteer, 
									playerAllBreak, limitsEngine);
	}
	
	@Override
	public void setTouchedControlsPad(int xDiff, int yDiff, boolean breakT, boolean fire, 
						boolean isInvalid) {
		upTouched = false;
		downTouched = false;
		leftTouched = false;
		rightTouched = false;
		allBreak = breakT;
		fireTouched = fire;
		noSteer = true;

		if (!isInvalid) {
			if (playerCar != null) {
				// steering
				noSteer = false;
				// atan2 measures from the positive x axis, and adding π/2 turns it so that
				// straight up is 0: xDiff 0 and yDiff -10 give -π/2 + π/2 = 0, taking screen y as
				// growing downward.
				float anglePad = (float) (Math.atan2(yDiff, xDiff) + (Math.PI / 2.0f));
				requestedPlayerSteerDirection = anglePad;
			}
		}
	}

}
