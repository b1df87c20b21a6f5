package pl.com.tellevio.physics.box2d;

import java.util.ArrayList;

/**
 * A rigid body. Bodies are created through World.createBody; this object keeps only the native
 * address and the Java wrappers of its fixtures.
 */
public class Body {
    public final long addr;

    private final World world;

    /**
     * Live list of this body's fixtures, in creation order.
     */
    private final ArrayList<Fixture> fixtures = new ArrayList<Fixture>(2);

    protected Body (World world, long addr) {
        this.world = world;
        this.addr = addr;
    }

    /**
     * Creates a fixture from the definition and attaches it to this body. The definition's shape
     * is copied, so it may be disposed afterwards.
     */
    public Fixture createFixture (FixtureDef def) {
        return addFixture(jniCreateFixture(addr, def.shape.addr, def.density, def.restitution));
    }

    /**
     * Creates a fixture from a shape with the given density and no restitution.
     */
    public Fixture createFixture (Shape shape, float density) {
        return addFixture(jniCreateFixture(addr, shape.addr, density, 0));
    }

    private Fixture addFixture (long fixtureAddr) {
        Fixture fixture = new Fixture(this, fixtureAddr);
        fixtures.add(fixture);
        world.fixtures.put(fixture.addr, fixture);
        return fixture;
    }

    /**
     * Destroys the fixture and forgets its wrapper.
     */
    public void destroyFixture (Fixture fixture) {
        fixtures.remove(fixture);
        world.fixtures.remove(fixture.addr);
        jniDestroyFixture(addr, fixture.addr);
    }

    /**
     * @return the live list of this body's fixtures.
     */
    public ArrayList<Fixture> getFixtureList () {
        return fixtures;
    }

    /**
     * Applies a force at a world point. This wakes up the body.
     */
    public void applyForce (Vector2 force, Vector2 point) {
        jniApplyForce(addr, force.x, force.y, point.x, point.y);
    }

    /**
     * Sets the position of the body's origin and its rotation.
     */
    public void setPosition (float x, float y, float angle) {
        jniSetTransform(addr, x, y, angle);
    }

    public void setLinearVelocity (float vx, float vy) {
        jniSetLinearVelocity(addr, vx, vy);
    }

    public void setAngularVelocity (float omega) {
        jniSetAngularVelocity(addr, omega);
    }

    /**
     * @return the body angle in radians.
     */
    public float getAngle () {
        return jniGetAngle(addr);
    }

    /**
     * @return a new vector with the world position of the body's origin.
     */
    public Vector2 getPosition () {
        float[] tmp = new float[2];
        jniGetPosition(addr, tmp);
        return new Vector2(tmp[0], tmp[1]);
    }

    /**
     * @return a new vector with the linear velocity of the centre of mass.
     */
    public Vector2 getLinearVelocity () {
        float[] tmp = new float[2];
        jniGetLinearVelocity(addr, tmp);
        return new Vector2(tmp[0], tmp[1]);
    }

    public float getAngularVelocity () {
        return jniGetAngularVelocity(addr);
    }

    /**
     * Turns a point given in this body's frame into world coordinates, in place.
     * @return the same vector.
     */
    public Vector2 getWorldPointInSitu (Vector2 localPoint) {
        float[] tmp = new float[2];
        jniGetWorldPoint(addr, localPoint.x, localPoint.y, tmp);
        localPoint.x = tmp[0];
        localPoint.y = tmp[1];
        return localPoint;
    }

    /**
     * @return a new vector with the world point given in this body's frame.
     */
    public Vector2 getLocalPoint (Vector2 worldPoint) {
        float[] tmp = new float[2];
        jniGetLocalPoint(addr, worldPoint.x, worldPoint.y, tmp);
        return new Vector2(tmp[0], tmp[1]);
    }

    /**
     * @return a new vector with the world velocity of a point given in this body's frame.
     */
    public Vector2 getLinearVelocityFromLocalPoint (Vector2 localPoint) {
        float[] tmp = new float[2];
        jniGetLinearVelocityFromLocalPoint(addr, localPoint.x, localPoint.y, tmp);
        return new Vector2(tmp[0], tmp[1]);
    }

    private native long jniCreateFixture (long addr, long shapeAddr, float density, float restitution);
    private native void jniDestroyFixture (long addr, long fixtureAddr);
    private native void jniApplyForce (long addr, float forceX, float forceY, float pointX, float pointY);
    private native void jniSetTransform (long addr, float positionX, float positionY, float angle);
    private native void jniSetLinearVelocity (long addr, float x, float y);
    private native void jniSetAngularVelocity (long addr, float omega);
    private native float jniGetAngle (long addr);
    private native void jniGetPosition (long addr, float[] position);
    private native void jniGetLinearVelocity (long addr, float[] velocity);
    private native float jniGetAngularVelocity (long addr);
    private native void jniGetWorldPoint (long addr, float localPointX, float localPointY, float[] worldPoint);
    private native void jniGetLocalPoint (long addr, float worldPointX, float worldPointY, float[] localPoint);
    private native void jniGetLinearVelocityFromLocalPoint (long addr, float localPointX, float localPointY, float[] linVelocity);
}
