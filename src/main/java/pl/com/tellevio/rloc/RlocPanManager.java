package pl.com.tellevio.rloc;

import android.graphics.Point;

/**
 * Class has no graphic output. Class is responsible for calculating positions
 * of graphic objects (we assume single track for track and various types of
 * other objet like car icon, drives marks etc.). External callers ask for
 * position of track and other objects and get back calculated point. This
 * allows to hide all panning function from external callers and effectively
 * shape the whole responsibility of graphic pan management.
 * 
 */
public class RlocPanManager {

	/**
	 * Set only by loadTrack. Until then the getters return (0,0), or the raw position in
	 * getObjectPoint.
	 */
	public boolean readyToCalculate;

	private int screenWidthHalf;
	private int screenHeightHalf;

	private int currentTrackWidth;
	private int currentTrackHeight;
	private int currentTrackOffsetX;
	private int currentTrackOffsetY;

	private int minXmargin;
	private int minYmargin;

	// ---------- constructors

	public RlocPanManager(RlocGraphicsType graphType) {

		if (graphType == RlocGraphicsType.Normal) {
			minXmargin = 300;
			minYmargin = 300;
		} else if (graphType == RlocGraphicsType.HDRes) {
			minXmargin = 600;
			minYmargin = 600;
		} else { // small graphics
			minXmargin = 200;
			minYmargin = 200;
		}

		// -1 means no track has been loaded yet.
		currentTrackWidth = -1;
		currentTrackHeight = -1;
		screenWidthHalf = 0;
		screenHeightHalf = 0;
		currentTrackOffsetX = 0;
		currentTrackOffsetY = 0;

		readyToCalculate = false;

	}

	// ---------- methods

	public void loadTrack(int newTrackWidth, int newTrackHeight,
			int trackNominalWidth, int trackNominalHeight, int newScreenWidth,
			int newScreenHeight, int startingCenterPointX,
			int startingCenterPointY) {

		currentTrackWidth = newTrackWidth;
		currentTrackHeight = newTrackHeight;
		screenWidthHalf = newScreenWidth / 2;
		screenHeightHalf = newScreenHeight / 2;
		// This must be set before centerOnPlayerCar runs, or that call returns (0,0) as the first
		// offset.
		readyToCalculate = true;

		Point p = centerOnPlayerCar(startingCenterPointX, startingCenterPointY);
		currentTrackOffsetX = p.x;
		currentTrackOffsetY = p.y;

	}

	/**
	 * Places the car at the screen centre, then clamps so the track covers the screen: 0 >= offset
	 * >= screen - track. Example: screen 800, track 2000, car x 1900 gives 400-1900=-1500, which
	 * is clamped to 800-2000=-1200.
	 */
	private Point centerOnPlayerCar(int playerPhysicalX, int playerPhysicalY) {

		Point point;

		if (!readyToCalculate) {

			point = new Point(0, 0);

		} else {

			int newX = screenWidthHalf - playerPhysicalX;
			if (newX > 0)
				newX = 0;

			int newY = screenHeightHalf - playerPhysicalY;
			if (newY > 0)
				newY = 0;

			// This runs after the clamp to 0, so a track narrower than the screen ends with a
			// positive offset.
			if (screenWidthHalf * 2 - newX > currentTrackWidth)
				newX = +screenWidthHalf * 2 - currentTrackWidth;

			if (screenHeightHalf * 2 - newY > currentTrackHeight)
				newY = +screenHeightHalf * 2 - currentTrackHeight;

			point = new Point(newX, newY);
		}

		return point;

	}

	public Point getTrackDrawPoint(int playerPhysicalX, int playerPhysicalY) {

		Point point;

		if (!readyToCalculate) {

			point = new Point(0, 0);

		} else {

			// The track scrolls only when the car's screen position (physical + offset) comes
			// within the margin of an edge. The new offset puts the car exactly on that margin.
			// Example: margin 300, offset -500, car x 700 is at screen 200, so newX = 300-700 =
			// -400.
			int newX = currentTrackOffsetX;
			int newY = currentTrackOffsetY;

			// ---------- dynamic position
			if (playerPhysicalX < minXmargin - currentTrackOffsetX) {
				newX = minXmargin - playerPhysicalX;
			} else if (playerPhysicalX > 2 * screenWidthHalf - minXmargin
					- currentTrackOffsetX) {
				newX = 2 * screenWidthHalf - playerPhysicalX - minXmargin;
			}

			if (playerPhysicalY < minYmargin - currentTrackOffsetY) {
				newY = minYmargin - playerPhysicalY;
			} else if (playerPhysicalY > 2 * screenHeightHalf - minYmargin
					- currentTrackOffsetY) {
				newY = 2 * screenHeightHalf - playerPhysicalY - minYmargin;
			}

			// ---------- borderline cases
			if (newX > 0)
				newX = 0;
			if (newY > 0)
				newY = 0;

			if (2 * screenWidthHalf - newX > currentTrackWidth)
				newX = 2 * screenWidthHalf - currentTrackWidth;
			if (2 * screenHeightHalf - newY > currentTrackHeight)
				newY = 2 * screenHeightHalf - currentTrackHeight;

			// The stored offset is what getObjectPoint uses, so call this first in each frame.
			currentTrackOffsetX = newX;
			currentTrackOffsetY = newY;

			point = new Point(newX, newY);
		}

		return point;
	}

	public Point getObjectPoint(int playerPhysicalX, int playerPhysicalY) {

		if (!readyToCalculate) {
			// Before loadTrack the physical position is drawn unchanged.
			return new Point(playerPhysicalX, playerPhysicalY);
		}

		int drawX = playerPhysicalX + currentTrackOffsetX;
		int drawY = playerPhysicalY + currentTrackOffsetY;

		return new Point(drawX, drawY);
	}

}
