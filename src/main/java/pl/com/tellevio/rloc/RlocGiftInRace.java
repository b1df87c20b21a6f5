/*
 * Base type for a pickup placed on the track: it stores the position in model units and derives
 * the screen position as model times b2Scale divided by grfScale (100 × 0.5 / 0.25 = 200), while
 * the drawing and hand-over methods here do nothing and are provided by the ammo and fix
 * subclasses.
 */
package pl.com.tellevio.rloc;

import android.graphics.Canvas;

public class RlocGiftInRace 
{
	protected int modelX;
	protected int modelY;
	protected int graphX;
	protected int graphY;
	
	RlocGiftInRace(int myX, int myY, float b2Scale, float grfScale)
	{
		modelX = myX;
		modelY = myY;
		graphX = (int)(modelX * b2Scale / grfScale);
		graphY = (int)(modelY * b2Scale / grfScale);
	}
	
	public void drawGift(Canvas canvas, RlocPanManager panManager)
	{
		
	}

	public void distributeTo(RlocB2Car car)
	{
		
	}
	
}
