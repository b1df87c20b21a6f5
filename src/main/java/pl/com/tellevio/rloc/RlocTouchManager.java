/*
 * Turns touch events into button flags for the keys control scheme by hit-testing each pointer
 * against regions the view reports. Touched flags mirror the fingers down after the event, while
 * clicked flags mark a pause-menu button under a lifting finger and are cleared on every event.
 * Pause-menu flags always update, but driving flags change only while the engine is in an active
 * race and otherwise keep their last values. upLocked flips each time the up button is released.
 */
package pl.com.tellevio.rloc;

import android.view.MotionEvent;

public class RlocTouchManager {

	/**
	 * Flipped on every release of up: press and lift once and it goes from false to true, do it
	 * again and it returns to false.
	 */
	public boolean upLocked = false;
	public boolean upTouched = false;
	public boolean downTouched = false;
	public boolean leftTouched = false;
	public boolean rightTouched = false;
	public boolean fireTouched = false;

	public boolean resumeTouched = false;
	public boolean soundTouched = false;
	public boolean exitTouched = false;

	public boolean resumeClicked = false;
	public boolean exitClicked = false;
	public boolean soundClicked = false;

	protected RlocView parentView;
	
	public RlocTouchManager(RlocView parent){
		parentView = parent;
	}
	
	/**
	 * Afterwards canUseControls returns false, so driving flags stop changing.
	 */
	public void onClose(){
		parentView = null;
	}

	public void onTouch(MotionEvent event) {
		// Each flag starts false and becomes true once any pointer hits its region; the if guards
		// stop a later pointer from clearing it.
		boolean up = false;
		boolean down = false;
		boolean left = false;
		boolean right = false;
		boolean resume = false;
		boolean exit = false;
		boolean sound = false;
		boolean fire = false;
		resumeClicked = false;
		exitClicked = false;
		soundClicked = false;

		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		if (actionCode == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);

				if (!up) {
					up = parentView.upIs(x, y);
				}
				if (!down) {
					down = parentView.downIs(x, y);
				}
				if (!left) {
					left = parentView.leftIs(x, y);
				}
				if (!right) {
					right = parentView.rightIs(x, y);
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

			// The lifting pointer is left out, so its buttons release while the other fingers keep
			// theirs. The clicked flags come from the lifting pointer alone.
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int upPointerId = event.getPointerId(pointerIndex);

			for (int i = 0; i < event.getPointerCount(); i++) {
				int currId = event.getPointerId(i);
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);
				if (currId != upPointerId) {
					if (!up) {
						up = parentView.upIs(x, y);
					}
					if (!down) {
						down = parentView.downIs(x, y);
					}
					if (!left) {
						left = parentView.leftIs(x, y);
					}
					if (!right) {
						right = parentView.rightIs(x, y);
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
				} else {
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

				if (!up) {
					up = parentView.upIs(x, y);
				}
				if (!down) {
					down = parentView.downIs(x, y);
				}
				if (!left) {
					left = parentView.leftIs(x, y);
				}
				if (!right) {
					right = parentView.rightIs(x, y);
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
			// A full release leaves every touched flag false; if several pointers are reported,
			// the last one decides the clicked flags.
			for (int i = 0; i < event.getPointerCount(); i++) {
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

		if(canUseControls()){
			downTouched = down;

			// Detects the true-to-false edge of up before upTouched is overwritten, which is why
			// this test must come first.
			if (upTouched && !up) {
				upLocked = !upLocked;
			}
	
			upTouched = up;
			leftTouched = left;
			rightTouched = right;
			fireTouched = fire;
		}
	}
	
	/**
	 * Needs both the view and its engine; if either is null it reports false instead of asking the
	 * engine.
	 */
	public boolean canUseControls(){
		return parentView != null && parentView.gameEngine != null ? parentView.gameEngine.inActiveRace() : false;
	}

}
