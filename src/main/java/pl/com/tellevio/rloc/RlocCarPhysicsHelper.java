/*
 * Wraps a native car-physics object. The constructor creates it from drive, steering, grip, axle
 * and power settings and keeps the returned handle. Every later call passes that handle back to
 * native code, along with a Body's addr and, for the look-ahead call, a World's addr. The two
 * force methods send this step's input and the current steer direction. Native code fills flat
 * primitive arrays, which the methods unpack into the caller's Vector2 objects and arrays before
 * returning the new steer direction. Construct first, call the calculate methods each step, and
 * call dispose last.
 */
package pl.com.tellevio.rloc;

import pl.com.tellevio.physics.box2d.Body;
import pl.com.tellevio.physics.box2d.Vector2;
import pl.com.tellevio.physics.box2d.World;

public class RlocCarPhysicsHelper {
    /**
     * Handle returned by jniNewRlocCarPhysicsHelper. It is final, so this object always refers to
     * the same native instance, and it is the first argument of every other native call.
     */
    private final long addr;

	/**
	 * Forwards all thirteen settings unchanged and in the same order to the native constructor. No
	 * checking or scaling happens on the Java side, so valid ranges are whatever the native code
	 * accepts.
	 */
	public RlocCarPhysicsHelper(boolean frontWheelDrive,
                                float maxSteerDelta,
                                float steerDeltaTilt,
                                float steerDeltaRev,
						        float maxRearTireGrip,
                                float maxFrontTireGrip,
                                float frontAxleL,   
                                float rearAxleL,
                                float carWheelSpan,
						        float accFactor,
							    float gearFactor,
							    float topSpeedFactor,
							    float breakFactor)
	{
		addr=jniNewRlocCarPhysicsHelper(frontWheelDrive,
                maxSteerDelta,
                steerDeltaTilt,
                steerDeltaRev,
                maxRearTireGrip,
                maxFrontTireGrip,
                frontAxleL,
                rearAxleL,
                carWheelSpan,
                accFactor,
                gearFactor,
                topSpeedFactor,
                breakFactor);
	}
	
	private native long jniNewRlocCarPhysicsHelper(boolean frontWheelDrive,
                                                   float maxSteerDelta,
                                                   float steerDeltaTilt,
                                                   float steerDeltaRev,
											       float maxRearTireGrip,
                                                   float maxFrontTireGrip,
											       float frontAxleL,
											       float rearAxleL,
											       float carWheelSpan,
											       float accFactor,
												   float gearFactor,
												   float topSpeedFactor,
												   float breakFactor);
	
    /**
     * Keyboard-style variant, where the four direction flags and allBreak are the input. The two
     * force vectors and two axle points are updated in place. wheelPositions needs room for 4
     * entries, rayPositions for 2, frontRearSlideIndicators for 2 and forcesForDebug for 5, and
     * those slots receive new Vector2 objects. optionalBody is dereferenced for its addr, so it
     * must not be null.
     */
    public float calculateB2CarForces(boolean up, boolean down, boolean left, boolean right,
                                      boolean allBreak,
                                      float steerDir,
                                      Vector2 frontTotalForce, Vector2 rearTotalForce,
                                      Vector2 frontAxlePoint, Vector2 rearAxlePoint,
                                      Vector2[] wheelPositions, Vector2[] rayPositions, boolean[] frontRearSlideIndicators,
                                      Vector2[] forcesForDebug,Body optionalBody)
	{
        // Flat buffers for native code to fill. Each 4-float buffer holds two x,y pairs (front
        // then rear, or two ray points), 8 floats hold four wheel positions, 10 floats hold five
        // debug vectors, and 2 ints hold the slide flags.
        float[] frontRearTotalForce = new float[4];
		float[] frontRearAxlePoint = new float[4];
        float[] wheelPositionRes = new float[8];
        float[] rayPositionRes = new float[4];
        float[] forcesDebug = new float[10];
        int[] frontRearSlideRes = new int[2];

		// steerDir is the current value and the return is the new one. The caller must keep it and
		// pass it back next step, because this class does not store it.
		float newSteerDir = jniCalculateB2CarForces(addr, optionalBody.addr,
                                               up, down, left, right,
                                               allBreak,
                                               steerDir,
                                               frontRearTotalForce, frontRearAxlePoint,
                                               wheelPositionRes, rayPositionRes, frontRearSlideRes,
                                               forcesDebug);
        
		// Even indices are x and odd are y, with the front pair first: a buffer {1,2,3,4} gives
		// front (1,2) and rear (3,4).
		frontTotalForce.x=frontRearTotalForce[0];
        frontTotalForce.y=frontRearTotalForce[1];
        rearTotalForce.x=frontRearTotalForce[2];
        rearTotalForce.y=frontRearTotalForce[3];
        
        frontAxlePoint.x=frontRearAxlePoint[0];
        frontAxlePoint.y=frontRearAxlePoint[1];
        rearAxlePoint.x=frontRearAxlePoint[2];
        rearAxlePoint.y=frontRearAxlePoint[3];
        
        // Wheel i reads floats 2i and 2i+1, so wheel 3 reads indices 6 and 7.
        wheelPositions[0]=new Vector2(wheelPositionRes[0],wheelPositionRes[1]);
        wheelPositions[1]=new Vector2(wheelPositionRes[2],wheelPositionRes[3]);
        wheelPositions[2]=new Vector2(wheelPositionRes[4],wheelPositionRes[5]);
        wheelPositions[3]=new Vector2(wheelPositionRes[6],wheelPositionRes[7]);
    
		rayPositions[0]=new Vector2(rayPositionRes[0],rayPositionRes[1]);
		rayPositions[1]=new Vector2(rayPositionRes[2],rayPositionRes[3]);

        // Any nonzero int counts as sliding; index 0 is front and 1 is rear.
        frontRearSlideIndicators[0]=(frontRearSlideRes[0]!=0?true:false);
        frontRearSlideIndicators[1]=(frontRearSlideRes[1]!=0?true:false);
        
        // The five debug vectors are unpacked the same way, with vector i taken from floats 2i and
        // 2i+1.
        forcesForDebug[0]=new Vector2(forcesDebug[0],forcesDebug[1]);
        forcesForDebug[1]=new Vector2(forcesDebug[2],forcesDebug[3]);
        forcesForDebug[2]=new Vector2(forcesDebug[4],forcesDebug[5]);
        forcesForDebug[3]=new Vector2(forcesDebug[6],forcesDebug[7]);
        forcesForDebug[4]=new Vector2(forcesDebug[8],forcesDebug[9]);
        
        return newSteerDir;
	}
	
    private native float jniCalculateB2CarForces(long helperAddr, long bodyAddr,
                                            boolean up, boolean down, boolean left, boolean right,
                                            boolean allBreak,
                                            float steerDir,
                                            float[] frontRearTotalForce, float[] frontRearAxlePoint,
                                            float[] wheelPositionRes, float[] rayPositionRes, int[] frontRearSlideRes,
                                            float[] forcesDebug);

    /**
     * Pad variant of calculateB2CarForces. The input is a requested steer direction plus a noSteer
     * flag instead of four direction flags. The output arrays, their required sizes and the
     * in-place updates are identical, and optionalBody again must not be null.
     */
    public float calculateB2CarForcesWithPad(float requestedPlayerSteerDirection, boolean noSteer,
            boolean allBreak,
            float steerDir,
            Vector2 frontTotalForce, Vector2 rearTotalForce,
            Vector2 frontAxlePoint, Vector2 rearAxlePoint,
            Vector2[] wheelPositions, Vector2[] rayPositions, boolean[] frontRearSlideIndicators,
            Vector2[] forcesForDebug,Body optionalBody)
	{
        float[] frontRearTotalForce = new float[4];
		float[] frontRearAxlePoint = new float[4];
        float[] wheelPositionRes = new float[8];
        float[] rayPositionRes = new float[4];
        float[] forcesDebug = new float[10];
        int[] frontRearSlideRes = new int[2];

		// Uses the same buffer layout as calculateB2CarForces, so the unpacking below mirrors it
		// line for line. A layout change must be made in both methods.
		float newSteerDir = jniCalculateB2CarForcesWithPad(addr, optionalBody.addr,
                                               requestedPlayerSteerDirection, noSteer,
                                               allBreak,
                                               steerDir,
                                               frontRearTotalForce, frontRearAxlePoint,
                                               wheelPositionRes, rayPositionRes, frontRearSlideRes,
                                               forcesDebug);
        
		frontTotalForce.x=frontRearTotalForce[0];
        frontTotalForce.y=frontRearTotalForce[1];
        rearTotalForce.x=frontRearTotalForce[2];
        rearTotalForce.y=frontRearTotalForce[3];
        
        frontAxlePoint.x=frontRearAxlePoint[0];
        frontAxlePoint.y=frontRearAxlePoint[1];
        rearAxlePoint.x=frontRearAxlePoint[2];
        rearAxlePoint.y=frontRearAxlePoint[3];
        
        wheelPositions[0]=new Vector2(wheelPositionRes[0],wheelPositionRes[1]);
        wheelPositions[1]=new Vector2(wheelPositionRes[2],wheelPositionRes[3]);
        wheelPositions[2]=new Vector2(wheelPositionRes[4],wheelPositionRes[5]);
        wheelPositions[3]=new Vector2(wheelPositionRes[6],wheelPositionRes[7]);
    
		rayPositions[0]=new Vector2(rayPositionRes[0],rayPositionRes[1]);
		rayPositions[1]=new Vector2(rayPositionRes[2],rayPositionRes[3]);

        frontRearSlideIndicators[0]=(frontRearSlideRes[0]!=0?true:false);
        frontRearSlideIndicators[1]=(frontRearSlideRes[1]!=0?true:false);
        
        forcesForDebug[0]=new Vector2(forcesDebug[0],forcesDebug[1]);
        forcesForDebug[1]=new Vector2(forcesDebug[2],forcesDebug[3]);
        forcesForDebug[2]=new Vector2(forcesDebug[4],forcesDebug[5]);
        forcesForDebug[3]=new Vector2(forcesDebug[6],forcesDebug[7]);
        forcesForDebug[4]=new Vector2(forcesDebug[8],forcesDebug[9]);
        
        return newSteerDir;
	}
	
    private native float jniCalculateB2CarForcesWithPad(long helperAddr, long bodyAddr,
                                            float requestedPlayerSteerDirection, boolean noSteer,
                                            boolean allBreak,
                                            float steerDir,
                                            float[] frontRearTotalForce, float[] frontRearAxlePoint,
                                            float[] wheelPositionRes, float[] rayPositionRes, int[] frontRearSlideRes,
                                            float[] forcesDebug);

	/**
	 * Passes cycles, cycleTimeSpan, the direction flags, initialSteerDir, b2intervals and
	 * b2crashIntervals to native code together with the body's and world's addr. Only the
	 * resulting steer direction comes back to Java; nothing else is copied out here. Both
	 * optionalBody and world must be non-null.
	 */
	public float calculateB2CarPositionAfter(int cycles, float cycleTimeSpan,
                               boolean up, boolean down, boolean left, boolean right,
                               float initialSteerDir,
						       Body optionalBody,
						       World world,
						       int b2intervals,
							   int b2crashIntervals)
    {
		float newSteerDir = jniCalculateB2CarPositionAfter(addr, optionalBody.addr, world.addr,
                                                cycles, cycleTimeSpan,
                                                up, down, left, right,
                                                initialSteerDir,
										        b2intervals,
												b2crashIntervals);
		return newSteerDir;
    }
    
    private native float jniCalculateB2CarPositionAfter(long helperAddr, long bodyAddr, long worldAddr,
                                            int cycles, float cycleTimeSpan,
											boolean up, boolean down, boolean left, boolean right,
											float initialSteerDir,
											int b2intervals,
											int b2crashIntervals);
	
	
	/**
	 * Hands addr to native code; addr itself stays unchanged afterwards.
	 */
	public void dispose()
	{
		jniDispose(addr);
	}
	
	private native void jniDispose(long helperAddr);
}
