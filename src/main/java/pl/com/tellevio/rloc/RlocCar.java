/*
 * Holds one car's position, heading, speed and damage, advances them once per frame from four
 * direction flags, and draws the car on an Android canvas. The constructor puts every position at
 * the start point and leaves all bitmaps null. setBitmap must run before drawCar, because
 * updateDamageGraphics picks currentPic from the five pictures it stores. updatePhysics moves
 * modelX/modelY and clamps them to the track bitmap size held by the limits engine. drawCar
 * instead reads graphicalX/graphicalY, which this class sets only in the constructor, and maps
 * them through the pan manager.
 */
package pl.com.tellevio.rloc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class RlocCar
{    
    protected String name;

	/**
	 * A negative value marks the player's car, as isPlayerCar tests; AI cars use zero or more.
	 */
	public int aiCharPlayerIndex;

    public int modelX;

    public int modelY;
    
    public int graphicalX;

    public int graphicalY;
    
    /**
     * Last model position reached by a move that needed no clamping to the track edges.
     */
    protected int lastGoodX;
    
    protected int lastGoodY;
    
	public int rotationDeg;

	public float steerDirection;

	/**
	 * Integer speed steps; updatePhysics keeps it between -8 and 15 and moves the car half this
	 * many model units per call.
	 */
	protected int velocity;

	protected int damage; //from 0 to 100

    protected Bitmap pic;
    
    protected Bitmap pic75;
    
    protected Bitmap pic50;
    
    protected Bitmap pic25;
    
    protected Bitmap pic0;
    
    protected RlocGraphicsType graphicsType;
    
    protected Bitmap currentPic;
    
    protected int picWidth;
	
	protected int picHeight;

	// In model scale
	protected int picModelWidth;
	
	protected Bitmap wheelPic;
    
    protected int wheelPicWidth;
	
	protected int wheelPicHeight; 

	protected Paint textPaint;
	
	private Paint damagePaintGreen;
	
	private Paint damagePaintYellow;
	
	private Paint damagePaintOrange;
	
	private Paint damagePaintPink;
	
	private Paint damagePaintRed;
	
	public Paint currentPaint;
    
	public RlocCar(String carName, int initX, int initY, int initDirection, int carDamage, int aiChIdx, 
    		RlocGraphicsType graphType)
    {
		name = carName;

		aiCharPlayerIndex = aiChIdx;
		
		this.modelX = initX;

		this.modelY = initY;
		
		this.graphicalX = initX;

		this.graphicalY = initY;
		
		this.lastGoodX = initX;

		this.lastGoodY = initY;
		
		this.rotationDeg = initDirection;

		this.steerDirection = 0;
		
		this.velocity = 0;
		
		this.damage = carDamage;
		
		this.pic = null;
		
		this.pic75 = null;
		
		this.pic50 = null;	
		
		this.pic25 = null;
		
		this.pic0 = null;
		
		this.graphicsType = graphType;
		
		this.currentPic = null;
		
		this.picWidth = 0;
		
		this.picHeight = 0;
		
		this.picModelWidth = 0;
		
		this.wheelPic = null;
	    
	    this.wheelPicWidth = 0;
		
		this.wheelPicHeight = 0;     

		this.textPaint = new Paint();
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setTextSize(20);
		this.textPaint.setTextAlign(Paint.Align.LEFT);
    	
		this.damagePaintGreen = new Paint();
		this.damagePaintGreen.setARGB(255, 124, 255, 81);		
		
		this.damagePaintYellow = new Paint();
		this.damagePaintYellow.setARGB(255, 255, 229, 61);
		
		this.damagePaintOrange = new Paint();
		this.damagePaintOrange.setARGB(255, 255, 178, 79);
		
		this.damagePaintPink = new Paint();
		this.damagePaintPink.setARGB(255, 255, 119, 119);
		
		this.damagePaintRed = new Paint();
		this.damagePaintRed.setARGB(255, 255, 2, 40);
		
		// Green matches the undamaged band; the paint follows the real damage value only after
		// updateDamageGraphics runs.
		this.currentPaint = this.damagePaintGreen;
    }
    
    public void setBitmap(Bitmap carPic, Bitmap carPic75, Bitmap carPic50, Bitmap carPic25, Bitmap carPic0,
    		Bitmap wheel, float graphScale)
    {
    	this.pic = carPic;
    	
    	this.pic75 = carPic75;
    	
    	this.pic50 = carPic50;
    	
    	this.pic25 = carPic25;
    	
    	this.pic0 = carPic0;
    	
    	// The undamaged picture's size is kept and later used to centre whichever damage picture
    	// is drawn.
    	this.currentPic = this.pic;
    	
    	this.picWidth = this.currentPic.getWidth();
		
		this.picHeight = this.currentPic.getHeight();
		
		// Pixel width times graphScale, divided by 0.1 (ten times larger), e.g. 40 px at scale 1.0
		// gives 400 model units.
		this.picModelWidth = (int) (picWidth * graphScale / 0.1F);
		
		this.wheelPic = wheel;
	    
	    this.wheelPicWidth = wheel.getWidth();
		
		this.wheelPicHeight = wheel.getHeight();
    }
	
    /**
     * Distance per call depends only on velocity; elapsedTime scales turning alone, so speed on
     * screen follows the call rate.
     */
    public void updatePhysics(double elapsedTime, boolean left, boolean right, boolean up, boolean down, 
    		RlocPolyLimitsEngine limitsEngine)
    {
		// Holding up alone adds one step per call until 15.
		if(up && !down && velocity < 15)
		{
			velocity += 1;
		}
		if(down && !up && velocity > -8)
		{
			// Braking while moving forward removes two steps and reversing removes one, down to
			// -8; e.g. from 1, braking gives -1.
			if(velocity > 0) velocity -= 2;
			else velocity -= 1;
		}
		// With neither pedal the speed moves one step toward zero per call.
		if(!up && !down)
		{
			if(velocity > 0) velocity -= 1;
			else if(velocity < 0) velocity += 1;
		}
		
		if(velocity != 0)
		{
			// Half the step count, e.g. velocity 15 moves 7.5 model units.
			double vel = (double)velocity / 2;
			
			int turnConst = 200;
			// Reversing uses a negative, larger constant, so steering flips while backing; at
			// elapsedTime 0.05 a turn is 10 degrees forward and -12 backward.
			if(velocity < 0) turnConst = -250;
			
			// Steering is applied only inside this block, so a stopped car cannot turn.
			if(left && !right)
			{
				rotationDeg -= (int) (turnConst * elapsedTime);
			} 
			else if (right && !left) 
			{
				rotationDeg += (int) (turnConst * elapsedTime);
			}
			
			// Brings a heading just outside the range back in, e.g. -10 becomes 350; 360 itself is
			// kept.
			if(rotationDeg < 0) rotationDeg += 360;
			if(rotationDeg > 360) rotationDeg -= 360;
			
			float rotRadians = (float)Math.PI * rotationDeg / 180;
			
			// Both deltas are subtracted below, so heading 0 moves toward smaller x and heading 90
			// toward smaller y.
			double deltax = Math.cos(rotRadians) * vel;
			double deltay = Math.sin(rotRadians) * vel;
			
			// The compound assignment casts the double result back to int, truncating toward zero:
			// 100 - 0.5 gives 99, but 100 + 0.5 stays 100.
			modelX -= deltax;
			modelY -= deltay;
			
			boolean collision = false;
			// Hitting the origin edge pins the coordinate to 0 and turns the car around by 180
			// degrees.
			if(modelX < 0 || modelY < 0)
			{
				collision = true;
				if(modelX < 0) modelX = 0;
				if(modelY < 0) modelY = 0;
				rotationDeg += 180;
			}
			// Same for the far edges; if one axis leaves at each side in the same step, the
			// heading gains 360 in total.
			if(modelX > limitsEngine.trackBitmapWidth || modelY > limitsEngine.trackBitmapHeight)
			{
				collision = true;
				if(modelX > limitsEngine.trackBitmapWidth) modelX = limitsEngine.trackBitmapWidth;
				if(modelY > limitsEngine.trackBitmapHeight) modelY = limitsEngine.trackBitmapHeight;
				rotationDeg += 180;
			}
			// Only a move that needed no clamping updates the last good position.
			if(!collision)
			{
				lastGoodX = modelX;
				lastGoodY = modelY;
			}
		}
    }
    
    /**
     * Caps damage at 100, where carBroken becomes true, then refreshes picture and paint.
     */
    public void addDamage(int damageDiff)
    {
    	this.damage += damageDiff;
    	if(this.damage > 100) this.damage = 100;
    	updateDamageGraphics();
    }
    
    /**
     * Floors damage at 0, then refreshes picture and paint.
     */
    public void fixDamage(int fixDiff)
    {
    	this.damage -= fixDiff;
    	if(this.damage < 0) this.damage = 0;
    	updateDamageGraphics();
    }
    
    /**
     * Bands: 100 gives pic0/red, 77-99 pic25/pink, 52-76 pic50/orange, 27-51 pic75/yellow, and
     * below that the undamaged pic/green. The pictures are null until setBitmap runs.
     */
    public void updateDamageGraphics()
    {
    	if(this.damage > 99)
    	{
    		this.currentPic = this.pic0;
    		this.currentPaint = damagePaintRed;
    	}
    	else if(this.damage > 76)
    	{
    		this.currentPic = this.pic25;
    		this.currentPaint = damagePaintPink;
    	}
    	else if(this.damage > 51)
    	{
    		this.currentPic = this.pic50;
    		this.currentPaint = damagePaintOrange;
    	}
    	else if(this.damage > 26)
    	{
    		this.currentPic = this.pic75;
    		this.currentPaint = damagePaintYellow;    		
    	}
    	else
    	{
    		this.currentPic = this.pic;
    		this.currentPaint = damagePaintGreen;
    	}
    }
    
    public boolean carBroken()
    {
    	return this.damage >= 100;
    }
    
    public boolean isPlayerCar()
    {
    	return this.aiCharPlayerIndex < 0;
    }
    
    //Raw drawing method
    public void drawCar(Canvas canvas, RlocPanManager panManager)
    {    	
    	// save/restore limits the rotation to this car's drawing.
    	canvas.save();
    	Point drawPoint = panManager.getObjectPoint(graphicalX, graphicalY);
		canvas.rotate(rotationDeg, drawPoint.x, drawPoint.y);
				
		// Centres the picture on the mapped point using the size stored by setBitmap.
		canvas.drawBitmap(currentPic, drawPoint.x - picWidth / 2,
				  					  drawPoint.y - picHeight / 2, null);
		
		canvas.restore();
    }
    
    /**
     * Draws four indicator bitmaps near the car centre in the car's rotated frame, choosing the
     * inverted variant for each flag that is set.
     */
    public void drawAiArrows(Canvas canvas, RlocPanManager panManager,
    		boolean aiUp,
			boolean aiDown,
			boolean aiLeft,
			boolean aiRight,
			Bitmap aiBUp,
			Bitmap aiBUpInv,
			Bitmap aiBDown,
			Bitmap aiBDownInv,
			Bitmap aiBLeft,
			Bitmap aiBLeftInv,	
			Bitmap aiBRight,
			Bitmap aiBRightInv)
    {
    	canvas.save();
    	Point drawPoint = panManager.getObjectPoint(graphicalX, graphicalY);
		canvas.rotate(rotationDeg, drawPoint.x, drawPoint.y);
		
		// Offsets are applied before rotation, so the up, down, left and right marks turn with the
		// car.
		if(aiUp) canvas.drawBitmap(aiBUpInv, drawPoint.x - 3, drawPoint.y, null);
		else canvas.drawBitmap(aiBUp, drawPoint.x - 3, drawPoint.y, null);
		if(aiDown) canvas.drawBitmap(aiBDownInv, drawPoint.x + 3, drawPoint.y, null);
		else canvas.drawBitmap(aiBDown, drawPoint.x + 3, drawPoint.y, null);
		if(aiLeft) canvas.drawBitmap(aiBLeftInv, drawPoint.x + 3, drawPoint.y + 6, null);
		else canvas.drawBitmap(aiBLeft, drawPoint.x + 3, drawPoint.y + 6, null);
		if(aiRight) canvas.drawBitmap(aiBRightInv, drawPoint.x + 3, drawPoint.y - 6, null);	
		else canvas.drawBitmap(aiBRight, drawPoint.x + 3, drawPoint.y - 6, null);
			
		canvas.restore();
    }
} // end of class RlocCar
