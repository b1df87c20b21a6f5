/*
 * Plain record of one car type's fixed settings: size and mass, axle geometry, tyre grip,
 * acceleration, speed and braking factors, steering step, drawable ids and bitmap sizes for three
 * resolutions, shop price and sound ids. The constructor copies each argument into the matching
 * public field without checks. RlocCarMenu matches carTypeIndex against progress milestones and
 * picks carPic, carPicHigh or carPicLow by screen resolution.
 */
package pl.com.tellevio.rloc;

public class RlocCarDescriptor
{
	/**
	 * Shared steering steps of 4, 3 and 2 degrees in radians, e.g. 4 * π / 180 ≈ 0.0698.
	 */
	public static float steerDeltaTiltNor = (float) (4 * Math.PI / 180);
	
	public static float steerDeltaTiltMid = (float) (3 * Math.PI / 180);
	
	public static float steerDeltaTiltLow = (float) (2 * Math.PI / 180);
	
	public String name;
	
	/**
	 * Compared with a milestone's referenceCar in RlocCarMenu to decide whether this car is
	 * locked.
	 */
	public int carTypeIndex;
	
	public float density;
	
	/**
	 * Car length (fore/aft direction)
	 */
	public float length;
	
	/**
	 * Car width (side to side direction)
	 */
	public float width;
	
	/**
	 * Car mass
	 */
	public float mass;
	
	/**
	 * The distance between front and rear axles
	 */
	public float wheelSpan;	
	
	/**
	 * The distance between front wheels
	 */
	public float frontAxleWidth;	
	
	/**
	 * The distance between rear wheels
	 */
	public float rearAxleWidth;
	
	public float maxFrontTireGrip;
	
	public float maxRearTireGrip;
	
	public float accFactor;
	
	public float gearSpeedFactor;
	
	public float topSpeedFactor;
	
	public float breakFactor;
	
	/**
	 * Per-car steering step, taken from the steerDelta argument.
	 */
	public float steerDeltaTilt;	
	
	/**
	 * Drawable id used as the normal-resolution thumbnail; carPicHigh and carPicLow serve the HD
	 * and low-resolution layouts.
	 */
	public int carPic;
	
	public int carPicHigh;
	
	public int carPicLow;
	
	public int bitmapWidthHigh;
	
	public int bitmapHeightHigh;
	
	public int bitmapWidth;
	
	public int bitmapHeight;
	
	public int bitmapWidthLow;
	
	public int bitmapHeightLow;
	
	public String description;
	
	public int price;
	
	public int fix1PrcPrice;
	
	public int engineSound;
	
	public int tyreSkidSound;
	
	/**
	 * Arguments are positional and many share a type, so swapping two still compiles. Several are
	 * renamed: index to carTypeIndex, gearSpeed and topSpeed to the Factor fields, steerDelta to
	 * steerDeltaTilt, and the pic and bWi/bHe groups to carPic and bitmap fields.
	 */
	public RlocCarDescriptor(String name, 
			int index, 
			float density, 
			float length, 
			float width, 
			float mass, 
			float wheelSpan, 
			float frontAxleWidth,
			float rearAxleWidth,
			float maxFrontTireGrip,
			float maxRearTireGrip,
			float accFactor, 
			float gearSpeed, 
			float topSpeed, 
			float breakFactor,
			float steerDelta,
			int pic, 
			int picHigh, 
			int picLow, 
			int bWiHigh,
			int bHeHigh,
			int bWi,
			int bHe,
			int bWiLow,
			int bHeLow,
			String desc,
			int carPrice,
			int fix1Price,
			int engineSnd,
			int tyreSkidSnd)
	{
		this.name = name;
		this.carTypeIndex = index;
		this.density = density;
		this.length = length;
		this.width = width;
		this.mass = mass;		
		this.wheelSpan = wheelSpan;	
		this.frontAxleWidth = frontAxleWidth;	
		this.rearAxleWidth = rearAxleWidth;
		this.maxFrontTireGrip = maxFrontTireGrip;
		this.maxRearTireGrip = maxRearTireGrip;
		this.accFactor = accFactor;
		this.gearSpeedFactor = gearSpeed;
		this.topSpeedFactor = topSpeed;
		this.breakFactor = breakFactor;
		this.steerDeltaTilt = steerDelta;
		this.carPic = pic;
		this.carPicHigh = picHigh;
		this.carPicLow = picLow;
		this.bitmapWidthHigh = bWiHigh;
		this.bitmapHeightHigh = bHeHigh;
		this.bitmapWidth = bWi;
		this.bitmapHeight = bHe;
		this.bitmapWidthLow = bWiLow;
		this.bitmapHeightLow = bHeLow;
		this.description = desc;
		this.price = carPrice;
		this.fix1PrcPrice = fix1Price;
		this.engineSound = engineSnd;
		this.tyreSkidSound = tyreSkidSnd;
	}
}
