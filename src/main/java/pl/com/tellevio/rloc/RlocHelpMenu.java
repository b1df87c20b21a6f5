/*
 * Shows an animated tutorial for one of two control schemes, arrow keys or a pad, chosen from the
 * shared RlocMenu.optionsHolder. onCreate picks one of three layouts and matching offset tables by
 * screen width. It also wires buttons that restart the tutorial, start the RlocTouch activity,
 * toggle the show-help option and swap the control scheme. onResume and each restart go through
 * playAnim, which hides the other scheme's views and builds fresh AnimationSets for the hand, car
 * and pad images. onAnimationEnd then switches view visibility as tracked animations finish, and
 * option changes are written back to SharedPreferences at once.
 */
package pl.com.tellevio.rloc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Listens to its own animations: several children of the hand and car sets register this activity
 * as their listener, so their ends reach onAnimationEnd.
 */
public class RlocHelpMenu extends Activity implements Animation.AnimationListener {
	/**
	 * Keys-mode offsets in pixels for the smallest layout; playHelpAnimationKeys reads every index
	 * from 0 to 10, e.g. 0 for the hand's first X move and 8 and 9 for the car's left turn, with 9
	 * negated for the right turn.
	 */
	private static float [] animationXYDataLow = { -60, 50, 60, -50, -150, 150, 110, 100, -120, -80, 60 };
	/**
	 * The same eleven slots for the normal layout; each key table must keep all eleven entries,
	 * since index 10 is read.
	 */
	private static float [] animationXYData = { -90, 75, 90, -75, -255, 255, 190, 190, -225, -105, 90 };
	/**
	 * The same slots for the high-resolution layout.
	 */
	private static float [] animationXYDataHigh = { -180, 150, 180, -150, -450, 450, 200, 250, -400, -200, 180 };
	/**
	 * Pad-mode offsets for the smallest layout, read by playHelpAnimationPad; slots are shared,
	 * e.g. index 5 is the car's second Y move and also the X move of both the hand and the pad
	 * knob, and index 4 is both an X move and a rotation pivot.
	 */
	private static float [] animationXYDataPadLow = { 200, 110, -60, 20, -30, 50, -40, 100, -80, -265, -30 };
	/**
	 * Pad tables also need eleven entries, since indices 9 and 10 move the hand to the break
	 * button.
	 */
	private static float [] animationXYDataPad = { 265, 220, -100, 30, -50, 80, -70, 150, -130, -375, -60 };
	private static float [] animationXYDataPadHigh = { 330, 170, -200, 60, -100, 160, -140, 300, -260, -500, -90 };
    /**
     * Holds a reference to one of the static key tables, not a copy, so writing into it would
     * change that table for every instance.
     */
    private float[] currentAnimationData;
    private float[] currentAnimationDataForPad;
    /**
     * Set together with the layout in onCreate and read by updateControlSwitch to pick drawables
     * of the matching size.
     */
    private RlocGraphicsType graphType;
    /**
     * Built at the end of playHelpAnimationKeys but started only from onAnimationEnd when
     * pressRight ends.
     */
    private AnimationSet carAnimSet2TurnRight = null;
    /**
     * Built in playHelpAnimationPad and started on the pressed pad image when transAnimCar ends.
     */
    private AnimationSet padAnimSet = null;
    /**
     * These fields hold the children whose end onAnimationEnd reacts to; each build replaces them,
     * so only the latest run's objects match.
     */
    private Animation pressUpAnim = null;
    private Animation pressDownAnim = null;
    private Animation pressLeft = null;
    private Animation pressLeft2 = null;
    private Animation pressRight = null;
    private Animation pressRight2 = null;
    private Animation unpressDownAnim = null;
    private Animation unpressUpAnim = null;
    private Animation pressUpAnimTurn1 = null;
    private Animation pressPadAnim = null;
    private Animation transAnimCar = null;
    private Animation transAnimCarPad2 = null;
    private Animation unpressPad = null;
    private Animation pressBreakAnim = null;
    private Animation unpressBreak = null;

	/**
	 * Sets up the layout and listeners only; the first animation starts in onResume, which Android
	 * runs after onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Display display = getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();
	    // The high threshold is tested first, so a screen at least highResLength wide gets the
	    // high layout although it also passes the normal test; anything narrower than
	    // normalResLength falls to the low layout.
	    if(width >= RlocOptionsHolder.highResLength) {
	    	this.currentAnimationData = animationXYDataHigh;
	    	this.currentAnimationDataForPad = animationXYDataPadHigh;
	    	// setContentView has to come before every findViewById in this class, and each of the
	    	// three layouts needs all the ids used here.
	    	setContentView(R.layout.help_menu_high);
			this.graphType = RlocGraphicsType.HDRes;
	    }
	    else if(width >= RlocOptionsHolder.normalResLength) {
	    	this.currentAnimationData = animationXYData;
	    	this.currentAnimationDataForPad = animationXYDataPad;
            setContentView(R.layout.help_menu);
			this.graphType = RlocGraphicsType.Normal;
	    }
	    else {
	    	this.currentAnimationData = animationXYDataLow;
	    	this.currentAnimationDataForPad = animationXYDataPadLow;
            setContentView(R.layout.help_menu_low);
			this.graphType = RlocGraphicsType.LowRes;
	    }
        // Repeat rebuilds all animations and resets visibility, so it restarts the tutorial even
        // in the middle of a run.
        Button RepeatHelpButton = (Button) findViewById(R.id.RepeatHelp);
        RepeatHelpButton.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View v) {
         		RlocHelpMenu.this.playAnim();
        	}
        });
        Button ContinueButton = (Button) findViewById(R.id.ContinueButton);
        ContinueButton.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View v) {
           		// finish only marks this activity to close after the handler returns, so
           		// startActivity still runs and the game screen takes this screen's place instead
           		// of stacking on it.
           		RlocHelpMenu.this.finish();
         		Intent StartGameIntent = new Intent(RlocHelpMenu.this, RlocTouch.class);
        		RlocHelpMenu.this.startActivity(StartGameIntent);
        	}
        });
        CheckBox showHelp = (CheckBox) findViewById(R.id.help_show_toggle);
        // the checkbox means "don't show help", so it is the inverse of the option
        showHelp.setChecked(!RlocMenu.optionsHolder.showHelp);
        showHelp.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View v) {
        		// A checked box turns the option off, and the whole options string is saved at
        		// once.
        		if(((CheckBox) v).isChecked()) RlocMenu.optionsHolder.showHelp = false;
        		else RlocMenu.optionsHolder.showHelp = true;
                saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);                
         	}
        });
        Button cntlSwitch = (Button) findViewById(R.id.Change_cntl);
		cntlSwitch.setOnClickListener(new View.OnClickListener() {
		 	public void onClick(View v) {
				// Any value other than Keys switches to Keys; only Keys switches to Pad.
				if(RlocMenu.optionsHolder.controlsType == RlocControlsType.Keys) {
					RlocMenu.optionsHolder.controlsType = RlocControlsType.Pad;
					// The old scheme's views are hidden before the new tutorial sets up its own.
					RlocHelpMenu.this.clearKeysAnim();
				}
				else {
					RlocMenu.optionsHolder.controlsType = RlocControlsType.Keys;
					RlocHelpMenu.this.clearPadAnim();
				}
				// The button art is refreshed before playAnim so it shows the scheme the user can
				// switch to next.
				RlocHelpMenu.this.updateControlSwitch();
		        RlocHelpMenu.this.saveGameOptionsToPrefs(RlocMenu.sharedPrefsKey, RlocMenu.sharedPrefsGameOptionsKey);        		
				RlocHelpMenu.this.playAnim();
		 	}
		});
	}
        
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on first show and on every return to this screen, so the switch art and the
    	// tutorial both restart from their first frame.
    	this.updateControlSwitch();
    	this.playAnim();
    }

    /**
     * Reads the scheme from the shared options on each call; any value other than Keys plays the
     * pad tutorial, and the other scheme's views are hidden first.
     */
    public void playAnim() {
    	if(RlocMenu.optionsHolder.controlsType == RlocControlsType.Keys) {
    		this.clearPadAnim();
    		this.playHelpAnimationKeys();
    	}
    	else {
    		this.clearKeysAnim();
    		this.playHelpAnimationPad();
    	}
    }
    
	/**
	 * Builds three sets: one for the hand, one started on the car at once, and a right-turn set
	 * kept for later. Times are start offsets from the startAnimation calls; e.g. pressDownAnim
	 * starts at 3410 ms and runs 300 ms, so its end, and the swap to the down help text, comes at
	 * 3710 ms.
	 */
	public void playHelpAnimationKeys() {
		this.prepareKeysAnim();
		// false lets each child keep its own interpolator.
		AnimationSet handAnimSet = new AnimationSet(false);
		// Press on the up arrow: the hand shrinks to 90% over 300 ms, and its end hides the up
		// arrow and shows its help text.
		pressUpAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
		pressUpAnim.setDuration(300);
		pressUpAnim.setAnimationListener(this);
		handAnimSet.addAnimation(pressUpAnim);
		// Grows from 0.9 to 1.2 while transAnim2 moves the hand by index 0 on X, both from 300 ms.
		ScaleAnimation pressUpAnim2 = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f);
		pressUpAnim2.setDuration(300);
		pressUpAnim2.setStartOffset(300);
		handAnimSet.addAnimation(pressUpAnim2);
		// -0 equals 0, so this move is on X only.
		TranslateAnimation transAnim2 = new TranslateAnimation(0, currentAnimationData[0], -0, 0);
		transAnim2.setDuration(500);
		transAnim2.setStartOffset(300);
		handAnimSet.addAnimation(transAnim2);
		// Starts at 3310 ms, 100 ms before pressDownAnim, so the hand is still moving when the
		// down press begins.
		TranslateAnimation transAnim3 = new TranslateAnimation(0, currentAnimationData[1], 0, currentAnimationData[2]);
		transAnim3.setDuration(500);
		transAnim3.setStartOffset(3310);
		handAnimSet.addAnimation(transAnim3);
		pressDownAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
		pressDownAnim.setDuration(300);
		pressDownAnim.setStartOffset(3410);
		pressDownAnim.setAnimationListener(this);
		handAnimSet.addAnimation(pressDownAnim);
		// Release of the down key from 7310 ms; its end re-shows the down arrow at 7460 ms, when
		// transAnim4 starts moving the hand by index 3 on Y.
		unpressDownAnim = new ScaleAnimation(0.9f, 1.15f, 0.9f, 1.15f);
		unpressDownAnim.setDuration(150);
		unpressDownAnim.setStartOffset(7310);
		unpressDownAnim.setAnimationListener(this);
		handAnimSet.addAnimation(unpressDownAnim);
		TranslateAnimation transAnim4 = new TranslateAnimation(0, 0, 0, currentAnimationData[3]);
		transAnim4.setDuration(500);
		transAnim4.setStartOffset(7460);
		handAnimSet.addAnimation(transAnim4);
		// Ends at 8110 ms: shows the second up help text, hides the down text and re-shows the up
		// arrow.
		unpressUpAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
		unpressUpAnim.setDuration(150);
		unpressUpAnim.setStartOffset(7960);
		unpressUpAnim.setAnimationListener(this);
		handAnimSet.addAnimation(unpressUpAnim);
		ScaleAnimation unpressUp2Anim = new ScaleAnimation(0.9f, 1.15f, 0.9f, 1.15f);
		unpressUp2Anim.setDuration(150);
		unpressUp2Anim.setStartOffset(8160);
		unpressUp2Anim.setAnimationListener(this);
		handAnimSet.addAnimation(unpressUp2Anim);
		// Second up press from 8500 ms; its end at 8800 ms hides the up arrow and the second help
		// text as pressUpAnim4 starts growing the hand.
		pressUpAnimTurn1 = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
		pressUpAnimTurn1.setDuration(300);
		pressUpAnimTurn1.setStartOffset(8500);
		pressUpAnimTurn1.setAnimationListener(this);
		handAnimSet.addAnimation(pressUpAnimTurn1);
		ScaleAnimation pressUpAnim4 = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f);
		pressUpAnim4.setDuration(300);
		pressUpAnim4.setStartOffset(8800);
		handAnimSet.addAnimation(pressUpAnim4);
		TranslateAnimation transAnim6 = new TranslateAnimation(0, currentAnimationData[6], 0, currentAnimationData[7]);
		transAnim6.setDuration(500);
		transAnim6.setStartOffset(9150);
		handAnimSet.addAnimation(transAnim6);
		// Left press ends at 9950 ms and shows the left help; the car's left turn already starts
		// at 9650 ms, and the left arrow stays hidden until pressLeft2 ends at 14200 ms.
		pressLeft = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
		pressLeft.setDuration(300);
		pressLeft.setStartOffset(9650);
		pressLeft.setAnimationListener(this);
		handAnimSet.addAnimation(pressLeft);
		pressLeft2 = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f);
		pressLeft2.setDuration(300);
		pressLeft2.setStartOffset(13900);
		pressLeft2.setAnimationListener(this);
		handAnimSet.addAnimation(pressLeft2);
		// Moves the hand by index 10 on X toward the right key from 14500 ms.
		TranslateAnimation transAnim7 = new TranslateAnimation(0, currentAnimationData[10], 0, 0);
		transAnim7.setDuration(500);
		transAnim7.setStartOffset(14500);
		handAnimSet.addAnimation(transAnim7);
		// Its end at 15250 ms starts carAnimSet2TurnRight on the car; by then carTurnAnim, which
		// runs from 9650 to 13650 ms, is over.
		pressRight = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
		pressRight.setDuration(300);
		pressRight.setStartOffset(14950);
		pressRight.setAnimationListener(this);
		handAnimSet.addAnimation(pressRight);
		pressRight2 = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f);
		pressRight2.setDuration(300);
		pressRight2.setStartOffset(19000);
		pressRight2.setAnimationListener(this);
		handAnimSet.addAnimation(pressRight2);
		
		// true makes all car children use the set's one interpolator.
		AnimationSet carAnimSet = new AnimationSet(true);
		// The car moves by index 4 on X from 310 to 4310 ms, then transAnim5 moves it by index 5
		// from 4310 to 8810 ms.
		TranslateAnimation transAnim = new TranslateAnimation(0, currentAnimationData[4], 0, 0);
		transAnim.setDuration(4000);
		transAnim.setStartOffset(310);		
		carAnimSet.addAnimation(transAnim);
		TranslateAnimation transAnim5 = new TranslateAnimation(0, currentAnimationData[5], 0, 0);
		transAnim5.setDuration(4500);
		transAnim5.setStartOffset(4310);
		carAnimSet.addAnimation(transAnim5);		
		// Left turn: translation by indices 8 and 9 and a -60 degree rotation run together for
		// 4000 ms from 9650 ms; a RotateAnimation with no pivot turns about the view's top-left
		// corner.
		TranslateAnimation carTurnAnim = new TranslateAnimation(0, currentAnimationData[8], 0, currentAnimationData[9]);
		carTurnAnim.setDuration(4000);
		carTurnAnim.setStartOffset(9650);
		carAnimSet.addAnimation(carTurnAnim);
		Animation rotateAnim = new RotateAnimation(0, -60);
		rotateAnim.setDuration(4000);
		rotateAnim.setStartOffset(9650);
		carAnimSet.addAnimation(rotateAnim);		
		// The hand and car sets start back to back, so their offsets share one time base.
		ImageView imageHand = (ImageView)findViewById(R.id.hand1_img_view);
		imageHand.startAnimation(handAnimSet);
		ImageView imageCar = (ImageView)findViewById(R.id.car);
		imageCar.startAnimation(carAnimSet);
		// Mirror of the left turn: same X, index 9 negated for Y and +60 degrees, with no start
		// offset since it is launched only when pressRight ends.
		carAnimSet2TurnRight = new AnimationSet(true);
		TranslateAnimation carTurnAnim2 = new TranslateAnimation(0, currentAnimationData[8], 0, -currentAnimationData[9]);
		carTurnAnim2.setDuration(4000);		
		carAnimSet2TurnRight.addAnimation(carTurnAnim2);
		Animation rotateAnim2 = new RotateAnimation(0, 60);
		rotateAnim2.setDuration(4000);		
		carAnimSet2TurnRight.addAnimation(rotateAnim2);	
	}
	
	/**
	 * Builds a hand set and a car set that start at once, and padAnimSet for the pad knob, started
	 * when transAnimCar ends at 800 + 2250 = 3050 ms.
	 */
	private void playHelpAnimationPad() {
		this.preparePadAnim();
		AnimationSet handAnimSet = new AnimationSet(false);
		// The hand moves onto the pad by indices 0 and 1 in the first 500 ms, then pressPadAnim
		// shrinks it; that end at 800 ms swaps the pad to its pressed image and shows the left
		// text.
		TranslateAnimation transAnim = new TranslateAnimation(0, currentAnimationDataForPad[0], 0, currentAnimationDataForPad[1]);
		transAnim.setDuration(500);
		handAnimSet.addAnimation(transAnim);
		pressPadAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
		pressPadAnim.setDuration(300);
		pressPadAnim.setStartOffset(500);
		pressPadAnim.setAnimationListener(this);
		handAnimSet.addAnimation(pressPadAnim);
		// The hand drags down by index 3 from 2800 ms, the same Y that padAnimSet's first move
		// gives the pad knob.
		TranslateAnimation transAnim2 = new TranslateAnimation(0, 0, 0, currentAnimationDataForPad[3]);
		transAnim2.setDuration(400);
		transAnim2.setStartOffset(2800);
		handAnimSet.addAnimation(transAnim2);
		// Indices 5 and 6 also drive padAnimSet's second move, which starts 2000 ms into that set,
		// about 5050 ms on this clock, against 4800 ms here.
		TranslateAnimation revPadAnim = new TranslateAnimation(0, currentAnimationDataForPad[5], 0, currentAnimationDataForPad[6]);
		revPadAnim.setDuration(400);		
		revPadAnim.setStartOffset(4800);
		handAnimSet.addAnimation(revPadAnim);
		// Release ends at 6300 ms, restoring the normal pad image and hiding the reverse text, as
		// the hand starts toward the break button by indices 9 and 10.
		unpressPad = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f);
		unpressPad.setDuration(300);
		unpressPad.setStartOffset(6000);
		unpressPad.setAnimationListener(this);
		handAnimSet.addAnimation(unpressPad);
		TranslateAnimation goToBreakPadAnim = new TranslateAnimation(0, currentAnimationDataForPad[9], 0, currentAnimationDataForPad[10]);
		goToBreakPadAnim.setDuration(400);		
		goToBreakPadAnim.setStartOffset(6300);
		handAnimSet.addAnimation(goToBreakPadAnim);
		// The break press ends at 7000 ms and swaps the break button image; unpressBreak ends at
		// 8300 ms and swaps it back.
		pressBreakAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f);
		pressBreakAnim.setDuration(300);
		pressBreakAnim.setStartOffset(6700);
		pressBreakAnim.setAnimationListener(this);
		handAnimSet.addAnimation(pressBreakAnim);
		unpressBreak = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f);
		unpressBreak.setDuration(300);
		unpressBreak.setStartOffset(8000);
		unpressBreak.setAnimationListener(this);
		handAnimSet.addAnimation(unpressBreak);
		ImageView imageHand = (ImageView)findViewById(R.id.hand1_img_view);
		imageHand.startAnimation(handAnimSet);		
		
		// Not shared, so that transAnimCar keeps its own linear interpolator.
		AnimationSet carAnimSet = new AnimationSet(false);
		// Linear, so the car moves by index 2 at a steady speed from 800 to 3050 ms.
		transAnimCar = new TranslateAnimation(0, currentAnimationDataForPad[2], 0, 0);
		transAnimCar.setDuration(2250);
		transAnimCar.setStartOffset(800);
		transAnimCar.setInterpolator(new LinearInterpolator());
		transAnimCar.setAnimationListener(this);
		carAnimSet.addAnimation(transAnimCar);

		// Starts at 2650 ms while transAnimCar still runs until 3050 ms; its end at 4750 ms swaps
		// the down text for the reverse text.
		transAnimCarPad2 = new TranslateAnimation(0, currentAnimationDataForPad[4], 0, currentAnimationDataForPad[5]);
		transAnimCarPad2.setDuration(2100);
		transAnimCarPad2.setStartOffset(2650);
		transAnimCarPad2.setAnimationListener(this);
		carAnimSet.addAnimation(transAnimCarPad2);
		// Pivot X is index 4, in pixels from the view's left edge and equal to the X move it runs
		// with; pivot Y is the top edge.
		RotateAnimation rotateAnim = new RotateAnimation(0, -25, currentAnimationDataForPad[4], 0);
		rotateAnim.setDuration(2100);
		rotateAnim.setStartOffset(2650);
		carAnimSet.addAnimation(rotateAnim);
		// Moves by indices 7 and 8 from 5000 to 7000 ms, then transAnimCarPad4 adds a 2 pixel X
		// move until 8300 ms.
		TranslateAnimation transAnimCarPad3 = new TranslateAnimation(0, currentAnimationDataForPad[7], 0, currentAnimationDataForPad[8]);
		transAnimCarPad3.setDuration(2000);
		transAnimCarPad3.setStartOffset(5000);
		carAnimSet.addAnimation(transAnimCarPad3);
		TranslateAnimation transAnimCarPad4 = new TranslateAnimation(0, 2.0f, 0, 0);
		transAnimCarPad4.setDuration(1300);
		transAnimCarPad4.setStartOffset(7000);
		carAnimSet.addAnimation(transAnimCarPad4);

		ImageView imageCar = (ImageView)findViewById(R.id.car);
		imageCar.startAnimation(carAnimSet);
		
		// Started on pad_crtl_press, the image shown while the pad is pressed; false keeps each
		// move on its own interpolator.
		padAnimSet = new AnimationSet(false);
		TranslateAnimation transAnim3 = new TranslateAnimation(0, 0, 0, currentAnimationDataForPad[3]);
		transAnim3.setDuration(400);
		padAnimSet.addAnimation(transAnim3);
		TranslateAnimation transAnim5 = new TranslateAnimation(0, currentAnimationDataForPad[5], 0, currentAnimationDataForPad[6]);
		transAnim5.setDuration(400);
		transAnim5.setStartOffset(2000);
		padAnimSet.addAnimation(transAnim5);
		// A 3 pixel X move from 2400 to 3150 ms after this set starts.
		TranslateAnimation transAnim6 = new TranslateAnimation(0, 3.0f, 0, 0);
		transAnim6.setDuration(750);
		transAnim6.setStartOffset(2400);
		padAnimSet.addAnimation(transAnim6);
	}

	/**
	 * Resets the keys tutorial to its first frame, all five help texts hidden and all eight arrow
	 * images shown, so a restart does not keep the state left by an earlier run.
	 */
	private void prepareKeysAnim() {
		TextView textHelp = (TextView) findViewById(R.id.arrow_up_click_help);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.arrow_down_click_help);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.arrow_up_click2_help);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.arrow_left_help);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.arrow_right_help);
		textHelp.setVisibility(View.INVISIBLE);
		ImageView image = (ImageView) findViewById(R.id.arrow_up);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.arrow_down);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.arrow_left);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.arrow_right);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.arrow_up_locked);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.arrow_down_inv);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.arrow_left_inv);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.arrow_right_inv);
		image.setVisibility(View.VISIBLE);		
	}

	/**
	 * Hides every view that prepareKeysAnim touches, so none of the keys tutorial shows during the
	 * pad tutorial.
	 */
	private void clearKeysAnim() {
		TextView textHelp = (TextView) findViewById(R.id.arrow_up_click_help);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.arrow_down_click_help);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.arrow_up_click2_help);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.arrow_left_help);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.arrow_right_help);
		textHelp.setVisibility(View.INVISIBLE);
		ImageView image = (ImageView) findViewById(R.id.arrow_up);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.arrow_down);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.arrow_left);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.arrow_right);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.arrow_up_locked);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.arrow_down_inv);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.arrow_left_inv);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.arrow_right_inv);
		image.setVisibility(View.INVISIBLE);		
	}

	/**
	 * Shows the pad background, the unpressed pad and the break button, and hides their pressed
	 * images and all four texts, the state onAnimationEnd expects when a pad run starts.
	 */
	public void preparePadAnim() {
		ImageView image = (ImageView) findViewById(R.id.pad_back);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.pad_crtl);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.pad_crtl_press);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.but_break);
		image.setVisibility(View.VISIBLE);
		image = (ImageView) findViewById(R.id.but_break_inv);
		image.setVisibility(View.INVISIBLE);		
		TextView textHelp = (TextView) findViewById(R.id.pad_left_text);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.pad_down_text);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.pad_rev_text);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.pad_break_text);
		textHelp.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides all nine pad views so they stay out of the keys tutorial.
	 */
	public void clearPadAnim() {
		ImageView image = (ImageView) findViewById(R.id.pad_back);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.pad_crtl);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.pad_crtl_press);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.but_break);
		image.setVisibility(View.INVISIBLE);
		image = (ImageView) findViewById(R.id.but_break_inv);
		image.setVisibility(View.INVISIBLE);		
		TextView textHelp = (TextView) findViewById(R.id.pad_left_text);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.pad_down_text);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.pad_rev_text);
		textHelp.setVisibility(View.INVISIBLE);
		textHelp = (TextView) findViewById(R.id.pad_break_text);
		textHelp.setVisibility(View.INVISIBLE);
	}
		
	/**
	 * Required by Animation.AnimationListener; nothing to do on repeat or start.
	 */
	public void onAnimationRepeat(Animation animation) {		
	}

	public void onAnimationStart(Animation animation) {		
	}
	
	/**
	 * Matches the ended animation against the fields set by the latest build; fields still null
	 * before the first build never match. Most branches only toggle visibility, but the pressRight
	 * and transAnimCar branches start the next set.
	 */
	public void onAnimationEnd(Animation animation) {
		if(animation.equals(this.pressUpAnim)) {
			ImageView imageUp = (ImageView) findViewById(R.id.arrow_up);
			imageUp.setVisibility(View.INVISIBLE);
			TextView textUpHelp = (TextView) findViewById(R.id.arrow_up_click_help);
			textUpHelp.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.pressDownAnim)) {
			ImageView imageDown = (ImageView) findViewById(R.id.arrow_down);
			imageDown.setVisibility(View.INVISIBLE);
			TextView textHelp = (TextView) findViewById(R.id.arrow_up_click_help);
			textHelp.setVisibility(View.INVISIBLE);
			TextView textDownHelp = (TextView) findViewById(R.id.arrow_down_click_help);
			textDownHelp.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.unpressDownAnim)) {
			ImageView imageDown = (ImageView) findViewById(R.id.arrow_down);
			imageDown.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.unpressUpAnim)) {
			TextView textHelp = (TextView) findViewById(R.id.arrow_up_click2_help);
			textHelp.setVisibility(View.VISIBLE);
			textHelp = (TextView) findViewById(R.id.arrow_down_click_help);
			textHelp.setVisibility(View.INVISIBLE);
			ImageView imageUp = (ImageView) findViewById(R.id.arrow_up);
			imageUp.setVisibility(View.VISIBLE);			
		}
		else if(animation.equals(this.pressUpAnimTurn1)) {
			ImageView imageUp = (ImageView) findViewById(R.id.arrow_up);
			imageUp.setVisibility(View.INVISIBLE);
			TextView textHelp = (TextView) findViewById(R.id.arrow_up_click2_help);
			textHelp.setVisibility(View.INVISIBLE);
		}
		else if(animation.equals(this.pressLeft)) {
			ImageView imageUp = (ImageView) findViewById(R.id.arrow_left);
			imageUp.setVisibility(View.INVISIBLE);
			TextView textHelp = (TextView) findViewById(R.id.arrow_left_help);
			textHelp.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.pressLeft2)) {
			ImageView imageUp = (ImageView) findViewById(R.id.arrow_left);
			imageUp.setVisibility(View.VISIBLE);
			TextView textHelp = (TextView) findViewById(R.id.arrow_left_help);
			textHelp.setVisibility(View.INVISIBLE);
			textHelp = (TextView) findViewById(R.id.arrow_right_help);
			textHelp.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.pressRight)) {
			ImageView imageUp = (ImageView) findViewById(R.id.arrow_right);
			imageUp.setVisibility(View.INVISIBLE);
			ImageView imageCar = (ImageView) findViewById(R.id.car);
	        // startAnimation replaces whatever set the car view is running.
	        imageCar.startAnimation(carAnimSet2TurnRight);
		}
		else if(animation.equals(this.pressRight2)) {
			ImageView imageUp = (ImageView) findViewById(R.id.arrow_right);
			imageUp.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.pressPadAnim)) {
			ImageView image = (ImageView) findViewById(R.id.pad_crtl);
			image.setVisibility(View.INVISIBLE);
			image = (ImageView) findViewById(R.id.pad_crtl_press);
			image.setVisibility(View.VISIBLE);
			TextView textHelp = (TextView) findViewById(R.id.pad_left_text);
			textHelp.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.transAnimCar)) {
			ImageView imagePad = (ImageView)findViewById(R.id.pad_crtl_press);
	        // Starts the knob set when the car's first leg ends, so padAnimSet's offsets count
	        // from 3050 ms.
	        imagePad.startAnimation(padAnimSet);
			TextView textHelp = (TextView) findViewById(R.id.pad_left_text);
			textHelp.setVisibility(View.INVISIBLE);
			textHelp = (TextView) findViewById(R.id.pad_down_text);
			textHelp.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.transAnimCarPad2)) {
			TextView textHelp = (TextView) findViewById(R.id.pad_down_text);
			textHelp.setVisibility(View.INVISIBLE);
			textHelp = (TextView) findViewById(R.id.pad_rev_text);
			textHelp.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.unpressPad)) {
			TextView textHelp = (TextView) findViewById(R.id.pad_rev_text);
			textHelp.setVisibility(View.INVISIBLE);
			ImageView image = (ImageView) findViewById(R.id.pad_crtl);
			image.setVisibility(View.VISIBLE);
			image = (ImageView) findViewById(R.id.pad_crtl_press);
			image.setVisibility(View.INVISIBLE);
		}
		else if(animation.equals(this.pressBreakAnim)) {
			TextView textHelp = (TextView) findViewById(R.id.pad_break_text);
			textHelp.setVisibility(View.VISIBLE);
			ImageView image = (ImageView) findViewById(R.id.but_break);
			image.setVisibility(View.INVISIBLE);
			image = (ImageView) findViewById(R.id.but_break_inv);
			image.setVisibility(View.VISIBLE);
		}
		else if(animation.equals(this.unpressBreak)) {
			ImageView image = (ImageView) findViewById(R.id.but_break);
			image.setVisibility(View.VISIBLE);
			image = (ImageView) findViewById(R.id.but_break_inv);
			image.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Writes the whole options string, not only the changed option. commit writes synchronously
	 * on the UI thread, and its boolean result is not checked.
	 */
	public void saveGameOptionsToPrefs(String basePrefName, String prefName) {
		SharedPreferences prefs = getSharedPreferences(basePrefName,MODE_PRIVATE);
		SharedPreferences.Editor prefValueEditor = prefs.edit();
        // The string comes from the shared options holder, so it includes the changes just made by
        // this screen's checkbox or switch.
        String value = RlocMenu.optionsHolder.getGameOptionsStringValue();
		prefValueEditor.putString(prefName, value);
		prefValueEditor.commit();		
	}
	
    /**
     * Shows the art of the scheme not in use: pad images while Keys is active, keys images
     * otherwise; the Normal graphics type, and any other type that is neither HDRes nor LowRes,
     * keeps the plain drawables.
     */
    private void updateControlSwitch() {
		Button cntlSwitch = (Button) findViewById(R.id.Change_cntl);
		ImageView icon = (ImageView) findViewById(R.id.cntl_ico);
		if(RlocMenu.optionsHolder.controlsType == RlocControlsType.Keys) {
			int ico = R.drawable.pad_button;
			if(this.graphType == RlocGraphicsType.HDRes) ico = R.drawable.pad_high_button;
			else if(this.graphType == RlocGraphicsType.LowRes) ico = R.drawable.pad_low_button;
			cntlSwitch.setBackgroundResource(ico);
			ico = R.drawable.pad_icon;
			if(this.graphType == RlocGraphicsType.HDRes) ico = R.drawable.pad_icon_high;
			else if(this.graphType == RlocGraphicsType.LowRes) ico = R.drawable.pad_icon_low;
			icon.setImageResource(ico);
		}
		else {
			int ico = R.drawable.keys_button;
			if(this.graphType == RlocGraphicsType.HDRes) ico = R.drawable.keys_high_button;
			else if(this.graphType == RlocGraphicsType.LowRes) ico = R.drawable.keys_low_button;
			cntlSwitch.setBackgroundResource(ico);
			ico = R.drawable.keys_icon;
			if(this.graphType == RlocGraphicsType.HDRes) ico = R.drawable.keys_icon_high;
			else if(this.graphType == RlocGraphicsType.LowRes) ico = R.drawable.keys_icon_low;
			icon.setImageResource(ico);
		}
    }

}
