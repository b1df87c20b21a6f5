/*
 * Variant of RlocView for pad-style steering. It swaps in pad versions of the touch manager,
 * engine and thread, and keeps a typed reference to the thread. Touches are sent to the thread as
 * a pad position plus brake and fire flags, instead of going to the engine as arrow controls.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

public class RlocViewForPad extends RlocView {

	/**
	 * Refers to the same object as workerThread. It has no field initializer, so the value
	 * createThread sets during the superclass constructor is kept.
	 */
	private RlocThreadForPad padThread;
	
	public RlocViewForPad(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public void initGameObjects(Context context, SurfaceHolder holder) {
		touchMan = new RlocTouchManagerForPad(this);

		// create game engine object and store it in variable
		gameEngine = new RlocEngineForPad(context, RlocMenu.optionsHolder.graphType);

		// create thread that will be performing all calculations and
		// rendering new frame
		workerThread = createThread(holder);
		workerThread.setSurfaceSize(getWidth(), getHeight());
		workerThread.setName("first");
		
		parentActivity = null;
	}

	/**
	 * Any touch on the right half of the canvas counts as on the pad, for example x of 400 or more
	 * on an 800 px wide canvas.
	 */
	public boolean fingerOnPad(int x, int y) {
		boolean result = false;

		if (padThread != null ) {
			int topX = padThread.mCanvasWidth / 2;
			if( x >= topX )
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Both references are cleared, so padThread does not keep the stopped thread reachable.
	 */
	@Override
	public void nullizeThread()
	{
		workerThread = null;
		padThread = null;
	}
	
	@Override
	protected RlocThread createThread(SurfaceHolder holder) {
		padThread = new RlocThreadForPad(holder, mContext, gameEngine);
		return padThread;
	}
	
	/**
	 * Brake button: bottom-left corner, one bitmap wide and one bitmap high.
	 */
	public boolean breakIs(int x, int y) {
		boolean result = false;

		if (padThread != null) {
			if (padThread.mBreak != null) {
				Bitmap map = padThread.mBreak;
				if (x <= map.getWidth()) {
					if (y >= padThread.mCanvasHeight - map.getHeight()) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		
		touchMan.onTouch(motionEvent);

		// Without a thread, touches only update the touch manager.
		if( padThread != null )
		{
			RlocTouchManagerForPad tMan = (RlocTouchManagerForPad)touchMan;
			padThread.setPadPosition(tMan.xOnPad,
		                    tMan.yOnPad, tMan.breakTouched, tMan.fireTouched);
			
			workerThread.setPauseMenuTouched(touchMan.resumeTouched, touchMan.exitTouched, touchMan.soundTouched,
					touchMan.resumeClicked, touchMan.exitClicked, touchMan.soundClicked);
		}
		
		
		return true;
	}
}
