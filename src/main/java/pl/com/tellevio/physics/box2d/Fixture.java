/*
 * Wraps a native fixture handle that belongs to a body. It turns the native shape type code into
 * Shape.Type and builds a matching Java Shape wrapper on first request.
 */
package pl.com.tellevio.physics.box2d;

public class Fixture {
    private final Body body;

    protected final long addr;

    protected Shape shape;

    protected Object userData;

    protected Fixture (Body body, long addr) {
        this.body = body;
        this.addr = addr;
    }

    /**
     * Code 0 maps to Circle and 2 maps to Polygon; any other code, including 1, yields Chain.
     */
    public Shape.Type getType() {
        int type;
        type = jniGetType(addr);
        if(type == 0) return Shape.Type.Circle;
        if(type == 2) return Shape.Type.Polygon;
        return Shape.Type.Chain;
    }

    public Shape getShape () {
        // The wrapper is built once and cached, so later calls return the same object.
        if (shape == null) {
            long shapeAddr = jniGetShape(addr);
            int type = Shape.jniGetType(shapeAddr);
            if (type == 0) {
                this.shape = new CircleShape(shapeAddr);
            } else if (type == 2) {
                this.shape = new PolygonShape(shapeAddr);
            } else {
                this.shape = new ChainShape(shapeAddr);
            }
        }
        return this.shape;
    }

    private native int jniGetType(long addr);
    private native long jniGetShape(long addr);
}
