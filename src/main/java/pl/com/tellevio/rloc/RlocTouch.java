/*
 * Game activity that picks a graphics tier from the display width, shows the keys or pad layout
 * according to the controls setting, and forwards back-key and lifecycle events to the game view.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;

public class RlocTouch extends Activity {

	private RlocView gameView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// A width at or above the high threshold gives HD, at or above the normal threshold gives
		// Normal, anything narrower LowRes; the tier is set before the layout's view is created.
		if (width >= RlocOptionsHolder.highResLength) {
			RlocMenu.optionsHolder.graphType = RlocGraphicsType.HDRes;
		} else if (width >= RlocOptionsHolder.normalResLength) {
			RlocMenu.optionsHolder.graphType = RlocGraphicsType.Normal;
		} else {
			RlocMenu.optionsHolder.graphType = RlocGraphicsType.LowRes;
		}

		if (RlocMenu.optionsHolder.controlsType == RlocControlsType.Keys) {
			setContentView(R.layout.rloc_layout); // here is the xml view of
													// the app
		} else {
			setContentView(R.layout.rloc_pad_layout); // here is the xml view of
														// the app
		}
		gameView = (RlocView) findViewById(R.id.rloc);
		gameView.setParentActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back while running pauses the game and is consumed; back while paused ends the game and
		// then still goes on to the default key handling below.
		if (!gameView.gameEngine.gamePaused) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				gameView.pauseGame();				
				return true;
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				gameView.endGame();				
			}
		}

		// Swallow long presses of the menu and search keys
		boolean superStatus = super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (event.isLongPress()) {
				superStatus = true;
			}
		}

		return superStatus;
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameView.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameView.activityResumed();
	}

}
