/*
 * Drives RlocB2Car bodies in an empty zero-gravity world, each frame applying the car controls and
 * then stepping the world by 0.03 s. Tests rank car types 0 to 3 by top speed, check steering
 * direction, sliding and braking, and cast a shot from one car past another onto a wall. The last
 * test compares wall-collision impulses at crawling and fast speeds against the damage threshold.
 * Model units become world units at a factor of 0.1, as the placements show.
 */
package pl.com.tellevio.rloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.com.tellevio.physics.box2d.BodyDef;
import pl.com.tellevio.physics.box2d.ChainShape;
import pl.com.tellevio.physics.box2d.Vector2;
import pl.com.tellevio.physics.box2d.World;

/** The native car model, ray casts and collision records, driven through RlocB2Car as the race does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RlocCarPhysicsTest {
    private RlocOptionsHolder holder;
    private World world;

    @Before
    public void setUp() {
        System.loadLibrary("box2d");
        holder = new RlocOptionsHolder();
        // Puts the fresh holder into RlocMenu's static field, so that field and the holder these
        // tests index are the same object.
        RlocMenu.optionsHolder = holder;
        world = new World(new Vector2(0, 0));
    }

    /** A car at (x, y) model units, nose toward +x. */
    private RlocB2Car car(int type, float x, float y) {
        RlocB2Car car = new RlocB2Car("car", (int) x, (int) y, 0, 0.1f / 3 * 2, 0.1f, 0, -1, RlocGraphicsType.Normal);
        car.setupForB2(world, holder.carTypes[type]);
        // Scaling by 0.1: model (1400, 500) becomes world (140, 50).
        car.carB2Body.setPosition(x * 0.1f, y * 0.1f, (float) (Math.PI / 2));
        return car;
    }

    private void drive(RlocB2Car car, int frames, boolean up, boolean left, boolean right, boolean allBreak) {
        for (int i = 0; i < frames; i++) {
            // updatePhysics takes the steering flags before the throttle, so drive passes its
            // arguments in a different order; the fifth flag is always false and the last argument
            // null.
            car.updatePhysics(0.03, left, right, up, false, allBreak, null);
            world.step(0.03f, 10, 10);
        }
    }

    private static float speed(RlocB2Car car) {
        Vector2 v = car.carB2Body.getLinearVelocity();
        return (float) Math.hypot(v.x, v.y);
    }

    /**
     * Adds a wall one world unit thick, from x to x + 1, spanning y −1000 to 1000, on a static
     * body.
     */
    private void wall(float x) {
        ChainShape chain = new ChainShape();
        ArrayList<Vector2> v = new ArrayList<Vector2>();
        v.add(new Vector2(x, -1000));
        v.add(new Vector2(x + 1, -1000));
        v.add(new Vector2(x + 1, 1000));
        v.add(new Vector2(x, 1000));
        chain.CreateLoop(v);
        world.createBody(new BodyDef()).createFixture(chain, 0);
    }

    @Test
    public void topSpeedsRankTheCarsAsTheirDescriptionsSay() {
        float last = 0;
        for (int type = 0; type < 4; type++) {
            // Each type gets its own row 1000 model units (100 world units) apart in y, so the
            // cars never meet.
            RlocB2Car c = car(type, 0, type * 1000);
            drive(c, 300, true, false, false, false);
            float early = speed(c);
            drive(c, 1200, true, false, false, false);
            float top = speed(c);
            // Between frame 300 and frame 1500 the speed must rise by more than 2, and over 100
            // further frames it must hold within 2%, which the test counts as the top speed.
            assertTrue("speeds up", top > early + 2);
            drive(c, 100, true, false, false, false);
            assertEquals("reached its top speed", top, speed(c), 0.02 * top);
            // The first type only has to beat 0; each later one must beat the top speed before it.
            assertTrue(holder.carTypes[type].name + " faster than the one before", top > last);
            last = top;
        }
    }

    @Test
    public void steersTurnsSlidesAndStops() {
        RlocB2Car c = car(0, 0, 0);
        // Straight running at full throttle must build speed without either axle sliding.
        drive(c, 500, true, false, false, false);
        assertFalse(c.frontIsSliding || c.rearIsSliding);
        float heading = c.carB2Body.getAngle();
        drive(c, 5, true, true, false, false);
        assertTrue("left turns anticlockwise", c.steerDirection < 0);
        boolean slid = false;
        for (int i = 0; i < 30; i++) {
            // Right is held one frame at a time so the slide flags are sampled after every frame,
            // catching a slide that starts and ends during the turn.
            drive(c, 1, true, false, true, false);
            slid |= c.frontIsSliding || c.rearIsSliding;
        }
        // Over the 5 frames left and 30 frames right, the net turn must exceed 0.3 rad in the
        // positive direction.
        assertTrue("right turns clockwise", c.carB2Body.getAngle() > heading + 0.3);
        assertTrue("a hard turn at speed slides", slid);
        // With the throttle off and the all-wheel brake held for 600 frames (18 s), the car must
        // come to rest within 0.05.
        drive(c, 600, false, false, false, true);
        assertEquals(0, speed(c), 0.05);
    }

    @Test
    public void aShotHitsTheCarInFrontAndTheWallPastIt() {
        // The wall's face is at world x 150, the shooter at 100 and the target at 140, both at y
        // 50 facing +x.
        wall(150);
        RlocCollisionManager manager = new RlocCollisionManager(2, null, null);
        manager.setupHelpers(world);
        RlocB2Car shooter = car(0, 1000, 500);
        RlocB2Car target = car(0, 1400, 500);
        manager.addCar(shooter);
        manager.addCar(target);
        drive(shooter, 1, false, false, false, false);
        float[] hit = new float[2];
        assertSame(target, manager.doRayCastFor(shooter, hit));
        // The hit lands 2.2 world units short of the target's centre, at 137.8 ± 0.1, on the face
        // toward the shooter.
        assertEquals(140 - 2.2, hit[0], 0.1);
        // With the target moved to the origin the line is clear, so no car is returned and the ray
        // stops at the wall face at x 150.
        target.carB2Body.setPosition(0, 0, 0);
        assertNull(manager.doRayCastFor(shooter, hit));
        assertEquals(150, hit[0], 0.01);
    }

    @Test
    public void wallHitsDamageAtSpeedAndNotAtACrawl() {
        // The wall face is at world x 200; the car starts at model 1950, which is world 195, 5
        // units short of it.
        wall(200);
        RlocCollisionHelper records = new RlocCollisionHelper(world);
        RlocB2Car c = car(0, 1950, 0);
        // Creeping in at 1 unit/s must leave every recorded impulse below the damage threshold.
        assertTrue(maxImpulseInto(c, records, 1f) < RlocCollisionManager.minimalDamageB2Impulse);
        // Reset to world x 180, 20 units from the wall, so at 15 units/s it strikes after about
        // 1.3 s, well inside the 6 s that 200 steps cover.
        c.carB2Body.setPosition(180, 0, (float) (Math.PI / 2));
        assertTrue(maxImpulseInto(c, records, 15f) > RlocCollisionManager.minimalDamageB2Impulse);
    }

    /**
     * Sets the velocity once and then steps 200 times with no car controls, keeping the largest
     * impulse among all collisions the helper reports; a null list counts as no hits.
     */
    private float maxImpulseInto(RlocB2Car c, RlocCollisionHelper records, float speed) {
        c.carB2Body.setLinearVelocity(speed, 0);
        c.carB2Body.setAngularVelocity(0);
        float max = 0;
        for (int i = 0; i < 200; i++) {
            world.step(0.03f, 10, 10);
            ArrayList<RlocCollision> hits = records.getCollisions();
            if (hits != null) {
                for (RlocCollision h : hits) {
                    max = Math.max(max, h.impulse);
                }
            }
        }
        return max;
    }
}
