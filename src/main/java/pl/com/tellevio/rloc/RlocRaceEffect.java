/*
 * Holds one visual effect at a model position with a remaining-life value and a graphics type. It
 * draws the effect as a white dot of radius 1 at the screen point the pan manager maps it to.
 */
package pl.com.tellevio.rloc;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class RlocRaceEffect {

	public boolean over = false;
	
	protected Paint paint = new Paint();
	
	protected int x,y;
	public int timeToLive;
	public RlocGraphicsType graphicsType;
	
    RlocRaceEffect(int myX, int myY, int time, RlocGraphicsType graphType)
    {
    	paint.setColor(Color.WHITE);
    	x = myX;
    	y = myY;
    	timeToLive = time;
    	graphicsType = graphType;
	}

 
	public void drawEffect(Canvas canvas, RlocPanManager panManager)
	{
 
		Point drawPoint = panManager.getObjectPoint(x,y);
		canvas.drawCircle(drawPoint.x, drawPoint.y, 1.0f, paint);

	}

	
	
}
