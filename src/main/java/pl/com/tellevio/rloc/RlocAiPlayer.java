/*
 * Drives one computer-controlled car by setting its up, down, left and right control flags each
 * time calculateNextMoveForwardPhy runs. The normal path is an A* search over predicted car
 * states. computeNextPositionPhys3x steps a simple kinematic model for each of nine control
 * combinations. States off the track are pruned, and grid keys merge states that are nearly the
 * same. The closed list, open heap and open map survive between calls, so a search that stops
 * after about a hundred predicted moves resumes on the next call. Before searching, checks on
 * heading, direction of travel and wheel points can replace the search with fixed recovery
 * controls, and a private zero-gravity physics World with one sample body supports an alternative,
 * physics-based prediction.
 */
package pl.com.tellevio.rloc;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import pl.com.tellevio.physics.box2d.Body;
import pl.com.tellevio.physics.box2d.BodyDef;
import pl.com.tellevio.physics.box2d.Fixture;
import pl.com.tellevio.physics.box2d.FixtureDef;
import pl.com.tellevio.physics.box2d.PolygonShape;
import pl.com.tellevio.physics.box2d.Vector2;
import pl.com.tellevio.physics.box2d.World;

public class RlocAiPlayer {
	public int aiCharIndex;
	public RlocB2Car car;
	public RlocPolyLimitsEngine limitsEngine;
	public RlocRaceControl raceManager;
	public Body b2AiSampleBody;
	public World b2AiSampleWorld;
	public int carPicWidth, carPicHeight;
	/**
	 * b2WorldScale turns model units into world units (model times scale); steerDirectionB2
	 * carries the steering into the physics helper for the B2 predictions.
	 */
	public float b2WorldScale, b2FrameRate, steerDirectionB2;
	/**
	 * Control outputs, set on each path that decides a move: from the first move of a searched
	 * path or from a recovery rule.
	 */
	public boolean aiUpTouched, aiDownTouched, aiLeftTouched, aiRightTouched;
	public boolean aiAllBreak;
	/**
	 * States from the last reached node back toward the first move, last first.
	 */
	public ArrayList<RlocAiCarPosition> subPoints;
	/**
	 * Closed states by grid key; together with the open heap and map it survives between calls
	 * until resetPredicatedMoves.
	 */
	public HashMap<String, RlocAiCarPosition> aStarClosedList;
	public RlocAStarBinaryHeap aStarOpenListHeap;
	/**
	 * Open states by grid key, so that a newly generated state can find an open state in the same
	 * cell.
	 */
	public HashMap<String, RlocAiCarPosition> aStarOpenListMap;
	/**
	 * Angle in degrees between heading and velocity, overwritten by every simulated step.
	 */
	public float velAngDiff;

	/**
	 * Node from which the next call resumes the search.
	 */
	public RlocAiCarPosition currentBestPosition;
	/**
	 * Index of the next of the nine moves to try from the node being expanded; it is kept across
	 * calls so an interrupted expansion goes on where it stopped.
	 */
	private int aStarCurrentMoveIndex;
	public boolean aiStarFoundPath;
	/**
	 * Set when the search failed while two or more wheel points were off track; the next call then
	 * runs resolveAstarProblem first.
	 */
	public boolean errorAstarProblem;
	public boolean errorPointsBackward;
	public Point errorBackwardPt;
	public int errorBackwardDegrees;
	public boolean errorMovingBackward;
	/**
	 * Number of consecutive calls facing more than 135 degrees away, and number of calls left in a
	 * reversing recovery.
	 */
	public int errorPointingBackCnt, errorPointingBackRecoveryCnt;
	private float rotateFactor;
	public static boolean [] aiPossibleMoveList;
	/**
	 * Open list limit; once it is exceeded the search is dropped.
	 */
	private static final int maxHeapSize = 4000;

	
	// up, down, left, right flags for each of the 9 moves tried per A* step
	static {
		// Move k takes entries 4k to 4k+3; the last move presses nothing, so the search also tries
		// coasting.
		boolean []moves = new boolean [] {true,false,false, false, // w
				false, true, false,false, // s
				false, false, true, false, // a
				false, false, false, true, // d
				true, false, true, false, // wa
				true, false, false, true, // wd
				false, true, true, false, // sa
				false, true, false, true, // sd
				false, false, false, false, // none
		};
		aiPossibleMoveList = moves;
	}

	public RlocAiPlayer(RlocB2Car newCar, RlocCarDescriptor carType,
			int charIdx, RlocPolyLimitsEngine trackLimitsEngine,
			RlocRaceControl trackRaceManager, float b2Scale, float b2FrmRate) {
		aiCharIndex = charIdx;
		car = newCar;
		limitsEngine = trackLimitsEngine;
		raceManager = trackRaceManager;
		b2WorldScale = b2Scale;
		carPicWidth = newCar.picWidth;
		carPicHeight = newCar.picHeight;
		// setupAiSampleBodyB2 reads carPicWidth, carPicHeight and b2WorldScale, so these must be
		// assigned before this call.
		b2AiSampleWorld = new World(new Vector2(0, 0));
		setupAiSampleBodyB2(b2AiSampleWorld);
		b2FrameRate = b2FrmRate;

		aiUpTouched = false;
		aiDownTouched = false;
		aiLeftTouched = false;
		aiRightTouched = false;
		aiAllBreak = false;
		subPoints = null;
		aStarClosedList = null;
		aStarOpenListHeap = null;
		aStarOpenListMap = null;
		currentBestPosition = null;
		aStarCurrentMoveIndex = 0;
		aiStarFoundPath = false;
		
		errorAstarProblem = false;
		errorPointsBackward = false;
		errorBackwardPt = null;
		errorMovingBackward = false;
		errorPointingBackCnt = 0;
		errorPointingBackRecoveryCnt = 0;
		
		// rotateFactor scales turning only in computeNextPositionPhys above speed 12; one car type
		// name gets 0.8 instead of 1.5, so in those predictions that car turns about half as
		// sharply.
		rotateFactor = 1.5f;
		if (carType.name.equals("Bull wagon"))
			rotateFactor = 0.8f;

	}

	/**
	 * Recovery checks run first and may return early with fixed controls. Otherwise the A* search
	 * either starts from the car's live state, when no open heap exists, or resumes from
	 * currentBestPosition at move aStarCurrentMoveIndex.
	 */
	public void calculateNextMoveForwardPhy() {
		if (errorAstarProblem) {
			boolean resolved = resolveAstarProblem();
			if (!resolved)
				return;
		} 
		// Reached only when no A* problem is pending or one was just resolved.
		errorAstarProblem = false;
		errorMovingBackward = false;

		float distance;
		// dst drives the distances and the stop test; closestCheckpoint feeds only the heading and
		// travel direction checks.
		Point dst = raceManager.getNextAiCarCheckpoint(car);
		Point closestCheckpoint = raceManager.getNextDirectAiCheckpoint(car);
		// isAiCarBackward also advances the pointing-back counters, so it must run once per call,
		// before the errorPointingBackCnt test below.
		errorPointsBackward = isAiCarBackward(closestCheckpoint);
		errorMovingBackward = isMovingBackward(closestCheckpoint);
		if (errorMovingBackward) {
			boolean resolved = resolveBackwardMoveProblem(closestCheckpoint, errorPointsBackward);
			if (!resolved) return;
		}
		
		// The count reaches 15 only on the call where isAiCarBackward starts a 20-call recovery.
		// resolvePointingBackProblem then reverses for 19 calls and lets the search run on the
		// 20th, unless the heading first comes within 45 degrees of the checkpoint, which zeroes
		// the counters.
		if (errorPointingBackCnt >= 15) {
			boolean resolved = resolvePointingBackProblem(closestCheckpoint, errorMovingBackward);
			if (!resolved) return;
		}
		// Heuristic divisor: a stationary state 120 units from dst gets H = 10.
		float dstHFactor = 12;
		boolean foundTarget;

		int movesCalcCnt = 0;
		// The inner loop returns once movesCalcCnt exceeds this, so one call simulates at most 101
		// moves.
		int maxMovecCnt = 100;

		// start of a fresh search; positions reached directly from it get no back link
		RlocAiCarPosition curPos = null;			

		RlocAiCarPosition currentPosition;
		// A null heap means no search is in progress, either on first use or after
		// resetPredicatedMoves.
		if (aStarOpenListHeap == null) {
			subPoints = new ArrayList<RlocAiCarPosition>();
			aStarClosedList = new HashMap<String, RlocAiCarPosition>();
			// The size passed is 48 above maxHeapSize; the length check below runs after every
			// simulated move, and each move adds at most one entry.
			aStarOpenListHeap = new RlocAStarBinaryHeap(maxHeapSize+48);
			aStarOpenListMap = new HashMap<String, RlocAiCarPosition>();
			currentBestPosition = null;
			aStarCurrentMoveIndex = 0;

			addStartPositionToOpenList();
			currentPosition = getBestPosFromOpenList();
            currentPosition.aStarGScore = getPositionGScore(currentPosition, currentPosition.prevPosition);
			
            distance = getPosTargetDistance(dst, currentPosition);
            currentPosition.aStarHScore = getPositionHScore(currentPosition, distance, dstHFactor);
            // F is H alone, which matches G = 0 for a start that has no previous position.
            currentPosition.aStarFScore = currentPosition.aStarHScore;

			// Because of this, walking prevPosition back from any later node stops at a first-move
			// state, whose control flags can be applied directly.
			curPos = currentPosition;
		} else {
			// After a budget stop this is the node that was being expanded, and
			// aStarCurrentMoveIndex tells which of its moves come next; after a found path it is
			// that path's first move.
			currentPosition = currentBestPosition;
			distance = getPosTargetDistance(dst, currentPosition);
		}

		foundTarget = isPositionAtTarget(distance);

		while (!foundTarget) {		
			
			// A resumed node is already closed; put only replaces its entry under the same key.
			addPosToClosedList(currentPosition);
			
			RlocAiCarPosition newPos;
			
			curSomeHost:while (aStarCurrentMoveIndex<9) {
				// For example, k = 5 reads indices 20 to 23, which are up and right.
				int boolIndex =aStarCurrentMoveIndex *4;
				boolean upMove = aiPossibleMoveList[boolIndex+0];
				boolean downMove = aiPossibleMoveList[boolIndex+1];
				boolean leftMove = aiPossibleMoveList[boolIndex+2];
				boolean rightMove = aiPossibleMoveList[boolIndex+3];
				
				// One coarse step; the returned state carries this move's control flags.
				newPos = computeNextPositionPhysFar3xN(0, currentPosition, upMove, downMove, leftMove, rightMove, 1);
				movesCalcCnt++;
				// Advanced before the checks, so a budget stop after this move resumes at the next
				// one.
				aStarCurrentMoveIndex++;
				
				// States off the track or in a closed grid cell are dropped, but they still count
				// toward the budget.
				if (isPositionOnTrack(newPos)) {
					if (!isPositionOnCloseList(newPos)) {
						// compute fScore
						newPos.aStarGScore = getPositionGScore(newPos, currentPosition);
						distance = getPosTargetDistance(dst, newPos);
						newPos.aStarHScore = getPositionHScore(newPos, distance, dstHFactor);
						// The stop test runs when a state is generated, not when it is taken from
						// the open list.
						foundTarget = isPositionAtTarget(distance);

						if (foundTarget) {
							// A target reached straight from the start gets no back link, so it is
							// itself the first move and its flags are applied.
							if (currentPosition != curPos)
								newPos.prevPosition = currentPosition;
							currentPosition = newPos;
							break curSomeHost;
						} else {
							// G counts moves from the start, since each step costs 1.
							newPos.aStarFScore = newPos.aStarGScore + newPos.aStarHScore;
							
							RlocAiCarPosition sameOpenPos = getPosFromOpenListAt(newPos);
							// An open state shares this grid key. Only its G and F are lowered,
							// using the new state's H, while its position, flags and back link
							// stay as they were; the new state is discarded.
							if (sameOpenPos != null) {
								if (newPos.aStarGScore < sameOpenPos.aStarGScore) {
									sameOpenPos.aStarGScore = newPos.aStarGScore;
									sameOpenPos.aStarFScore = newPos.aStarGScore + newPos.aStarHScore;
									resortOpenList(sameOpenPos);
								}
							} else {
								if (currentPosition != curPos)
									newPos.prevPosition = currentPosition;
								addPositionToOpenList(newPos);
							}
						}
					}
				}

				if (movesCalcCnt > maxMovecCnt) {
					// move budget used up: steer along the best path so far and resume the search next time
					this.currentBestPosition = currentPosition;
					// pathPos stops at the node with no back link, which is the first move of the
					// chain leading to currentPosition.
					RlocAiCarPosition pathPos = currentPosition;
					subPoints = new ArrayList<RlocAiCarPosition>();
					while (pathPos.prevPosition != null) {
						subPoints.add(pathPos);
						pathPos = pathPos.prevPosition;
					}
					aiUpTouched = pathPos.upClicked;
					aiDownTouched = pathPos.downClicked;
					aiLeftTouched = pathPos.leftClicked;
					aiRightTouched = pathPos.rightClicked;
					return;
				}
				
				// Too many open states: the search is dropped and restarts on the next call, and
				// an A* problem is flagged only when two or more wheel points are off track.
				if (aStarOpenListHeap.getLength() > maxHeapSize) {
					resetPredicatedMoves();
					errorAstarProblem = aStarProblemOnTrackEdge();
					return;
				}			
			}
			// Reset after every full expansion, and also after a target break, so the next node
			// starts at move 0.
			aStarCurrentMoveIndex = 0;
			// An empty open list means every reachable cell was closed or off track.
			if (aStarOpenListHeap.isEmpty() && !foundTarget) {
				resetPredicatedMoves();
				errorAstarProblem = aStarProblemOnTrackEdge();
				return;
			}
			if (!foundTarget)
				currentPosition = getBestPosFromOpenList();
		}

		// walk back to the first move of the found path
		RlocAiCarPosition iterPos = currentPosition;

		subPoints = new ArrayList<RlocAiCarPosition>();
		while (iterPos.prevPosition != null) {
			subPoints.add(iterPos);
			iterPos = iterPos.prevPosition;			
		}
			
	    // The next call resumes from this first-move state with the existing lists, not from the
	    // car's new state, until resetPredicatedMoves clears them.
	    currentBestPosition = iterPos;
		aiStarFoundPath = true;
		aiUpTouched = iterPos.upClicked;
		aiDownTouched = iterPos.downClicked;
		aiLeftTouched = iterPos.leftClicked;
		aiRightTouched = iterPos.rightClicked;

	}
	
	/**
	 * H is the distance in model units divided by dstHFactor. When the state's velocityForward
	 * flag is set and its speed is nonzero, H is also scaled by 15/speed. Example: distance 120,
	 * factor 12 and speed 30 give 120/12*15/30 = 5; at speed 10 the result is 15.
	 */
	public float getPositionHScore(RlocAiCarPosition pos, float distance, float dstHFactor) {
		float x=pos.linearVelocity.x;
		float y=pos.linearVelocity.y;
		double velocity = Math.sqrt(x * x + y * y);
		float ret;
	    if (velocity != 0.0 && pos.velocityForward) {
	    	ret = (float) (distance / dstHFactor * (15.0 / velocity));
	    } else {
	    	ret = distance / dstHFactor;
	    }
	    return ret;
	}

	/**
	 * Gives 0 when there is no previous state, and otherwise the previous G plus 1; the third move
	 * from the start gets 3.
	 */
	public float getPositionGScore(RlocAiCarPosition pos, RlocAiCarPosition optionalPrev ) {
		float gScore;
		if (optionalPrev==null) {
			gScore = 0f;
		} else {
			double velocityFactor = 0;
			gScore = (float) (optionalPrev.aStarGScore + 1.0f  - velocityFactor);
		}
		return gScore;
	}

	/**
	 * Positions with the same key count as one search node in the open map and closed list; angle
	 * and velocity direction are ignored. Below speed 2 a cell is one model unit, otherwise three.
	 * Fast keys start with "f", so the two grids never share a key. Example: model x 100 gives
	 * "100" when slow and "f33" when fast.
	 */
	private String getPositionKey(RlocAiCarPosition pos) {
		float x=pos.linearVelocity.x;
		float y=pos.linearVelocity.y;
		double velocity = Math.sqrt(x * x + y * y);
		String openMapKey;
		if (velocity<2.0)
			openMapKey =  (int)(pos.x/b2WorldScale)+","+(int)(pos.y/b2WorldScale);
		else 
			openMapKey =  "f"+(int)(pos.x/b2WorldScale/3f)+","+(int)(pos.y/b2WorldScale/3f);
		return openMapKey;
	}

	/**
	 * Dropping the open heap makes the next calculateNextMoveForwardPhy start a fresh search from
	 * the car's live state; the control flags are left unchanged.
	 */
	public void resetPredicatedMoves() {
		subPoints = null;
		aStarClosedList = null;
		aStarOpenListHeap = null;
		aStarOpenListMap = null;
		currentBestPosition = null;
		aStarCurrentMoveIndex = 0;
		aiStarFoundPath = false;
	}
	
	/**
	 * Returns null on an empty heap; the start of a search never hits that, because the start
	 * state was just added.
	 */
	private RlocAiCarPosition getBestPosFromOpenList() {
		if (aStarOpenListHeap.isEmpty()) return null;
		return aStarOpenListHeap.getFirstItem();
	}

	/**
	 * The map and the heap are filled together; the map lets later states with the same grid key
	 * find this entry.
	 */
	private void addPositionToOpenList(RlocAiCarPosition pos) {
		String key = getPositionKey(pos);
		aStarOpenListMap.put(key,pos);
		aStarOpenListHeap.addNewAiPosition(pos);
	}

	/**
	 * Must follow every change to an entry's F so the heap reflects it.
	 */
	private void resortOpenList(RlocAiCarPosition existingPos) {
		aStarOpenListHeap.updatedAStarPositionFScore(existingPos);
	}

	private void addStartPositionToOpenList() {
		// Car model coordinates are multiplied by b2WorldScale, so search states are in world
		// units and are divided back before the track and distance checks.
		RlocAiCarPosition pos = new RlocAiCarPosition(car.modelX*b2WorldScale, car.modelY*b2WorldScale, car.carB2Body.getAngle(), car.carB2Body.getLinearVelocity(), car.steerDirection,car.carB2Body.getAngularVelocity(),0);
		aStarOpenListHeap.addNewAiPosition(pos);
		String key = getPositionKey(pos);
		aStarOpenListMap.put(key,pos);
	}

	private RlocAiCarPosition getPosFromOpenListAt(RlocAiCarPosition newPos) {
		String key = getPositionKey(newPos);
		return aStarOpenListMap.get(key);
	}

	/**
	 * The track test takes integer model units, truncated toward zero.
	 */
	private boolean isPositionOnTrack(RlocAiCarPosition pos) {
		return limitsEngine.isAiPointOnTrack((int) (pos.x / b2WorldScale),
				(int) (pos.y / b2WorldScale));
	}

	private boolean isPositionOnCloseList(RlocAiCarPosition pos) {
		String key = getPositionKey(pos);
		return aStarClosedList.containsKey(key);		
	}

	private void addPosToClosedList(RlocAiCarPosition pos) {
		String key = getPositionKey(pos);
		aStarClosedList.put(key,pos);		
	}

	/**
	 * The target counts as reached within one car picture width in model units; for example,
	 * distance 30 against width 32 counts.
	 */
	private boolean isPositionAtTarget(float distance) {
		return distance < car.picModelWidth;
	}

	/**
	 * Example: with scale 0.1, a state at world (3,4) is at model (30,40), which is 50 from a
	 * checkpoint at (0,0).
	 */
	private float getPosTargetDistance(Point target, RlocAiCarPosition pos) {
		double xdiff = (pos.x / b2WorldScale - target.x);
		double ydiff = (pos.y / b2WorldScale - target.y);
		return (float) Math.sqrt(xdiff * xdiff + ydiff * ydiff);
	}

	/**
	 * Predicts one fine step of a simple kinematic model: speed becomes signed, the controls
	 * change speed by 0.25 or 0.5 and steering by one tilt step, the heading turns by an amount
	 * that depends on speed, and the state moves a ninth of the new velocity.
	 */
	public RlocAiCarPosition computeNextPositionPhys(long elapsedTime,
			RlocAiCarPosition pos, boolean up, boolean down, boolean left,
			boolean right) {
		float angle = pos.angle;
		float deg30 = (float) (Math.PI / 3);
		float steerDir = pos.steerDirection;
		Vector2 veloc = pos.linearVelocity;
		float velocX = veloc.x;
		float velocY = veloc.y;
		double velocity = Math.sqrt(velocX * velocX + velocY * velocY);
		float velocAngleRear = getVelocityAngle(veloc);
		float velocAngleDiff = getAngleDiff(angle, velocAngleRear);
		// Side effect on a shared field; every step overwrites it.
		velAngDiff = (float) (180.0f * velocAngleDiff / Math.PI);
		// Speed counts as reversing when the velocity points more than 120 degrees away from the
		// heading, because PI minus the difference is then below PI/3.
		if (Math.PI - Math.abs(velocAngleDiff) < deg30)
			velocity = -velocity;
		// formPosition removes this halfPi shift again, so stored angles stay in the body's frame.
		angle += RlocB2Car.halfPi;

		if (up && !down) {
			// Speed rises only while below 20, so it can end slightly above; 19.9 becomes 20.15.
			if (velocity < 20.0)
				velocity += 0.25;
		}

		if (down) {
			// Braking is stronger while moving forward, and reverse speed grows only while above
			// -8.
			if (velocity > -8.0) {
				if (velocity > 0.0)
					velocity -= 0.5;
				else
					velocity -= 0.25;
			}
		}

		if (!up && !down) {
			if (velocity > 0.0)
				velocity -= 0.25;
			else if (velocity < 0.0)
				velocity += 0.25;
		}

		// A speed of exactly zero keeps position, angle and steering, and gives a zero velocity.
		if (velocity == 0.0) {
			return formPosition(pos.x, 0, pos.y, 0, 0, 0, angle, steerDir,
					velocity < 0.0);
		} else {
			float steerDeltaTilt = RlocB2Car.steerDeltaTilt;

			if (velocity < 0.0)
				steerDeltaTilt = RlocB2Car.steerDeltaRev;

			if (left && !right) {
				// The steering step is taken only if the new steering stays smaller than
				// maxSteerDelta in size; otherwise steering stays where it was.
				if (Math.abs(steerDir - steerDeltaTilt) < RlocB2Car.maxSteerDelta)
					steerDir -= steerDeltaTilt;
			} else if (right && !left) {

				if (Math.abs(steerDir + steerDeltaTilt) < RlocB2Car.maxSteerDelta)
					steerDir += steerDeltaTilt;
			} else if (!left && !right) {
				// With no steering key pressed, steering moves one steerDeltaRev step toward zero.
				if (steerDir < 0.0f)
					steerDir += RlocB2Car.steerDeltaRev;
				else if (steerDir > 0.0f)
					steerDir -= RlocB2Car.steerDeltaRev;

			}
			double steerDirCh = steerDir;
			// Reversing mirrors the steering effect.
			if (velocity < 0.0)
				steerDirCh = -steerDirCh;

			double velAbs = Math.abs(velocity);
			// Example: steering 0.2 at speed 16 with rotateFactor 1.5 turns the heading by
			// 0.2/4*1.5 = 0.075 radians; at speed 8 it turns 0.2/4 = 0.05.
			if (velAbs > 12.0) {
				steerDirCh = steerDirCh / Math.sqrt(velAbs) * rotateFactor;
			} else if (velAbs < 2.0)
				steerDirCh = 0.0;
			else
				steerDirCh /= 4.0;

			angle += steerDirCh;
			// The position moves by a ninth of this displacement, while the stored velocity is the
			// full displacement.
			double deltax = -(Math.cos(angle) * velocity);
			double deltay = -(Math.sin(angle) * velocity);
			return formPosition(pos.x, deltax / 9.0f, pos.y, deltay / 9.0f,
					deltax, deltay, angle, steerDir, velocity < 0.0);
		}
	}

	/**
	 * Angular velocity and depth are set to 0; velocityForward takes velForward, which both
	 * callers pass as velocity < 0.0.
	 */
	private RlocAiCarPosition formPosition(double x, double deltax, double y,
			double deltay, double velocityX, double velocityY,
			double newRotationRadian, float steerDir,boolean velForward) {
		Vector2 newVeloc = new Vector2((float) velocityX, (float) velocityY);
		float newAngle = (float) (newRotationRadian - RlocB2Car.halfPi);
		RlocAiCarPosition newPos = new RlocAiCarPosition((float) (x + deltax),
				(float) (y + deltay), newAngle, newVeloc, steerDir, 0f, 0);
		newPos.velocityForward = velForward;
		return newPos;
	}

	/**
	 * Coarse step used by the A* search. Throttle, brake, coast and steering steps are three times
	 * those of computeNextPositionPhys, speed is clamped to [-9, 21] and steering to
	 * ±maxSteerDelta, and the state moves the new velocity divided by 2.8. Example: forward speed
	 * 10 with up becomes 10.75, which moves about 3.84 units along the heading.
	 */
	public RlocAiCarPosition computeNextPositionPhys3x(long elapsedTime,
			RlocAiCarPosition pos, boolean up, boolean down, boolean left,
			boolean right) {
		float angle = pos.angle;
		float deg30 = (float) (Math.PI / 3);
		float steerDir = pos.steerDirection;
		Vector2 veloc = pos.linearVelocity;
		float velocX = veloc.x;
		float velocY = veloc.y;
		double velocity = Math.sqrt(velocX * velocX + velocY * velocY);
		float velocAngleRear = getVelocityAngle(veloc);
		float velocAngleDiff = getAngleDiff(angle, velocAngleRear);
		velAngDiff = (float) (180.0f * velocAngleDiff / Math.PI);
		if (Math.PI - Math.abs(velocAngleDiff) < deg30)
			velocity = -velocity;
		angle += RlocB2Car.halfPi;

		if (up && !down) {
			velocity += 0.75;
		}

		if (down) {
			if (velocity > 0.0)
				velocity -= 1.5;
			else
				velocity -= 0.75;
		}

		if (!up && !down) {
			if (velocity > 0.0)
				velocity -= 0.75;
			else if (velocity < 0.0)
				velocity += 0.75;
		}

		// Speed is clamped after all throttle changes, unlike the fine step, which only blocks
		// further change.
		if (velocity > 21.0)
			velocity = 21.0;
		if (velocity < -9.0)
			velocity = -9.0;

		if (velocity == 0.0) {
			return formPosition(pos.x, 0, pos.y, 0, 0, 0, angle, steerDir,
					velocity < 0.0);
		} else {
			float steerDeltaTilt = 3f * RlocB2Car.steerDeltaTilt;

			if (velocity < 0.0)
				steerDeltaTilt = 3f * RlocB2Car.steerDeltaRev;

			if (left && !right) {
				steerDir -= steerDeltaTilt;
			} else if (right && !left) {
				steerDir += steerDeltaTilt;
			} else if (!left && !right) {
				// Returning to center stops at zero instead of crossing it.
				if (steerDir < 0.0f) {
					steerDir += 3f * RlocB2Car.steerDeltaRev;
					if (steerDir > 0.0f)
						steerDir = 0.0f;
				} else if (steerDir > 0.0f) {
					steerDir -= 3f * RlocB2Car.steerDeltaRev;
					if (steerDir < 0.0f)
						steerDir = 0.0f;
				}
			}
			
			if (steerDir < -RlocB2Car.maxSteerDelta)
				steerDir = -RlocB2Car.maxSteerDelta;
			if (steerDir > RlocB2Car.maxSteerDelta)
				steerDir = RlocB2Car.maxSteerDelta;

			double steerDirCh = steerDir;
			if (velocity < 0.0)
				steerDirCh = -steerDirCh;

			double velAbs = Math.abs(velocity);
			// Example: steering 0.3 at speed 16 turns 0.3/4*4 = 0.3 radians; at speed 5 it turns
			// 0.3/1.1, about 0.27.
			if (velAbs > 12.0) {
				steerDirCh = steerDirCh / Math.sqrt(velAbs) * 4.0f;
			} else if (velAbs < 2.0)
				steerDirCh = 0.0;
			else
				steerDirCh /= 1.1f;

			angle += steerDirCh;
			double deltax = -(Math.cos(angle) * velocity);
			double deltay = -(Math.sin(angle) * velocity);
			return formPosition(pos.x, deltax / 2.8f, pos.y, deltay / 2.8f,
					deltax, deltay, angle, steerDir, velocity < 0.0);
		}
	}

	/**
	 * Chains numOfRepeats fine steps under one fixed set of controls. Only the final state is
	 * returned and given the flags, and it is not linked to the intermediate states. With
	 * numOfRepeats 0 the input state itself gets the flags.
	 */
	public RlocAiCarPosition computeNextPositionPhysFar(long elapsedTime,
			RlocAiCarPosition pos, boolean up, boolean down, boolean left,
			boolean right, int numOfRepeats) {
		RlocAiCarPosition ret = pos;
		for (int i = 0; i < numOfRepeats; i++) {
			ret = computeNextPositionPhys(elapsedTime, ret, up, down, left,
					right);
		}
		ret.upClicked = up;
		ret.downClicked = down;
		ret.leftClicked = left;
		ret.rightClicked = right;
		return ret;
	}

	/**
	 * Same chaining with coarse steps; the search calls it with a single repeat.
	 */
	public RlocAiCarPosition computeNextPositionPhysFar3xN(long elapsedTime,
			RlocAiCarPosition pos, boolean up, boolean down, boolean left,
			boolean right, int numOfRepeats) {
		RlocAiCarPosition ret = pos;
		for (int i = 0; i < numOfRepeats; i++) {
			ret = computeNextPositionPhys3x(elapsedTime, ret, up, down, left,
					right);
		}
		ret.upClicked = up;
		ret.downClicked = down;
		ret.leftClicked = left;
		ret.rightClicked = right;
		return ret;
	}

	/**
	 * Adds halfPi so the result can be compared with the unshifted body angle in getAngleDiff.
	 */
	private float getVelocityAngle(Vector2 lineVeloc) {
		float velocAngle = (float) Math.atan2(lineVeloc.y, lineVeloc.x);
		velocAngle += RlocB2Car.halfPi;
		return velocAngle;
	}

	/**
	 * Wraps the difference into [-PI, PI]. Java's % keeps the sign of the dividend, so both
	 * corrections are needed; 3PI/2 becomes -PI/2.
	 */
	private float getAngleDiff(float angle1, float angle2) {
		float diff = (angle1 - angle2);
		diff = diff % (float) (Math.PI * 2);

		if (diff > (float) Math.PI)
			diff -= (float) (Math.PI * 2);

		if (diff < -(float) Math.PI)
			diff += (float) (Math.PI * 2);

		return diff;
	}

	/**
	 * Physics-based prediction from a search state: the sample body is placed at pos,
	 * steerDirectionB2 seeds the steering, and the result links back to pos.
	 */
	public RlocAiCarPosition computeNextB2PositionFor(RlocAiCarPosition pos,
			boolean up, boolean down, boolean left, boolean right, int depth, int iters) {
		positionAiB2BodyLikeThis(pos);
		steerDirectionB2 = pos.steerDirection;
		RlocAiCarPosition ret = findNextB2Position(up, down, left, right, depth, iters);
		ret.prevPosition = pos;
		return ret;
	}

	/**
	 * Same prediction starting from a live car's body and steering; the result has no back link.
	 */
	public RlocAiCarPosition computeNextB2Position(RlocB2Car startPosCar,
			boolean up, boolean down, boolean left, boolean right, int depth, int iters) {
		positionAiB2BodyLike(startPosCar.carB2Body);
		steerDirectionB2 = startPosCar.steerDirection;
		return findNextB2Position(up, down, left, right, depth, iters);
	}
	
	public RlocAiCarPosition findNextB2Position(boolean up, boolean down,
			boolean left, boolean right, int depth, int iters) {
		
		// The physics helper gets the sample body and world, iters, and 4 * b2FrameRate as its
		// time argument; the steering it returns is stored in the new state.
		float newSteerDir = car.physicsHelper.calculateB2CarPositionAfter(
				iters, 4.0f * b2FrameRate,
				up, down, left, right,
				steerDirectionB2, b2AiSampleBody, b2AiSampleWorld, 4, 0);
		 
		RlocAiCarPosition newPos = buildNextB2Position(newSteerDir, depth);
		newPos.upClicked = up;
		newPos.downClicked = down;
		newPos.leftClicked = left;
		newPos.rightClicked = right;
		return newPos;
	}


	/**
	 * Reads the sample body after a prediction; positions are in world units, like the kinematic
	 * states.
	 */
	public RlocAiCarPosition buildNextB2Position(float newSteerDir, int depth) {
		float angle = b2AiSampleBody.getAngle();
		Vector2 position = b2AiSampleBody.getPosition();
		Vector2 velocity = b2AiSampleBody.getLinearVelocity();
		float angularVelocity = b2AiSampleBody.getAngularVelocity();
		return new RlocAiCarPosition(position.x, position.y, angle, velocity, newSteerDir, angularVelocity, depth);
	}

	/**
	 * Overwrites the sample body's pose and velocities, including the initial pose set in
	 * setupAiSampleBodyB2.
	 */
	public void positionAiB2BodyLike(Body targetBody) {
		float angle = targetBody.getAngle();
		Vector2 position = targetBody.getPosition();
		Vector2 velocity = targetBody.getLinearVelocity();
		float angularVelocity = targetBody.getAngularVelocity();
		b2AiSampleBody.setPosition(position.x, position.y, angle);
		b2AiSampleBody.setLinearVelocity(velocity.x, velocity.y);
		b2AiSampleBody.setAngularVelocity(angularVelocity);
	}

	public void positionAiB2BodyLikeThis(RlocAiCarPosition pos) {		
		b2AiSampleBody.setPosition(pos.x, pos.y, pos.angle);
		b2AiSampleBody.setLinearVelocity(pos.linearVelocity.x, pos.linearVelocity.y);
		b2AiSampleBody.setAngularVelocity(pos.angularVelocity);
	}

	/**
	 * Creates the single dynamic sample body; its starting position and angle are replaced by
	 * positionAiB2BodyLike or positionAiB2BodyLikeThis before each prediction.
	 */
	public void setupAiSampleBodyB2(World b2World) {
		BodyDef def = new BodyDef();
		def.gravityScale = 1.0f;
		def.type = BodyDef.BodyType.DynamicBody;
		def.angularDamping = 0.7f;
		def.linearDamping = 0.2f;
		int startingPosX = 0;
		int startingPosY = 0;
		int startingDeg = 40;
		def.position = new Vector2(startingPosX * b2WorldScale,
				startingPosY * b2WorldScale);
		float rotRadians = (float) Math.PI * startingDeg / 180.0f
				- 45.0f;
		def.angle = rotRadians;

		b2AiSampleBody = b2World.createBody(def);
		PolygonShape poly;
		poly = new PolygonShape();
		// setAsBox takes half extents, so the picture height lies along the body's x axis;
		// carPicHeight / 2 is integer division, so a height of 31 gives 15 before scaling.
		poly.setAsBox(carPicHeight / 2 * b2WorldScale, carPicWidth / 2
				* b2WorldScale, new Vector2(0, 0), 0);
		FixtureDef fixDef = new FixtureDef();
		fixDef.density = 30f;
		fixDef.restitution = 0.8f;
		fixDef.shape = poly;
		b2AiSampleBody.createFixture(fixDef);
	}

	/**
	 * The body and fixture lists are copied before destroying, so the loops do not run over
	 * collections that destroyFixture and destroyBody change. The sample body cannot be used after
	 * this call.
	 */
	public void disposeB2world() {
		Collection<Body> allBodies = b2AiSampleWorld.getBodies();
		ArrayList<Body> copy = new ArrayList<Body>(allBodies.size());
		copy.addAll(allBodies);
		for (int i=0;i<copy.size();i++) {
			Body b = copy.get(i);
			ArrayList<Fixture> fixtures = b.getFixtureList();
			ArrayList<Fixture> copyF = new ArrayList<Fixture>(fixtures.size());
			copyF.addAll(fixtures);
			for (int j=0;j<copyF.size();j++) {
				Fixture f = copyF.get(j);
				b.destroyFixture(f);
			}
			b2AiSampleWorld.destroyBody(b);					
		}
		b2AiSampleWorld.dispose();
	}
	
	/**
	 * Within 45 degrees of the checkpoint all counters reset, and during a recovery it returns
	 * true without changing them. Otherwise, more than 135 degrees counts one more consecutive
	 * call, anything less clears the count, and reaching 15 starts a 20-call recovery.
	 */
	private boolean isAiCarBackward(Point dst) {
		boolean ret=true;
        float carAngle = car.carB2Body.getAngle();
		// atan2 of car minus dst, shifted by halfPi, equals the body angle of a car facing dst.
		float dstAngle = (float) Math.atan2(car.modelY - dst.y, car.modelX - dst.x);
		dstAngle -= RlocB2Car.halfPi;
		double diff = getAngleDiff (carAngle, dstAngle);
		
		if (Math.abs(diff)<Math.PI*2/8) {
			errorPointingBackRecoveryCnt=0;
			errorPointsBackward=false;
			ret=false;
			errorPointingBackCnt=0;
		} else if (errorPointingBackRecoveryCnt>0) {
			
			ret = true;
		} else {			
			errorPointsBackward=Math.abs(diff)>Math.PI*3/4;
			if (errorPointsBackward) {
				errorBackwardPt = dst;
				errorBackwardDegrees = (int) Math.toDegrees(diff);
				errorPointingBackCnt++;
			} else {
				errorPointingBackCnt = 0;
			}
			if (errorPointingBackCnt==15) {
				errorPointingBackRecoveryCnt=20;
			}
			ret=errorPointsBackward;
		}				
		return ret;
	}

	/**
	 * The two halfPi shifts make velocAngle the direction opposite to travel, which matches
	 * dstAngle when the car heads for dst; travel more than 135 degrees off counts as backward. At
	 * rest, atan2(0,0) is 0, so the car is treated as moving along +x.
	 */
	private boolean isMovingBackward(Point dst) {
		float dstAngle = (float) Math.atan2(car.modelY - dst.y, car.modelX - dst.x);
		Vector2 veloc = car.carB2Body.getLinearVelocity();
		float velocAngle = getVelocityAngle(veloc);
		velocAngle += RlocB2Car.halfPi;
		float diff = getAngleDiff(dstAngle,velocAngle); 
		return Math.abs(diff)>Math.PI*3/4;
	}

	/**
	 * True when two or more of the four wheel points lie off the track in model units; false when
	 * the car has no wheel points.
	 */
	private boolean aStarProblemOnTrackEdge() {
		int tyresOnEdge = 0;
		if (car.wheelPositionPoints!=null) {
			for (int i=0;i<4;i++) {
				int wheelX = (int) (car.wheelPositionPoints[i].x/b2WorldScale);
				int wheelY = (int) (car.wheelPositionPoints[i].y/b2WorldScale);
				boolean posValid = limitsEngine.isAiPointOnTrack(wheelX,wheelY);
				if (!posValid) tyresOnEdge++;
			}				
		}
		if (tyresOnEdge<=1) return false;
	    return true;
	}

	/**
	 * Always drops the current search. With fewer than two wheel points off track it clears the
	 * flag and lets the search run; otherwise it sets escape controls. With no wheel points the
	 * flag stays set, the controls are kept, and it returns false.
	 */
	private boolean resolveAstarProblem() {
		resetPredicatedMoves();
		if (car.wheelPositionPoints!=null) {
			int tyresOnEdge = 0;
			boolean[] posValid = new boolean[4];
			for (int i=0;i<4;i++) {
				int wheelX = (int) (car.wheelPositionPoints[i].x/b2WorldScale);
				int wheelY = (int) (car.wheelPositionPoints[i].y/b2WorldScale);
				posValid[i] = limitsEngine.isAiPointOnTrack(wheelX,wheelY);
				if (!posValid[i]) tyresOnEdge++;
			}				
			if (tyresOnEdge<2) {
				errorAstarProblem=false;
				return true;
			} else {
				aiUpTouched=false;
				aiDownTouched=false;
				aiLeftTouched=false;
				aiRightTouched=false;
				// The first wheel point still on track decides the move: point 0 or 1 drives
				// forward, otherwise the car reverses. In the second and fourth branches the inner
				// test always holds, because the earlier test already found that point off track,
				// so those branches always steer right.
				if (posValid[0]) {
					aiUpTouched=true;
					if (!posValid[1]) aiLeftTouched=true;
				} else if (posValid[1]) {
					aiUpTouched=true;
					if (!posValid[0]) aiRightTouched=true;					
				} else if (posValid[2]) {
					aiDownTouched=true;
					if (!posValid[3]) aiLeftTouched=true;					
				} else {
					aiDownTouched=true;
					if (!posValid[2]) aiRightTouched=true;					
				}
			}
		}				
		return false;
	}

	/**
	 * When isAiCarBackward reported false, the search is skipped. With wheel points 0 and 1 both
	 * off track it switches to the A* problem recovery; otherwise it drops the search and presses
	 * up without down, keeping any steering flags. When it reported true, this returns true and
	 * the search runs.
	 */
	private boolean resolveBackwardMoveProblem(Point closestCheckpoint,
			boolean pointsBackward) {
		
		if (!pointsBackward) {
			if (car.wheelPositionPoints!=null) {
				int tyresOnEdge = 0;
				for (int i=0;i<2;i++) {
					int wheelX = (int) (car.wheelPositionPoints[i].x/b2WorldScale);
					int wheelY = (int) (car.wheelPositionPoints[i].y/b2WorldScale);
					boolean posValid = limitsEngine.isAiPointOnTrack(wheelX,wheelY);
					if (!posValid) tyresOnEdge++;
				}				
				if (tyresOnEdge==2) {
					// With the flag set, the next calls go through resolveAstarProblem until it
					// succeeds.
					errorAstarProblem = true;
					errorMovingBackward = false;
					resolveAstarProblem();
					return false;
				}
			}
			
			resetPredicatedMoves();
			if (!aiUpTouched) aiUpTouched=true;
			if (aiDownTouched) aiDownTouched=false;
			return false;
		}
		return true;
	}

	/**
	 * Counts one recovery call. When the count reaches 0 it clears the pointing-back state and
	 * lets the search run; otherwise it drops the search and reverses.
	 */
	private boolean resolvePointingBackProblem(Point closestCheckpoint, boolean movesBackward) {
		errorPointingBackRecoveryCnt--;
		if (errorPointingBackRecoveryCnt==0) {

			errorPointingBackCnt=0;
			errorPointsBackward = false;
		} else {
			resetPredicatedMoves();
			
			aiUpTouched=false;
			aiDownTouched=false;
			aiLeftTouched=false;
			aiRightTouched=false;
			aiAllBreak=false;
			// errorBackwardDegrees holds the angle from the call that started the recovery, since
			// isAiCarBackward does not update it during recovery.
			if (errorBackwardDegrees<0) {
				aiDownTouched=true;
				aiLeftTouched=true;
			} else {
				aiDownTouched=true;
				aiRightTouched=true;
			}
			return false;
			
		}	
		
		return true;
	}

}
