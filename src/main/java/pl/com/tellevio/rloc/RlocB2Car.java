/*
 * Binds a race car to a Box2D dynamic body and turns key or pad input into forces on that body
 * each frame. Positions use three unit systems: model units times b2WorldScale give physics units,
 * and physics units divided by graphicsB2Scale give screen units. setupForB2 must run first,
 * because it creates the body, its box fixture and the RlocCarPhysicsHelper that both update
 * methods call. Those update methods copy the helper's out-parameters into the public fields and
 * apply the front and rear forces at the axle points. drawCar then reads the body's angle and
 * position back into the inherited rotation and coordinates before it draws the front wheels and
 * the base car.
 */
package pl.com.tellevio.rloc;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

import pl.com.tellevio.physics.box2d.Body;
import pl.com.tellevio.physics.box2d.BodyDef;
import pl.com.tellevio.physics.box2d.Fixture;
import pl.com.tellevio.physics.box2d.FixtureDef;
import pl.com.tellevio.physics.box2d.PolygonShape;
import pl.com.tellevio.physics.box2d.Vector2;
import pl.com.tellevio.physics.box2d.World;

public class RlocB2Car extends RlocCar {
	// class variables
	public static int shotCntLimit = 5;
	/**
	 * Starting value for shotAmmo, set in the constructor.
	 */
	public static int shotInitAmmo = 30;
	public static int fixDamageFactor = 5;
	/**
	 * Steering limit in radians; it is passed to the physics helper and checked by computeB2Forces
	 * before each steering step.
	 */
	public static float maxSteerDelta = (float) (Math.PI / 6);// 30 degrees
	/**
	 * Steering step per call in radians (about 4 degrees), used only by computeB2Forces; the
	 * helper is given the car type's own value instead.
	 */
	public static float steerDeltaTilt = 0.06981317f;
	/**
	 * Step by which steering moves back toward straight when no turn key is held; computeB2Forces
	 * uses it and it is also passed to the helper.
	 */
	public static float steerDeltaRev = 0.034906585f;
	/**
	 * Caps on lateral tyre force inside computeB2Forces; the helper is given the car type's caps,
	 * not these.
	 */
	private static float maxRearTireGrip = 2000.0f;
	private static float maxFrontTireGrip = 2500.0f;    	
	public static float halfPi = (float) (Math.PI / 2);
			
	// instance variables
	private float b2WorldScale;	
	/**
	 * Divisor from physics units to screen units, while b2WorldScale multiplies model units into
	 * physics units.
	 */
	private float graphicsB2Scale;
	public Body carB2Body = null;
	public Vector2 frontPWorld;
	public Vector2 rearPWorld;
	public Vector2 accelerateForce;
	public Vector2 tyreRearForce;
	public Vector2 tyreFrontForce;
	public Vector2 bodyLineVelocityRear;
	public Vector2 bodyLineVelocityFront;
	public boolean frontWheelDrive;
	RlocCarPhysicsHelper physicsHelper;
	
	/**
	 * Four wheel centres in physics units, front pair first; null until the first physics update,
	 * which drawWheels checks for.
	 */
	public Vector2 [] wheelPositionPoints;
	public Vector2 [] rayFirePoints; 
	// car Type parameters	
	RlocCarDescriptor carTypeDescr;
	
	// car runtime parameters
	public boolean frontIsSliding;
	public boolean rearIsSliding;
	public float frontVelocity;
	public int shotCounter;
	public int shotAmmo;
	
	public RlocB2Car(String carName, int initX,
					int initY, int initDirection, float graphicsWorldScale, float worldScale,
					int carDamage, int aiChIdx, RlocGraphicsType graphType) {
		super(carName, initX, initY, initDirection, carDamage, aiChIdx, graphType);
		this.b2WorldScale = worldScale;
		this.graphicsB2Scale = graphicsWorldScale;
		
		// The graphical position is derived through physics units: with modelX 100, worldScale 0.1
		// and graphicsWorldScale 0.05, the car sits at 10 physics units and is drawn at x 200.
		super.graphicalX = (int) (modelX * b2WorldScale / graphicsB2Scale);
		super.graphicalY = (int) (modelY * b2WorldScale / graphicsB2Scale);
		
		
		this.accelerateForce = null;
		this.tyreRearForce = null;
		this.tyreFrontForce = null;
		this.bodyLineVelocityRear = null;
		this.bodyLineVelocityFront = null;
		
		this.frontWheelDrive = true;
		this.physicsHelper = null;
		this.wheelPositionPoints = null;
		this.rayFirePoints = null;
		this.carTypeDescr = null;
		this.frontIsSliding = false;
		this.rearIsSliding = false;
		frontVelocity = 0.0f;
		
		shotCounter = 0;
		shotAmmo = shotInitAmmo;
	}

	/**
	 * Must be called before any update or draw method, since those dereference carB2Body and
	 * physicsHelper.
	 */
	public void setupForB2(World b2World, RlocCarDescriptor carType) {
		BodyDef carBodyDef = new BodyDef();
		carBodyDef.gravityScale = 1;
		carBodyDef.type = BodyDef.BodyType.DynamicBody;
		carBodyDef.angularDamping = 0.7f;
		carBodyDef.linearDamping = 0.2f;
		
		carBodyDef.position = new Vector2(modelX * b2WorldScale, modelY * b2WorldScale);
		// Converts the stored heading from degrees to radians and shifts it back by a quarter of
		// pi: rotationDeg 90 gives pi/2 - pi/4, about 0.785 rad.
		float rotRadians = (float) Math.PI * rotationDeg / 180.0f - (float) Math.PI / 4;
		carBodyDef.angle = rotRadians;
		
		this.carB2Body = b2World.createBody(carBodyDef);
		// create shape
		PolygonShape poly = new PolygonShape();
		// width, length
		poly.setAsBox(carType.width / 2.0f, carType.length / 2.0f, new Vector2(0,0),0);
		
		// Putting fixture to car
		FixtureDef carFixtureDef = new FixtureDef();
		carFixtureDef.density = carType.density;
		carFixtureDef.restitution = 0.5f;
		carFixtureDef.shape = poly;
		this.carTypeDescr = carType;
		
		this.carB2Body.createFixture(carFixtureDef);
		// frontWheelDrive is passed as a boolean value, so changing that field after this call
		// does not reach the helper.
		this.physicsHelper = new RlocCarPhysicsHelper(this.frontWheelDrive,
					maxSteerDelta, carType.steerDeltaTilt, steerDeltaRev,
					carType.maxRearTireGrip, carType.maxFrontTireGrip,
					carType.frontAxleWidth, carType.rearAxleWidth, carType.wheelSpan,
					carType.accFactor, carType.gearSpeedFactor, carType.topSpeedFactor,
					carType.breakFactor);
	}
	
	/**
	 * After this call, updatePhysics and updatePhysicsForPad would dereference a null helper until
	 * setupForB2 builds a new one.
	 */
	public void disposePhysicsHelper() {
		this.physicsHelper.dispose();
		this.physicsHelper = null;
	}

	/**
	 * New arrays and vectors are built on every call and filled in place by the helper, so the
	 * references stored in the fields belong to this frame only.
	 */
	public void updatePhysics(double elapsedTime, boolean left, boolean right,
			boolean up, boolean down, boolean allBreak, RlocPolyLimitsEngine limitsEngine) {
		accelerateForce = null;
		tyreFrontForce = null;
		tyreRearForce = null;
		bodyLineVelocityRear = null;
		bodyLineVelocityFront = null;
		
		Vector2 rearTotalForce = new Vector2(0,0);
		Vector2 frontTotalForce = new Vector2(0,0);
		Vector2 frontAxlePoint = new Vector2(0,0);
		Vector2 rearAxlePoint = new Vector2(0,0);
		
		Vector2 [] wheelPositions = new Vector2 [4]; // 4 wheel positions
		Vector2 [] rayPositions = new Vector2 [2]; // 2 ray positions
		Vector2 [] forcesForDebug = new Vector2[5]; // 5 forces
		boolean [] frontRearSlideIndicators = new boolean[2]; // front, rear tyre sliding
		
		float newDir = this.physicsHelper.calculateB2CarForces(up, down, left, right, allBreak, 
			steerDirection, frontTotalForce, rearTotalForce, frontAxlePoint, rearAxlePoint, 
			wheelPositions, rayPositions, frontRearSlideIndicators, forcesForDebug, this.carB2Body);
		
		// Slot order from the helper is acceleration, front grip, rear grip, rear velocity, front
		// velocity; any slot the helper leaves unset stays null.
		this.accelerateForce = forcesForDebug[0];
		this.tyreFrontForce = forcesForDebug[1];
		this.tyreRearForce = forcesForDebug[2];
		this.bodyLineVelocityRear = forcesForDebug[3];
		this.bodyLineVelocityFront = forcesForDebug[4];
		this.wheelPositionPoints = wheelPositions;
		this.rayFirePoints  = rayPositions;
		this.frontIsSliding = frontRearSlideIndicators[0];
		this.rearIsSliding = frontRearSlideIndicators[1];

		// set axle points
		rearPWorld = new Vector2(rearAxlePoint.x / this.graphicsB2Scale,
					rearAxlePoint.y /  this.graphicsB2Scale);
		frontPWorld = new Vector2(frontAxlePoint.x / this.graphicsB2Scale,
					frontAxlePoint.y /  this.graphicsB2Scale);
		
		// The new steering angle is stored before the forces are applied, so drawWheels shows the
		// angle that produced this frame's forces.
		steerDirection = newDir;
		// Forces act at the physics-unit axle points rather than at the centre, so unequal front
		// and rear forces also turn the body.
		carB2Body.applyForce(rearTotalForce, rearAxlePoint);
		carB2Body.applyForce(frontTotalForce, frontAxlePoint);
		// Set from the front axle velocity vector when the helper reported one, otherwise 0.
		frontVelocity = getVelocity();
	}
	
	/**
	 * Follows the same sequence as updatePhysics, but the steering comes from a requested pad
	 * direction and a noSteer flag instead of left and right keys.
	 */
	public void updatePhysicsForPad(double elapsedTimeSec, 
			float requestedPlayerSteerDirection, boolean noSteer, 
			boolean allBreak, RlocPolyLimitsEngine limitsEngine) {
		accelerateForce = null;
		tyreFrontForce = null;
		tyreRearForce = null;
		bodyLineVelocityRear = null;
		bodyLineVelocityFront = null;
		
		Vector2 rearTotalForce = new Vector2(0,0);
		Vector2 frontTotalForce = new Vector2(0,0);
		Vector2 frontAxlePoint = new Vector2(0,0);
		Vector2 rearAxlePoint = new Vector2(0,0);
		
		Vector2 [] wheelPositions = new Vector2 [4]; // 4 wheel positions
		Vector2 [] rayPositions = new Vector2 [2]; // 2 ray positions
		Vector2 [] forcesForDebug = new Vector2[5]; // 5 forces
		boolean [] frontRearSlideIndicators = new boolean[2]; // front, rear tyre sliding
		
		float newDir = this.physicsHelper.calculateB2CarForcesWithPad(requestedPlayerSteerDirection, noSteer,
					allBreak, steerDirection, frontTotalForce, rearTotalForce, frontAxlePoint, rearAxlePoint, 
					wheelPositions, rayPositions, frontRearSlideIndicators, forcesForDebug, this.carB2Body);
		
		this.accelerateForce = forcesForDebug[0];
		this.tyreFrontForce = forcesForDebug[1];
		this.tyreRearForce = forcesForDebug[2];
		this.bodyLineVelocityRear = forcesForDebug[3];
		this.bodyLineVelocityFront = forcesForDebug[4];
		this.wheelPositionPoints = wheelPositions;
		this.rayFirePoints  = rayPositions;
		this.frontIsSliding = frontRearSlideIndicators[0];
		this.rearIsSliding = frontRearSlideIndicators[1];
		
		// set axle points
		rearPWorld = new Vector2(rearAxlePoint.x / this.graphicsB2Scale,
				rearAxlePoint.y /  this.graphicsB2Scale);
		frontPWorld = new Vector2(frontAxlePoint.x / this.graphicsB2Scale,
				frontAxlePoint.y /  this.graphicsB2Scale);

		steerDirection = newDir;
		carB2Body.applyForce(rearTotalForce, rearAxlePoint);
		carB2Body.applyForce(frontTotalForce, frontAxlePoint);
		
		frontVelocity = getVelocity();
	}
	
	
	/**
	 * Computes the forces inside this class and returns the new steering angle, filling
	 * frontTotalForce, rearTotalForce, both axle points, the four wheel positions and
	 * forcesForDebug in place; a non-null optionalBody is used instead of carB2Body.
	 */
	public float computeB2Forces(boolean left, boolean right,
			boolean up, boolean down, float steerDir,  Vector2 frontTotalForce, Vector2 rearTotalForce, 
			Vector2 frontAxlePoint, Vector2 rearAxlePoint, Vector2 [] wheelPositions, Vector2 [] forcesForDebug,
			Body optionalBody) {
		Body b = optionalBody;
		if (optionalBody == null) {
			b = this.carB2Body;
		}
		if (left && !right) {
			// The limit is checked before the step, so the angle can pass it by up to one step:
			// -0.5 becomes -0.5698, which is below -maxSteerDelta (about -0.5236).
			if (steerDir >= -maxSteerDelta) {
				steerDir -= steerDeltaTilt;
			}			
		} else if (right && !left) {
			if (steerDir <= maxSteerDelta) {
				steerDir += steerDeltaTilt;
			}
		}
		// With no turn key held, the angle moves one steerDeltaRev toward zero per call with no
		// clamp at zero: 0.1 becomes 0.0651, then 0.0302, then -0.0047.
		if (!right && !left) {
			if (steerDir < 0.0f)
				steerDir += steerDeltaRev;
			else if (steerDir > 0.0f) {
				steerDir -= steerDeltaRev;
			}
		}
			
		// Axle points lie along the body's length: front axle = position + (sin, cos) of (angle -
		// pi/2) times picWidth/2.5 in physics units, and the rear axle subtracts the same offset.
		float angleRadiansForAxles = b.getAngle() - halfPi;
		
		Vector2 pos = b.getPosition();
		float rearAxleLength = picWidth / 2.5f; 
		float sinMinusPi2 = (float) Math.sin(angleRadiansForAxles);
		float cosMinusPi2 = (float) Math.cos(angleRadiansForAxles);
		
		Vector2 frontAxlePointW = new Vector2(pos.x + sinMinusPi2 * rearAxleLength * b2WorldScale,
					pos.y + cosMinusPi2 * rearAxleLength * b2WorldScale);
		Vector2 rearAxlePointW = new Vector2(pos.x - sinMinusPi2 * rearAxleLength * b2WorldScale,
				pos.y - cosMinusPi2 * rearAxleLength * b2WorldScale);
		
				Vector2 accVector = new Vector2(0,0);
		
		// Coordinates are copied into the caller's vectors, because assigning new objects to the
		// parameters would not reach the caller.
		frontAxlePoint.x = frontAxlePointW.x;
		frontAxlePoint.y = frontAxlePointW.y;
		rearAxlePoint.x = rearAxlePointW.x;
		rearAxlePoint.y = rearAxlePointW.y;
		// Wheels sit at right angles to the axle offset, picHeight/2.5 to each side; indices 0 and
		// 1 are the front wheels, 2 and 3 the rear.
		float carWheelSpan = picHeight / 2.5f;
		wheelPositions[0] = new Vector2(frontAxlePointW.x - cosMinusPi2 * carWheelSpan * b2WorldScale,
				frontAxlePointW.y - sinMinusPi2 * carWheelSpan * b2WorldScale);
		wheelPositions[1] = new Vector2(frontAxlePointW.x + cosMinusPi2 * carWheelSpan * b2WorldScale,
				frontAxlePointW.y + sinMinusPi2 * carWheelSpan * b2WorldScale);
		wheelPositions[2] = new Vector2(rearAxlePoint.x - cosMinusPi2 * carWheelSpan * b2WorldScale,
				rearAxlePoint.y - sinMinusPi2 * carWheelSpan * b2WorldScale);
		wheelPositions[3] = new Vector2(rearAxlePoint.x + cosMinusPi2 * carWheelSpan * b2WorldScale,
				rearAxlePoint.y + sinMinusPi2 * carWheelSpan * b2WorldScale);
		
		
		
		// Local points let the body report the velocity at each axle, which differs from the
		// centre's velocity while the body rotates.
		Vector2 frontTyreLocalPoint = b.getLocalPoint(frontAxlePoint);
		Vector2 rearTyreLocalPoint = b.getLocalPoint(rearAxlePoint);		
		
		float carBodyAngle = b.getAngle();
		float box2angleRadians = carBodyAngle + halfPi;
		float accDirectionRadians = box2angleRadians;
		// Only front-wheel drive turns the drive force with the steering angle; rear drive pushes
		// along the body heading.
		if (this.frontWheelDrive) {
			accDirectionRadians += steerDir;
		}
		
		// Forward gives 1200 against the (cos, sin) of the drive angle and reverse gives 800 along
		// it; with both keys held, the reverse branch is taken.
		if (up && !down) {			
			accVector.x = -(float) (Math.cos(accDirectionRadians) * 1200.0);
			accVector.y = -(float) (Math.sin(accDirectionRadians) * 1200.0);			
		} else if (down) {
			accVector.x = (float) (Math.cos(accDirectionRadians) * 800.0);
			accVector.y = (float) (Math.sin(accDirectionRadians) * 800.0);	
		}
		  
		Vector2 frontTyreGripForce = new Vector2(0,0);
		Vector2 rearTyreGripForce = new Vector2(0,0);
		
		Vector2 lineVelocRear = b.getLinearVelocityFromLocalPoint(rearTyreLocalPoint);
		// This is squared speed, so the 2.0 check means a speed above about 1.414; below it the
		// rear grip force stays zero.
		float velocityMagRear = lineVelocRear.y*lineVelocRear.y + lineVelocRear.x*lineVelocRear.x;
		float tyreGrip;
		if (velocityMagRear > 2.0f) {
			float velocAngleRear = getVelocityAngle(lineVelocRear);
			float velocAngleDiff = getAngleDiff(carBodyAngle, velocAngleRear);
			float velocDiffAbs = Math.abs(velocAngleDiff);
			
			float tyreSlipTreshold = 0.02f;  
			
			// Grip acts only when the velocity direction differs from the heading by more than
			// 0.02 rad, and it grows with the sine of that difference and the squared speed:
			// squared speed 20 at 0.3 rad gives 0.2955 * 20 * 70, about 414, capped at 2000.
			if (velocDiffAbs > tyreSlipTreshold) {
				// slipping
				forcesForDebug[3] = lineVelocRear;
				
				tyreGrip = (float)Math.abs(Math.sin(velocAngleDiff) * velocityMagRear) * 70;

				if (tyreGrip > maxRearTireGrip) {
					tyreGrip = maxRearTireGrip;
				} 
				
				// The force points sideways to the body, and the sign of velocAngleDiff picks
				// which of the two sideways directions is used.
				float rearLateralForceAngle = carBodyAngle + halfPi;
				if (velocAngleDiff > 0) {
					rearTyreGripForce.y = -(float) (Math.cos(rearLateralForceAngle) * tyreGrip);
					rearTyreGripForce.x = (float) (Math.sin(rearLateralForceAngle) * tyreGrip);	
				} else {
					rearTyreGripForce.y = (float) (Math.cos(rearLateralForceAngle) * tyreGrip);
					rearTyreGripForce.x = -(float) (Math.sin(rearLateralForceAngle) * tyreGrip);	
				}
				
			}
			
		}
		
		
		// front tyre, reusing the rear velocity variables
		lineVelocRear = b.getLinearVelocityFromLocalPoint(frontTyreLocalPoint);
		velocityMagRear = lineVelocRear.y*lineVelocRear.y + lineVelocRear.x*lineVelocRear.x;
		if (velocityMagRear > 2.0f) {
			// The front reference angle includes the steering angle, so a turned wheel produces
			// slip, and therefore grip, even while the body still moves straight.
			float frontLateralForceAngle = carBodyAngle + steerDir;
		
			float velocAngleRear = getVelocityAngle(lineVelocRear);
			float velocAngleDiff = getAngleDiff(frontLateralForceAngle, velocAngleRear);
			float velocDiffAbs = Math.abs(velocAngleDiff);
			
			float tyreSlipTreshold = 0.02f;
			
			if (velocDiffAbs > tyreSlipTreshold) {
				// slipping
				forcesForDebug[4] = lineVelocRear;
				
				// Front grip uses a factor of 100 and a cap of 2500, where the rear uses 70 and
				// 2000.
				tyreGrip = (float)Math.abs(Math.sin(velocAngleDiff) * velocityMagRear) * 100;

				if (tyreGrip > maxFrontTireGrip) {
					tyreGrip = maxFrontTireGrip;
				} 
				
				frontLateralForceAngle += halfPi;
				if (velocAngleDiff > 0) {
					frontTyreGripForce.y = -(float) (Math.cos(frontLateralForceAngle) * tyreGrip);
					frontTyreGripForce.x = (float) (Math.sin(frontLateralForceAngle) * tyreGrip);	
				} else {
					frontTyreGripForce.y = (float) (Math.cos(frontLateralForceAngle) * tyreGrip);
					frontTyreGripForce.x = -(float) (Math.sin(frontLateralForceAngle) * tyreGrip);	
				}
				
			}
			
		}
		
		rearTotalForce.x = rearTyreGripForce.x;
		rearTotalForce.y = rearTyreGripForce.y;
		
		frontTotalForce.x = frontTyreGripForce.x;
		frontTotalForce.y = frontTyreGripForce.y;
		// Each grip force stays on its own axle, while the drive force is added to the front or
		// rear total depending on frontWheelDrive.
		if (this.frontWheelDrive) {
			frontTotalForce.x += accVector.x;
			frontTotalForce.y += accVector.y;
		} else {
			// RWD
			rearTotalForce.x += accVector.x;
			rearTotalForce.y += accVector.y;
		}
		// Debug slots are filled only for non-zero forces, so a null slot means that force was
		// zero in this call.
		if (accVector.y != 0 || accVector.x != 0) {
			forcesForDebug[0] = accVector;
		}
		if (rearTyreGripForce.x != 0 || rearTyreGripForce.y != 0) {
			forcesForDebug[2] = rearTyreGripForce;
		}
		if (frontTyreGripForce.x != 0 || frontTyreGripForce.y != 0) {
			forcesForDebug[1]  = frontTyreGripForce;
		}
	
		return steerDir;
	}
		
	@Override
	public void drawCar(Canvas canvas, RlocPanManager panManager) {
		float angleRadians = this.carB2Body.getAngle();
		// The body angle in radians becomes degrees plus 90: an angle of 0.785 gives 45 + 90 =
		// 135.
		rotationDeg = (int) (180 * angleRadians / Math.PI)+90; 

		// Keeps rotationDeg within -360..360: 450 becomes 90 and -400 becomes -40.
		if (rotationDeg > 360) {
			while (rotationDeg > 360) {
				rotationDeg -= 360;
			}
		}
		if (rotationDeg < -360) {
			while (rotationDeg < -360) {
				rotationDeg += 360;
			}
		}

		Vector2 pos = this.carB2Body.getPosition();
		
		// Model and graphical coordinates are overwritten from the body here, so the base class
		// draws the car where the simulation put it.
		super.modelX = (int)(pos.x / b2WorldScale);
		super.modelY = (int)(pos.y / b2WorldScale);
		
		super.graphicalX = (int) (pos.x / graphicsB2Scale);
		super.graphicalY = (int) (pos.y / graphicsB2Scale);
		
		// Wheels are drawn before super.drawCar, so anything that method draws ends up on top of
		// them.
		drawWheels(canvas, panManager);
		
		
		super.drawCar(canvas, panManager);
	}
	
	/**
	 * Draws only the two front wheels, each centred on its point and rotated by the car heading
	 * plus the steering angle in degrees; nothing is drawn until the first physics update fills
	 * wheelPositionPoints.
	 */
	public void drawWheels(Canvas canvas, RlocPanManager panManager) {
		if (this.wheelPositionPoints != null) {
			// front wheels only
			for (int i=0;i<2;i++) {
				
				int wheelX = (int) (wheelPositionPoints[i].x / graphicsB2Scale);
				int wheelY = (int) (wheelPositionPoints[i].y / graphicsB2Scale);

				// save and restore keep this rotation from affecting later drawing on the canvas.
				canvas.save();
				Point drawPoint = panManager.getObjectPoint(wheelX, wheelY);
				float rot = rotationDeg + (float)(steerDirection * 180 / Math.PI);
				canvas.rotate(rot, drawPoint.x, drawPoint.y);
				canvas.drawBitmap(wheelPic, drawPoint.x - wheelPicWidth/2, 
							drawPoint.y - wheelPicHeight/2, null);
				canvas.restore();
				
			}
		
		}
	
	}
	
	/**
	 * Draws cyan lines from the two front wheels to the two ray points, converted to screen
	 * coordinates through the pan manager.
	 */
	private void drawRayPts(Canvas canvas, RlocPanManager panManager) {
		if (this.wheelPositionPoints != null && this.rayFirePoints != null) {
			Paint p = new Paint();

			p.setColor(android.graphics.Color.CYAN);
			
			for (int i=0;i<2;i++) {
				
				int startX = (int) (wheelPositionPoints[i].x / graphicsB2Scale);
				int startY = (int) (wheelPositionPoints[i].y / graphicsB2Scale);

				Point drawPoint1 = panManager.getObjectPoint(startX, startY);
				
				int endX = (int) (rayFirePoints[i].x / graphicsB2Scale);
				int endY = (int) (rayFirePoints[i].y / graphicsB2Scale);

				Point drawPoint2 = panManager.getObjectPoint(endX, endY);
				
				canvas.drawLine(drawPoint1.x, drawPoint1.y, drawPoint2.x, drawPoint2.y, p);
			}
			
		}
	
	}
	
	// velocity direction angle shifted by PI/2
	private float getVelocityAngle(Vector2 lineVeloc) {		
		// atan2 is shifted by pi/2 so the result can be compared with body angles in getAngleDiff:
		// a velocity along +x gives pi/2.
		float velocAngle = (float)Math.atan2(lineVeloc.y, lineVeloc.x);			
		return halfPi + velocAngle;	
	}
	
	// difference of two angles normalized to [-PI, PI]
	private float getAngleDiff(float angle1, float angle2) {
		
		float diff = (angle1 - angle2);
		float pi = (float) Math.PI;
		float pi_2 = pi * 2.0f;
		
		// Java's % keeps the sign of the dividend, so diff first falls in (-2pi, 2pi) and is then
		// moved into [-pi, pi]: 3 - (-3) = 6 becomes 6 - 6.283 = -0.283.
		diff = diff % pi_2;  
		if (diff > pi)
			diff -= pi_2;
		if (diff < -pi) 
		    diff += pi_2;
		return diff;
		
	}

	/**
	 * Returns the corners of the first fixture's polygon, which is the box from setupForB2, at the
	 * body's world position and divided into screen units.
	 */
	public ArrayList<Vector2> getB2VerticesTransformed() {
		PolygonShape poly = (PolygonShape)((Fixture)this.carB2Body.getFixtureList().get(0)).getShape();	
		ArrayList<Vector2> list = poly.getWorldVertices(carB2Body);
		for (int i=0;i<list.size();i++) {	
			Vector2 point = list.get(i);			
			point.x /= graphicsB2Scale;
			point.y /= graphicsB2Scale;
		}
		return list;
	}

	private float getVelocity() {
		float v = 0.0f;
		// Gives the speed, not the squared speed, of the front axle velocity, and 0 when that
		// vector is null.
		if (this.bodyLineVelocityFront != null) {
			v = (float)Math.sqrt(bodyLineVelocityFront.x*bodyLineVelocityFront.x + bodyLineVelocityFront.y*bodyLineVelocityFront.y);
		}
		return v;
	}
}
