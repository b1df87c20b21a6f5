/*
 * Checks the Box2D wrapper against the native library. Each test starts from a zero-gravity world
 * holding two square chain loops, which form a ring, and a 2-by-4 dynamic box in the corridor
 * between them. One test pushes the box both ways to see each loop stop it. Another sets body
 * state and reads it back through the transform helpers. The third checks that destroyed fixtures
 * and bodies drop out of the Java-side records.
 */
package pl.com.tellevio.physics.box2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The wrapper over Box2D, run in Robolectric's sandbox like every other user of the library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTest {
    private World world;
    private Body box;

    @Before
    public void ringWithABoxInside() {
        // The library must be loaded before World is built, since every wrapper method goes
        // through JNI.
        System.loadLibrary("box2d");
        world = new World(new Vector2(0, 0));
        // a square ring: outer wall and infield, given the same winding as the track files do
        addLoop(0, 100);
        // The infield spans 40 to 60 on both axes, so the left corridor runs over x 0 to 40; the
        // box starts at (20, 50) in its middle.
        addLoop(40, 60);
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.position = new Vector2(20, 50);
        box = world.createBody(def);
        PolygonShape poly = new PolygonShape();
        // Half-extents 1 and 2 give a box 2 wide and 4 tall, centred on the body origin.
        poly.setAsBox(1, 2, new Vector2(0, 0), 0);
        FixtureDef fd = new FixtureDef();
        fd.shape = poly;
        fd.density = 1;
        box.createFixture(fd);
        // Disposing straight after createFixture relies on the fixture holding its own copy of the
        // shape.
        poly.dispose();
    }

    /**
     * Four corners in counter-clockwise order on a static body, as the default BodyDef gives; the
     * loop joins the last vertex back to the first, so the four points make four walls.
     */
    private void addLoop(float min, float max) {
        ChainShape chain = new ChainShape();
        ArrayList<Vector2> v = new ArrayList<Vector2>();
        v.add(new Vector2(min, min));
        v.add(new Vector2(max, min));
        v.add(new Vector2(max, max));
        v.add(new Vector2(min, max));
        chain.CreateLoop(v);
        world.createBody(new BodyDef()).createFixture(chain, 0);
        chain.dispose();
    }

    private void push(float fx, int frames) {
        for (int i = 0; i < frames; i++) {
            // The force acts at the body origin, which is also the centroid of this centred box,
            // so it pushes without spinning.
            box.applyForce(new Vector2(fx, 0), box.getPosition());
            world.step(0.03f, 10, 10);
        }
    }

    @Test
    public void bothWallsOfTheRingHoldTheBox() {
        push(-500, 200);
        assertTrue(box.getPosition().x > 0);
        push(500, 300);
        float x = box.getPosition().x;
        // From the outer wall the centre must get past x 30 but stay below 40, since the infield
        // face at x 40 stops the box's edge one unit ahead of its centre.
        assertTrue("moved right", x > 30);
        assertTrue("stopped by the infield", x < 40);
    }

    @Test
    public void bodyStateIsReadAndSet() {
        // These setters write the body state directly, so the reads below need no world step.
        box.setPosition(10, 20, 0.5f);
        box.setLinearVelocity(3, -4);
        box.setAngularVelocity(0.25f);
        assertEquals(10, box.getPosition().x, 1e-5);
        assertEquals(20, box.getPosition().y, 1e-5);
        assertEquals(0.5f, box.getAngle(), 1e-5);
        assertEquals(-4, box.getLinearVelocity().y, 1e-5);
        assertEquals(0.25f, box.getAngularVelocity(), 1e-5);
        // the box's corner (1, 2) rotated by 0.5 rad and moved to (10, 20)
        Vector2 corner = new Vector2(1, 2);
        box.getWorldPointInSitu(corner);
        // Worked value: 10 + 1·cos 0.5 − 2·sin 0.5 ≈ 10 + 0.878 − 0.959 = 9.919.
        assertEquals(10 + Math.cos(0.5) - 2 * Math.sin(0.5), corner.x, 1e-4);
        // The cast holds only because the box's single fixture was made from a PolygonShape.
        PolygonShape shape = (PolygonShape) box.getFixtureList().get(0).getShape();
        assertEquals(Shape.Type.Polygon, box.getFixtureList().get(0).getType());
        assertEquals(4, shape.getWorldVertices(box).size());
    }

    @Test
    public void destroyedFixturesAndBodiesAreForgotten() {
        Fixture f = box.getFixtureList().get(0);
        // Each fixture is registered in the world's map keyed by native address, and
        // destroyFixture removes it there as well as from the body's list.
        assertTrue(world.fixtures.containsKey(f.addr));
        box.destroyFixture(f);
        assertFalse(world.fixtures.containsKey(f.addr));
        assertTrue(box.getFixtureList().isEmpty());
        world.destroyBody(box);
        assertFalse(world.getBodies().contains(box));
        // Only the two ring bodies remain.
        assertEquals(2, world.getBodies().size());
        world.step(0.03f, 10, 10);
        world.dispose();
    }
}
