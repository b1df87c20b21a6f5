package pl.com.tellevio.physics.box2d;

import java.util.ArrayList;

/**
 * A chain shape is a free form sequence of line segments. The chain has
 * two-sided collision, so you can use inside and outside collision. Therefore,
 * you may use any winding order. Connectivity information is used to create
 * smooth collisions. WARNING: The chain will not collide properly if there are
 * self-intersections.
 */
public class ChainShape extends Shape {
    /**
     * Allocates a new native chain shape; this object keeps only its address.
     */
    public ChainShape () {
        this.addr = jniNewChainShape();
    }

    /**
     * Wraps an existing native shape by address, as Fixture.getShape does, without allocating a
     * new one.
     */
    public ChainShape (long addr) {
        this.addr = addr;
    }

    @Override
    public Type getType() {
        return Type.Chain;
    }

    /**
     * Create a loop.
     * @param vertices the ArrayList of vertex coordinates in model units respectively.
     */
    public void CreateLoop(ArrayList<Vector2> vertices) {
        // Points are split into parallel x and y arrays; index i in both arrays belongs to vertex
        // i.
        float[] arrX = new float[vertices.size()];
        float[] arrY = new float[vertices.size()];
        for (int i = 0; i < vertices.size(); i++) {
            arrX[i] = vertices.get(i).x;
            arrY[i] = vertices.get(i).y;
        }
        jniCreateLoop(addr, arrX, arrY);
    }

    /**
     * Create a chain shape with vertices.
     * @param vertices the ArrayList of vertex coordinates in model units respectively.
     */
    public void CreateChain(ArrayList<Vector2> vertices) {
        float[] arrX = new float[vertices.size()];
        float[] arrY = new float[vertices.size()];
        for (int i = 0; i < vertices.size(); i++) {
            arrX[i] = vertices.get(i).x;
            arrY[i] = vertices.get(i).y;
        }
        jniCreateChain(addr, arrX, arrY);
    }

    /**
     * Each Vector2 is newly built, so changing the returned list does not change the shape.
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

    private native void jniCreateLoop(long addr, float[] arrX, float[] arrY);
    private native void jniCreateChain(long addr, float[] arrX, float[] arrY);
    private native int jniGetVertex(long addr, int index, float[] position);
    private native long jniNewChainShape();
    private native int jniGetVertexCount(long addr);
}
