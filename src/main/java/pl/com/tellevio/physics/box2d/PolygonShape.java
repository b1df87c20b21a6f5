package pl.com.tellevio.physics.box2d;

import java.util.ArrayList;

/**
 * A convex polygon shape. Polygons have a maximum number of vertices equal to
 * b2_maxPolygonVertices. In most cases you should not need many vertices for a
 * convex polygon.
 */
public class PolygonShape extends Shape {
    public PolygonShape () {
        this.addr = jniNewPolygonShape();
    }

    /**
     * Wraps an existing native polygon by address without allocating; Fixture.getShape uses this.
     */
    protected PolygonShape (long addr) {
        this.addr = addr;
    }

    @Override
    public Type getType() {
        return Type.Polygon;
    }

    /**
     * Set this as a box with the given half-width and half-height.
     * @param width the half-width in model units.
     * @param height the half-height in model units.
     */
    public void setAsBox (float width, float height) {
        // Arguments are half extents: 1 and 0.5 give a box 2 wide and 1 high, centered on the
        // origin.
        jniSetAsBox(addr, width, height);
    }

    /**
     * Set this as a box with the given half-width and half-height, at a given center and rotation
     * respectively.
     * @param width the half-width in model units.
     * @param height the half-height in model units.
     * @param center the rect center in model units.
     * @param angle the rotation angle.
     */
    public void setAsBox (float width, float height, Vector2 center, float angle) {
        // Only center.x and center.y are read; the Vector2 itself is not kept.
        jniSetAsBox(addr, width, height, center.x, center.y, angle);
    }

    /**
     * Get a copy of the vertices of this shape.
     */
    public ArrayList<Vector2> getVertices() {
        int vcount = jniGetVertexCount(addr);
        ArrayList<Vector2> ret = new ArrayList<Vector2>(vcount);
        // One two-element buffer is reused for every vertex; each Vector2 copies its values out.
        float[] position = new float[2];
        for (int i = 0; i < vcount; i++) {
            jniGetVertex(addr, i, position);
            ret.add(new Vector2(position[0], position[1]));
        }
        return ret;
    }

    /**
     * Get a copy of the vertices of this shape, transformed to world coordinates of the given body.
     * @param body the body this shape belongs to.
     * @return the list of transformed vertices.
     */
    public ArrayList<Vector2> getWorldVertices (Body body) {
        // Works on the fresh copy from getVertices, so the shape keeps its local coordinates. The
        // return value of getWorldPointInSitu is ignored, so each vert must be changed in place.
        ArrayList<Vector2> vertices = getVertices();
        for (int i = 0; i < vertices.size(); i++) {
            Vector2 vert = vertices.get(i);
            body.getWorldPointInSitu(vert);
        }
        return vertices;
    }

    private native void jniSetAsBox (long addr, float width, float height);
    private native void jniSetAsBox (long addr, float width, float height, float centerX, float centerY, float angle);
    private native int jniGetVertexCount (long addr);
    private native int jniGetVertex (long addr, int index, float[] vertex);
    private native long jniNewPolygonShape ();
}
