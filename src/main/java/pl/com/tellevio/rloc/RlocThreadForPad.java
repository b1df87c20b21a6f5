/*
 * Draws an on-screen driving pad, a brake button and a fire button over the game frame for the pad
 * control scheme, and feeds pad input to the engine. loadGraphics picks the control bitmaps by
 * graphics tier or, when the screen height is known, scales them to a physical size. The pixel
 * sizes it then records set every draw position. setPadPosition stores the latest touch state,
 * updatePhysics turns it into an offset from the pad centre for the engine, and doDraw renders the
 * pad, stick and buttons from that same state; a touch point of (-1, -1) means no finger is on the
 * pad.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RlocThreadForPad extends RlocThread {

	/**
	 * Height of the pad background; the pad is drawn as a square of this size in the bottom-right
	 * corner of the canvas.
	 */
	private int mPadBackSize;

	private int mPadBackSizeHalf;

	/**
	 * Half the stick bitmap height, used to centre the stick image on a point.
	 */
	private int mPadStickSizeHalf;
	
	private int mBreakSize;
	
	public Bitmap mPad;

	public Bitmap mPadStick;

	public Bitmap mPadStickInv;
	
	public Bitmap mBreak;
	
	public Bitmap mBreakInv;

	/**
	 * -1 in both coordinates marks that no finger is on the pad; updatePhysics and doDraw both
	 * test for that exact pair.
	 */
	private int xPadTouchPt = -1;
	private int yPadTouchPt = -1;
	private boolean breakTouched;
	private boolean fireTouched;	
	
	public RlocThreadForPad(SurfaceHolder surfaceHolder, Context context,
			RlocEngine engine) {
		super(surfaceHolder, context, engine);
	}	

	@Override
	public void loadGraphics(Resources res) {
		super.loadPauseMenuGraphics(res);

		// A positive screen height selects scaling to a physical size; otherwise the unscaled
		// drawables for the current graphics tier are used as they are.
		if (RlocMenu.optionsHolder.screenHeight > 0) {
			loadScaledControls(res);
		} else {
			if (gameEngine.graphicsType == RlocGraphicsType.Normal) {
				// Pad images
				mPad = BitmapFactory.decodeResource(res,
						R.drawable.pad_back);
				mPadStick = BitmapFactory.decodeResource(res,
						R.drawable.pad_crtl);
				mPadStickInv = BitmapFactory.decodeResource(res,
						R.drawable.pad_crtl_press);
				mBreak = BitmapFactory.decodeResource(res,
						R.drawable.break_button_high);
				mBreakInv = BitmapFactory.decodeResource(res,
						R.drawable.break_button_high_inv);
				// Fire button images
				mFire = BitmapFactory.decodeResource(res,
						R.drawable.fire_button_high);
				mFireInv = BitmapFactory.decodeResource(res,
						R.drawable.fire_button_inv_high);
			} else if(gameEngine.graphicsType == RlocGraphicsType.HDRes) {
				// Pad images
				mPad = BitmapFactory.decodeResource(res,
						R.drawable.pad_back_high);
				mPadStick = BitmapFactory.decodeResource(res,
						R.drawable.pad_crtl_high);
				mPadStickInv = BitmapFactory.decodeResource(res,
						R.drawable.pad_crtl_high_press);
				mBreak = BitmapFactory.decodeResource(res,
						R.drawable.break_button_hd);
				mBreakInv = BitmapFactory.decodeResource(res,
						R.drawable.break_button_hd_inv);
				// Fire button images
				mFire = BitmapFactory.decodeResource(res,
						R.drawable.fire_button_hd);
				mFireInv = BitmapFactory.decodeResource(res,
						R.drawable.fire_button_inv_hd);
			} else {
				// Pad images
				mPad = BitmapFactory.decodeResource(res,
						R.drawable.pad_back_low);
				mPadStick = BitmapFactory.decodeResource(res,
						R.drawable.pad_crtl_low);
				mPadStickInv = BitmapFactory.decodeResource(res,
						R.drawable.pad_crtl_low_press);
				mBreak = BitmapFactory.decodeResource(res,
						R.drawable.break_button);
				mBreakInv = BitmapFactory.decodeResource(res,
						R.drawable.break_button_inv);
				// Fire button images
				mFire = BitmapFactory.decodeResource(res,
						R.drawable.fire_button);
				mFireInv = BitmapFactory.decodeResource(res,
						R.drawable.fire_button_inv);
			}			

			// Sizes are read only after loading because every drawing offset is derived from the
			// loaded bitmaps' heights.
			mPadBackSize = mPad.getHeight();
			mPadBackSizeHalf = mPadBackSize / 2;

			mPadStickSizeHalf = mPadStick.getHeight() / 2;
			
			mBreakSize = mBreak.getHeight();			

			// The fire button's top sits 2.5 button heights above the canvas bottom, so a 64 px
			// button is drawn 160 px up; it shares the left edge with the brake button, which sits
			// flush with the bottom.
			mFireTopPosSize = (int) (mFire.getHeight() * 2.5);
		}
	}

	/**
	 * Loads a base set, then scales every control so the fire button's width matches the chosen
	 * size in inches; the LowRes tier starts from the same drawables as the Normal branch above,
	 * every other tier from the HD ones.
	 */
	private void loadScaledControls(Resources res) {
		if (gameEngine.graphicsType == RlocGraphicsType.LowRes) {
			// Pad images - high res as base
			mPad = BitmapFactory.decodeResource(res, R.drawable.pad_back);
			mPadStick = BitmapFactory.decodeResource(res,
					R.drawable.pad_crtl);
			mPadStickInv = BitmapFactory.decodeResource(res,
					R.drawable.pad_crtl_press);
			mBreak = BitmapFactory.decodeResource(res,
					R.drawable.break_button_high);
			mBreakInv = BitmapFactory.decodeResource(res,
					R.drawable.break_button_high_inv);
			// Fire button images
			mFire = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_high);
			mFireInv = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_inv_high);
		} else {
			// Pad images - HD res as base
			mPad = BitmapFactory.decodeResource(res,
					R.drawable.pad_back_high);
			mPadStick = BitmapFactory.decodeResource(res,
					R.drawable.pad_crtl_high);
			mPadStickInv = BitmapFactory.decodeResource(res,
					R.drawable.pad_crtl_high_press);
			mBreak = BitmapFactory.decodeResource(res,
					R.drawable.break_button_hd);
			mBreakInv = BitmapFactory.decodeResource(res,
					R.drawable.break_button_hd_inv);
			// Fire button images
			mFire = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_hd);
			mFireInv = BitmapFactory.decodeResource(res,
					R.drawable.fire_button_inv_hd);
		}

		// Index 0 of the inch table is the default, so any controls size other than medium or
		// large uses it.
		double butIdealInches = RlocOptionsHolder.ctrlButtonInches[0];
		if (RlocMenu.optionsHolder.controlsSize == RlocControlsSize.medium) {
			butIdealInches = RlocOptionsHolder.ctrlButtonInches[1];
		} else if (RlocMenu.optionsHolder.controlsSize == RlocControlsSize.large) {
			butIdealInches = RlocOptionsHolder.ctrlButtonInches[2];
		}

		double widthPx = mFire.getWidth();
		// The fire bitmap's physical width follows from the screen's inches per pixel: on a screen
		// 4 inches and 800 px wide, a 100 px button spans 0.5 inch, and an ideal of 0.75 inch
		// gives a scale factor of 1.5.
		double widthBmpInch = RlocMenu.optionsHolder.screenInchesWidth
				* widthPx / RlocMenu.optionsHolder.screenWidth;
		double scaleFactor = butIdealInches / widthBmpInch;

		// Scaling must come before the size fields below so they reflect the scaled bitmaps, not
		// the originals.
		scalePadGraphics(scaleFactor);

		mPadBackSize = mPad.getHeight();
		mPadBackSizeHalf = mPadBackSize / 2;

		mPadStickSizeHalf = mPadStick.getHeight() / 2;		
		
		mBreakSize = mBreak.getHeight();

		mFireTopPosSize = (int) (mFire.getHeight() * 2.5);
	}

	/**
	 * Scales each control bitmap by the same factor, using its width for both new dimensions, so
	 * every result is square; the int cast truncates, so a 101 px width at factor 1.5 becomes 151
	 * px. The last argument turns on filtering while scaling.
	 */
	private void scalePadGraphics(double scaleFactor) {
		// Pad images
		int wantedWidth = (int) (scaleFactor * mPad.getWidth());
		mPad = Bitmap.createScaledBitmap(mPad, wantedWidth, wantedWidth, true);
		wantedWidth = (int) (scaleFactor * mPadStick.getWidth());
		mPadStick = Bitmap.createScaledBitmap(mPadStick, wantedWidth,
				wantedWidth, true);
		wantedWidth = (int) (scaleFactor * mPadStickInv.getWidth());
		mPadStickInv = Bitmap.createScaledBitmap(mPadStickInv, wantedWidth,
				wantedWidth, true);
		wantedWidth = (int) (scaleFactor * mBreak.getWidth());
		mBreak = Bitmap.createScaledBitmap(mBreak, wantedWidth, wantedWidth, true);
		wantedWidth = (int) (scaleFactor * mBreakInv.getWidth());
		mBreakInv = Bitmap.createScaledBitmap(mBreakInv, wantedWidth, wantedWidth, true);		
		// Fire button
		wantedWidth = (int) (scaleFactor * mFire.getWidth());
		mFire = Bitmap.createScaledBitmap(mFire, wantedWidth, wantedWidth, true);
		wantedWidth = (int) (scaleFactor * mFireInv.getWidth());
		mFireInv = Bitmap.createScaledBitmap(mFireInv, wantedWidth, wantedWidth,
				true);
	}

	/**
	 * Stores the latest pad touch, brake and fire state for the next update and draw; pass -1, -1
	 * when no finger is on the pad.
	 */
	public void setPadPosition(int padx, int pady, boolean breakT, boolean fire) {
		xPadTouchPt = padx;
		yPadTouchPt = pady;
		breakTouched = breakT;
		fireTouched = fire;
	}

	@Override
	protected void updatePhysics() {
		super.updatePhysics();
		// The pad centre is half the pad size in from the bottom-right corner. With an 800x480
		// canvas and a 200 px pad it is (700, 380), so a touch at (720, 350) reaches the engine as
		// (20, -30).
		int centerX = mCanvasWidth - mPadBackSizeHalf;
		int centerY = mCanvasHeight - mPadBackSizeHalf;
		// The last argument tells the engine the pad is released; in that case the offsets
		// computed from -1 do not describe a real touch.
		gameEngine.setTouchedControlsPad(xPadTouchPt - centerX, yPadTouchPt
				- centerY, breakTouched, fireTouched,
				xPadTouchPt == -1 && yPadTouchPt == -1);

	}

	@Override
	protected void doDraw(Canvas canvas) {
		gameEngine.drawGameFrame(canvas);

		// Draw pad on main canvas
		canvas.drawBitmap(mPad, mCanvasWidth - mPadBackSize, mCanvasHeight
				- mPadBackSize, null);
		// With no touch the resting stick sits at the pad centre; otherwise the pressed stick is
		// centred on the touch point, which is not clamped to the pad here.
		if (xPadTouchPt == -1 && yPadTouchPt == -1) {
			canvas.drawBitmap(mPadStick, mCanvasWidth - mPadBackSizeHalf
					- mPadStickSizeHalf, mCanvasHeight - mPadBackSizeHalf
					- mPadStickSizeHalf, null);
		} else {		
			canvas.drawBitmap(mPadStickInv, xPadTouchPt - mPadStickSizeHalf, yPadTouchPt
					- mPadStickSizeHalf, null);
		}
				
		// Break button
		
		Bitmap breakBitmap = mBreak;
		if(breakTouched){
			breakBitmap = mBreakInv;
		}
		
		// Draw fire button
		Bitmap fireBitmap = mFire;
		// The fire image follows the engine's fire flag, while the brake image follows the flag
		// passed to setPadPosition.
		if (gameEngine.fireTouched) {
			fireBitmap = mFireInv;
		}
							
		canvas.drawBitmap(breakBitmap, 0, mCanvasHeight - mBreakSize, null);
					
		// The fire button is not drawn in time-trial races.
		if (RlocMenu.optionsHolder.selectedGameType != RlocGameType.timeTrial) {
			canvas.drawBitmap(fireBitmap, 0, mCanvasHeight - mFireTopPosSize,
					null);
		}
	}

}
