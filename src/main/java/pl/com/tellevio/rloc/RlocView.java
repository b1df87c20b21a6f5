/*
 * Hosts the game surface: it creates the touch manager, the RlocEngine and an RlocThread that
 * computes and draws frames, and ties their lifetimes to surface and activity callbacks.
 * surfaceCreated prepares the engine and flags the thread. Pausing joins and drops the thread,
 * resuming builds a fresh one, and surfaceDestroyed stops the thread and ends the race. Touches
 * pass through the touch manager, and its state goes to the engine and to the thread's pause menu.
 * The hit-test methods check a point against the control bitmaps held by the thread.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class RlocView extends SurfaceView
		implements SurfaceHolder.Callback, View.OnTouchListener {

	public RlocEngine gameEngine;
	protected RlocThread workerThread;
	protected RlocTouchManager touchMan;
	
	protected Context mContext;
	protected Activity parentActivity;
	/**
	 * Remembers that the surface exists, so a thread built later by startThread can be told so
	 * even though the surfaceCreated callback has already passed.
	 */
	private boolean surfaceHasBeenCreated = false;

	public RlocView(Context context, AttributeSet attr) {
		super(context, attr);

		mContext = context;

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		// add callback
		holder.addCallback(this);
		
		// This runs during construction, before layout, so the thread is normally given a 0 x 0
		// size until surfaceChanged supplies the real one.
		initGameObjects(context, holder);

		setFocusable(true);
		setOnTouchListener(this);
	}

	public void initGameObjects(Context context, SurfaceHolder holder) {
		// create new touch manager
		touchMan = new RlocTouchManager(this);

		// create game engine object and store it in variable
		gameEngine = new RlocEngine(context, RlocMenu.optionsHolder.graphType);

		// create thread that will be performing all calculations and
		// rendering new frame
		workerThread = createThread(holder);
		workerThread.setSurfaceSize(getWidth(), getHeight());
		workerThread.setName("first");
		
		// Stays null until setParentActivity is called; startThread passes it on only when it is
		// set.
		parentActivity = null;
	}

	public void setParentActivity(Activity parentAct)
	{
		parentActivity = parentAct;
		if( workerThread != null )
		{
			workerThread.setParentActivity(parentAct);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (workerThread != null) {
			workerThread.setSurfaceSize(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHasBeenCreated = true;
		gameEngine.setupView(getWidth(), getHeight());
		gameEngine.setupPhysics();
		workerThread.surfaceCreated = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHasBeenCreated = false;
		// The worker is joined before endGame ends the race and drops gameEngine, so the thread
		// has stopped by the time the race results are recorded.
		if( workerThread != null )
		{
			workerThread.surfaceCreated = false;
			stopThread();
			nullizeThread();
		}
		endGame();
	}

	public void nullizeThread()
	{
		workerThread = null;
	}
	
	// Creates and returns new game thread
	protected RlocThread createThread(SurfaceHolder holder) {
		return new RlocThread(holder, mContext, gameEngine);
	}

	/**
	 * The stopped thread is thrown away rather than reused, because a Java Thread cannot be
	 * started twice; activityResumed builds a new one.
	 */
	public void activityPaused() {
		pauseGame();
		stopThread();
		nullizeThread();
	}

	public void pauseGame() {
		if (gameEngine != null) {
			gameEngine.pauseGame();
		}
	}

	public void activityResumed() {
		// A null engine means endGame has already run, so the activity is closed instead of
		// starting a thread.
		if (gameEngine == null) {
			parentActivity.finish();
		} else {
			if( workerThread == null )
			{
				startThread();
			}
			else if( !workerThread.running )
			{
				startThread();
			}
		}
	}

	public void endGame() {
		if (gameEngine != null) {
			gameEngine.endGame();
			// Results are recorded after the race is ended and before the reference is dropped;
			// any later call finds null and does nothing.
			gameEngine.recordRaceResults();
			gameEngine = null;
		}
	}

	// Stops main game thread
	//
	private void stopThread() {
		// Clears running, then joins and retries when interrupted, so the method returns only
		// after the worker has finished. A thread that is not marked running is left alone.
		boolean retry;

		if ((workerThread) != null && workerThread.running) {
			retry = true;
			workerThread.running = false;
			while (retry) {
				try {
					workerThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private void startThread() {
		if (workerThread == null) {
			workerThread = createThread(this.getHolder());
			workerThread.setSurfaceSize(getWidth(), getHeight());
			workerThread.setName("first");
			if( parentActivity != null )
			{
				workerThread.setParentActivity(parentActivity);
			}
		}
		
		// running is set before start, so a second call sees it and cannot start the same thread
		// again.
		if( ! workerThread.running )
		{
			workerThread.running = true;
			if( surfaceHasBeenCreated )
			{
				workerThread.surfaceCreated = true;
			}
			workerThread.start();
		}
	}
	
	/**
	 * Up arrow: left column, in the band one to two bitmap heights above the bottom. With a canvas
	 * height of 480 and a 64 px bitmap, that is y 352 to 416.
	 */
	public boolean upIs(int x, int y) {
		boolean result = false;

		if (workerThread != null) {
			if (workerThread.mArrowUp != null) {
				Bitmap map = workerThread.mArrowUp;
				if (x <= map.getWidth()) {
					if (y >= workerThread.mCanvasHeight - map.getHeight()
							* 2
							&& y <= workerThread.mCanvasHeight
									- map.getHeight()) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Down arrow: left column, within the bottom bitmap height of the canvas.
	 */
	public boolean downIs(int x, int y) {
		boolean result = false;

		if (workerThread != null) {
			if (workerThread.mArrowDown != null) {
				Bitmap map = workerThread.mArrowDown;
				if (x <= map.getWidth()) {
					if (y >= workerThread.mCanvasHeight - map.getHeight()) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Left arrow: bottom row, between two bitmap widths and one bitmap width from the right edge.
	 */
	public boolean leftIs(int x, int y) {
		boolean result = false;

		if (workerThread != null) {
			if (workerThread.mArrowLeft != null) {
				Bitmap map = workerThread.mArrowLeft;
				if (x >= workerThread.mCanvasWidth - map.getWidth()
						* 2
						&& x <= workerThread.mCanvasWidth
								- map.getWidth()) {
					if (y >= workerThread.mCanvasHeight - map.getHeight()) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Right arrow: bottom-right corner, measured with the left arrow bitmap's size.
	 */
	public boolean rightIs(int x, int y) {
		boolean result = false;

		if (workerThread != null) {
			if (workerThread.mArrowLeft != null) {
				Bitmap map = workerThread.mArrowLeft;
				if (x >= workerThread.mCanvasWidth - map.getWidth()) {
					if (y >= workerThread.mCanvasHeight - map.getHeight()) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Fire button: left column, starting mFireTopPosSize above the bottom and one bitmap high; it
	 * never registers a hit in time-trial races.
	 */
	public boolean fireIs(int x, int y) {
		boolean result = false;

		if (workerThread != null) {
			if (workerThread.mFire != null) {
				if( RlocMenu.optionsHolder.selectedGameType != RlocGameType.timeTrial )
				{
					Bitmap map = workerThread.mFire;
					if (x <= map.getWidth()) {
						int start = workerThread.mCanvasHeight
								- workerThread.mFireTopPosSize;
						if (y >= start && y <= (start + map.getHeight())) {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The pause buttons are centred horizontally and stacked. Resume spans half-height minus 1.5
	 * to minus 0.5 bitmap heights, sound runs from half-height down one height, and exit spans
	 * plus 1.5 to plus 2.5 heights. With height 480 and 40 px bitmaps, that gives resume 180-220,
	 * sound 240-280 and exit 300-340.
	 */
	public boolean resumeIs(int x, int y) {
		boolean result = false;

		if (workerThread != null) {
			if (workerThread.mResume != null) {
				Bitmap map = workerThread.mResume;
				if (x >= workerThread.mCanvasWidth/2 - map.getWidth()/2
						&& x <= workerThread.mCanvasWidth/2 + map.getWidth()/2 ) {
					if ( ! (y < workerThread.mCanvasHeight/2 - map.getHeight()*1.5) &&
						 ! (y > workerThread.mCanvasHeight/2 - map.getHeight()*0.5) ) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * The sound button's box uses the exit bitmap's size.
	 */
	public boolean soundIs(int x, int y) {
		boolean result = false;

		if (workerThread != null) {
			if (workerThread.mExit != null) {
				Bitmap map = workerThread.mExit;
				if (x >= workerThread.mCanvasWidth/2 - map.getWidth()/2
						&& x <= workerThread.mCanvasWidth/2 + map.getWidth()/2 ) {
					if ( y >= workerThread.mCanvasHeight/2 &&
						 y <= workerThread.mCanvasHeight/2 + map.getHeight() ) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	public boolean exitIs(int x, int y) {
		boolean result = false;

		if (workerThread != null) {
			if (workerThread.mExit != null) {
				Bitmap map = workerThread.mExit;
				if (x >= workerThread.mCanvasWidth/2 - map.getWidth()/2
						&& x <= workerThread.mCanvasWidth/2 + map.getWidth()/2 ) {
					if ( ! (y < workerThread.mCanvasHeight/2 + map.getHeight()*1.5) &&
						 ! (y > workerThread.mCanvasHeight/2 + map.getHeight()*2.5) ) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * The up control is passed as upLocked rather than as a plain touch flag. Returning true
	 * consumes every event, so the view keeps receiving the rest of each gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		touchMan.onTouch(motionEvent);
		gameEngine.setTouchedControls(touchMan.upLocked, touchMan.downTouched,
				touchMan.leftTouched, touchMan.rightTouched,
				touchMan.fireTouched);
		
		if( workerThread != null )
		{
			workerThread.setPauseMenuTouched(touchMan.resumeTouched, touchMan.exitTouched, touchMan.soundTouched,
						touchMan.resumeClicked, touchMan.exitClicked, touchMan.soundClicked);
		}
		return true;
	}
}
