/*
 * Holds the race's short-lived visual effects in a growable array, loads the shared effect bitmaps
 * for the chosen graphics quality, and draws the effects in two layers. Game code reports
 * drifting, collisions, damage smoke, gunfire, wrecks and the start presentation, and every one of
 * these ends in addEffects. Both draw passes first call removeOldEffects, which ages each effect
 * by one tick and compacts the array. Effects whose over flag is false are drawn under the cars,
 * and the rest are drawn over the track. The three time-split banners live in their own fields and
 * are drawn separately.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Hashtable;

public class RlocEffectsManager {		
	/**
	 * Static so the effect classes can read the bitmaps without a manager reference; constructing
	 * another manager overwrites them with the set for its graphics type.
	 */
	public static Bitmap smoke1, smoke2, smoke3, smoke4, smoke5;
	public static Bitmap smoke1p, smoke2p, smoke3p, smoke4p, smoke5p;
	private Bitmap splitTimeBack;
	public static Bitmap muzzleFlame1, muzzleFlame2;
	public static Bitmap hitSpark1, hitSpark2;
	public static Bitmap collisionSpark;
	public static Bitmap skidMark;
	/**
	 * The full width right-aligns the behind banner, and the half width centres banner text on it.
	 */
	private int splitBackWidth, splitBackWidthHalf;
	/**
	 * Halves are cached once because drawing code uses them to centre a bitmap on a point; integer
	 * division rounds down, so a 33 px wide flame gives 16.
	 */
	public static int muzzleWidthHalf, muzzleHeightHalf;
	public static int hitSparkWidthHalf, hitSparkHeightHalf;
	public static int collisionSparkWidthHalf, collisionSparkHeightHalf;
	public static int skidMarkWidthHalf, skidMarkHeightHalf;
	public static Bitmap wreckInfoBitmap;
	public static int wreckInfoWidth, wreckInfoWidthHalf;

	/**
	 * Only slots 0 to activeEffects - 1 hold live effects; the slots after them are spare
	 * capacity.
	 */
	private RlocRaceEffect[] raceEffects = null;
	private int activeEffects;		
	/**
	 * Held apart from the effect array: each add replaces the current banner, and the tick that
	 * brings timeToLive to 0 sets the field back to null.
	 */
	private RlocTimeSplitEffect splitInfoEffect;
	private RlocTimeSplitEffect aheadInfoEffect;
	private RlocTimeSplitEffect behindInfoEffect;

	/**
	 * Per car, the number of remaining manageSmokeEffect calls before the next smoke puff is
	 * emitted.
	 */
	public Hashtable<RlocB2Car, Integer> smokeEffectCounter = new Hashtable<RlocB2Car, Integer>();

	public RlocGraphicsType graphicsType;
	private Context context;
	/**
	 * Physics-world coordinates are divided by this to get graphical coordinates.
	 */
	private float b2WorldScale;
	
	public RlocEffectsManager(Context con, float b2Scale, RlocGraphicsType graphType) {
		// Starting capacity; addEffects enlarges the array when it would overflow.
		raceEffects = new RlocRaceEffect[100];
		activeEffects = 0;
		b2WorldScale = b2Scale;
		graphicsType = graphType;
		context = con;

		// Any graphics type other than Normal and HDRes falls through to the low-resolution set.
		if (graphicsType == RlocGraphicsType.Normal) {
			smoke1 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke1_high);
			smoke2 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke2_high);
			smoke3 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke3_high);
			smoke4 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke4_high);
			smoke5 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke5_high);

			smoke1p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke1p_high);
			smoke2p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke2p_high);
			smoke3p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke3p_high);
			smoke4p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke4p_high);
			smoke5p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke5p_high);

			splitTimeBack = BitmapFactory.decodeResource(context.getResources(),
											 R.drawable.split_time_back);

			muzzleFlame1 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.shot_flame1);
			muzzleFlame2 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.shot_flame2);

			hitSpark1 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.hit_spark1);
			hitSpark2 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.hit_spark2);

			collisionSpark = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.collision_spark);

			skidMark = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.skid_mark);

			wreckInfoBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.wrecked_ico);
		}
		else if (graphicsType == RlocGraphicsType.HDRes) {
			smoke1 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke1_hd);
			smoke2 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke2_hd);
			smoke3 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke3_hd);
			smoke4 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke4_hd);
			smoke5 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke5_hd);

			smoke1p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke1p_hd);
			smoke2p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke2p_hd);
			smoke3p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke3p_hd);
			smoke4p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke4p_hd);
			smoke5p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke5p_hd);

			splitTimeBack = BitmapFactory.decodeResource(context.getResources(),
											 R.drawable.split_time_back_hd);

			muzzleFlame1 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.shot_flame1_hd);
			muzzleFlame2 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.shot_flame2_hd);

			hitSpark1 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.hit_spark1_hd);
			hitSpark2 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.hit_spark2_hd);

			collisionSpark = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.collision_spark_hd);

			skidMark = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.skid_mark_hd);

			wreckInfoBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.wrecked_ico_high);
		}
		else {
			smoke1 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke1);
			smoke2 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke2);
			smoke3 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke3);
			smoke4 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke4);
			smoke5 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke5);

			smoke1p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke1p);
			smoke2p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke2p);
			smoke3p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke3p);
			smoke4p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke4p);
			smoke5p = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.smoke5p);

			splitTimeBack = BitmapFactory.decodeResource(context.getResources(),
											 R.drawable.split_time_back_low);

			muzzleFlame1 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.shot_flame1_low);
			muzzleFlame2 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.shot_flame2_low);

			hitSpark1 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.hit_spark1_low);
			hitSpark2 = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.hit_spark2_low);

			collisionSpark = BitmapFactory.decodeResource(context.getResources(),
					 R.drawable.collision_spark_low);

			skidMark = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.skid_mark_low);

			wreckInfoBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.wrecked_ico_low);
		}

		// Sizes are read after whichever branch ran, so every branch must assign these bitmaps; a
		// null result from decodeResource would throw here.
		splitBackWidth = splitTimeBack.getWidth();
		splitBackWidthHalf = (int) (splitBackWidth / 2);
		muzzleWidthHalf = (int) (muzzleFlame1.getWidth() / 2);
		muzzleHeightHalf = (int) (muzzleFlame1.getHeight() / 2);
		hitSparkWidthHalf = (int) (hitSpark1.getWidth() / 2);
		hitSparkHeightHalf = (int) (hitSpark1.getHeight() / 2);
		collisionSparkWidthHalf = (int) (collisionSpark.getWidth() / 2);
		collisionSparkHeightHalf = (int) (collisionSpark.getHeight() / 2);
		skidMarkWidthHalf = (int) (skidMark.getWidth() / 2);
		skidMarkHeightHalf = (int) (skidMark.getHeight() / 2);
		wreckInfoWidth = wreckInfoBitmap.getWidth();
		wreckInfoWidthHalf = (int) (wreckInfoWidth / 2);		
	}
	
	public void drawObjectsUnderCar(Canvas canvas, RlocPanManager panManager) {
		// Aging happens on every draw pass, so a frame that draws both layers lowers each
		// timeToLive by two.
		removeOldEffects();
		for(int i=0; i < activeEffects; i++) {
			RlocRaceEffect e = raceEffects[i];
			if (!e.over) {
				e.drawEffect(canvas, panManager);
			}
		}
	}
	
	public void drawObjectsOverTrack(Canvas canvas, RlocPanManager panManager) {
		removeOldEffects();
		for(int i=0; i < activeEffects; i++) {
			RlocRaceEffect e = raceEffects[i];
			if (e.over) {
				e.drawEffect(canvas, panManager);
			}
		}
	}
	
	/**
	 * The current split is centred at centerSplitX, the ahead banner is drawn at aheadSplitX with
	 * its text centred on the banner, and the behind banner sits flush with the right edge.
	 * Example: viewWidth 800 and a banner 200 wide place the behind bitmap at x 600 and its text
	 * at x 700.
	 */
	public void drawTimeSplitEffects(Canvas canvas, int aheadSplitX, int centerSplitX, int viewWidth, 
			int verticalTextSpacing) {
		if (splitInfoEffect != null) {
			splitInfoEffect.drawSplitEffect(canvas, centerSplitX, verticalTextSpacing);
		}

		if (aheadInfoEffect != null) {
			canvas.drawBitmap(splitTimeBack, aheadSplitX, 0, null);
			aheadInfoEffect.drawSplitEffect(canvas, aheadSplitX + splitBackWidthHalf,
										verticalTextSpacing);
		}
		if (behindInfoEffect != null) {
			canvas.drawBitmap(splitTimeBack, viewWidth - splitBackWidth, 0, null);
			behindInfoEffect.drawSplitEffect(canvas, viewWidth - splitBackWidthHalf,
											verticalTextSpacing);
		}
	}
	
	/**
	 * First pass decrements every lifetime and counts those at or below 0; second pass copies the
	 * survivors, in their old order, into a new array with 10 spare slots. Example: 12 active with
	 * 3 expiring gives an array of length 19 and activeEffects 9. With nothing expiring, the array
	 * is kept as it is.
	 */
	public void removeOldEffects() {
		removeOldTimeSplitEffects();
		int effectsToDie = 0;
		for(int j=0; j < activeEffects; j++) {
			RlocRaceEffect e = raceEffects[j];
			e.timeToLive--;
			if (e.timeToLive <= 0) {
				effectsToDie++;
			}
		}

		if (effectsToDie != 0) {
			RlocRaceEffect[] newListEffects = new RlocRaceEffect[activeEffects - effectsToDie + 10];
			int n = 0;
			for(int i=0; i < activeEffects; i++) {
				RlocRaceEffect e = raceEffects[i];
				if (e.timeToLive > 0) {
					newListEffects[n] = e;
					n++;
				}
			}
			raceEffects = newListEffects;
			activeEffects = n;
		}
	}
	
	/**
	 * Each banner loses one tick per call; once the split info drops below half of
	 * splitTimeToLive, switchLapInfo is called on every remaining tick, not just once.
	 */
	private void removeOldTimeSplitEffects() {
		if (splitInfoEffect != null) {			
			splitInfoEffect.timeToLive--;
			if (splitInfoEffect.timeToLive <= 0) {
				splitInfoEffect = null;
			}
			else if (splitInfoEffect.timeToLive < RlocTimeSplitEffect.splitTimeToLive / 2) {
				splitInfoEffect.switchLapInfo();
			}
		}
		if (aheadInfoEffect != null) {
			aheadInfoEffect.timeToLive--;
			if (aheadInfoEffect.timeToLive <= 0) {
				aheadInfoEffect = null;
			}
		}
		if (behindInfoEffect != null) {
			behindInfoEffect.timeToLive--;
			if (behindInfoEffect.timeToLive <= 0) {
				behindInfoEffect = null;
			}
		}
	}
	
	/**
	 * Wheel points 0 and 1 are tied to the front sliding flag and 2 and 3 to the rear, so one call
	 * adds up to four skid marks. Nothing is added while wheelPositionPoints is null.
	 */
	public void manageDriftingEffect(RlocB2Car car) {
		if (car.wheelPositionPoints != null) {
			ArrayList<RlocRaceEffect> newEffects = new ArrayList<RlocRaceEffect>();
			if (car.frontIsSliding == true) {
				for(int i=0; i < 2; i++) {
					int wheelX = (int) (car.wheelPositionPoints[i].x / b2WorldScale);
					int wheelY = (int) (car.wheelPositionPoints[i].y / b2WorldScale);
					RlocSkidMark sm = new RlocSkidMark(wheelX, wheelY, graphicsType);
					newEffects.add(sm);
				}		
			}
			if (car.rearIsSliding == true) {
				for(int i=2; i < 4; i++) {
					int wheelX = (int) (car.wheelPositionPoints[i].x / b2WorldScale);
					int wheelY = (int) (car.wheelPositionPoints[i].y / b2WorldScale);
					RlocSkidMark sm = new RlocSkidMark(wheelX, wheelY, graphicsType);
					newEffects.add(sm);
				}
			}
			if (newEffects.size() > 0) {			
				addEffects(newEffects);
			}
		}
	}
	
	/**
	 * When the new effects would not fit, the array grows to its old length plus the count added
	 * plus 10, and only the live prefix is copied. Example: length 100, 98 active and 4 added give
	 * length 114 and 102 active.
	 */
	public void addEffects(ArrayList<RlocRaceEffect> newEffects) {
		if (activeEffects + newEffects.size() > raceEffects.length) {
			RlocRaceEffect[] newListEffects = new RlocRaceEffect[raceEffects.length + 
			                                                     newEffects.size() + 10];
			for(int i=0; i < activeEffects; i++) {
				newListEffects[i] = raceEffects[i];
			}
			raceEffects = newListEffects;
		}
		int k = 0;
		for(int j=activeEffects; j < activeEffects + newEffects.size(); j++) {
			raceEffects[j] = newEffects.get(k);
			k++;
		}
		activeEffects += newEffects.size();
	}
	
	/**
	 * Runs only within presentationTime of windowInitTimeStamp, both in milliseconds. The elapsed
	 * time divided by carPresentationTime picks the start-grid slot to present, e.g. 2500 ms
	 * elapsed with 1000 ms per car gives slot 2, and the same value indexes
	 * presentationSequenceDirection.
	 */
	public void addPresentationEffects(RlocRaceLapControl raceManager, 
										RlocAiManager aiManager, int[] presentationSequenceDirection) {
		long timeNow = System.currentTimeMillis();
		if (RlocRaceLapControl.presentationTime + raceManager.windowInitTimeStamp > timeNow) {
			ArrayList<RlocRaceEffect> newEffects = new ArrayList<RlocRaceEffect>();
			int presentIndex = (int) ((timeNow - raceManager.windowInitTimeStamp) / 
								RlocRaceLapControl.carPresentationTime);			
			// Only the first start-grid list is used.
			ArrayList<Integer> startGrid = RlocMenu.optionsHolder.startGrid2Race.get(0);
			if (startGrid.size() > presentIndex) {
				// present
				int charIdx = startGrid.get(presentIndex);
				// A grid entry of -1 stands for the human player's car; any other value indexes
				// aiCharacters.
				if (charIdx != -1) {
					RlocAiDescriptor aiChar = aiManager.aiCharacters[charIdx];
					RlocB2Car car = null;
					// The loop does not stop at a match, so the last AI player with that character
					// index supplies the car, and car stays null if none matches.
					for(RlocAiCharPlayer ai : aiManager.aiPlayers) {
						if (aiChar.charIndex == ai.aiCharIndex) {
							car = ai.car;
						}
					}
					// Each frame in the same slot gives the same index, so carsPresented makes
					// sure a car gets its note only once.
					if (!raceManager.carsPresented.contains(car)) {
						int dir = presentationSequenceDirection[presentIndex];
						RlocPlayerNote note = new RlocPlayerNote(car.graphicalX, car.graphicalY, 
											aiChar.aiIcon, aiChar.aiIconHighRes, aiChar.aiIconHDRes,
											graphicsType, aiChar.name, dir, context);
						newEffects.add(note);
						raceManager.carsPresented.add(car);
					}
				}
				else {
					if (!raceManager.carsPresented.contains(raceManager.thePlayerCar)) {
						int dir = presentationSequenceDirection[presentIndex];
						RlocPlayerNote note = new RlocPlayerNote(raceManager.thePlayerCar.graphicalX, 
											raceManager.thePlayerCar.graphicalY,
											-1, -1, -1, graphicsType, raceManager.thePlayerCar.name, dir, 
											context);
						newEffects.add(note);
						raceManager.carsPresented.add(raceManager.thePlayerCar);
					}
				}
			}
			if (newEffects.size() > 0) {			
				addEffects(newEffects);
			}
		}
	}
	
	/**
	 * Only collisions whose impulse exceeds minimalEffectB2Impulse get a spark, placed at the
	 * contact point converted to graphical coordinates.
	 */
	public void manageCollisionEffects(ArrayList<RlocCollision> collisions) {
		ArrayList<RlocRaceEffect> newEffects = new ArrayList<RlocRaceEffect>();
		for(RlocCollision c : collisions) {
			if (c.impulse > RlocCollisionManager.minimalEffectB2Impulse) {
				RlocCollisionEffect eff = new RlocCollisionEffect((int) (c.posX / b2WorldScale),
						(int) (c.posY / b2WorldScale), graphicsType);
				newEffects.add(eff);
			}		
		}
		if (newEffects.size() > 0) {			
			addEffects(newEffects);
		}
	}
	
	/**
	 * Both ends of the shot are converted from physics to graphical coordinates.
	 */
	public void addFireHitEffect(RlocB2Car car, float startX, float startY,
							float endX, float endY) {
		ArrayList<RlocRaceEffect> newEffects = new ArrayList<RlocRaceEffect>();
		RlocGunFireEffect eff = new RlocGunFireEffect((int) (startX / b2WorldScale),
								(int) (startY / b2WorldScale),
								(int) (endX /  b2WorldScale), (int) (endY / b2WorldScale),
								car, graphicsType);
		newEffects.add(eff);
		addEffects(newEffects);
	}
	
	/**
	 * graphicalX and graphicalY are used as they are, without dividing by b2WorldScale.
	 */
	public void addWreckCarEffect(RlocB2Car car) {
		ArrayList<RlocRaceEffect> newEffects = new ArrayList<RlocRaceEffect>();
		RlocWreckInfoEffect eff = new RlocWreckInfoEffect(car.graphicalX, car.graphicalY,
								graphicsType);
		newEffects.add(eff);
		addEffects(newEffects);
	}
	
	/**
	 * Smoke appears only while damage is from 50 up to but not including 100. The counter is
	 * lowered by one per call, and a puff is emitted when there is no entry or the counter reaches
	 * 0. The same random value picks the puff type and the next interval. Example: damage 60 and
	 * res 0.3 give RlocSmokeEffect2 and a counter of 40 - 12 = 28. Above damage 80 the interval is
	 * 20 - floor(20 * res), from 1 to 20; otherwise it is 40 - floor(40 * res), from 1 to 40.
	 */
	public void manageSmokeEffect(RlocB2Car car) {
		if (car.damage >= 50 && car.damage < 100) {
			if (smokeEffectCounter.containsKey(car)) {
				Integer counter = smokeEffectCounter.get(car);
				// The decrement changes only the local unboxed copy; the map sees it only through
				// the put below.
				counter--;
				if (counter > 0) {
					smokeEffectCounter.put(car, counter);
					return;
				}
			}
			ArrayList<RlocRaceEffect> newEffects = new ArrayList<RlocRaceEffect>();
			int newCounter = 40;
			double res = Math.random();
			if (res > 0.5) {
				newEffects.add(new RlocSmokeEffect(car.graphicalX, car.graphicalY, graphicsType));
			} else {
				newEffects.add(new RlocSmokeEffect2(car.graphicalX, car.graphicalY, graphicsType));
			}
			addEffects(newEffects);
			if (car.damage > 80) {
				newCounter = 20;
				newCounter -= (int)(20.0 * res);
			} else {
				newCounter -= (int)(40.0 * res);
			}
			smokeEffectCounter.put(car, newCounter);
		}
	}
	
	/**
	 * Replaces any current behind banner; the text is the car's name followed by " -" and the
	 * given info.
	 */
	public void addTimeSplitBehind(RlocB2Car behind, String behindInfo) {
		behindInfoEffect = new RlocTimeSplitEffect(-1, -1, graphicsType,
						behind.name + " -" + behindInfo, 
						null, RlocTimeSplitEffect.behindInfoColor, Paint.Align.CENTER, context);		
	}
	
	/**
	 * Replaces any current ahead banner; the text is the car's name followed by " +" and the given
	 * info.
	 */
	public void addTimeSplitAhead(RlocB2Car ahead, String aheadInfo) {
		aheadInfoEffect = new RlocTimeSplitEffect(-1, -1, graphicsType,
				ahead.name + " +" + aheadInfo, 
				null, RlocTimeSplitEffect.aheadInfoColor, Paint.Align.CENTER, context);		
	}
	
	/**
	 * The lap text passed here is the one switchLapInfo swaps in during the second half of the
	 * banner's life.
	 */
	public void addTimeSplitInfo(String timeSplitInfo, String splitLapInfo) {
		this.splitInfoEffect = new RlocTimeSplitEffect(-1, -1, graphicsType,
										timeSplitInfo, splitLapInfo,
										RlocTimeSplitEffect.splitInfoColor,
										Paint.Align.CENTER, context);		
	}
	
}
