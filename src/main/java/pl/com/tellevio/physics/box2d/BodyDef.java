package pl.com.tellevio.physics.box2d;

/**
 * Holds the data to construct a rigid body. World.createBody reads every field, so none is null.
 */
public class BodyDef {
    /**
     * The body type; getValue gives Box2D's b2BodyType.
     */
    public enum BodyType {
        StaticBody(0), KinematicBody(1), DynamicBody(2);

        private final int value;

        private BodyType (int value) {
            this.value = value;
        }

        public int getValue () {
            return value;
        }
    }

    public BodyType type = BodyType.StaticBody;
    public Vector2 position = new Vector2(0, 0);
    public float angle = 0;
    public Vector2 linearVelocity = new Vector2(0, 0);
    public float angularVelocity = 0;
    public float linearDamping = 0;
    public float angularDamping = 0;
    public boolean allowSleep = true;
    public boolean awake = true;
    public boolean fixedRotation = false;
    public boolean bullet = false;
    public boolean active = true;
    public float gravityScale = 1;
}
