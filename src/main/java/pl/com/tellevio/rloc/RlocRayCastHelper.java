package pl.com.tellevio.rloc;

import pl.com.tellevio.physics.box2d.World;

/**
 * Java handle to a native ray-cast helper created for a physics world's native address; doRayCast
 * passes a segment from (s1x, s1y) to (s2x, s2y) and a collPoint buffer, and dispose releases the
 * native object.
 */
public class RlocRayCastHelper {
	
	private final long addr;

	public RlocRayCastHelper(World world) {
		this.addr = jniNewRlocRayCastHelper(world.addr);
	}

	public long doRayCast(float s1x, float s1y, float s2x, float s2y, float [] collPoint)
	{
		return jniRayCast(addr, s1x, s1y, s2x, s2y, collPoint);		
	}
	
	public void dispose ()
	{
		jniDispose(addr);
		
	}
	
	private native long jniNewRlocRayCastHelper(long worldAddr);
	private native void jniDispose(long addr);
	private native long jniRayCast(long addr, float s1x, float s1y, float s2x, float s2y, float [] collPoint);
}
