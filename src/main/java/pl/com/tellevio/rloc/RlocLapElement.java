/*
 * Holds one sample of a car's x, y, rotation and time stamp, all set by the constructor.
 */
package pl.com.tellevio.rloc;

public class RlocLapElement {
	
	public int carX;
	public int carY;
	public int carRotation;
	public long timeStamp;
	
	public RlocLapElement(int x, int y, int rotation, long time) {
		carX = x;
		carY = y;
		carRotation = rotation;
		timeStamp = time;
	}

}
