/*
 * Holds one contact reported by RlocCollisionHelper: its position, its impulse and the two bodies'
 * native addresses.
 */
package pl.com.tellevio.rloc;

public class RlocCollision {
    public float posX,posY;
    public float impulse;
    public long addrA,addrB;
    
    public RlocCollision(float x,float y,float imp,long a,long b)
    {
        posX=x;
        posY=y;
        impulse=imp;
        addrA=a;
        addrB=b;
    }
}
