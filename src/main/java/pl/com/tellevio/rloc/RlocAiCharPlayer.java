/*
 * Adds imperfect, randomized behaviour to the base AI driver according to an RlocAiGrade. After
 * the base class picks the inputs for a physics step, a random draw can replace them with a
 * mistake that depends on the grade. A second draw then decides whether to fire. Fire decisions
 * read the target and hit point stored by registerPossibleShotTarget.
 */
package pl.com.tellevio.rloc;

import java.util.Random;

public class RlocAiCharPlayer extends RlocAiPlayer {

    public RlocAiGrade grade;
    public Random random;
    public long startDelay;
    public float[] possibleShotPoint;
    public RlocB2Car possibleShotTarget;
    public boolean fireTouched;

    public RlocAiCharPlayer ( RlocB2Car newCar, RlocCarDescriptor carType,
                              int charIdx, RlocPolyLimitsEngine trackLimitsEngine,
                              RlocRaceControl trackRaceManager, float b2Scale, float b2FrmRate,
                              RlocAiGrade aiGrade, long possibleStartDelay ) {
        super(newCar, carType, charIdx, trackLimitsEngine, trackRaceManager, b2Scale, b2FrmRate);
        this.grade = aiGrade;
        this.random = new Random();
        float r = this.random.nextFloat();
        // The maximum delay is scaled by a draw in [0, 1); for example, 2000 with a draw of 0.25
        // gives 500.
        this.startDelay = ( long ) ( possibleStartDelay * r );
        this.possibleShotPoint = null;
        this.possibleShotTarget = null;
    }

    @Override
    public void calculateNextMoveForwardPhy () {
        // remember previous inputs so a simulated AI error can fall back to them
        boolean prevAiUpTouched = this.aiUpTouched;
        boolean prevAiDownTouched = this.aiDownTouched;
        boolean prevAiLeftTouched = this.aiLeftTouched;
        boolean prevAiRightTouched = this.aiRightTouched;
        super.calculateNextMoveForwardPhy();
        // errorLevel acts as a probability per step: 0.1 means that about one step in ten is
        // altered.
        float r = this.random.nextFloat();
        if ( r < this.grade.errorLevel )
            modifyAiCharMove( prevAiUpTouched, prevAiDownTouched, prevAiLeftTouched, prevAiRightTouched );
        manageFire();
    }

    public void modifyAiCharMove( boolean prevAiUp, boolean prevAiDown,
                                 boolean prevAiLeft, boolean prevAiRight ) {
        // Normal drops every input, SlowReflex repeats the previous step's inputs, and Nervous
        // swaps left and right steering; any other type leaves the base choice unchanged.
        if ( this.grade.type == RlocAiType.Normal ) {
            this.aiUpTouched = false;
            this.aiDownTouched = false;
            this.aiLeftTouched = false;
            this.aiRightTouched = false;
        } else if ( this.grade.type == RlocAiType.SlowReflex ) {
            this.aiUpTouched = prevAiUp;
            this.aiDownTouched = prevAiDown;
            this.aiLeftTouched = prevAiLeft;
            this.aiRightTouched = prevAiRight;
        } else if ( this.grade.type == RlocAiType.Nervous ) {
            boolean temp = this.aiLeftTouched;
            this.aiLeftTouched = this.aiRightTouched;
            this.aiRightTouched = temp;
        }
    }

    private void manageFire() {
        // The flag is cleared on every call, so firing lasts only for the step in which the draw
        // succeeds.
        this.fireTouched = false;
        if ( this.car.wheelPositionPoints != null || this.car.rayFirePoints != null ) {
            float dx, dy, dst;
            // One draw serves both branches. It is compared against shotAggresivnes for a live car
            // target and against shotMissProbability otherwise.
            float r = this.random.nextFloat();
            if ( this.possibleShotTarget != null && !this.possibleShotTarget.carBroken() ) {
                dx = this.possibleShotTarget.modelX - this.car.modelX;
                dy = this.possibleShotTarget.modelY - this.car.modelY;
                // Example: a target 30 and 40 model units away gives a distance of 50, which must
                // be below shotSightRange to allow a shot.
                dst = ( float ) Math.sqrt( ( dx * dx ) + ( dy * dy ) );
                if ( this.grade.shotSightRange > dst ) {
                    if ( r <= this.grade.shotAggresivnes )
                        this.fireTouched = true;
                }
            } else {
                // Reached when there is no target or it is broken; possibleShotPoint must hold at
                // least two values by then. It is the ray cast's hit point, in Box2D units.
                dx = this.possibleShotPoint[ 0 ] / this.b2WorldScale - this.car.modelX;
                dy = this.possibleShotPoint[ 1 ] / this.b2WorldScale - this.car.modelY;
                dst = ( float ) Math.sqrt( ( dx * dx ) + ( dy * dy ) );
                if ( this.grade.shotSightRange > dst ) {
                    if ( r <= this.grade.shotMissProbability )
                        this.fireTouched = true;
                }
            }
        }
    }

    public void registerPossibleShotTarget( float[] hitPt, RlocB2Car carHit ) {
        // Both values are kept by reference, and the array is not copied.
        this.possibleShotPoint = hitPt;
        this.possibleShotTarget = carHit;
    }

}
