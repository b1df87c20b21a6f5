/*
 * Holds one simulated car state used as a node in an A* search. It records pose, velocity,
 * steering, the key inputs that led to the state, links to the following states and the
 * predecessor, and the g, h and f scores that the heap orders by.
 */
package pl.com.tellevio.rloc;

import pl.com.tellevio.physics.box2d.Vector2;

public class RlocAiCarPosition {

    public float x;
    public float y;
    public float angle;
    public Vector2 linearVelocity;
    public float steerDirection;
    public float angularVelocity;
    public int numberOfAiSteps;
    public boolean upClicked;
    public boolean downClicked;
    public boolean leftClicked;
    public boolean rightClicked;
    public RlocAiCarPosition[] nextPositions;
    public boolean nextPosChecked;
    public boolean velocityForward;
    public float distanceToTarget;
    public RlocAiCarPosition prevPosition;
    public float aStarGScore;
    public float aStarHScore;
    public float aStarFScore;

    /**
     * newVeloc is stored by reference, so later changes to that vector also show here.
     */
    public RlocAiCarPosition( float newX, float newY, float newAngle, Vector2 newVeloc,
                                  float steerDir, float angularVeloc, int numOfSteps ) {
        this.x = newX;
        this.y = newY;
        this.angle = newAngle;
        this.linearVelocity = newVeloc;
        this.steerDirection = steerDir;
        this.angularVelocity = angularVeloc;
        this.numberOfAiSteps = numOfSteps;
        this.nextPositions = null;
        this.nextPosChecked = false;
        this.velocityForward = true;
    }

}
