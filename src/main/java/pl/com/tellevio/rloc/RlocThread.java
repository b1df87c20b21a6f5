/*
 * Runs the game's drawing loop on its own thread. It first loads control and pause-menu bitmaps,
 * choosing them by graphics type and, when screen metrics are known, scaling them to a physical
 * size. Each frame it locks the surface canvas, asks the engine to update physics and draw,
 * overlays the arrow and fire controls, and sleeps out the rest of a 30 ms budget. While the
 * engine reports a pause, it draws the pause menu instead and acts on click flags that
 * setPauseMenuTouched sets from outside. On exit or game end it records results and finishes the
 * parent activity, so setParentActivity must be called beforehand.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RlocThread extends Thread {

	/**
	 * Provides the canvas and also serves as the lock for drawing and for size changes, so a frame
	 * never sees a half-updated canvas size.
	 */
	private SurfaceHolder mSurfaceHolder;

	
	/**
	 * Each control has a normal bitmap and an Inv variant, and the Inv variant is drawn while the
	 * engine reports that control as touched.
	 */
	public Bitmap mArrowUp;
	public Bitmap mArrowDown;
	public Bitmap mArrowLeft;
	public Bitmap mArrowRight;
	
	public Bitmap mArrowUpInv;
	public Bitmap mArrowDownInv;
	public Bitmap mArrowLeftInv;
	public Bitmap mArrowRightInv;
	
	public Bitmap mFire;
	public Bitmap mFireInv;

	protected RlocEngine gameEngine;
	
	private Activity parentActivity;
	
	/**
	 * Both start at 1 and are replaced only through setSurfaceSize; the drawing code positions
	 * everything from them.
	 */
	public int mCanvasHeight = 1;
	public int mCanvasWidth = 1;

	/**
	 * Distance from the bottom of the canvas to the top of the fire button. It is derived from the
	 * fire bitmap's height after loading.
	 */
	public int mFireTopPosSize = 1;

	// graphics for pause menu
	public Bitmap mResume;
	public Bitmap mResumeInv;
	public Bitmap mExit;
	public Bitmap mExitInv;
	public Bitmap mSound;
	public Bitmap mSoundInv;
	public Bitmap mSoundOn;
	public Bitmap mSoundOnInv;
	public Bitmap mSoundOff;
	public Bitmap mSoundOffInv;

	
	
	/**
	 * Written by setPauseMenuTouched and read by run, so they are volatile. The run loop resets
	 * each Clicked flag after acting on it.
	 */
	public volatile boolean resumeButTouched;
	public volatile boolean resumeButClicked;
	public volatile boolean exitButTouched;
	public volatile boolean exitButClicked;
	public volatile boolean soundButTouched;
	public volatile boolean soundButClicked;
	
	
	/** Flag: true - pozwala wykonywac czynnosci w watku */
	public volatile boolean running = false;
	/**
	 * Polled by run before the main loop begins; the loop does not start until this is set or
	 * running is cleared.
	 */
	public boolean surfaceCreated = false;
	/**
	 * Frame budget in nanoseconds: 30,000,000 ns is 30 ms.
	 */
	public final static int frameNanosTime = 30000000;

	/**
	 * Loads all bitmaps immediately, so the engine's graphicsType and RlocMenu.optionsHolder must
	 * already be set up.
	 */
	public RlocThread(SurfaceHolder surfaceHolder, Context context,
					RlocEngine engine) {
		// get handles to some important objects
		mSurfaceHolder = surfaceHolder;
		gameEngine = engine;

		// Stays null until setParentActivity is called. Saving options and finishing the game both
		// use it.
		parentActivity = null;

		Resources res = context.getResources();

		loadGraphics(res);
	}

	/**
	 * Pause-menu bitmaps are always loaded first. When a positive screenHeight is known, the
	 * controls are loaded and scaled to physical inches. Otherwise the controls are chosen by
	 * graphics type and left unscaled, and the fire offset is 3.5 times the button height; for
	 * example, a 64 px button gives 224.
	 */
	public void loadGraphics(Resources res) {

		loadPauseMenuGraphics(res);
		
		if (RlocMenu.optionsHolder.screenHeight > 0)
			loadScaledControls(res);
		else{
		
			if (gameEngine.graphicsType == RlocGraphicsType.Normal){
				mArrowUp = BitmapFactory.decodeResource(res,
					R.drawable.arrow_up_unlocked_high);
				mArrowDown = BitmapFactory.decodeResource(res,
					R.drawable.arrow_down_high);
				mArrowLeft = BitmapFactory.decodeResource(res,
					R.drawable.arrow_left_high);
				mArrowRight = BitmapFactory.decodeResource(res,
					R.drawable.arrow_right_high);
				mArrowUpInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_up_locked_high);
				mArrowDownInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_down_inv_high);
				mArrowLeftInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_left_inv_high);
				mArrowRightInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_right_inv_high);
				mFire = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_high);
				mFireInv = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_inv_high);
			}else if (gameEngine.graphicsType == RlocGraphicsType.HDRes){
				mArrowUp = BitmapFactory.decodeResource(res,
						R.drawable.arrow_up_unlocked_hd);
					mArrowDown = BitmapFactory.decodeResource(res,
						R.drawable.arrow_down_hd);
					mArrowLeft = BitmapFactory.decodeResource(res,
						R.drawable.arrow_left_hd);
					mArrowRight = BitmapFactory.decodeResource(res,
						R.drawable.arrow_right_hd);
					mArrowUpInv = BitmapFactory.decodeResource(res,
						R.drawable.arrow_up_locked_hd);
					mArrowDownInv = BitmapFactory.decodeResource(res,
						R.drawable.arrow_down_inv_hd);
					mArrowLeftInv = BitmapFactory.decodeResource(res,
						R.drawable.arrow_left_inv_hd);
					mArrowRightInv = BitmapFactory.decodeResource(res,
						R.drawable.arrow_right_inv_hd);
					mFire = BitmapFactory.decodeResource(res,
						R.drawable.fire_button_hd);
					mFireInv = BitmapFactory.decodeResource(res,
						R.drawable.fire_button_inv_hd);
			}else{
				mArrowUp = BitmapFactory.decodeResource(res,
						R.drawable.arrow_up_unlocked);
					mArrowDown = BitmapFactory.decodeResource(res,
						R.drawable.arrow_down);
					mArrowLeft = BitmapFactory.decodeResource(res,
						R.drawable.arrow_left);
					mArrowRight = BitmapFactory.decodeResource(res,
						R.drawable.arrow_right);
					mArrowUpInv = BitmapFactory.decodeResource(res,
						R.drawable.arrow_up_locked);
					mArrowDownInv = BitmapFactory.decodeResource(res,
						R.drawable.arrow_down_inv);
					mArrowLeftInv = BitmapFactory.decodeResource(res,
						R.drawable.arrow_left_inv);
					mArrowRightInv = BitmapFactory.decodeResource(res,
						R.drawable.arrow_right_inv);
					mFire = BitmapFactory.decodeResource(res,
						R.drawable.fire_button);
					mFireInv = BitmapFactory.decodeResource(res,
						R.drawable.fire_button_inv);
			}
		
			mFireTopPosSize = (int)(mFire.getHeight() * 3.5);
		}	
	}

	/**
	 * LowRes devices get the high set and every other graphics type gets the hd set; both are then
	 * scaled. The scale factor makes the fire button as wide as the ideal inches for the selected
	 * controls size. Example: a 100 px button on a 600 px, 3-inch-wide screen measures 0.5 in, so
	 * an ideal width of 0.6 in gives a factor of 1.2.
	 */
	private void loadScaledControls(Resources res){

		
		if (gameEngine.graphicsType == RlocGraphicsType.LowRes){

			// load medium resolution graphics
			
			mArrowUp = BitmapFactory.decodeResource(res,
					R.drawable.arrow_up_unlocked_high);
				mArrowDown = BitmapFactory.decodeResource(res,
					R.drawable.arrow_down_high);
				mArrowLeft = BitmapFactory.decodeResource(res,
					R.drawable.arrow_left_high);
				mArrowRight = BitmapFactory.decodeResource(res,
					R.drawable.arrow_right_high);
				mArrowUpInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_up_locked_high);
				mArrowDownInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_down_inv_high);
				mArrowLeftInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_left_inv_high);
				mArrowRightInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_right_inv_high);
				mFire = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_high);
				mFireInv = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_inv_high);

		}else{

			// load high resolution graphics
			mArrowUp = BitmapFactory.decodeResource(res,
					R.drawable.arrow_up_unlocked_hd);
				mArrowDown = BitmapFactory.decodeResource(res,
					R.drawable.arrow_down_hd);
				mArrowLeft = BitmapFactory.decodeResource(res,
					R.drawable.arrow_left_hd);
				mArrowRight = BitmapFactory.decodeResource(res,
					R.drawable.arrow_right_hd);
				mArrowUpInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_up_locked_hd);
				mArrowDownInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_down_inv_hd);
				mArrowLeftInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_left_inv_hd);
				mArrowRightInv = BitmapFactory.decodeResource(res,
					R.drawable.arrow_right_inv_hd);
				mFire = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_hd);
				mFireInv = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_inv_hd);
			
		}
		
		// calculate width in inches of the fire button bitmap
		
		double butIdealInches = RlocOptionsHolder.ctrlButtonInches[0];
		// Medium and large select indexes 1 and 2; any other size keeps index 0.
		if(RlocMenu.optionsHolder.controlsSize == RlocControlsSize.medium)
			butIdealInches = RlocOptionsHolder.ctrlButtonInches[1];
		else if(RlocMenu.optionsHolder.controlsSize == RlocControlsSize.large)
			butIdealInches = RlocOptionsHolder.ctrlButtonInches[2];
		
		
		double widthPx = mFire.getWidth();
		
		// Converts pixels to inches using the screen's inches-per-pixel ratio, screenInchesWidth /
		// screenWidth.
		double widthBmpInch = widthPx * RlocMenu.optionsHolder.screenInchesWidth / 
				RlocMenu.optionsHolder.screenWidth;
		
			double scaleFactor = butIdealInches / widthBmpInch;
		
		scaleArrowGraphics(scaleFactor);
		
		
		
		
		// Runs after scaling, so the offset uses the scaled fire height, at 3.2 times that height.
		mFireTopPosSize = (int)(mFire.getHeight() * 3.2);
	}
	
	/**
	 * Replaces each control bitmap with a copy whose side length is its width times the factor.
	 * Height is taken from width, so every result is square. This must run before mFireTopPosSize
	 * is computed.
	 */
	private void scaleArrowGraphics(double scaleFactor){

			int wantedWidth = (int)(mArrowUp.getWidth() * scaleFactor);
			mArrowUp = Bitmap.createScaledBitmap(mArrowUp, wantedWidth, wantedWidth, true);
			
			wantedWidth = (int)(mArrowDown.getWidth() * scaleFactor);
			mArrowDown = Bitmap.createScaledBitmap(mArrowDown, wantedWidth, wantedWidth, true);
			
			wantedWidth = (int)(mArrowLeft.getWidth() * scaleFactor);
			mArrowLeft = Bitmap.createScaledBitmap(mArrowLeft, wantedWidth, wantedWidth, true);
			
			wantedWidth = (int)(mArrowRight.getWidth() * scaleFactor);
			mArrowRight = Bitmap.createScaledBitmap(mArrowRight, wantedWidth, wantedWidth, true);
			
			wantedWidth = (int)(mArrowUpInv.getWidth() * scaleFactor);
			mArrowUpInv = Bitmap.createScaledBitmap(mArrowUpInv, wantedWidth, wantedWidth, true);

			wantedWidth = (int)(mArrowDownInv.getWidth() * scaleFactor);
			mArrowDownInv = Bitmap.createScaledBitmap(mArrowDownInv, wantedWidth, wantedWidth, true);

			wantedWidth = (int)(mArrowLeftInv.getWidth() * scaleFactor);
			mArrowLeftInv = Bitmap.createScaledBitmap(mArrowLeftInv, wantedWidth, wantedWidth, true);

			wantedWidth = (int)(mArrowRightInv.getWidth() * scaleFactor);
			mArrowRightInv = Bitmap.createScaledBitmap(mArrowRightInv, wantedWidth, wantedWidth, true);
			
			wantedWidth = (int)(mFire.getWidth() * scaleFactor);
			mFire = Bitmap.createScaledBitmap(mFire, wantedWidth, wantedWidth, true);

			wantedWidth = (int)(mFireInv.getWidth() * scaleFactor);
			mFireInv = Bitmap.createScaledBitmap(mFireInv, wantedWidth, wantedWidth, true);

	}
	
	/**
	 * Normal uses the base images, HDRes uses the _high images, and any other type falls back to
	 * the _low images. These bitmaps are never scaled.
	 */
	public void loadPauseMenuGraphics(Resources res){

		
		if (gameEngine.graphicsType == RlocGraphicsType.Normal){
			mResume = BitmapFactory.decodeResource(res,	R.drawable.resume);
			mResumeInv = BitmapFactory.decodeResource(res,	R.drawable.resume_pressed);
			mExit = BitmapFactory.decodeResource(res,	R.drawable.exit);
			mExitInv = BitmapFactory.decodeResource(res,	R.drawable.exit_pressed);
			mSound = BitmapFactory.decodeResource(res,	R.drawable.sound);
			mSoundInv = BitmapFactory.decodeResource(res,	R.drawable.sound_pressed);
			mSoundOn = BitmapFactory.decodeResource(res,	R.drawable.on);
			mSoundOnInv = BitmapFactory.decodeResource(res,	R.drawable.on_pressed);
			mSoundOff = BitmapFactory.decodeResource(res,	R.drawable.off);
			mSoundOffInv = BitmapFactory.decodeResource(res,	R.drawable.off_pressed);
		}else if (gameEngine.graphicsType == RlocGraphicsType.HDRes){
			mResume = BitmapFactory.decodeResource(res,	R.drawable.resume_high);
			mResumeInv = BitmapFactory.decodeResource(res,	R.drawable.resume_high_pressed);
			mExit = BitmapFactory.decodeResource(res,	R.drawable.exit_high);
			mExitInv = BitmapFactory.decodeResource(res,	R.drawable.exit_high_pressed);
			mSound = BitmapFactory.decodeResource(res,	R.drawable.sound_high);
			mSoundInv = BitmapFactory.decodeResource(res,	R.drawable.sound_high_pressed);
			mSoundOn = BitmapFactory.decodeResource(res,	R.drawable.on_high);
			mSoundOnInv = BitmapFactory.decodeResource(res,	R.drawable.on_high_pressed);
			mSoundOff = BitmapFactory.decodeResource(res,	R.drawable.off_high);
			mSoundOffInv = BitmapFactory.decodeResource(res,	R.drawable.off_high_pressed);
		}else{
			mResume = BitmapFactory.decodeResource(res,	R.drawable.resume_low);
			mResumeInv = BitmapFactory.decodeResource(res,	R.drawable.resume_low_pressed);
			mExit = BitmapFactory.decodeResource(res,	R.drawable.exit_low);
			mExitInv = BitmapFactory.decodeResource(res,	R.drawable.exit_low_pressed);
			mSound = BitmapFactory.decodeResource(res,	R.drawable.sound_low);
			mSoundInv = BitmapFactory.decodeResource(res,	R.drawable.sound_low_pressed);
			mSoundOn = BitmapFactory.decodeResource(res,	R.drawable.on_low);
			mSoundOnInv = BitmapFactory.decodeResource(res,	R.drawable.on_low_pressed);
			mSoundOff = BitmapFactory.decodeResource(res,	R.drawable.off_low);
			mSoundOffInv = BitmapFactory.decodeResource(res,	R.drawable.off_low_pressed);
			
		}
	}
	
	/**
	 * Ends when running is cleared, the exit button is clicked, or gameFinishedTimeSpan has passed
	 * since gameFinishedTime was set.
	 */
	public void run() {
		Canvas c;
		boolean finishNow = false;
		
		// Polls every 50 ms until the surface exists. It returns early if running is cleared,
		// which then also skips the main loop.
		while (!surfaceCreated){
			if (!running)
				break;
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException ie) {
	    	}
		}
		
		while (running) {
			
			c = null;

			// Redraws the pause menu roughly every 100 ms. After a break here, the rest of the
			// iteration still updates and draws one game frame before the while test sees running
			// is false.
			while (gameEngine.gamePaused){
				if (!running){
					break;
				}
				try{
					Thread.sleep(100);
					// lockCanvas can return null, for example when the surface is not ready. In
					// that case nothing is drawn, no clicks are handled and nothing is unlocked.
					c = mSurfaceHolder.lockCanvas(null);
					// All drawing here
					synchronized (mSurfaceHolder) {
						
						if(c != null){
							drawPauseMenu(c);
							// Resuming ends the pause loop on its next check and drops the
							// engine's reference to the background bitmap.
							if (resumeButClicked){
								gameEngine.resumeGame();
								gameEngine.pauseMenuBackground = null;
								resumeButClicked = false;
							}
							if (exitButClicked){
								// finishNow makes the code after the main loop record results and
								// finish the activity. Clearing running also stops both loops.
								finishNow = true;
								running = false;
								exitButClicked = false;
								gameEngine.pauseMenuBackground = null;
							}
							if (soundButClicked){
								// The mute state is persisted right away through the parent
								// activity's shared preferences.
								gameEngine.toggleSoundMute();
								
								// save to options
								saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);
								
								soundButClicked = false;
							}
						}
					}

				}catch (InterruptedException ie) {
		    	}
				finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						// The canvas is posted in finally so that the surface is unlocked even if
						// drawing throws.
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
				
			}
			
			
			// Times only the physics update and the drawing, not the pause loop.
			long frameStart = System.nanoTime();

			
			try{
				// Any exception from locking, physics or drawing is swallowed, so that frame is
				// simply lost and the loop continues.
				c = mSurfaceHolder.lockCanvas(null);
				// All drawing here
				synchronized (mSurfaceHolder) {
					
					// update positions, speeds and everything else
					updatePhysics();
					// draw
					doDraw(c);
				}	
				
			}catch (Exception ie) {
	    	}
			finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) {
					mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}	
			
			long frameEnd = System.nanoTime();
			long timeTaken = frameEnd - frameStart;
			
			// Example: if the frame took 12 ms, sleepTime is 18,000,000 ns, so the thread sleeps
			// 18 ms and elapsedNettoFrame becomes 12. If less than 1 ms of budget is left, or the
			// frame overran, there is no sleep and elapsedNettoFrame is not updated.
			long sleepTime = frameNanosTime - timeTaken;
			if (sleepTime > 999999){
				gameEngine.elapsedNettoFrame = timeTaken / 1000000;
				long sleepTimeMs = sleepTime / 1000000;
				// slight brake, put the graphics thread to sleep
				try{
					Thread.sleep(sleepTimeMs);
				}catch (InterruptedException ie) {
		    	}
			}
				
			// check if game finished - wait 10 seconds after winning/loosing
			// and exit game
			if (gameEngine.gameFinishedTime > 0){
				// gameFinishedTime is compared in wall-clock milliseconds, so the game ends once
				// gameFinishedTimeSpan has elapsed after the finish was marked.
				long timeNow = System.currentTimeMillis();
				if (gameEngine.gameFinishedTime + RlocEngine.gameFinishedTimeSpan < timeNow){
					finishNow = true;
					running = false;
				}
			}
				
		}
		// Marks the thread as finished in its name.
		this.setName(this.getName() + " finished");
		
		if (finishNow){
			
			// save results
			if (gameEngine != null)
				gameEngine.recordRaceResults();
			
			// Throws if setParentActivity was never called.
			parentActivity.finish();
		}
	}
	
	public void setParentActivity(Activity parentAct){
		parentActivity = parentAct;
	}
    
    /* Callback invoked when the surface dimensions change. */
    public void setSurfaceSize(int newWidth, int newHeight) {
        // synchronized to make sure these all change atomically
        synchronized (mSurfaceHolder) {
            // run draws while holding the same lock, so a frame sees either both old or both new
            // dimensions.
            mCanvasWidth = newWidth;
            mCanvasHeight = newHeight;
        }
    }
    
    /**
     * Requires the engine's pauseMenuBackground to be non-null. Resume, sound and exit are stacked
     * around the vertical centre, with resume and exit 1.5 resume-heights above and below it.
     * Every item shares the left edge given by the resume bitmap's half width.
     */
    private void drawPauseMenu(Canvas canvas){
    	
    	canvas.drawBitmap(gameEngine.pauseMenuBackground, 0, 0, null);
    	
    	Bitmap tmp = mResume;
    	int halfW = mResume.getWidth() / 2;
    	
    	if (resumeButTouched)
    		tmp = mResumeInv;
    	
    	canvas.drawBitmap(tmp, mCanvasWidth / 2 - halfW,
				(float)(mCanvasHeight / 2 - mResume.getHeight() * 1.5), null);
    	
    	tmp = mSound;
    	
    	if (soundButTouched)
    		tmp = mSoundInv;
    	
    	canvas.drawBitmap(tmp, mCanvasWidth / 2 - halfW,
    			mCanvasHeight / 2, null);
    	
    	
    	// The on/off indicator follows the muted option and is right-aligned within the resume
    	// button's width on the sound row. It is highlighted together with the sound button.
    	if (RlocMenu.optionsHolder.soundMuted){
    		tmp = mSoundOff;
    		if (soundButTouched)
        		tmp = mSoundOffInv;
    	}else{
    		tmp = mSoundOn;
    		if (soundButTouched)
        		tmp = mSoundOnInv;
    	}
    	
    	int smallW = tmp.getWidth();
    	canvas.drawBitmap(tmp, mCanvasWidth / 2 + halfW - smallW,
    			mCanvasHeight / 2, null);
    		
    	tmp = mExit;
    	
    	if (exitButTouched)
    		tmp = mExitInv;
    	
    	canvas.drawBitmap(tmp, mCanvasWidth / 2 - halfW,
				(float)(mCanvasHeight / 2 + mResume.getHeight() * 1.5), null);
    	   	
    }
    
    /**
     * The engine draws the game frame first so that the controls appear on top of it. Up and down
     * stack at the bottom left, left and right sit side by side at the bottom right, and fire is
     * placed at the left, mFireTopPosSize above the bottom. Positions use the normal bitmaps'
     * sizes for both variants.
     */
    protected void doDraw(Canvas canvas) {

    	
    	gameEngine.drawGameFrame(canvas);

    	Bitmap arrUp = mArrowUp;
    	if (gameEngine.upTouched){
    		arrUp = mArrowUpInv;
    	}
    		
    	Bitmap arrDown = mArrowDown;
    	if (gameEngine.downTouched){
    		arrDown = mArrowDownInv;
    	}
    		
    	Bitmap arrLeft = mArrowLeft;
    	if (gameEngine.leftTouched){
    		arrLeft = mArrowLeftInv;
    	}
    	
    	Bitmap arrRight = mArrowRight;
    	if (gameEngine.rightTouched){
    		arrRight = mArrowRightInv;
    	}
    
    	Bitmap fire = mFire;
    	if (gameEngine.fireTouched){
    		fire = mFireInv;
    	}
    	
		// draw each of the 4 key arrow bitmaps
		canvas.drawBitmap(arrUp, 0, mCanvasHeight - mArrowUp.getHeight()
				- mArrowDown.getHeight(), null);
		canvas.drawBitmap(arrDown, 0, mCanvasHeight - mArrowDown.getHeight(), null);
		canvas.drawBitmap(arrLeft, mCanvasWidth - mArrowLeft.getWidth()
				- mArrowRight.getWidth(), mCanvasHeight - mArrowLeft.getHeight(), null);
		canvas.drawBitmap(arrRight, mCanvasWidth - mArrowRight.getWidth(),
				mCanvasHeight - mArrowRight.getHeight(), null);
	
		
		// The fire button is not drawn in time-trial games.
		if(RlocMenu.optionsHolder.selectedGameType != RlocGameType.timeTrial){
			canvas.drawBitmap(fire, 0,
					mCanvasHeight - mFireTopPosSize, null);		
		}
    }

	protected void updatePhysics() {
		gameEngine.updateGamePhysics();
	}
	
	/**
	 * Overwrites all six flags at once. A Clicked flag set here is acted on by the next pause-menu
	 * frame in run and then reset there.
	 */
	public void setPauseMenuTouched(boolean tResume, boolean tExit,
			boolean tSound, boolean cResume, boolean cExit, boolean cSound){
		
		resumeButTouched = tResume;
		exitButTouched = tExit;
		soundButTouched = tSound;
		
		resumeButClicked = cResume;
		exitButClicked = cExit;
		soundButClicked = cSound;
		
	}
	
	/**
	 * Does nothing while parentActivity is null. commit writes the options string synchronously on
	 * the calling thread, which is the drawing thread when called from run.
	 */
	public void saveGameOptionsToPrefs(String basePrefName, String prefName){
		if (parentActivity != null){
			SharedPreferences prefs = parentActivity.getSharedPreferences(
					basePrefName, Context.MODE_PRIVATE);
		
			SharedPreferences.Editor prefValueEditor = prefs.edit();
		
			String value = RlocMenu.optionsHolder.getGameOptionsStringValue();
			prefValueEditor.putString(prefName, value);
			prefValueEditor.commit();
		}
	}
}
