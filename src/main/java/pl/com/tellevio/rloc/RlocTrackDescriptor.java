/*
 * Plain holder of the resource ids for one track: four track bitmap parts in normal and high
 * variants, a limits bitmap, thumbnail and title images in three tiers each, and a vector model
 * id, along with counts shared by all tracks.
 */
package pl.com.tellevio.rloc;

public class RlocTrackDescriptor {
	public String trackName;
	public int trackBitmapResourceA1Id;
	public int trackBitmapResourceA2Id;
	public int trackBitmapResourceB1Id;
	public int trackBitmapResourceB2Id;
	public int trackBitmapResourceA1HighId;
	public int trackBitmapResourceA2HighId;
	public int trackBitmapResourceB1HighId;
	public int trackBitmapResourceB2HighId;
	public int trackBitmapLimitsResourceId; 


	public int trackBitmapThumbId;
	public int trackBitmapThumbLowId;
	public int trackBitmapThumbHighId;
	
	public int trackBitmapTitleId;
	public int trackBitmapTitleLowId;
	public int trackBitmapTitleHighId;
	
	public int trackVectorModelId;
	
	/**
	 * Static, so these counts are the same for every track.
	 */
	public static final int numberOfCheckpoints = 14;
	public static final int numerOfStartPos = 4;
	
	/**
	 * Arguments are positional and nearly all are ints, so order matters and swapped ids still
	 * compile: the limits id and then the name follow the eight track bitmap ids, before the
	 * thumbnail, title and model ids.
	 */
	public RlocTrackDescriptor(int bitmapA1Id, int bitmapA2Id, int bitmapB1Id, int bitmapB2Id,
			int bitmapA1HId, int bitmapA2HId, int bitmapB1HId, int bitmapB2HId,
			int bitmapLimitsId, String name,
			int bitmapThumb, int bitmapThumbLow, int bitmapThumbHigh,
			int bitmapTitleId, int bitmapTitleLowId, int bitmapTitleHighId,
			int vectorModelId){
		this.trackName = name;
		trackBitmapResourceA1Id = bitmapA1Id;
		trackBitmapResourceA2Id = bitmapA2Id;		
		trackBitmapResourceB1Id = bitmapB1Id;
		trackBitmapResourceB2Id = bitmapB2Id;

		trackBitmapResourceA1HighId = bitmapA1HId;
		trackBitmapResourceA2HighId = bitmapA2HId;		
		trackBitmapResourceB1HighId = bitmapB1HId;
		trackBitmapResourceB2HighId = bitmapB2HId;		
		
		trackBitmapLimitsResourceId = bitmapLimitsId;

		trackBitmapThumbId = bitmapThumb;
		trackBitmapThumbLowId = bitmapThumbLow;
		trackBitmapThumbHighId = bitmapThumbHigh;
		
		trackBitmapTitleId = bitmapTitleId;
		trackBitmapTitleLowId = bitmapTitleLowId;
		trackBitmapTitleHighId = bitmapTitleHighId;
		
		trackVectorModelId = vectorModelId;
	}
}
