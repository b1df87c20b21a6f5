/*
 * Keeps ammo and fix pickups on the track and hands them to cars that come close. Each manageGifts
 * call first gives every active gift to the first registered car within giftEatDistance, compacts
 * the array to drop those taken, and then, while fewer than four remain, may spawn a new one at a
 * random point the limits engine accepts as on-track. The bitmaps and their half sizes are static,
 * set by the constructor for the chosen graphics type and shared by every gift.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Random;

public class RlocGiftInRaceManager 
{
	/**
	 * Capacity of raceGifts; because spawning stops at four active gifts, this capacity is never
	 * reached.
	 */
	public static int maxGifts = 20;
	public static int ammoHalfWidth;
	public static int ammoHalfHeight;
	public static Bitmap ammoBitmap;
	public static int fixHalfWidth;
	public static int fixHalfHeight;
	public static Bitmap fixBitmap;
	/**
	 * Compared against the straight-line distance between car and gift in model units.
	 */
	public static float giftEatDistance = 20f;

	private RlocGiftInRace[] raceGifts = null;
	/**
	 * Gifts live in raceGifts[0..activeGifts-1]; higher slots are not read.
	 */
	private int activeGifts;
	private Random random;
	private int trackNominalWidth;
	private int trackNominalHeight;
	private float b2WorldScale;
	private float graphicsB2Scale;
	private ArrayList<RlocB2Car> cars;
	private RlocSoundManager soundManager;

	public RlocGraphicsType graphicsType;
	
	public RlocGiftInRaceManager(Context con, RlocGraphicsType graphType, RlocSoundManager soundMng,
			int trackWidth, int trackHeight, float b2wScale, float grfScale, int numberOfCars)
	{
		raceGifts = new RlocGiftInRace[maxGifts];
		activeGifts = 0;
		random = new Random(System.currentTimeMillis());
		trackNominalWidth = trackWidth;
		trackNominalHeight = trackHeight;
		b2WorldScale = b2wScale;
		graphicsB2Scale = grfScale;
		graphicsType = graphType;
		soundManager = soundMng;
		
		cars = new ArrayList<RlocB2Car>(numberOfCars);
		
		if (graphicsType == RlocGraphicsType.Normal) {
			ammoBitmap = BitmapFactory.decodeResource(con.getResources(),
					R.drawable.ammo);
			fixBitmap = BitmapFactory.decodeResource(con.getResources(),
					R.drawable.fix_gift);
		} else if (graphicsType == RlocGraphicsType.HDRes) {
			ammoBitmap = BitmapFactory.decodeResource(con.getResources(),
					R.drawable.ammo_hd);
			fixBitmap = BitmapFactory.decodeResource(con.getResources(),
					R.drawable.fix_gift_hd);
		} else {
			ammoBitmap = BitmapFactory.decodeResource(con.getResources(),
					R.drawable.ammo_low);
			fixBitmap = BitmapFactory.decodeResource(con.getResources(),
					R.drawable.fix_gift_low);
		}
		
		// The half sizes let drawing code centre each bitmap on the gift's point.
		ammoHalfWidth = ammoBitmap.getWidth()/2;
		ammoHalfHeight = ammoBitmap.getHeight()/2;
		fixHalfWidth = fixBitmap.getWidth()/2;
		fixHalfHeight = fixBitmap.getHeight()/2;

	}

	public void addCar(RlocB2Car car)
	{
		cars.add(car);
	}
	
	public void manageGifts(RlocPolyLimitsEngine limitsEngine)
	{
	   if(activeGifts > 0)
	   {
		   // Taken gifts are collected first and removed after the loop, so the array does not
		   // shift during iteration.
		   ArrayList<RlocGiftInRace> toRemove = new ArrayList<RlocGiftInRace>();
		   for(int i =0; i< activeGifts; i++)
		   {
			   RlocGiftInRace gift = raceGifts[i];
			   boolean eaten = distributeGift(gift);
			   if(eaten)
			   {
				   toRemove.add(gift);
			   }
		   }
		   if(toRemove.size() > 0)
		   {
			   removeGifts(toRemove);
		   }
	   }

	   // Chances per call: ammo when the first draw exceeds 0.9 (about 10%), otherwise a fix when
	   // a second draw exceeds 0.9 (about 9%), so roughly 19% that one gift is added.
	   if(activeGifts < 4)
	   {
		   float addNewAmmo = random.nextFloat();
		   if(addNewAmmo > 0.9f)
		   {
			   addNewAmmo(limitsEngine);
		   }
		   else
		   {
			   float addNewFix = random.nextFloat();
			   if(addNewFix > 0.9f)
			   {
				   addNewFix(limitsEngine);
			   }
			   
		   }
	   }
	}

	public void drawGifts(Canvas canvas, RlocPanManager panManager)
	{
		for(int i =0; i< activeGifts; i++)
		{
			RlocGiftInRace gift = raceGifts[i];
			gift.drawGift(canvas, panManager);
		}
	}

	private boolean distributeGift(RlocGiftInRace gift)
	{
	   // Cars are checked in the order they were added; the first one in range takes the gift,
	   // gets the sound for its type, and the gift is reported as taken.
	   for(RlocB2Car car : cars)
	   {
		   float diffX= car.modelX - gift.modelX;
		   float diffY= car.modelY - gift.modelY;
		   // Example: offsets of 12 and 16 give a distance of exactly 20, which is not below 20,
		   // so the gift stays.
		   float dst = (float)Math.sqrt(diffX*diffX + diffY*diffY);
		   if(dst < giftEatDistance)
		   {
			   if(gift instanceof RlocFixInRace)
			   {
				   soundManager.playFixSound(car);
			   }
			   else
			   {
				   soundManager.playReloadSound(car);
			   }
			   gift.distributeTo(car);
			   return true;
		   }
	   }
	   return false;
	}

	private void addNewAmmo(RlocPolyLimitsEngine limitsEngine)
	{
		int newX = 0;
		int newY = 0;

		// the start point (0, 0) is tried first, then random points until one lies on the track
		while (!limitsEngine.isAiPointOnTrack(newX, newY)) {
			// trackNominalWidth and trackNominalHeight must be positive, because Random.nextInt
			// rejects a bound of zero or less.
			newX = random.nextInt(trackNominalWidth);
			newY = random.nextInt(trackNominalHeight);
		}	
		
		RlocAmmoInRace ammo = new RlocAmmoInRace(newX, newY, b2WorldScale, graphicsB2Scale);
		addNewGift(ammo);
		
	}

	private void addNewFix(RlocPolyLimitsEngine limitsEngine)
	{
		int newX = 0;
		int newY = 0;

		// Same search as for ammo: (0, 0) first, then random points until one is on the track.
		while (!limitsEngine.isAiPointOnTrack(newX, newY)) {
			newX = random.nextInt(trackNominalWidth);
			newY = random.nextInt(trackNominalHeight);
		}	
		
		RlocFixInRace fix = new RlocFixInRace(newX, newY, b2WorldScale, graphicsB2Scale);
		addNewGift(fix);
	}

	
	private void addNewGift(RlocGiftInRace gift)
	{
		// There is no bounds check; capacity holds only because manageGifts adds gifts while fewer
		// than four are active.
		raceGifts[activeGifts] = gift;
		activeGifts++;
	}

	private void removeGifts(ArrayList<RlocGiftInRace> toRemove)
	{
		// Survivors are copied into a fresh array in their original order, and activeGifts becomes
		// their count.
		RlocGiftInRace newList[] = new RlocGiftInRace[maxGifts];
		int j=0;
		for(int i =0; i< activeGifts; i++)
		{
			RlocGiftInRace gift = raceGifts[i];
			if(! toRemove.contains(gift))
			{
				newList[j] = gift;
				j++;
			}
		}
		raceGifts = newList;
		activeGifts = j;
	}
	
}
