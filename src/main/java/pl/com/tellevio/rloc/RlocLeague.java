/*
 * Keeps the season standings for the AI characters and the player, and turns each two-race round
 * into points, credits, race counts and AI car upgrades. Per-AI state lives in parallel arrays
 * indexed by AI character index, while the player is held in separate fields and appears as index
 * -1 in grids and result lists. A round runs in order: get2RaceStartGrid builds both grids,
 * getRaceResults or getAbortedRaceResults builds two lists of {index, status} pairs into
 * optionsH.lastRaceResults and feeds provisional standings to the milestones, then
 * recordRaceResults commits the points and clears the list. Car data and AI characters come from
 * the shared static RlocMenu.optionsHolder.
 */
package pl.com.tellevio.rloc;

import java.util.ArrayList;
import java.util.Random;

public class RlocLeague {

	/**
	 * Indexed by AI character index, like raceCompleted, lastRaceScore and carTypes; each is sized
	 * from the constructor's aiChars.
	 */
	public int[] pointsScored;
	public int[] raceCompleted;
	/**
	 * Holds -1 for an AI that scored nothing in the last recorded round.
	 */
	public int[] lastRaceScore;
	
	/**
	 * Each entry is an index into RlocMenu.optionsHolder.carTypes.
	 */
	public int[] carTypes;
	public int playerScore;
	/**
	 * Stays -1 until fillInitCreditsAndDamage runs.
	 */
	public int playerCredits;
	public int playerCarDamage;
	public int playerRaceCompleted;
	public int lastRaceTrackNumber;
	public int lastRacePlayerScore;
	
	public int playerCarTypeIdx;
	
	public RlocLeague(RlocAiDescriptor[] aiChars) {
		pointsScored = new int[aiChars.length];
		raceCompleted = new int[aiChars.length];
		lastRaceScore = new int[aiChars.length];
		
		carTypes = new int[aiChars.length];
		playerScore = 0;
		playerCredits = -1;
		playerCarDamage = -1;
		playerRaceCompleted = 0;
		lastRaceTrackNumber = 0;
		lastRacePlayerScore = -1;
		
		playerCarTypeIdx = -1;
		
		for(int i=0; i<lastRaceScore.length; i++) {
			lastRaceScore[i] = -1;
		}
	}
	
	/**
	 * Writes fixed values to indices 0 to 8, here and in fillInitCarTypes, so the league needs at
	 * least nine AI characters or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static void fillInitLeague(RlocLeague league) {
		league.playerRaceCompleted = 0;
		league.playerScore = 0;
		
		league.fillInitCreditsAndDamage();
		league.fillInitCarTypes();

		league.pointsScored[0] = 12;
		league.raceCompleted[0] = 5;
		
		league.pointsScored[1] = 14;
		league.raceCompleted[1] = 5;
		
		league.pointsScored[2] = 9;
		league.raceCompleted[2] = 5;
		
		league.pointsScored[3] = 3;
		league.raceCompleted[3] = 4;
		
		league.pointsScored[4] = 12;
		league.raceCompleted[4] = 5;
		
		league.pointsScored[5] = 8;
		league.raceCompleted[5] = 4;
		
		league.pointsScored[6] = 3;
		league.raceCompleted[6] = 4;
		
		league.pointsScored[7] = 7;
		league.raceCompleted[7] = 3;

		league.pointsScored[8] = 3;
		league.raceCompleted[8] = 5;
		
		league.lastRaceTrackNumber = 0;
		league.lastRacePlayerScore = -1;
		
		for(int i=0; i<league.lastRaceScore.length; i++) {
			league.lastRaceScore[i] = -1;
		}
		
	}
	
	public void fillInitCreditsAndDamage() {
		playerCredits = RlocOptionsHolder.initialCredits;
		playerCarDamage = 0;
		playerCarTypeIdx = 0;
	}
	
	public void fillInitCarTypes() {
		carTypes[0] = 1;
		carTypes[1] = 1;
		carTypes[2] = 0;
		carTypes[3] = 0;
		
		carTypes[4] = 0;
		carTypes[5] = 0;
		carTypes[6] = 0;
		carTypes[7] = 0;
		carTypes[8] = 0;
	}

	/**
	 * Repairs at most three damage points, each costing the car type's fix1PrcPrice, and stops
	 * paying once credits run short. Example: damage 5, price 40, credits 100 gives toFix 3, two
	 * repairs, credits 20, damage 3, and true. It returns false if nothing was repaired.
	 */
	public boolean fixCar3Ptc() {
		boolean fixOk = false;
		if(playerCarDamage != 0) {
			int toFix = playerCarDamage;
			if(playerCarDamage > 2) {
				toFix = 3;
			}

			int fix1PrcPrice = RlocMenu.optionsHolder.carTypes[playerCarTypeIdx].fix1PrcPrice;
			
			for(int i=0; i<toFix; i++) {
				if(fix1PrcPrice <= playerCredits) {
					playerCredits -= fix1PrcPrice;
					playerCarDamage--;
					fixOk = true;
				}
			}
		}
		
		return fixOk;
	}
	
	/**
	 * The message is written into resultDescription[0], so the caller must pass an array of length
	 * one or more. The old car's trade-in value counts toward the price, e.g. credits 500,
	 * trade-in 150 and price 800 report a lack of 150.
	 */
	public boolean canBuyNewCar(int newCarIndex, String[] resultDescription) {
		boolean canBuy = false;
		if(newCarIndex == playerCarTypeIdx) {
			resultDescription[0] = "You already own this car.";
		} else {
			RlocCarDescriptor newCar = RlocMenu.optionsHolder.carTypes[newCarIndex];
			int currCarValue = getCarCurrentValue();
			
			if(newCar.price > (playerCredits + currCarValue)) {
				int diff = newCar.price - (playerCredits + currCarValue);
				resultDescription[0] = "You cannot afford to buy this car.\nFor the old one " +
						"you could get " + currCarValue + ", but still you lack " + diff + " credits.";
			} else {
				int rest = playerCredits + currCarValue - newCar.price;
				resultDescription[0] = "Buy this car? You get " + currCarValue + " for the old one, " +
						"so your resulting ballance would be " + rest + " credits.\nProceed?";
				canBuy = true;
			}
		}
		
		
		return canBuy;
	}
	
	/**
	 * Trade-in is 15% of the price, truncated, then lowered by the damage as a percentage with
	 * integer division. Example: price 1000 gives 150, and damage 20 gives 150 - 3000/100 = 120.
	 */
	private int getCarCurrentValue() {
		RlocCarDescriptor oldCar = RlocMenu.optionsHolder.carTypes[playerCarTypeIdx];
		int value = (int) (oldCar.price * 0.15);
		return value - (value*playerCarDamage/100);
	}
	
	/**
	 * Does not check affordability again and relies on canBuyNewCar having returned true; with
	 * less money the balance would go negative.
	 */
	public void buyNewCar(int newCarIndex) {
		RlocCarDescriptor newCar = RlocMenu.optionsHolder.carTypes[newCarIndex];
		int currCarValue = getCarCurrentValue();
		int rest = playerCredits + currCarValue - newCar.price;
		
		playerCarTypeIdx = newCarIndex;
		playerCredits = rest;
		playerCarDamage = 0;
	}
	
	/**
	 * Steps forward from the last track and wraps to 0 past the end. Example: five tracks, last 4,
	 * track 0 locked and track 1 open gives 5, then 0, then 1. At least one track must be
	 * available or the loop never ends.
	 */
	public int selectNextRace(RlocTrackDescriptor[] trackList, RlocProgressMileStone[] mileStones) {
		int index = lastRaceTrackNumber;
		do {
			index++;
			if(trackList.length <= index) {
				index = 0;
			}
		} while(!isTrackAvailable(index, mileStones));
		
		lastRaceTrackNumber = index;
		return index;
	}

	/**
	 * The first milestone that references the track decides; a track without a milestone is
	 * unavailable.
	 */
	public boolean isTrackAvailable(int trackRefId, RlocProgressMileStone[] mileStones) {
		boolean isAvailable = false;

		for (int i = 0; i < mileStones.length; i++) {
			RlocProgressMileStone ms = mileStones[i];
			if (ms.referenceTrack == trackRefId) {
				isAvailable = ms.isMileStoneCleared;
				break;
			}
		}
		
		return isAvailable;
	}
	
	public void getAbortedRaceResults(RlocOptionsHolder optionsH) {
		ArrayList<ArrayList<int[]>> twoRaceResults = new ArrayList<ArrayList<int[]>>();

		// Both races are simulated, and the first is forced to list the player as not finishing.
		ArrayList<int[]> raceResult = getVirtualRaceResult(optionsH.startGrid2Race.get(0), optionsH, true);
		twoRaceResults.add(raceResult);
		raceResult = getVirtualRaceResult(optionsH.startGrid2Race.get(1), optionsH, false);
		twoRaceResults.add(raceResult);
		optionsH.lastRaceResults = twoRaceResults;
		optionsH.lastRaceResultsShown = false;
		
		updateProgressMileStones(twoRaceResults, optionsH);
	}
	
	public void getRaceResults(RlocRacePositionControl raceManager, RlocOptionsHolder optionsH) {
		ArrayList<ArrayList<int[]>> twoRaceResults = new ArrayList<ArrayList<int[]>>();

		ArrayList<int[]> raceResult = new ArrayList<int[]>();
		// Cars that finished come first in finish order, then the rest of the AI cars in race
		// order.
		ArrayList<RlocB2Car> finalOrder = getFinishOrder(raceManager);
		
		boolean playerRecorded = false;
		
		for(int i=0; i<finalOrder.size(); i++) {
			RlocB2Car car = finalOrder.get(i);
			int index = car.aiCharPlayerIndex;
			int[] aiIdxAndRes = {index, 1};
			// A broken car that never reached the finish gets status 0 (did not finish).
			if(car.carBroken() && !raceManager.carFinishOrder.contains(car)) {
				aiIdxAndRes[1] = 0;
			}
			
			raceResult.add(aiIdxAndRes);
			// The player's damage after the race is copied into the league so it can be repaired
			// or priced later.
			if(index == -1) {
				playerCarDamage = car.damage;
				playerRecorded = true;
			}
		}
		
		// getFinishOrder only includes the player car if it finished, so an unfinished player is
		// appended here with status 0.
		if(!playerRecorded) {
			int[] idxAndRes = {-1, 0};
			playerCarDamage = raceManager.thePlayerCar.damage;
			raceResult.add(idxAndRes);
		}
		
		raceResult = ensureDNFresultsLast(raceResult);
		
		twoRaceResults.add(raceResult);
		
		// Only the first race is driven, and the second grid's result is simulated.
		raceResult = getVirtualRaceResult(optionsH.startGrid2Race.get(1), optionsH, false);
		twoRaceResults.add(raceResult);
		optionsH.lastRaceResults = twoRaceResults;
		optionsH.lastRaceResultsShown = false;
		
		updateProgressMileStones(twoRaceResults, optionsH);
	}
	
	/**
	 * Draws distinct entries from the grid at random until numberOfRacePlayers are picked, so the
	 * grid must hold that many distinct entries or the loop never ends. The random draw order
	 * becomes the finishing order.
	 */
	private ArrayList<int[]> getVirtualRaceResult(ArrayList<Integer> raceStartGrid, RlocOptionsHolder optionsH, boolean ensurePlayerDNF) {
		ArrayList<int[]> raceResult = new ArrayList<int[]>();

		ArrayList<Integer> virtualRace = new ArrayList<Integer>();
		int i, aiIdx;
		Random random = new Random();
		ArrayList<Integer> usedIndices = new ArrayList<Integer>();
		while(virtualRace.size() < RlocOptionsHolder.numberOfRacePlayers) {
			i = random.nextInt(raceStartGrid.size());
			aiIdx = raceStartGrid.get(i);
			if (!usedIndices.contains(aiIdx)) {
				virtualRace.add(aiIdx);
				usedIndices.add(aiIdx);
			}
		}
		
		for(i=0; i<virtualRace.size(); i++) {
			int index = virtualRace.get(i);
			int[] aiIdxAndRes = {index, 1};
			raceResult.add(aiIdxAndRes);
		}
		
		// The player entry is removed, and if three AI entries remain, the player is appended last
		// with status 0.
		if(ensurePlayerDNF) {
			ArrayList<int[]> raceResultWithPlayerDNF = new ArrayList<int[]>();
			
			for(i=0; i<raceResult.size(); i++) {
				int[] aiIdxAndRes = raceResult.get(i);
				if(aiIdxAndRes[0] != -1) {
					raceResultWithPlayerDNF.add(aiIdxAndRes);
				}
			}

			if(raceResultWithPlayerDNF.size() == 3) {
				int[] plIdxAndRes = {-1, 0};
				raceResultWithPlayerDNF.add(plIdxAndRes);
			}
			
			raceResult = raceResultWithPlayerDNF;
		} else {
			// One chance in ten that the fourth entry is marked as not finishing, so this path
			// needs four or more entries.
			int wasOk = random.nextInt(10);
			if(wasOk == 0) {
				raceResult.get(3)[1] = 0;
			}
		}
		
		return raceResult;
	}

	/**
	 * Stable partition: finishers keep their order, then status-0 entries follow, e.g. [A:0, B:1,
	 * C:1, D:1] becomes [B, C, D, A]. If the finishers already number numberOfRacePlayers, the
	 * status-0 entries are left out, and entries with any other status are always dropped.
	 */
	public ArrayList<int[]> ensureDNFresultsLast(ArrayList<int[]> raceResult) {
		ArrayList<int[]> newRaceResults = new ArrayList<int[]>();
		int i;
		for(i=0; i<raceResult.size(); i++) {
			int[] idxAndStatus = raceResult.get(i);
			if(idxAndStatus[1] == 1) {
				newRaceResults.add(idxAndStatus);
			}
		}
		
		if(newRaceResults.size() < RlocOptionsHolder.numberOfRacePlayers) {
			for(i=0; i<raceResult.size(); i++) {
				int[] idxAndStatus = raceResult.get(i);
				if(idxAndStatus[1] == 0) {
					newRaceResults.add(idxAndStatus);
				}
			}
		} else {
			return newRaceResults;
		}
		
		return newRaceResults;
	}
	
	/**
	 * Must follow getRaceResults or getAbortedRaceResults, since it reads optionsH.lastRaceResults
	 * and then sets it to null. Positions score 3, 2, 1, 0 down each list.
	 */
	public void recordRaceResults(RlocOptionsHolder optionsH) {
		int raceIdx, score, i;
		// Clearing first leaves -1 for everyone who does not score in this round.
		resetLastScore();
		
		int index, status;
		for(raceIdx=0; raceIdx<optionsH.lastRaceResults.size(); raceIdx++) {
			score = 3;
			ArrayList<int[]> raceResult = optionsH.lastRaceResults.get(raceIdx);

			for(i=0; i<raceResult.size(); i++) {
				int[] charIdxAndStatus = raceResult.get(i);
				index = charIdxAndStatus[0];
				status = charIdxAndStatus[1];
				if(index == -1) {
					if(status == 1 && score > 0) {
						lastRacePlayerScore = score;
						playerScore += score;
						// Credits are looked up by score, so 3 points read positionRaceCredits[2].
						playerCredits += RlocOptionsHolder.positionRaceCredits[score - 1];
					}
					
					// A race counts as completed for every listed entry, finished or not.
					playerRaceCompleted++;
				} else {
					if(status == 1 && score > 0) {
						lastRaceScore[index] = score;
						pointsScored[index] += score;
					}
					raceCompleted[index]++;
				}
				
				score--;
			}
		}
		
		optionsH.lastRaceResults = null;
		
		aiBuyCars();
	}

	public void aiBuyCars() {
		int aiIndex, aiPts, aiCarIdx;
		for(aiIndex=0; aiIndex<RlocMenu.optionsHolder.aiCharacters.length; aiIndex++) {
			RlocAiDescriptor ai = RlocMenu.optionsHolder.aiCharacters[aiIndex];
			aiPts = pointsScored[aiIndex];
			aiCarIdx = carTypes[aiIndex];
			buyCarAI(ai, aiPts, aiIndex, aiCarIdx);
		}
	}
	
	/**
	 * Upgrades at most one step per call, and only below the last car type. The point price is
	 * read at the current car index, e.g. car 1 moving to car 2 uses newCarPtsPrice[1]. Points are
	 * cumulative and not spent.
	 */
	private void buyCarAI(RlocAiDescriptor ai, int aiPts, int aiIndex, int aiCarIdx) {
		if(aiCarIdx != (RlocMenu.optionsHolder.carTypes.length - 1)) {
			int newCarIdx = aiCarIdx + 1;
			int ptsPrice = ai.newCarPtsPrice[newCarIdx - 1];
			if(aiPts >= ptsPrice) {
				carTypes[aiIndex] = newCarIdx;
			}
		}
	}
	
	public ArrayList<RlocB2Car> getFinishOrder(RlocRacePositionControl raceManager) {
		ArrayList<RlocB2Car> finalOrder = new ArrayList<RlocB2Car>();
		int i;
		
		for(i=0; i<raceManager.carFinishOrder.size(); i++) {
			finalOrder.add(raceManager.carFinishOrder.get(i));
		}

		for(i=0; i<raceManager.carRaceOrder.size(); i++) {
			RlocB2Car car = raceManager.carRaceOrder.get(i);
			// The player car is skipped here, so it is present only if it is in carFinishOrder.
			if(car != raceManager.thePlayerCar) {
				if(finalOrder.indexOf(car) == -1) {
					finalOrder.add(car);
				}
			}
		}
		
		return finalOrder;
	}
	
	public void resetLastScore() {
		lastRacePlayerScore = -1;
		for(int i=0; i<lastRaceScore.length; i++) {
			lastRaceScore[i] = -1;
		}
	}
	
	/**
	 * The first grid gets three AI plus the player at a random position, and the second gets four
	 * AI, so seven distinct AI characters are needed or the probing loop never ends.
	 */
	public ArrayList<ArrayList<Integer>> get2RaceStartGrid() {
		ArrayList<Integer> chosenAiPlayers = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> twoRaceStartGrid = new ArrayList<ArrayList<Integer>>();
		
		Random r = new Random();
		int aiIndex;
		int raceIdx, plIndex, numberOfAiToDo;
		boolean alreadyUsed;
		
		for(raceIdx=0; raceIdx<2; raceIdx++) {
			ArrayList<Integer> startGrid = new ArrayList<Integer>();
			numberOfAiToDo = raceIdx + 3;
			for(int i=0; i<numberOfAiToDo; i++) {
				aiIndex = r.nextInt(RlocMenu.optionsHolder.aiCharacters.length);
				alreadyUsed = false;
				for(int k=0; k<chosenAiPlayers.size(); k++) {
					if(chosenAiPlayers.get(k) == aiIndex) {
						alreadyUsed = true;
						break;
					}
				}

				// On a clash, the next index is tried with wraparound until one is found unused in
				// either race.
				while(alreadyUsed) {
					alreadyUsed = false;
					aiIndex++;
					if(aiIndex >= RlocMenu.optionsHolder.aiCharacters.length) {
						aiIndex = 0;
					}

					for(int k=0; k<chosenAiPlayers.size(); k++) {
						if(chosenAiPlayers.get(k) == aiIndex) {
							alreadyUsed = true;
							break;
						}
					}
				}
				
				chosenAiPlayers.add(aiIndex);
				startGrid.add(aiIndex);
			}
			
			if(startGrid.size() == 3) {
				// add(index, element) needs the index to be no larger than the grid size of three,
				// so numberOfRacePlayers must not exceed four.
				plIndex = r.nextInt(RlocOptionsHolder.numberOfRacePlayers);
				startGrid.add(plIndex, -1);
			}
			
			startGrid = sortByCarType(startGrid);
			twoRaceStartGrid.add(startGrid);
		}
		
		return twoRaceStartGrid;
	}
	
	/**
	 * Orders the grid by ascending car type and keeps the original order within a type. The player
	 * uses carSelectionNumber, and an entry whose type falls outside the carTypes range is
	 * dropped.
	 */
	private ArrayList<Integer> sortByCarType(ArrayList<Integer> startGrid) {
		ArrayList<Integer> newStartGrid = new ArrayList<Integer>();
		
		int carType, carTypeIdx;
		Integer aiCharIdx;
		for(carTypeIdx=0; carTypeIdx<RlocMenu.optionsHolder.carTypes.length; carTypeIdx++) {

			for(int i=0; i<startGrid.size(); i++) {
				aiCharIdx = startGrid.get(i);
				if(aiCharIdx == -1) {
					carType = RlocMenu.optionsHolder.carSelectionNumber;
				} else {
					carType = carTypes[aiCharIdx];	
				}
								
				if(carType == carTypeIdx) {
					newStartGrid.add(aiCharIdx);
				}
			}
		}
		
		return newStartGrid;
	}

	/**
	 * Works on copies, so the real standings stay unchanged until recordRaceResults. The player
	 * takes the extra last slot, and a finisher at position j gains 3-j points.
	 */
	private void updateProgressMileStones(ArrayList<ArrayList<int[]>> twoRaceResults, RlocOptionsHolder optionsH) {
		int playerPosition = -1;
		
		int[] provisionalLeague = new int[pointsScored.length + 1];
		int i;
		for(i=0; i<pointsScored.length; i++) {
			provisionalLeague[i] = pointsScored[i];
		}
		provisionalLeague[provisionalLeague.length-1] = playerScore;

		int[] provisionalRacesCmpl = new int[raceCompleted.length + 1];
		for(i=0; i<raceCompleted.length; i++) {
			provisionalRacesCmpl[i] = raceCompleted[i];
		}
		provisionalRacesCmpl[provisionalRacesCmpl.length-1] = playerRaceCompleted;
		
		for(int raceIdx=0; raceIdx<twoRaceResults.size(); raceIdx++) {
			ArrayList<int[]> raceRes = twoRaceResults.get(raceIdx);
			for(int j=0; j<raceRes.size(); j++) {
				int[] idxAndStatus = raceRes.get(j);
				int index = idxAndStatus[0];
				if(index == -1) {
					index = provisionalLeague.length-1;
				}
				
				provisionalRacesCmpl[index]++;
				if(idxAndStatus[1] == 1) {
					provisionalLeague[index] += (3-j);
				}
			}
		}
		
		// The player's rank is the place of the last slot in the sorted order, with 0 being first,
		// and it is passed on with the player's provisional points.
		int[] sortedLeague = getSortedScoresFrom(provisionalLeague, provisionalRacesCmpl);
		for(i=0; i<sortedLeague.length; i++) {
			if(sortedLeague[i] == (sortedLeague.length-1)) {
				playerPosition = i;
				break;
			}
		}
		
		optionsH.updateProgressMileStones(playerPosition, provisionalLeague[provisionalLeague.length-1]);
	}
	
	// Returns indices ordered by points (highest first); ties go to fewer completed races.
	public static int[] getSortedScoresFrom(int[] points, int[] raceComplted) {
		// Selection by repeated scan: on equal points and equal races the lower index wins.
		// Example: points [5,7,7] and races [3,4,2] give [2,1,0].
		int[] sorted = new int[points.length];
		
		int currentBestPlayer, bestScore, leastRaces, sortedIndex = 0;
		ArrayList<Integer> done = new ArrayList<Integer>();
		while(done.size() < points.length) {
			bestScore = -1;
			leastRaces = -1;
			currentBestPlayer = -1;
			for(int i=0; i<points.length; i++) {
				if(!done.contains(i)) {
					int pts = points[i];
					int racesCmpl = raceComplted[i];
					
					if(bestScore == -1 || bestScore < pts) {
						currentBestPlayer = i;
						bestScore = pts;
						leastRaces = racesCmpl;
					} else if(bestScore == pts) {
						if(leastRaces > racesCmpl) {
							currentBestPlayer = i;
							bestScore = pts;
							leastRaces = racesCmpl;
						}
					}
					
				}
			}
			
			sorted[sortedIndex] = currentBestPlayer;
			sortedIndex++;
			done.add(currentBestPlayer);
		}
		
		return sorted;
	}
}
