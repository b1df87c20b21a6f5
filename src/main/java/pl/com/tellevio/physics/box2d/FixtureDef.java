package pl.com.tellevio.physics.box2d;

/**
 * Holds the data to create a fixture. The shape is copied into the fixture.
 */
public class FixtureDef {
    public Shape shape;
    public float density = 0;
    public float restitution = 0;
}
