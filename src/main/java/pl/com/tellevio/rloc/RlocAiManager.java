/*
 * Creates AI-driven cars from the race start grid and drives them during the race. setupAiPlayers
 * reads the first start grid from the menu options. For each occupied slot it builds a car whose
 * bitmaps are scaled to the graphics setting, registers the car with the race control and wraps it
 * in an AI player. makeAiMoves lets one AI player per call decide its controls, in turn via
 * currentAiPlayer, and steps physics for every AI car with the flags each player holds.
 * disposeAiPlayers releases physics resources and empties the list.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.util.ArrayList;

import pl.com.tellevio.physics.box2d.World;

public class RlocAiManager {
	public ArrayList<RlocAiCharPlayer> aiPlayers;
	/**
	 * Index of the AI player whose turn it is to decide. It starts at -1 and is set to 0 on the
	 * first makeAiMoves call, then cycles through 0..size-1.
	 */
	public int currentAiPlayer;
	private Context context;
	private float b2FrameRate;
	public final int maxAiPlayerMoveTurns = 3;
	private RlocPolyLimitsEngine limitsEngine;
	private RlocRaceLapControl raceManager;
	public RlocAiDescriptor[] aiCharacters;
	private RlocGraphicsType graphicsType;
	
	public RlocAiManager(Context con, RlocPolyLimitsEngine lEngine, RlocAiDescriptor[] aiChars, RlocRaceLapControl rManager, float b2FRate, RlocGraphicsType graphType)
	{
		context = con;
		limitsEngine = lEngine;
		raceManager = rManager;
		b2FrameRate = b2FRate;
		aiPlayers = new ArrayList<RlocAiCharPlayer>();
		currentAiPlayer = -1;
		aiCharacters = aiChars;
		graphicsType = graphType;
	}
	
	public void makeAiMoves(float elapsedTimeSec)
	{
		// only one ai player decides its move each turn, physics is updated for all
		if (aiPlayers.size() != 0)
		{
			// The -1 set by the constructor is turned into the first player's index here.
			if (currentAiPlayer < 0) 
				currentAiPlayer = 0;

			RlocAiCharPlayer currentAi = aiPlayers.get(currentAiPlayer);
			
			// A finished or broken car has its predicted moves dropped and all steering and firing
			// cleared, while aiAllBreak holds it braking.
			if (raceManager.raceFinished(currentAi.car) || currentAi.car.carBroken())
			{
				// stop steering and keep braking
				currentAi.resetPredicatedMoves();
				currentAi.aiLeftTouched = false;
				currentAi.aiRightTouched = false;
				currentAi.aiUpTouched = false;
				currentAi.aiDownTouched = false;
				currentAi.aiAllBreak = true;
				currentAi.fireTouched = false;
				
			}
			else if (raceManager.raceNotStartedForAiDelay(currentAi.startDelay))
			{
				// still waiting for this ai's start delay
				currentAi.aiLeftTouched = false;
				currentAi.aiRightTouched = false;
				currentAi.aiUpTouched = false;
				currentAi.aiDownTouched = false;
				currentAi.aiAllBreak = false;
			}
			else
			{
				// Predicted moves are dropped once a path has been found or the car has left its
				// start point. The next forward move is only calculated while no path is found, so
				// a found path means no move is calculated this call.
				if (currentAi.aiStarFoundPath || hasAiMovedFromStartPos())
					currentAi.resetPredicatedMoves();
				
				if (!currentAi.aiStarFoundPath)
					currentAi.calculateNextMoveForwardPhy();
			} 
			
			// Physics runs for every AI car on every call, not only the current one. Cars that did
			// not decide this call reuse the flags from their last decision.
			for (int i=0; i<aiPlayers.size(); ++i)
			{
				RlocAiPlayer ai = aiPlayers.get(i);
				ai.car.updatePhysics(elapsedTimeSec, ai.aiLeftTouched, ai.aiRightTouched, ai.aiUpTouched, ai.aiDownTouched, ai.aiAllBreak, limitsEngine);
			}
			
			// Advance the turn with wrap-around, so with three players the deciding index goes 0,
			// 1, 2, 0, and so on.
			++currentAiPlayer;
			
			if (currentAiPlayer >= aiPlayers.size()) 
				currentAiPlayer = 0;
		}
		
	}
	
	public boolean hasAiMovedFromStartPos()
	{
		// check if position of ai already changed
		// from starting point
		
		boolean moved = false;
		
		// Reads currentAiPlayer, so this is only valid while that index is in range, as it is
		// inside makeAiMoves.
		RlocAiPlayer ai = aiPlayers.get(currentAiPlayer);
		RlocAiCarPosition pos = ai.currentBestPosition;
		
		// Follows prevPosition links back to the oldest position in the chain, which serves as the
		// start point. A null currentBestPosition leaves moved false.
		while (pos != null && pos.prevPosition != null)
		{
			pos = pos.prevPosition;
		}
		
		if (pos != null)
		{	
			float xdiff = ai.car.modelX - pos.x;
			float ydiff = ai.car.modelY - pos.y;
			
			// Straight-line distance; for example, xdiff 3 and ydiff 4 give 5. The car counts as
			// moved only if that exceeds the car picture height.
			double distFromStartPos = Math.sqrt(xdiff*xdiff+ydiff*ydiff);
			
			if (distFromStartPos > ai.carPicHeight)
				moved = true;
		}
		
	    return moved;
	}
	
	public void setupAiPlayers(World b2World, float b2GraphicsScale, float b2WorldScale)
	{
		// Only the first start grid is used. Each entry is an AI character index, or -1 for a slot
		// with no AI car, and the slot's position selects its start point.
		ArrayList<Integer> startGrid = RlocMenu.optionsHolder.startGrid2Race.get(0);
		
		// Radians to degrees, truncated by the int cast, so PI/2 gives 90.
		int degrees = (int)(raceManager.startingPosAngleRad*180.0/(float)Math.PI);
		
		for (int posIdx = 0; posIdx < startGrid.size(); ++posIdx)
		{
			Integer aiCharIdx = startGrid.get(posIdx);
			
			if (aiCharIdx != -1)
			{
				Point startPosAi = raceManager.carStartPoints.get(posIdx);
				
				RlocAiDescriptor aiChar = aiCharacters[aiCharIdx];
				
				// The league maps each character index to a car type index, which then selects the
				// car descriptor.
				int carTypeIdx = RlocMenu.optionsHolder.league.carTypes[aiCharIdx];
				RlocCarDescriptor carType = RlocMenu.optionsHolder.carTypes[carTypeIdx];
				RlocB2Car aiCar = addAiCar(aiChar.name, aiChar.charIndex, carTypeIdx, 
						startPosAi.x, startPosAi.y, degrees, b2GraphicsScale, b2WorldScale); 
				
				// Physics setup happens after addAiCar has already registered the car with the
				// race control.
				aiCar.setupForB2(b2World, carType);
				
				setupAiPlayer(aiCar, carType, aiChar.charIndex, aiChar.aiGrade, aiChar.possibleStartDelay, b2WorldScale);
			}
			
		}
	}
	
	public RlocB2Car addAiCar(String name, int aiCharId, int carTypeIdx, 
			int x, int y, int directon, float b2GraphicsScale, float b2WorldScale)
	{
		Resources res = context.getResources();

		RlocAiDescriptor aiChar = aiCharacters[aiCharId];
		RlocCarDescriptor carType = RlocMenu.optionsHolder.carTypes[carTypeIdx];
		
		int[] carHdBitmaps = RlocMenu.optionsHolder.carGraphicsforCharacters.get(aiChar.name);
		
		// Each car type has five consecutive entries in the character's array, so carTypeIdx 2
		// reads indices 10 to 14.
		int picAddr = carHdBitmaps[carTypeIdx*5];
		int pic75Addr = carHdBitmaps[carTypeIdx*5+1];
		int pic50Addr = carHdBitmaps[carTypeIdx*5+2];
		int pic25Addr = carHdBitmaps[carTypeIdx*5+3];
		int pic0Addr = carHdBitmaps[carTypeIdx*5+4];
		
		int wheelAddr = R.drawable.wheel_hd;
		
		Bitmap pic = BitmapFactory.decodeResource(res, picAddr);
		Bitmap pic75 = BitmapFactory.decodeResource(res, pic75Addr);
		Bitmap pic50 = BitmapFactory.decodeResource(res, pic50Addr);
		Bitmap pic25 = BitmapFactory.decodeResource(res, pic25Addr);
		Bitmap pic0 = BitmapFactory.decodeResource(res, pic0Addr);
		
		// Normal scales to the descriptor's standard size with the wheel_high wheel, and LowRes
		// scales to its low size with the plain wheel. Any other type keeps the decoded sizes and
		// the wheel_hd wheel.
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
		
		Bitmap wheel = BitmapFactory.decodeResource(res, wheelAddr);
		
		RlocB2Car aiCar = new RlocB2Car(name, x, y, directon, b2GraphicsScale, b2WorldScale, 0, aiCharId, graphicsType);
		aiCar.setBitmap(pic, pic75, pic50, pic25, pic0, wheel, b2GraphicsScale); 
		
		raceManager.addCar(aiCar, false);
		return aiCar;
	}
	
	private RlocAiPlayer setupAiPlayer(RlocB2Car aiCar, RlocCarDescriptor carType, int charIdx, RlocAiGrade grade, long possibleStartDelay, float b2WorldScale)
	{
		// The player shares the manager's limits engine, race control and frame rate.
		RlocAiCharPlayer aiPlayer = new RlocAiCharPlayer(aiCar, carType, charIdx, limitsEngine, raceManager, b2WorldScale, b2FrameRate, grade, possibleStartDelay);
		aiPlayers.add(aiPlayer);
		return aiPlayer;
	}

	/**
	 * Each AI car gets a fresh two-element array that goes to doRayCastFor. The array and the car
	 * that call returns are then handed to the player as a possible shot target.
	 */
	public void prepareGunFireRayCast(RlocCollisionManager colMan) {
		for (RlocAiCharPlayer ai : aiPlayers)
		{
			float[] hitPt = new float[2];
			RlocB2Car carHit = colMan.doRayCastFor(ai.car, hitPt);
			ai.registerPossibleShotTarget(hitPt, carHit);
		}
	}

	/**
	 * Each player's physics resources are released before the list is cleared.
	 */
	public void disposeAiPlayers() {
		for (RlocAiPlayer ai : aiPlayers)
		{
			ai.disposeB2world();
			ai.car.disposePhysicsHelper();
		}
		
		aiPlayers.clear();
	}

	/**
	 * Inserts eight positions with F scores 10, 30, 20, 34, 38, 30, 24 and 17 into a capacity-30
	 * heap. It then takes the first item twice and lowers one score from 30 to 11 before updating
	 * it. Nothing is checked or returned.
	 */
	public void testBinaryHeap() {
		RlocAStarBinaryHeap heap = new RlocAStarBinaryHeap(30);
		
		RlocAiCarPosition p = new RlocAiCarPosition(0f, 0f, 0f, null, 0f, 0f, 0);
		p.aStarFScore = 10f;
		heap.addNewAiPosition(p);
		
		RlocAiCarPosition p30 = new RlocAiCarPosition(0f, 0f, 0f, null, 0f, 0f, 0);
		p30.aStarFScore = 30f;
		heap.addNewAiPosition(p30);
		
		RlocAiCarPosition p20 = new RlocAiCarPosition(0f, 0f, 0f, null, 0f, 0f, 0);
		p20.aStarFScore = 20f;
		heap.addNewAiPosition(p20);
		
		RlocAiCarPosition p34 = new RlocAiCarPosition(0f, 0f, 0f, null, 0f, 0f, 0);
		p34.aStarFScore = 34f;
		heap.addNewAiPosition(p34);
		
		RlocAiCarPosition p38 = new RlocAiCarPosition(0f, 0f, 0f, null, 0f, 0f, 0);
		p38.aStarFScore = 38f;
		heap.addNewAiPosition(p38);
		
		RlocAiCarPosition p30prim = new RlocAiCarPosition(0f, 0f, 0f, null, 0f, 0f, 0);
		p30prim.aStarFScore = 30f;
		heap.addNewAiPosition(p30prim);
		
		RlocAiCarPosition p24 = new RlocAiCarPosition(0f, 0f, 0f, null, 0f, 0f, 0);
		p24.aStarFScore = 24f;
		heap.addNewAiPosition(p24);
		
		
		p = new RlocAiCarPosition(0f, 0f, 0f, null, 0f, 0f, 0);
		p.aStarFScore = 17f;
		heap.addNewAiPosition(p);
		
    	p = heap.getFirstItem();
    	p = heap.getFirstItem(); 
    	
    	p30prim.aStarFScore = 11f;
    	heap.updatedAStarPositionFScore(p30prim);
	}

}
