package pl.com.tellevio.physics.box2d;

/**
 * A circle shape; only wrapped from an existing fixture's shape.
 */
public class CircleShape extends Shape {
    /**
     * Wraps an existing native circle by address without allocating; Fixture.getShape uses this.
     */
    protected CircleShape (long addr) {
        this.addr = addr;
    }

    @Override
    public Type getType() {
        return Type.Circle;
    }
}
