package pl.com.tellevio.physics.box2d;

/**
 * A shape is used for collision detection. You can create a shape however you like.
 * Shapes used for simulation in World are created automatically when a Fixture
 * is created. Shapes may encapsulate a one or more child shapes.
 */
public abstract class Shape {
    /**
     * Native shape address; every native call in this class goes through it.
     */
    protected long addr;

    public abstract Type getType();

    /**
     * @return the radius of this shape.
     */
    public float getRadius () {
        return jniGetRadius(addr);
    }

    /**
     * Sets the radius of this shape.
     * @param radius The radius in model units.
     */
    public void setRadius (float radius) {
        jniSetRadius(addr, radius);
    }

    /**
     * Frees the native shape; addr keeps its old value afterwards.
     */
    public void dispose() {
        jniDispose(addr);
    }

    private native void jniSetRadius (long addr, float radius);
    private native float jniGetRadius (long addr);
    /**
     * Static so Fixture can read a type code from a raw address before any wrapper exists.
     */
    protected static native int jniGetType (long addr);
    private native void jniDispose(long addr);

    public enum Type {
        Circle, Edge, Polygon, Chain, typeCount
    }
}
