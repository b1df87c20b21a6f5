/*
 * Pad variant of the touch handler: the last pointer inside the pad supplies the pad coordinates,
 * while brake, fire and pause-menu buttons are hit-tested per pointer as in the base class. Unlike
 * the base class, pad, brake and fire state are reset at the start of every event, so they
 * describe only the pointers in that event. Outside an active race the pad is forced back to (-1,
 * -1) and brake and fire stay false.
 */
package pl.com.tellevio.rloc;

import android.view.MotionEvent;

public class RlocTouchManagerForPad extends RlocTouchManager {

	public int xOnPad = -1;
	public int yOnPad = -1;
	public boolean breakTouched = false;

	public RlocTouchManagerForPad(RlocView parent) {
		super(parent);
	}

	@Override
	public void onTouch(MotionEvent event) {
		// The parent view must be an RlocViewForPad, or this cast throws ClassCastException.
		RlocViewForPad parView = (RlocViewForPad) parentView;

		boolean resume = false;
		boolean exit = false;
		boolean sound = false;
		
		boolean breakIs = false;
		boolean fire = false;
		
		resumeClicked = false;
		exitClicked = false;
		soundClicked = false;
		xOnPad = -1;
		yOnPad = -1;
		breakTouched = false;
		fireTouched = false;

		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		if (actionCode == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);

				// Later pointers on the pad overwrite earlier ones, so with two fingers on the pad
				// the last one checked wins.
				if (parView.fingerOnPad(x, y)) {
					xOnPad = x;
					yOnPad = y;
				}
				if (!breakIs) {
					breakIs = parView.breakIs(x, y);
				}
				
				if (!fire) {
					fire = parentView.fireIs(x, y);
				}
				
				if (!resume) {
					resume = parentView.resumeIs(x, y);
				}
				if (!exit) {
					exit = parentView.exitIs(x, y);
				}
				if (!sound) {
					sound = parentView.soundIs(x, y);
				}	

			}
		} else if (actionCode == MotionEvent.ACTION_POINTER_UP
				|| actionCode == 262) {

			int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int upPointerId = event.getPointerId(pointerIndex);

			for (int i = 0; i < event.getPointerCount(); i++) {
				int currId = event.getPointerId(i);
				if (currId != upPointerId) {
					int x = (int) event.getX(i);
					int y = (int) event.getY(i);

					if (parView.fingerOnPad(x, y)) {
						xOnPad = x;
						yOnPad = y;
					}
					if (!breakIs) {
						breakIs = parView.breakIs(x, y);
					}
					
					if (!fire) {
						fire = parentView.fireIs(x, y);
					}
					
					if (!resume) {
						resume = parentView.resumeIs(x, y);
					}
					if (!exit) {
						exit = parentView.exitIs(x, y);
					}
					if (!sound) {
						sound = parentView.soundIs(x, y);
					}
					
					// In this branch the clicked flags come from each remaining pointer rather
					// than the lifting one, and the last remaining pointer checked decides them.
					resumeClicked = parentView.resumeIs(x, y);
					exitClicked = parentView.exitIs(x, y);
					soundClicked = parentView.soundIs(x, y);
				}
			}

		} else if (actionCode == MotionEvent.ACTION_MOVE
				|| actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == 261) {

			for (int i = 0; i < event.getPointerCount(); i++) {
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);

				if (parView.fingerOnPad(x, y)) {
					xOnPad = x;
					yOnPad = y;
				}
				if (!breakIs) {
					breakIs = parView.breakIs(x, y);
				}
				
				if (!fire) {
					fire = parentView.fireIs(x, y);
				}
				
				if (!resume) {
					resume = parentView.resumeIs(x, y);
				}
				if (!exit) {
					exit = parentView.exitIs(x, y);
				}
				if (!sound) {
					sound = parentView.soundIs(x, y);
				}
			}
		} else if (actionCode == MotionEvent.ACTION_UP) {
			// A full release leaves the pad at (-1, -1) and brake and fire false, since nothing in
			// this branch sets them.
			int pCount = event.getPointerCount();
			for (int i = 0; i < pCount; i++) {
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);
				
				resumeClicked = parentView.resumeIs(x, y);
				exitClicked = parentView.exitIs(x, y);
				soundClicked = parentView.soundIs(x, y);
			}
		}

		resumeTouched = resume;
		exitTouched = exit;
		soundTouched = sound;
		
		if (!canUseControls()) {
			xOnPad = -1;
			yOnPad = -1;
		} else {
			breakTouched = breakIs;
			fireTouched = fire;
		}

	}

}
