/*
 * Holds a short-lived race text effect such as a split time, with paint colour, alignment and a
 * text size chosen by graphics tier (24 Normal, 48 HD, 16 otherwise); switchLapInfo can swap the
 * shown text once for a second line.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class RlocTimeSplitEffect extends RlocRaceEffect {

	public static int splitTimeToLive = 200;

	/**
	 * Each colour is in the order alpha, red, green, blue, as the constructor passes it to
	 * Paint.setARGB.
	 */
	public static int[] splitInfoColor = new int[] { 255, 255, 255, 255};
	public static int[] aheadInfoColor = new int[] { 255, 255, 7, 57};
	public static int[] behindInfoColor = new int[] { 255, 22, 186, 77};

	private String splitInfo;
	private String splitInfo2;


	RlocTimeSplitEffect(int myX, int myY,
			RlocGraphicsType graphType, String splitInf, String splitInf2, int[] txtColor, Paint.Align txtDir, Context context) {
		super(myX, myY, splitTimeToLive, graphType);
		splitInfo = splitInf;
		splitInfo2 = splitInf2;
		paint = new Paint();
		paint.setARGB(txtColor[0], txtColor[1], txtColor[2], txtColor[3]);
		paint.setTextAlign(txtDir);
		if (graphType == RlocGraphicsType.Normal) {
			paint.setTextSize(24);
		} else if(graphType == RlocGraphicsType.HDRes){
			paint.setTextSize(48);
		} else {
			paint.setTextSize(16);
		}
	}

	public void drawSplitEffect(Canvas canvas, int xx, int yy) {
			canvas.drawText(splitInfo, xx, yy, paint);
	}

	/**
	 * Without a second text nothing changes; after one swap both fields hold the same text, so
	 * later calls have no visible effect.
	 */
	public void switchLapInfo(){
		if(splitInfo2 != null){
			splitInfo = splitInfo2;
		}
	}
	

}
