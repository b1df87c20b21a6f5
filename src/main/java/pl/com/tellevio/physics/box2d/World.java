package pl.com.tellevio.physics.box2d;

import java.util.Collection;
import java.util.Hashtable;

/**
 * The world class manages all physics entities, dynamic simulation, and
 * asynchronous queries. The world also contains efficient memory management
 * facilities.
 */
public class World {
    public final long addr;

    /**
     * Java wrappers keyed by their native address.
     */
    protected final Hashtable<Long, Body> bodies = new Hashtable<Long, Body>();
    /**
     * Entries are added elsewhere and removed in destroyBody.
     */
    protected final Hashtable<Long, Fixture> fixtures = new Hashtable<Long, Fixture>(100);

    /**
     * Construct a world object.
     * @param gravity the world gravity vector.
     */
    public World (Vector2 gravity) {
        // Only gravity.x and gravity.y are read; the Vector2 is not kept.
        this.addr = jniNewWorld(gravity.x, gravity.y);
    }

    /**
     * Destructor.
     */
    public void dispose() {
        // Frees the native world; the bodies and fixtures maps are left as they are.
        jniDispose(addr);
    }

    /**
     * Create a rigid body given a definition. No reference to the definition
     * is retained.
     */
    public Body createBody (BodyDef def) {
        // Every BodyDef field is copied into the call, so later changes to def do not affect the
        // body. The argument order must match the native signature, because a swapped float or
        // boolean still compiles.
        long addr = jniCreateBody(this.addr, def.type.getValue(), def.position.x, def.position.y, def.angle, def.linearVelocity.x, def.linearVelocity.y,
                def.angularVelocity, def.linearDamping, def.angularDamping, def.allowSleep, def.awake, def.fixedRotation, def.bullet, def.active,
                def.gravityScale);

        Body body = new Body(this, addr);
        bodies.put(body.addr, body);
        return body;
    }

    /**
     * Destroy a rigid body and forget it and its fixtures.
     */
    public void destroyBody (Body body) {
        // Java-side entries are removed before the native destroy, while body's fixture list can
        // still be read.
        bodies.remove(body.addr);

        for (int i = 0; i < body.getFixtureList().size(); i++) {
            fixtures.remove(((Fixture) body.getFixtureList().get(i)).addr);
        }

        jniDestroyBody(addr, body.addr);
    }

    /**
     * @return the bodies in the world
     */
    public Collection<Body> getBodies () {
        // Live view of the map: later createBody and destroyBody calls show up through it.
        return bodies.values();
    }

    /**
     * Take a time step. This performs collision detection, integration,
     * and constraint solution.
     * @param timeStep the amount of time to simulate, this should not vary.
     * @param velocityIterations for the velocity constraint solver.
     * @param positionIterations for the position constraint solver.
     */
    public void step (float timeStep, int velocityIterations, int positionIterations) {
        jniStep(this.addr, timeStep, velocityIterations, positionIterations);
    }

    private native long jniNewWorld (float gravityX, float gravityY);
    private native long jniCreateBody (long addr, int type, float positionX, float positionY, float angle, float linearVelocityX,
            float linearVelocityY, float angularVelocity, float linearDamping, float angularDamping, boolean allowSleep, boolean awake,
            boolean fixedRotation, boolean bullet, boolean active, float gravityScale);
    private native void jniDestroyBody (long addr, long bodyAddr);
    private native void jniStep (long addr, float timeStep, int velocityIterations, int positionIterations);
    private native void jniDispose (long addr);

}
