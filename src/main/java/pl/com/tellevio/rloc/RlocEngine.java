/*
 * Runs one race session on Android, from loading resources through per-tick physics and drawing to
 * teardown. The constructor reads the selected track and options from RlocMenu.optionsHolder,
 * loads bitmaps and HUD sizes for the graphics type, loads the track vector model into the limits
 * engine, and builds the race, AI, sound, collision and gift managers around it. setupView must
 * run before setupPhysics, which places the player, builds the box2d world and registers the cars;
 * only after that can updateGamePhysics, drawGameFrame or inActiveRace run, since they dereference
 * playerCar and b2World. The touch flags are written by the input setters and read by each physics
 * tick, and endGame destroys every body and disposes the world and managers.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

import pl.com.tellevio.physics.box2d.Body;
import pl.com.tellevio.physics.box2d.BodyDef;
import pl.com.tellevio.physics.box2d.ChainShape;
import pl.com.tellevio.physics.box2d.Fixture;
import pl.com.tellevio.physics.box2d.Vector2;
import pl.com.tellevio.physics.box2d.World;

public class RlocEngine
{
	/**
	 * Ten seconds in milliseconds: 10 * 1000 = 10000.
	 */
	public static final long gameFinishedTimeSpan = 10 * 1000; 
	/**
	 * Multiplies track model coordinates into box2d units, for example in addB2TrackBoundaries a
	 * model point at x = 500 becomes 500 * 0.1 = 50. It is also handed to the cars and the gift
	 * manager.
	 */
	public final float box2dWorld2ModelScale = 0.1f;
	protected RlocB2Car playerCar = null;
	protected RlocPolyLimitsEngine limitsEngine;
	/**
	 * Stays -1 until updateGamePhysics first sees the player finished or broken, and is set only
	 * once after that.
	 */
	public long gameFinishedTime = -1;
	/**
	 * Guards recordRaceResults so that league results are stored only once per engine.
	 */
	public boolean leagueResultRecorded = false;
	private World b2World = null;
	/**
	 * Fixed box2d time step in seconds. b2World.step always advances by this amount, whatever real
	 * time has passed, and the same value is given to the AI manager.
	 */
	private float b2FrameRate = 0.03f; 
	/**
	 * Wall-clock time in milliseconds of the last physics tick. initRenderTimer can push it into
	 * the future, and updateGamePhysics does nothing while it is.
	 */
	private long lastTimeRender;
	/**
	 * Set by graphics type in the constructor: 0.1 for LowRes, 0.1/3*2 ≈ 0.0667 for Normal, and
	 * 0.1/3 ≈ 0.0333 for HDRes, where the track is drawn at double size.
	 */
	public float box2dWorld2GraphicsScale;
	private RlocPanManager panManager;
	private RlocEffectsManager effectsManager;
	private RlocAiManager aiManager;
	private RlocRacePositionControl raceManager;
	private RlocSoundManager soundManager;
	private RlocGiftInRaceManager giftManager;
	private RlocCollisionManager collisionManager;
	private Context context;
	/**
	 * Full track size in pixels, built from a 2×2 grid of quadrant bitmaps. The half values are
	 * one quadrant, and in HDRes every value is doubled again to match the 2× drawing.
	 */
	private int trackWidth;
	private int trackHeight;
	private int trackWidthHalf;
	private int trackHeightHalf;
	/**
	 * Fixed nominal track size of 1380×740, set in the constructor. It is the coordinate space
	 * that start points and ghost lap positions are scaled from.
	 */
	private int trackNominalWidth;
	private int trackNominalHeight;
	/**
	 * Bitmap pixels per nominal unit. For example, a 690-pixel-wide quadrant gives trackWidth 1380
	 * in Normal and a ratio of 1.0, and 2760 in HDRes and a ratio of 2.0. In LowRes the ratio is
	 * forced to 1.0.
	 */
	private float trackBitmapSizeToNominalRatio;
	/**
	 * The four track quadrants as drawGameFrame places them: A1 top-left, B1 top-right, A2
	 * bottom-left and B2 bottom-right.
	 */
	private Bitmap trackBackgroundA1;
	private Bitmap trackBackgroundA2;
	private Bitmap trackBackgroundB1;
	private Bitmap trackBackgroundB2;
	/**
	 * Arrow bitmaps that are passed to drawAiArrows only when showAIarrows is on.
	 */
	private Bitmap aiUp;
	private Bitmap aiUpInv;
	private Bitmap aiDown;
	private Bitmap aiDownInv;
	private Bitmap aiLeft;
	private Bitmap aiLeftInv;
	private Bitmap aiRight;
	private Bitmap aiRightInv;
	/**
	 * Four countdown frames, chosen by index in drawGameFrame. Index 3 plays the second beep type.
	 */
	private Bitmap[] startSequenceBitmaps;
	/**
	 * Ghost cars drawn at alpha 150 in time trial. highScoreBestGhost follows the record lap
	 * element and timeTrialBestGhost follows the player's best lap element.
	 */
	private Bitmap highScoreBestGhost;
	private Bitmap timeTrialBestGhost;
	private Bitmap finishFlag;
	private Bitmap wreckIco;
	/**
	 * Taken from highScoreBestGhost after any scaling, and used to centre both ghost bitmaps on
	 * their lap position.
	 */
	private int ghostBitMapWidth; 
	private int ghostBitMapHeight;
	private Paint ghostTransparentPaint;
	private Paint carPosPaint;
	private Paint playerPosPaint;
	private Paint headerTextPaint;
	private Paint gameOverTextPaint;
	/**
	 * HUD layout in pixels, chosen per graphics type in the constructor. The HDRes values are
	 * double the Normal ones.
	 */
	private int healthBarStartX;
	private int healthBarWidth;
	private int verticalTextSpacing;
	/**
	 * Horizontal positions handed to effectsManager.drawTimeSplitEffects.
	 */
	private int splitAheadTimePosition;
	private int splitTimeCenterPosition;
	/**
	 * Baseline y of the header text (laps to go or running time) at the top right.
	 */
	private int toGoTimeVerticalSpacing;
	/**
	 * Brake-all request. setTouchedControls always clears it, and setTouchedControlsPad sets it
	 * from its brake argument or from a small pad deflection.
	 */
	public boolean allBreak;
	
	/**
	 * Loads the native box2d library when the class is initialised, before any World is created.
	 */
	static
	{
		System.loadLibrary("box2d");
	}
	
	/**
	 * Builds the engine for the track at optionsHolder.trackNumber in the given graphics tier; an
	 * index outside tracksList throws. Bitmaps, paints and HUD metrics are fixed here, and the
	 * physics world is not made until setupPhysics.
	 */
	public RlocEngine(Context con, RlocGraphicsType graphType)
	{
		context = con;
		lastTimeRender = System.currentTimeMillis();
		graphicsType = graphType;
		RlocTrackDescriptor track = RlocMenu.optionsHolder.tracksList[RlocMenu.optionsHolder.trackNumber];
		trackNominalWidth = 1380;
		trackNominalHeight = 740;
		
		// Normal and HDRes share the high-resolution quadrant resources; HDRes additionally
		// doubles the sizes and halves the graphics scale.
		if (graphicsType != RlocGraphicsType.LowRes)
		{
			box2dWorld2GraphicsScale = 0.1f/3.0f*2.0f;			
			trackBackgroundA1 = BitmapFactory.decodeResource(context.getResources(), track.trackBitmapResourceA1HighId);
			trackBackgroundA2 = BitmapFactory.decodeResource(context.getResources(), track.trackBitmapResourceA2HighId);
			trackBackgroundB1 = BitmapFactory.decodeResource(context.getResources(), track.trackBitmapResourceB1HighId);
			trackBackgroundB2 = BitmapFactory.decodeResource(context.getResources(), track.trackBitmapResourceB2HighId);
			// Two quadrants across and two down make the whole track, so the full size is twice
			// one quadrant.
			trackWidth = 2*trackBackgroundA1.getWidth();
			trackHeight = 2*trackBackgroundA1.getHeight();
			trackWidthHalf = trackBackgroundA1.getWidth();
			trackHeightHalf = trackBackgroundA1.getHeight();
			// HDRes draws each quadrant scaled 2× in drawGameFrame, so every pixel size is doubled
			// to match it.
			if (graphicsType == RlocGraphicsType.HDRes)
			{
				box2dWorld2GraphicsScale = 0.1f/3.0f;			
				trackWidth *= 2;
				trackHeight *= 2;
				trackWidthHalf *= 2;
				trackHeightHalf *= 2;
			}
			// Computed after any HDRes doubling, so in HDRes the ratio already includes the 2×
			// drawing scale.
			trackBitmapSizeToNominalRatio = (float)trackWidth/(float)trackNominalWidth;
		}			
		else
		{
			box2dWorld2GraphicsScale = 0.1f;			
			trackBackgroundA1 = BitmapFactory.decodeResource(context.getResources(), track.trackBitmapResourceA1Id);
			trackBackgroundA2 = BitmapFactory.decodeResource(context.getResources(), track.trackBitmapResourceA2Id);
			trackBackgroundB1 = BitmapFactory.decodeResource(context.getResources(), track.trackBitmapResourceB1Id);
			trackBackgroundB2 = BitmapFactory.decodeResource(context.getResources(), track.trackBitmapResourceB2Id);
			// LowRes maps nominal units one-to-one onto bitmap pixels, whatever size the decoded
			// bitmaps have.
			trackBitmapSizeToNominalRatio = 1.0f;		
			trackWidth = 2*trackBackgroundA1.getWidth();
			trackHeight = 2*trackBackgroundA1.getHeight();
			trackWidthHalf = trackBackgroundA1.getWidth();
			trackHeightHalf = trackBackgroundA1.getHeight();			
		}
		aiUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_smup);
		aiUpInv = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_smup_inv);
		aiDown = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_smdown);
		aiDownInv = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_smdown_inv);
		aiLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_smleft);
		aiLeftInv = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_smleft_inv);
		aiRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_smright);
		aiRightInv = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_smright_inv);
		startSequenceBitmaps = new Bitmap[4];
		
		// Ghost bitmaps are rescaled below to the size of car type 0 for Normal and LowRes, while
		// HDRes keeps their decoded size. They never use the selected car's size.
		highScoreBestGhost = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_1hd_light_red); 
		timeTrialBestGhost = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_1hd_light_blue); 
		RlocCarDescriptor carType1 = RlocMenu.optionsHolder.carTypes[0];
		if (graphicsType == RlocGraphicsType.Normal)
		{
			startSequenceBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_3_high);
			startSequenceBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_2_high);
			startSequenceBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_1_high);
			startSequenceBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_go_high);
			finishFlag = BitmapFactory.decodeResource(context.getResources(), R.drawable.finish_flag_high);
			wreckIco = BitmapFactory.decodeResource(context.getResources(), R.drawable.wreck_car_ico);
			
			highScoreBestGhost = Bitmap.createScaledBitmap(highScoreBestGhost, carType1.bitmapWidth, carType1.bitmapHeight, true);
			timeTrialBestGhost = Bitmap.createScaledBitmap(timeTrialBestGhost, carType1.bitmapWidth, carType1.bitmapHeight, true);
		}	
		else if (graphicsType == RlocGraphicsType.HDRes)
		{
			startSequenceBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_3_hd);
			startSequenceBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_2_hd);
			startSequenceBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_1_hd);
			startSequenceBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_go_hd);
			finishFlag = BitmapFactory.decodeResource(context.getResources(), R.drawable.finish_flag_hd);
			wreckIco = BitmapFactory.decodeResource(context.getResources(), R.drawable.wreck_car_ico_high);
		}
		else
		{
			startSequenceBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_3);
			startSequenceBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_2);
			startSequenceBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_1);
			startSequenceBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_race_go);
			finishFlag = BitmapFactory.decodeResource(context.getResources(), R.drawable.finish_flag);
			wreckIco = BitmapFactory.decodeResource(context.getResources(), R.drawable.wreck_car_ico_low);
			
			highScoreBestGhost = Bitmap.createScaledBitmap(highScoreBestGhost, carType1.bitmapWidthLow, carType1.bitmapHeightLow, true);
			timeTrialBestGhost = Bitmap.createScaledBitmap(timeTrialBestGhost, carType1.bitmapWidthLow, carType1.bitmapHeightLow, true);
		}
		ghostBitMapWidth = highScoreBestGhost.getWidth();
		ghostBitMapHeight = highScoreBestGhost.getHeight();
		// Alpha 150 out of 255 makes the ghosts partly see-through.
		ghostTransparentPaint = new Paint();
		ghostTransparentPaint.setAlpha(150);
		carPosPaint = new Paint();
		carPosPaint.setColor(Color.WHITE);
		carPosPaint.setTextAlign(Paint.Align.LEFT);
		playerPosPaint = new Paint();
		playerPosPaint.setColor(Color.YELLOW);
		playerPosPaint.setTextAlign(Paint.Align.LEFT);
		headerTextPaint = new Paint();
		headerTextPaint.setColor(Color.WHITE);
		headerTextPaint.setTextAlign(Paint.Align.RIGHT);
		gameOverTextPaint = new Paint();
		gameOverTextPaint.setColor(Color.WHITE);
		gameOverTextPaint.setTextAlign(Paint.Align.CENTER);
		
		// Text sizes and bar widths per tier: HDRes is twice Normal, and LowRes is two thirds of
		// Normal (24 → 16).
		if (graphicsType == RlocGraphicsType.Normal)
		{
			healthBarStartX = 135;
			healthBarWidth = 15;
			verticalTextSpacing = 24;
			carPosPaint.setTextSize(24);
			playerPosPaint.setTextSize(24);
			headerTextPaint.setTextSize(24);
			gameOverTextPaint.setTextSize(36);
			splitAheadTimePosition = 190;
			splitTimeCenterPosition = 490;
		}
		else if (graphicsType == RlocGraphicsType.HDRes)
		{
			healthBarStartX = 270;
			healthBarWidth = 30;
			verticalTextSpacing = 48;
			carPosPaint.setTextSize(48);
			playerPosPaint.setTextSize(48);
			headerTextPaint.setTextSize(48);
			gameOverTextPaint.setTextSize(72);
			splitAheadTimePosition = 390;
			splitTimeCenterPosition = 900;
		}
		else
		{
			healthBarStartX = 90;
			healthBarWidth = 10;
			verticalTextSpacing = 16;
			carPosPaint.setTextSize(16);
			playerPosPaint.setTextSize(16);
			headerTextPaint.setTextSize(16);
			gameOverTextPaint.setTextSize(24);
			splitAheadTimePosition = 115;
			splitTimeCenterPosition = 295;
		}
		// Header baseline is 2.5 lines down, for example 24 → 60 in Normal. Time trial, or races
		// with split gaps hidden, use one line instead (24).
		toGoTimeVerticalSpacing = (int)(2.5 * verticalTextSpacing);
		if ((RlocMenu.optionsHolder.selectedGameType == RlocGameType.timeTrial) || (!RlocMenu.optionsHolder.showRaceSplitGaps))
			toGoTimeVerticalSpacing = verticalTextSpacing;

		panManager = new RlocPanManager(graphicsType);
		effectsManager = new RlocEffectsManager(con, box2dWorld2GraphicsScale, graphicsType);
		// The limits engine has to be filled by loadTrackFromFile before the race manager reads
		// its checkPoints and carStartPositions on the next statement. The boolean result of the
		// load is not checked.
		limitsEngine = new RlocPolyLimitsEngine(con, track.trackBitmapLimitsResourceId, false);
		loadTrackFromFile(track, con);

		raceManager = new RlocRacePositionControl(limitsEngine.checkPoints, limitsEngine.carStartPositions, RlocMenu.optionsHolder.selectedGameType, effectsManager);
		aiManager = new RlocAiManager(context, limitsEngine, RlocMenu.optionsHolder.aiCharacters, raceManager, b2FrameRate, graphicsType);
		
		// Time trial has one car, so the sound, collision and gift managers are sized for the
		// player alone.
		int numOfCars = RlocOptionsHolder.numberOfRacePlayers;
		if (RlocMenu.optionsHolder.selectedGameType == RlocGameType.timeTrial)
		{
			numOfCars = 1;
		}
		soundManager = new RlocSoundManager(numOfCars, context, true, RlocMenu.optionsHolder);
		collisionManager = new RlocCollisionManager(numOfCars, effectsManager, soundManager);
		
		giftManager = new RlocGiftInRaceManager(context, graphType, soundManager, trackNominalWidth, trackNominalHeight, box2dWorld2ModelScale, box2dWorld2GraphicsScale, numOfCars); 
		
		// setup input members
		upTouched = false;
		downTouched = false;
		leftTouched = false;
		rightTouched = false;
		fireTouched = false;
		
		// setup drawing related
		elapsedSinceLastFrame = 1.0;
		elapsedNettoFrame = 1.0;
		viewWidth = 10;
		viewHeight = 10;
		pauseMenuBackground = null;
		gamePaused = false;
	}
	
	/**
	 * Must be called before setupPhysics, which hands viewWidth and viewHeight to
	 * panManager.loadTrack.
	 */
	public void setupView(int newViewWidth, int newViewHeight)
	{
		viewWidth = newViewWidth;
		viewHeight = newViewHeight;
	}
	
	/**
	 * True only after the start, before the player finishes, and while the player's car is not
	 * broken. It needs playerCar, so it cannot be called before setupPhysics.
	 */
	public boolean inActiveRace()
	{
		return ((!raceManager.raceNotStarted()) && (!raceManager.raceFinished(playerCar)) && (!playerCar.carBroken()));
	}

	/**
	 * Button-style input. Outside an active race every flag is forced false, so input during the
	 * countdown or after the finish has no effect. allBreak is cleared on every call.
	 */
	public void setTouchedControls(boolean up, boolean down, boolean left, boolean right, boolean fire)
	{
		allBreak = false;
		if (!inActiveRace())
		{
			upTouched = false;
			downTouched = false;
			leftTouched = false;
			rightTouched = false;
			fireTouched = false;
		}
		else
		{
			upTouched = up;
			downTouched = down;
			leftTouched = left;
			rightTouched = right;
			fireTouched = fire;
		}
	}
	
	/**
	 * Virtual pad input: turns the pad offset into forward or reverse and left or right, relative
	 * to the car's current heading.
	 */
	public void setTouchedControlsPad(int xDiff, int yDiff, boolean breakT, boolean fire, boolean isInvalid)
	{
		// Direction flags are reset on each call, so only this call's pad reading counts; fire and
		// brake are copied straight through.
		upTouched = false;
		downTouched = false;
		leftTouched = false;
		rightTouched = false;
		fireTouched = fire;
		allBreak = breakT;
		if ((!isInvalid) && (playerCar != null))
		{
			// A deflection shorter than 10 pixels means brake. For example (6, 7) gives about 9.2
			// and brakes, while (6, 8) gives exactly 10 and steers.
			if (Math.sqrt(xDiff*xDiff+yDiff*yDiff) < 10.0)
			{
				allBreak = true;
			}
			else
			{
				// Adding π/2 shifts the atan2 angle so that a push of (0, -1) gives 0 and a push
				// of (1, 0) gives π/2.
				double anglePad = Math.atan2(yDiff, xDiff) + Math.PI/2.0; // how math atan is defined
				double angleCar = playerCar.carB2Body.getAngle();
				// Both angles are folded into [0, 2π) below, so the difference can be wrapped with
				// simple ±2π steps.
				float pi_2 = (float)(2.0f*Math.PI);
				float reverseAngle = (float)Math.PI*0.6f;
				while (angleCar > pi_2)
					angleCar -= pi_2;
				while (angleCar < -pi_2)
					angleCar += pi_2;
				if (angleCar < 0.0)
					angleCar += pi_2;
				while (anglePad > pi_2)
					anglePad -= pi_2;
				while (anglePad < -pi_2)
					anglePad += pi_2;
				if (anglePad < 0.0)
					anglePad += pi_2;
				// Wrapped into [-π, π] to give the shorter turn. For example, pad 0.5 and car 6.0
				// give -5.5, which wraps to ≈ 0.78: below 1.885 means forward, and above 0.24 and
				// positive means turn right.
				float diff = (float)(anglePad - angleCar);
				while (diff > (float)Math.PI)
					diff -= pi_2;
				while (diff < (float)(-Math.PI))
					diff += pi_2;
				float diffAbs = Math.abs(diff);
				// reverseAngle is 0.6π ≈ 1.885 rad. A pad pointing more than that away from the
				// heading reverses instead of accelerating.
				if (diffAbs > reverseAngle)
					downTouched = true;
				else
					upTouched = true;
				// Within 0.24 rad of the heading no steering flag is set, which gives a dead zone;
				// a negative difference steers left.
				if (diffAbs > 0.24f)
				{
					if (diff < 0.0f)
						leftTouched = true;
					else
						rightTouched = true;
				}
			}
		}
	}
	
	/**
	 * Passes the current touch flags and the limits engine to the player car's own physics update.
	 */
	public void updatePlayerCarPhysics(float elapsedTimeSec, boolean playerAllBreak)
	{
		playerCar.updatePhysics(elapsedTimeSec, leftTouched, rightTouched, upTouched, downTouched, playerAllBreak, limitsEngine);
	}
	
	/**
	 * Creates the player car, loads its bitmaps and registers it with the race manager. The
	 * "Player" graphics array holds five resource ids per car type, so car type 2 reads entries 10
	 * to 14 into pic, pic75, pic50, pic25 and pic0.
	 */
	public void addPlayerCar(String name, int x, int y, int directon)
	{
		playerCar = new RlocB2Car(name, x, y, directon, box2dWorld2GraphicsScale, box2dWorld2ModelScale, 0, -1, graphicsType);
		int carTypeIdx = RlocMenu.optionsHolder.carSelectionNumber;
		RlocCarDescriptor carType = RlocMenu.optionsHolder.carTypes[carTypeIdx];
		int[] carHdBitmaps = RlocMenu.optionsHolder.carGraphicsforCharacters.get("Player");
		int picAddr = carHdBitmaps[5*carTypeIdx];
		int pic75Addr = carHdBitmaps[5*carTypeIdx+1];
		int pic50Addr = carHdBitmaps[5*carTypeIdx+2];
		int pic25Addr = carHdBitmaps[5*carTypeIdx+3];
		int pic0Addr = carHdBitmaps[5*carTypeIdx+4];
		// HDRes keeps wheel_hd and the bitmaps at their decoded size; Normal and LowRes replace
		// both the wheel and the bitmap sizes below.
		int wheelAddr = R.drawable.wheel_hd; 	//may be overwritten in case below
		Bitmap pic = BitmapFactory.decodeResource(context.getResources(), picAddr);
		Bitmap pic75 = BitmapFactory.decodeResource(context.getResources(), pic75Addr);
		Bitmap pic50 = BitmapFactory.decodeResource(context.getResources(), pic50Addr);
		Bitmap pic25 = BitmapFactory.decodeResource(context.getResources(), pic25Addr);
		Bitmap pic0 = BitmapFactory.decodeResource(context.getResources(), pic0Addr);
		if (graphicsType == RlocGraphicsType.Normal)
		{
			pic = Bitmap.createScaledBitmap(pic, carType.bitmapWidth, carType.bitmapHeight, true);
			pic75 = Bitmap.createScaledBitmap(pic75, carType.bitmapWidth, carType.bitmapHeight, true);
			pic50 = Bitmap.createScaledBitmap(pic50, carType.bitmapWidth, carType.bitmapHeight, true);
			pic25 = Bitmap.createScaledBitmap(pic25, carType.bitmapWidth, carType.bitmapHeight, true);
			pic0 = Bitmap.createScaledBitmap(pic0, carType.bitmapWidth, carType.bitmapHeight, true);
			wheelAddr = R.drawable.wheel_high; 
		}
		else if (graphicsType == RlocGraphicsType.LowRes)
		{
			pic = Bitmap.createScaledBitmap(pic, carType.bitmapWidthLow, carType.bitmapHeightLow, true);
			pic75 = Bitmap.createScaledBitmap(pic75, carType.bitmapWidthLow, carType.bitmapHeightLow, true);
			pic50 = Bitmap.createScaledBitmap(pic50, carType.bitmapWidthLow, carType.bitmapHeightLow, true);
			pic25 = Bitmap.createScaledBitmap(pic25, carType.bitmapWidthLow, carType.bitmapHeightLow, true);
			pic0 = Bitmap.createScaledBitmap(pic0, carType.bitmapWidthLow, carType.bitmapHeightLow, true);
			wheelAddr = R.drawable.wheel; 
		}

		Bitmap wheel = BitmapFactory.decodeResource(context.getResources(), wheelAddr);
		playerCar.setBitmap(pic, pic75, pic50, pic25, pic0, wheel, box2dWorld2GraphicsScale);
		// In a league race the player starts with the damage stored in the league, when a league
		// is present.
		if ((RlocMenu.optionsHolder.selectedGameType == RlocGameType.leagueRace) && (RlocMenu.optionsHolder.league != null))
		{
			playerCar.damage = RlocMenu.optionsHolder.league.playerCarDamage;
		}
		// Registered with the flag set to true, marking this car as the player's.
		raceManager.addCar(playerCar, true);
	}
	
	/**
	 * Sets the last tick 100 ms in the future. updateGamePhysics returns early until then, and the
	 * first real tick measures from that point instead of from construction.
	 */
	public void initRenderTimer()
	{
		lastTimeRender = System.currentTimeMillis() + 100L; // do not start with big delay
	}
	
	/**
	 * Call once, after setupView and before the first tick. It places the player on the grid and
	 * the pan view, then creates the world, adds boundaries, attaches the player and, outside time
	 * trial, the AI cars, and registers each car with the collision, sound and gift managers.
	 */
	public void setupPhysics()
	{
		// Time trial always starts from start point 3. Otherwise the grid slot holding -1 marks
		// the player, and if no slot holds -1 the player stays at point 3.
		Point playerStartPos = raceManager.carStartPoints.get(3);
		if (RlocMenu.optionsHolder.selectedGameType != RlocGameType.timeTrial)
		{
			ArrayList<Integer> startGrid = RlocMenu.optionsHolder.startGrid2Race.get(0);
			for (int posIdx = 0; posIdx<startGrid.size(); posIdx++)
			{
				Integer aiCharIdx = startGrid.get(posIdx);
				if (aiCharIdx == -1)
				{
					playerStartPos = raceManager.carStartPoints.get(posIdx);
					break;
				}
			}
		}
		// Start point converted from nominal units to bitmap pixels; for example, with ratio 2,
		// (100, 50) becomes (200, 100).
		panManager.loadTrack(trackWidth, trackHeight, trackNominalWidth, trackNominalHeight, viewWidth, viewHeight, (int)(playerStartPos.x*trackBitmapSizeToNominalRatio), (int)(playerStartPos.y*trackBitmapSizeToNominalRatio));		
		// Radians to whole degrees, truncated; for example π/2 gives 90.
		int degrees = (int)(raceManager.startingPosAngleRad * 180.0 / (float)Math.PI);
		
		addPlayerCar(RlocMenu.optionsHolder.playerName, playerStartPos.x, playerStartPos.y, degrees);
		// Zero gravity vector, so the world has no pull in any direction.
		b2World = new World(new Vector2(0, 0));
		addB2TrackBoundaries();		
		int carTypeIdx = RlocMenu.optionsHolder.carSelectionNumber;
		RlocCarDescriptor carType = RlocMenu.optionsHolder.carTypes[carTypeIdx];
		playerCar.setupForB2(b2World, carType);
		// Clears the stored best trial lap so that a new session starts without one.
		RlocMenu.optionsHolder.bestTrialLapTime = null;
		collisionManager.setupHelpers(b2World);
		collisionManager.addCar(playerCar);
		soundManager.addPlayerCar(playerCar, context);
		giftManager.addCar(playerCar);
		playerCar.updateDamageGraphics();
		if (RlocMenu.optionsHolder.selectedGameType != RlocGameType.timeTrial)
		{
			aiManager.setupAiPlayers(b2World, box2dWorld2GraphicsScale, box2dWorld2ModelScale);
			for (RlocAiPlayer ai : aiManager.aiPlayers)
			{
				collisionManager.addCar(ai.car);
				soundManager.addCar(ai.car, context);
				giftManager.addCar(ai.car);
				ai.car.updateDamageGraphics();
			}
		}
	}
	
	/**
	 * One game tick. Real elapsed time drives the player car and the AI, while the box2d world
	 * always advances by the fixed b2FrameRate. The order is input, AI, race status, gifts and
	 * fire, drift, world step, collisions, smoke, then sound.
	 */
	public void updateGamePhysics()
	{
		long now = System.currentTimeMillis();
		// Still inside the initRenderTimer delay, so nothing is updated and lastTimeRender is left
		// as it was.
		if (lastTimeRender > now) return;
		elapsedSinceLastFrame = now - lastTimeRender;
		float elapsedTimeSec = (float)(elapsedSinceLastFrame/1000.0);
		boolean playerAllBreak = allBreak; 
		// Once the player finishes or the car breaks, the first such moment is recorded and the
		// player car is forced to brake on every later tick.
		if (raceManager.raceFinished(playerCar) || (playerCar.carBroken()))
		{
			long timeNow = System.currentTimeMillis();
			if (gameFinishedTime < 0)
				gameFinishedTime = timeNow;
			playerAllBreak = true;
		}
		
		updatePlayerCarPhysics(elapsedTimeSec, playerAllBreak);
		// Before the start of a race, presentation effects are added and the AI stays still. When
		// showAIiters is set, the AI never moves at all.
		if ((raceManager.raceNotStarted()) && (RlocMenu.optionsHolder.selectedGameType != RlocGameType.timeTrial))
		{
			addPresentationInfo();		
		}
		else if (!RlocMenu.optionsHolder.showAIiters)
		{
			aiManager.prepareGunFireRayCast(collisionManager);
			aiManager.makeAiMoves(elapsedTimeSec);			
		}

		// Every car's status is updated before race positions are recomputed from it.
		raceManager.updateCarStatus(playerCar); //player
		for (int i=0; i<aiManager.aiPlayers.size(); i++)
			raceManager.updateCarStatus(aiManager.aiPlayers.get(i).car); //ai
		if (RlocMenu.optionsHolder.selectedGameType != RlocGameType.timeTrial)
		{
			raceManager.updateCarRacePosition();
			giftManager.manageGifts(limitsEngine);
			// Player shots happen only while fire is held, but every AI gets its fire handling on
			// each tick.
			if (fireTouched)
				collisionManager.manageFires(playerCar);
			for (RlocAiCharPlayer ai : aiManager.aiPlayers)
			{
				collisionManager.manageAiFires(ai);
			}
		}
		effectsManager.manageDriftingEffect(playerCar);
		for (int i=0; i<aiManager.aiPlayers.size(); i++)
			effectsManager.manageDriftingEffect(aiManager.aiPlayers.get(i).car);
		// Standard box2d step: the time step, then 10 velocity and 10 position iterations.
		b2World.step(b2FrameRate, 10, 10);
		// Collisions are handled after the step so that they see this tick's contacts; smoke
		// effects are updated after that.
		collisionManager.manageCollisions();

		effectsManager.manageSmokeEffect(playerCar);
		for (RlocAiCharPlayer ai : aiManager.aiPlayers)
			effectsManager.manageSmokeEffect(ai.car);
		
		soundManager.manageSoundEffects();
		// Updated only at the end, so the next tick measures the whole interval since this one
		// began.
		lastTimeRender = now;
	}
	
	/**
	 * Tears down the physics side. Bodies and fixtures are walked from copied lists, so destroy
	 * calls that change the world's or body's own lists do not disturb the loops. The world is
	 * disposed only after every body is gone.
	 */
	public void endGame()
	{
		Collection<Body> allBodies = b2World.getBodies();
		ArrayList<Body> copy = new ArrayList<Body>(allBodies.size());
		copy.addAll(allBodies);
		for (int i=0; i<copy.size(); i++)
		{
			Body b = copy.get(i);
			ArrayList<Fixture> fixtures = b.getFixtureList();
			ArrayList<Fixture> copyF = new ArrayList<Fixture>(fixtures.size());
			copyF.addAll(fixtures);
			for (int j=0; j<copyF.size(); j++)
			{
				Fixture f = copyF.get(j);
				b.destroyFixture(f);
			}
			b2World.destroyBody(b);
		}
		b2World.dispose();
		collisionManager.dispose();		
		soundManager.dispose();
		playerCar.disposePhysicsHelper();
		aiManager.disposeAiPlayers();
	}

	/**
	 * Stores league results from the race manager at most once, and only in league races.
	 */
	public void recordRaceResults()
	{
		if ((RlocMenu.optionsHolder.selectedGameType == RlocGameType.leagueRace) && (!leagueResultRecorded))
		{
			RlocMenu.optionsHolder.league.getRaceResults(raceManager, RlocMenu.optionsHolder);
			leagueResultRecorded = true;
		}
	}
	
	/**
	 * Input flags written by the setters above and read during updateGamePhysics.
	 */
	public boolean upTouched;
	public boolean downTouched;
	public boolean leftTouched;
	public boolean rightTouched;
	public boolean fireTouched;
	/**
	 * Milliseconds between the last two ticks, stored as a double so the conversion to seconds is
	 * not rounded.
	 */
	private double elapsedSinceLastFrame;
	public double elapsedNettoFrame;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Snapshot of the last drawn frame for the pause screen, made by saveGameCanvas on the first
	 * pause.
	 */
	public Bitmap pauseMenuBackground;
	public RlocGraphicsType graphicsType;
	public boolean gamePaused;
	public long pauseStartTime;
	
	/**
	 * Repeated calls keep the first pauseStartTime and the first snapshot, so the measured pause
	 * covers the whole time paused.
	 */
	public void pauseGame()
	{
		if (pauseMenuBackground == null)
			saveGameCanvas();
		if (!gamePaused)
		{
			pauseStartTime = System.currentTimeMillis();
		}
		gamePaused = true;
		soundManager.pauseSounds();
	}
	
	/**
	 * Hands the paused duration to the race manager; for example, a pause from 1000 to 6000 ms
	 * passes 5000.
	 */
	public void resumeGame()
	{
		gamePaused = false;
		long timeNow = System.currentTimeMillis();
		raceManager.resumeGameAfter(timeNow - pauseStartTime);
		soundManager.resumeSounds();
	}
	
	/**
	 * Flips the global mute option and applies the new value to the sound manager.
	 */
	public void toggleSoundMute()
	{
		RlocMenu.optionsHolder.soundMuted = !RlocMenu.optionsHolder.soundMuted;
		soundManager.setMute(RlocMenu.optionsHolder.soundMuted);
	}

	/**
	 * Draws the current frame into an offscreen ARGB bitmap the size of the view.
	 */
	public void saveGameCanvas()
	{
		pauseMenuBackground = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(pauseMenuBackground);
		drawGameFrame(canvas);
	}
	
	/**
	 * Draws in layers: track quadrants, gifts, under-car effects, ghosts (time trial only), player
	 * car, AI cars, overlay effects, then the HUD and either the end message or the countdown.
	 */
	public void drawGameFrame(Canvas canvas)
	{
		Point trackStartPoint = panManager.getTrackDrawPoint(playerCar.graphicalX, playerCar.graphicalY);

		// HDRes quadrants are drawn twice as large. The canvas is translated by -p, scaled by 2,
		// and the bitmap is drawn at p, so its corner lands at -p + 2p = p. Each following
		// quadrant is offset by the doubled half size, which matches the doubled bitmap width.
		if (graphicsType == RlocGraphicsType.HDRes)
		{
			canvas.save();
			canvas.translate(-trackStartPoint.x, -trackStartPoint.y);
			canvas.scale(2.0f, 2.0f);
			canvas.drawBitmap(trackBackgroundA1, trackStartPoint.x, trackStartPoint.y, null);
			canvas.restore();
			
			canvas.save();
			canvas.translate(-(trackStartPoint.x + trackWidthHalf), -trackStartPoint.y);
			canvas.scale(2.0f, 2.0f);
			canvas.drawBitmap(trackBackgroundB1, trackStartPoint.x + trackWidthHalf, trackStartPoint.y, null);
			canvas.restore();
			
			canvas.save();
			canvas.translate(-trackStartPoint.x, -(trackStartPoint.y + trackHeightHalf));
			canvas.scale(2.0f, 2.0f);
			canvas.drawBitmap(trackBackgroundA2, trackStartPoint.x, trackStartPoint.y + trackHeightHalf, null);
			canvas.restore();
			
			canvas.save();
			canvas.translate(-(trackStartPoint.x + trackWidthHalf), -(trackStartPoint.y + trackHeightHalf));
			canvas.scale(2.0f, 2.0f);
			canvas.drawBitmap(trackBackgroundB2, trackStartPoint.x + trackWidthHalf, trackStartPoint.y + trackHeightHalf, null);
			canvas.restore();
		}
		else		
		{
			canvas.save();
			canvas.drawBitmap(trackBackgroundA1, trackStartPoint.x, trackStartPoint.y, null);
			canvas.drawBitmap(trackBackgroundB1, trackStartPoint.x + trackWidthHalf, trackStartPoint.y, null);
			canvas.drawBitmap(trackBackgroundA2, trackStartPoint.x, trackStartPoint.y + trackHeightHalf, null);
			canvas.drawBitmap(trackBackgroundB2, trackStartPoint.x + trackWidthHalf, trackStartPoint.y + trackHeightHalf, null);
			canvas.restore();
		}
		
		giftManager.drawGifts(canvas, panManager); 
		
		effectsManager.drawObjectsUnderCar(canvas, panManager);
		if (RlocMenu.optionsHolder.selectedGameType == RlocGameType.timeTrial)
		{
			drawGhostCars(canvas);
		}

		playerCar.drawCar(canvas, panManager);
		if (RlocMenu.optionsHolder.selectedGameType != RlocGameType.timeTrial)
			drawAiCars(canvas);

		effectsManager.drawObjectsOverTrack(canvas, panManager);
		if (RlocMenu.optionsHolder.selectedGameType != RlocGameType.timeTrial)
			drawCarRacePositions(canvas);
		else
			drawCarProgressText(canvas);
		drawTimeSplitInfo(canvas);
		// True when the player has finished or the player's car is broken; either case shows the
		// end message.
		boolean finished = drawHeaderText(canvas);
		if (finished)
		{
			String endGame; 
			if (RlocMenu.optionsHolder.selectedGameType == RlocGameType.timeTrial)
			{
				// A time trial with no stored best lap shows a no-time message instead of a time.
				if (RlocMenu.optionsHolder.bestTrialLapTime != null)
				{
					String lapTime = RlocRaceControl.formatLapTime(RlocMenu.optionsHolder.bestTrialLapTime.lapTime);
					endGame = "Your best time is: " + lapTime;
				}
				else
				{
					endGame = "Time trial over - no time recorded!";
				}
			}
			else
			{
				endGame = "Race over!";
			}
			canvas.drawText(endGame, viewWidth/2, viewHeight/2, gameOverTextPaint);
		}
		else
		{		
			// Countdown frame = time since the start sequence began divided by the interval, so
			// 2.5 intervals in gives frame 2. Frames 0 to 2 use beep type 0 and frame 3 uses type
			// 1; after frame 3 nothing is drawn.
			if (raceManager.raceNotStartedPlusHalfSec())
			{
				long timeNow = System.currentTimeMillis();
				long startSequence = raceManager.getPresentationTime() + raceManager.windowInitTimeStamp;
				if (timeNow > startSequence)
				{
					int index = (int)((timeNow - startSequence)/RlocRaceLapControl.startSequenceInterval);				
					if (index < startSequenceBitmaps.length)
					{
						Bitmap b = startSequenceBitmaps[index];
						canvas.drawBitmap(b, viewWidth/2 - b.getWidth()/2, viewHeight/2 - b.getHeight()/2, null);
						if (index < 3)
							soundManager.playBeep(index, 0);
						else
							soundManager.playBeep(index, 1);
					}
				}
			}
		}
	}

	/**
	 * Draws every AI car, plus its current control arrows when showAIarrows is on.
	 */
	private void drawAiCars(Canvas canvas)
	{
		for (int i=0; i<aiManager.aiPlayers.size(); i++)
		{
			RlocAiPlayer ai = aiManager.aiPlayers.get(i);
			RlocB2Car c = ai.car;
			c.drawCar(canvas, panManager);
			if (RlocMenu.optionsHolder.showAIarrows)
			{
				c.drawAiArrows(canvas, panManager, ai.aiUpTouched, ai.aiDownTouched, ai.aiLeftTouched, ai.aiRightTouched, aiUp, aiUpInv, aiDown, aiDownInv, aiLeft, aiLeftInv, aiRight, aiRightInv);
			}
		}
	}
	
	/**
	 * Each ghost is drawn only when the race manager has a lap element for it: red for the record
	 * lap and blue for the player's best lap.
	 */
	private void drawGhostCars(Canvas canvas)
	{
		RlocLapElement elem = raceManager.getCurrentRecordLapElement();
		if (elem != null)
		{
			drawGhostCar(canvas, elem, highScoreBestGhost);
		}
		elem = raceManager.getCurrentPlayerBestLapElement();
		if (elem != null)
		{
			drawGhostCar(canvas, elem, timeTrialBestGhost);
		}
	}
	
	/**
	 * Converts the ghost position from nominal units to bitmap pixels and then to screen space,
	 * rotates around that point, and draws the bitmap centred on it.
	 */
	private void drawGhostCar(Canvas canvas, RlocLapElement lapElement, Bitmap carBitmap)
	{
		canvas.save();
		Point drawPoint = panManager.getObjectPoint((int)(lapElement.carX*trackBitmapSizeToNominalRatio), (int)(lapElement.carY*trackBitmapSizeToNominalRatio));
		canvas.rotate(lapElement.carRotation, drawPoint.x, drawPoint.y);
		canvas.drawBitmap(carBitmap, drawPoint.x - ghostBitMapWidth/2, drawPoint.y - ghostBitMapHeight/2, ghostTransparentPaint);
		canvas.restore();
	}
	
	/**
	 * Chooses the presentation sequence by the start heading: below π/2 is up, below π is right,
	 * below 3π/2 is down, and anything else is left. A negative angle counts as up.
	 */
	private void addPresentationInfo()
	{
		if (raceManager.startingPosAngleRad < Math.PI/2.0)
			effectsManager.addPresentationEffects(raceManager, aiManager, RlocPlayerNote.upStartingNoteSequence);
		else if (raceManager.startingPosAngleRad < Math.PI)
			effectsManager.addPresentationEffects(raceManager, aiManager, RlocPlayerNote.rightStartingNoteSequence);
		else if (raceManager.startingPosAngleRad < 3.0*Math.PI/2.0)
			effectsManager.addPresentationEffects(raceManager, aiManager, RlocPlayerNote.downStartingNoteSequence);
		else
			effectsManager.addPresentationEffects(raceManager, aiManager, RlocPlayerNote.leftStartingNoteSequence);
	}
	
	/**
	 * Time trial HUD: the player's lap list, drawn with the player colour.
	 */
	private void drawCarProgressText(Canvas canvas)
	{
		drawOneCarProgressText("Player", canvas, playerCar, verticalTextSpacing, playerPosPaint);
	}
	
	/**
	 * Finished cars are listed first, each with a finish flag, then cars still racing; the
	 * numbering carries on across both lists. Text uses row spacing*pos as its baseline, while
	 * icons use spacing*(pos-1)+3 as their top, so in Normal row 2 has its text at y = 48 and its
	 * flag at y = 27.
	 */
	private void drawCarRacePositions(Canvas canvas)
	{
		int pos = 1;
		for (int i=0; i<raceManager.carFinishOrder.size(); i++)
		{
			RlocB2Car car = raceManager.carFinishOrder.get(i);
			if (car == playerCar)
				canvas.drawText(pos + ". " + car.name, 5, verticalTextSpacing*pos, playerPosPaint);
			else
				canvas.drawText(pos + ". " + car.name, 5, verticalTextSpacing*pos, carPosPaint);
			drawCarDamageIcon(canvas, car, healthBarStartX, verticalTextSpacing*pos);
			canvas.drawBitmap(finishFlag, healthBarStartX + healthBarWidth + 1, verticalTextSpacing*(pos-1) + 3, null);
			if (car.carBroken())
				canvas.drawBitmap(wreckIco, healthBarStartX, verticalTextSpacing*(pos-1) + 3, null);
			pos++;
		}
		for (int i=0; i<raceManager.carRaceOrder.size(); i++)
		{
			RlocB2Car car = raceManager.carRaceOrder.get(i);
			if (car == playerCar)
				canvas.drawText(pos + ". " + car.name, 5, verticalTextSpacing*pos, playerPosPaint);
			else
				canvas.drawText(pos + ". " + car.name, 5, verticalTextSpacing*pos, carPosPaint);
			drawCarDamageIcon(canvas, car, healthBarStartX, verticalTextSpacing*pos);
			if (car.carBroken())
				canvas.drawBitmap(wreckIco, healthBarStartX, verticalTextSpacing*(pos-1) + 3, null);
			pos++;
		}
	}
	
	/**
	 * Bar height follows remaining health. In Normal, damage 0 gives 23 pixels and damage 50 gives
	 * 50*23/100 = 11; damage of 100 or more is held at a minimum of 1 pixel. The bar grows upward
	 * from y.
	 */
	private void drawCarDamageIcon(Canvas canvas, RlocB2Car car, int x, int y)
	{
		int pixels = (100-car.damage)*(verticalTextSpacing-1)/100;
		if (pixels < 1)
			pixels = 1;
		canvas.drawRect(x, y - pixels, healthBarWidth + x, y, car.currentPaint);
	}

	/**
	 * Draws nothing until a lap is completed. After that it draws a heading line and then one line
	 * per lap time, each indented to x = 15.
	 */
	private void drawOneCarProgressText(String playerName, Canvas canvas, RlocB2Car car, int verticalTextIndex, Paint paint)
	{
		int lapsCompleted = raceManager.lapTimes.get(car).size();
		if (lapsCompleted > 0)
		{
			int index = 1;
			String str = "Lap times:";
			canvas.drawText(str, 5, verticalTextSpacing*index, paint);
			for (int i=0; i<lapsCompleted; i++)
			{
				index++;
				long lapTime = raceManager.lapTimes.get(car).get(i);
				String lapNString = RlocRaceControl.formatLapTime(lapTime); 
				canvas.drawText(lapNString, 15, verticalTextSpacing*index, paint);
			}
		}
	}
	
	/**
	 * Time trial shows the running lap time once a lap start is known. Races show maxNumberOfLaps
	 * + 1 minus completed laps: with 3 laps and 3 completed that is 1, shown as "Last lap".
	 * Returns true for a finished player or a broken car.
	 */
	private boolean drawHeaderText(Canvas canvas)
	{
		boolean finished = raceManager.raceFinished(playerCar);
		if (RlocMenu.optionsHolder.selectedGameType == RlocGameType.timeTrial)
		{
			String lapsTime = "";
			if (!finished)
			{
				if (raceManager.lapStartTimeMilis.containsKey(playerCar))
				{
					lapsTime = "Time: ";
					long now = System.currentTimeMillis();
					long currentTime = (now - raceManager.lapStartTimeMilis.get(playerCar));
					String lapTime = RlocRaceControl.formatLapTime(currentTime);
					lapsTime += lapTime;
				}
			}
			canvas.drawText(lapsTime, viewWidth - 5, toGoTimeVerticalSpacing, headerTextPaint);
		}
		else if (!finished)
		{
			int lapsToGo = raceManager.maxNumberOfLaps + 1;
			if (raceManager.lapsCompleted.containsKey(playerCar))
				lapsToGo -= raceManager.lapsCompleted.get(playerCar); 
			String lapsToGoText;
			if (lapsToGo == 1)
				lapsToGoText = "Last lap";
			else
				lapsToGoText = lapsToGo + " laps to go";
			canvas.drawText(lapsToGoText, viewWidth - 7, toGoTimeVerticalSpacing, headerTextPaint);
		}
		if (!finished)
			finished = playerCar.carBroken();
		return (finished);
	}
	
	private void drawTimeSplitInfo(Canvas canvas)
	{
		effectsManager.drawTimeSplitEffects(canvas, splitAheadTimePosition, splitTimeCenterPosition, viewWidth, verticalTextSpacing);
	}
	
	/**
	 * Builds the track walls as two static chain loops in one world: the outer loop from
	 * linkedPoints and the inner loop from linkedHolePoints. Both are scaled by
	 * box2dWorld2ModelScale and share one BodyDef at the origin.
	 */
	private void addB2TrackBoundaries()
	{
		RlocConvexWithHole poly = limitsEngine.trackPolygon;
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.StaticBody;
		def.position = new Vector2(0, 0);
		// outer boundary
		ChainShape chain = new ChainShape();
		ArrayList<Vector2> chainBounds = new ArrayList<Vector2>(poly.linkedPoints.size());
		for (int i = 0; i<poly.linkedPoints.size(); i++)
		{
			Point p = poly.linkedPoints.get(i);
			chainBounds.add(new Vector2(p.x * box2dWorld2ModelScale, p.y * box2dWorld2ModelScale));
		}
		chain.CreateLoop(chainBounds);
		Body outerBody = b2World.createBody(def);
		// The chain is disposed only after its fixture has been created from it.
		outerBody.createFixture(chain, 0.0f);
		chain.dispose();
		
		// inner boundary
		ChainShape chain1 = new ChainShape();
		chainBounds = new ArrayList<Vector2>(poly.linkedHolePoints.size());
		for (int i = 0; i<poly.linkedHolePoints.size(); i++)
		{
			Point p = poly.linkedHolePoints.get(i);
			chainBounds.add(new Vector2(p.x * box2dWorld2ModelScale, p.y * box2dWorld2ModelScale));
		}
		chain1.CreateLoop(chainBounds);
		Body innerBody = b2World.createBody(def);
		innerBody.createFixture(chain1, 0.0f);
		chain1.dispose();
	}
	
	/**
	 * Reads the raw track vector model as UTF-8 and lets the limits engine parse it. Read errors
	 * are printed and the method returns false. Closing the reader in finally also closes the
	 * resource stream it wraps.
	 */
	private boolean loadTrackFromFile(RlocTrackDescriptor track, Context con)
	{
		boolean result = false;
		InputStream trackStream = con.getResources().openRawResource(track.trackVectorModelId);
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(trackStream, "UTF-8"));
			result = limitsEngine.tryLoadTrackFromFile(reader);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	    finally 
	    {
            if (reader != null) 
            {
                try 
                {
                    reader.close();
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
	    }
		return (result);
	}
}
