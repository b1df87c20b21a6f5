/*
 * Wraps a native collision recorder created for a World; getCollisions copies the records gathered
 * there into RlocCollision objects.
 */
package pl.com.tellevio.rloc;

import java.util.ArrayList;

import pl.com.tellevio.physics.box2d.World;

public class RlocCollisionHelper {
    private final long addr;

	public RlocCollisionHelper(World world)
	{
		addr=jniNewRlocCollisionHelper(world.addr);
	}
	
	private native long jniNewRlocCollisionHelper(long worldAddr);
	

	
	public void dispose()
	{
		jniDispose(addr);
	}
	
	private native void jniDispose(long helperAddr);
	
	
	/**
	 * Fixed buffers hold at most 12 records, each with two body addresses, one impulse and one x,y
	 * pair; record i sits at indices 2i and 2i+1. Zero records yields null rather than an empty
	 * list, so callers must check for null.
	 */
	public ArrayList<RlocCollision> getCollisions()
	{
		long[] bodyAddrs = new long[24];
        float[] collisionImpulses = new float[12];
        float[] collisionPoints = new float[24];
        int number;
        ArrayList<RlocCollision> result;
        
        RlocCollision collision;
        
		number=jniGetCollisionRecords(addr,bodyAddrs,collisionImpulses,collisionPoints);
		if (number==0)
		{
			result=null;
		}
		else
		{
			result=new ArrayList<RlocCollision>();
			for(int i=0;i<number;i++)
			{
				collision=new RlocCollision(collisionPoints[i*2], collisionPoints[(i*2)+1], collisionImpulses[i], bodyAddrs[i*2], bodyAddrs[(i*2)+1]);
                result.add(collision);
			}
		}
		
		return result;
		
	}
	
	private native int jniGetCollisionRecords(long helperAddr,long[] bodyAddrs,float[] collisionImpulses,float[] collisionPoints);
}
