/*
 * Draws a note bubble anchored at a track position: a background bitmap for one side, an optional
 * player icon and one line of text. The constructor picks the bitmaps, text size and pixel offsets
 * for the graphics type and for the side in relativePos (0 left, 1 right, 2 up, anything else
 * below). drawEffect maps the anchor through the pan manager to screen coordinates, then shifts
 * the frame and icon so the bubble sits on that side of the anchor.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Class to display a note
 */
public class RlocPlayerNote extends RlocRaceEffect {

	// ---------- members

	public int relativePos;
	public String note;
	public Bitmap playerIcon;
	public Bitmap noteBackground;
	public int textYOffset;
	public int nodeEdgeOffset; // border width for the note background

	/**
	 * Four-entry sequences of relativePos codes, using the same 0 left, 1 right, 2 up, 3 below
	 * numbering that drawEffect reads.
	 */
	public static int[] leftStartingNoteSequence = { 0, 0, 1, 1 };
	public static int[] rightStartingNoteSequence = { 1, 1, 0, 0 };
	public static int[] upStartingNoteSequence = { 2, 2, 3, 3 };
	public static int[] downStartingNoteSequence = { 3, 3, 2, 2 };

	// ---------- constructors
	public RlocPlayerNote(int myX, int myY, int icon, int highResIcon,
			int hdResIcon, RlocGraphicsType graphType, String aNote,
			int relativePosIndex, Context con) {
		super(myX, myY, 30, graphType);

		note = aNote;
		relativePos = relativePosIndex;
		// Stays null when icon is -1, and drawEffect then draws the text at the icon point with no
		// icon.
		playerIcon = null;

		paint = new Paint();

		// assume "high res" which is higher resolution than normal
		if (graphType == RlocGraphicsType.Normal) {

			// if players icon present
			if (icon != -1) {
				// For Normal graphics the highResIcon resource is decoded; icon only acts as the
				// presence flag.
				playerIcon = BitmapFactory.decodeResource(con.getResources(),
						highResIcon);
			}

			if (relativePos == 0) {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_left_high);
			} else if (relativePos == 1) {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_right_high);
			} else if (relativePos == 2) {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_up_high);
			} else {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_below_high);
			}

			// Text size, the text baseline offset below the icon point and the frame border are
			// set together with each bitmap set: 15/22/2 here, 30/43/3 for HDRes and 10/15/1 for
			// small graphics.
			paint.setTextSize(15);
			textYOffset = 22;
			nodeEdgeOffset = 2;

		} else if (graphType == RlocGraphicsType.HDRes) {

			// if players icon present
			if (icon != -1) {
				playerIcon = BitmapFactory.decodeResource(con.getResources(),
						hdResIcon);
			}
			if (relativePos == 0) {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_left_hd);
			} else if (relativePos == 1) {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_right_hd);
			} else if (relativePos == 2) {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_up_hd);
			} else {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_below_hd);
			}
			paint.setTextSize(30);
			textYOffset = 43;
			nodeEdgeOffset = 3;

		} else { // small graphics

			// if players icon present
			if (icon != -1) {
				playerIcon = BitmapFactory.decodeResource(con.getResources(),
						icon);
			}
			if (relativePos == 0) {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_left);
			} else if (relativePos == 1) {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_right);
			} else if (relativePos == 2) {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_up);
			} else {
				noteBackground = BitmapFactory.decodeResource(
						con.getResources(), R.drawable.note_below);
			}
			paint.setTextSize(10);
			textYOffset = 15;
			nodeEdgeOffset = 1;

		}

		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.LEFT);

	}

	@Override
	public void drawEffect(Canvas canvas, RlocPanManager panManager) {

		// Before the pan manager's loadTrack this returns x,y unchanged; after it, the current
		// track offset is added, so the note moves with the panned track.
		Point drawPoint = panManager.getObjectPoint(x, y);
		Point iconPoint; // drawing point for the icon (player image)

		if (relativePos == 0) { // "left from position"
			// The frame moves its full width left and a quarter of its height up, so its right
			// edge meets the anchor: anchor (500,300), a 120x80 frame and border 2 put the frame
			// at (380,280) and the icon at (384,284).
			drawPoint.x = drawPoint.x - noteBackground.getWidth();
			drawPoint.y = drawPoint.y - noteBackground.getHeight() / 4;
			iconPoint = new Point(drawPoint.x + 2 * nodeEdgeOffset, drawPoint.y
					+ 2 * nodeEdgeOffset);
		} else if (relativePos == 1) { // right
			drawPoint.y = drawPoint.y - noteBackground.getHeight() / 4;
			iconPoint = new Point(
					drawPoint.x + (int) (noteBackground.getWidth() * 0.35f),
					drawPoint.y + 2 * nodeEdgeOffset);
		} else if (relativePos == 2) { // up
			// The frame's bottom edge sits on the anchor; in the below case the frame top stays at
			// the anchor and the icon goes 54% of the frame height down.
			drawPoint.y = drawPoint.y - noteBackground.getHeight();
			iconPoint = new Point(drawPoint.x + nodeEdgeOffset, drawPoint.y
					+ nodeEdgeOffset);
		} else { // below (relativePos == 3)
			iconPoint = new Point(drawPoint.x + nodeEdgeOffset, drawPoint.y
					+ (int) (noteBackground.getHeight() * 0.54f));
		}

		// draw the note frame
		canvas.drawBitmap(noteBackground, drawPoint.x, drawPoint.y, null);

		// draw the icon
		if (playerIcon != null) {
			// The text starts 1.1 icon widths right of the icon's left edge, a gap of a tenth of
			// the icon width, and textYOffset moves it down to the baseline.
			canvas.drawBitmap(playerIcon, iconPoint.x, iconPoint.y, null);

			// draw the note text next to the icon
			canvas.drawText(note, iconPoint.x + playerIcon.getWidth() * 1.1f,
					iconPoint.y + textYOffset, paint);
		} else {
			canvas.drawText(note, iconPoint.x, iconPoint.y + textYOffset, paint);

		}

	}

}
