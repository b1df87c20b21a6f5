/*
 * Loads a track-limits bitmap from a raw resource, keeps its width and height and, on request, its
 * pixels, and defines the colour values that mark checkpoints, the start/finish line, the start
 * position and off-track areas. The pixel array is stored row by row, so pixel (x, y) sits at
 * index y * trackBitmapWidth + x.
 */
package pl.com.tellevio.rloc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class RlocTrackLimitsEngine
{
    /**
     * Null unless the constructor was called with storePixels true.
     */
    protected int[] limitsPixelMap;
    public final static int physicalOutsideColor = -1;
    /**
     * Equals 0xFFFFFF; each colour below is ANDed with it, so only its red, green and blue bytes
     * are kept and its alpha byte is zero.
     */
    public final static int phyOutsideColor = 16777215;
    public final static int checkpointFiveColor=0xFF7F7F & phyOutsideColor;
    public final static int checkpointOneColor=0x969FFF & phyOutsideColor;
    public final static int checkpointTwelveColor=0xB3FF7C & phyOutsideColor;
    public final static int checkpointTwoColor = 0xFF00FF & phyOutsideColor;
    public final static int checkpointSixColor = 0x005500 & phyOutsideColor;
    public final static int checkpointThreeColor = 0xFF & phyOutsideColor;
    public final static int checkpointSevenColor = 0x00FF00 & phyOutsideColor;
    public final static int checkpointFourColor = 0x6837A0 & phyOutsideColor;
    public final static int checkpointNineColor=0xFFFF00 & phyOutsideColor;
    public final static int checkpointEightColor = 0x35A57E & phyOutsideColor;
    public final static int checkpointElevenColor = 0x7F0000 & phyOutsideColor;
    public final static int checkpointTenColor = 0xFF7E00 & phyOutsideColor;
    public final static int checkpointThirteenColor = 0x7F3300 & phyOutsideColor;
    public final static int startFinishLineColor = 0xFF0000 & phyOutsideColor;
    public final static int startPoistionColor = 0xFFFF & phyOutsideColor;
    public final static int outsideOfTrackColor = 0;
    
    protected int trackBitmapWidth;
    protected int trackBitmapHeight;

    /**
     * The bitmap is fully decoded before the stream is closed, so an IOException on close is
     * ignored because the image is already in memory.
     */
    public RlocTrackLimitsEngine(Context context, int resourceID, boolean storePixels)
    {
        InputStream isl = context.getResources().openRawResource(resourceID);
        Bitmap limitsBmp = BitmapFactory.decodeStream(isl);
        try {
            isl.close();
        } catch (IOException e) {
        }

        trackBitmapWidth = limitsBmp.getWidth();
        trackBitmapHeight = limitsBmp.getHeight();
        
        if( storePixels)
        {
            // Example: a 480 x 320 bitmap needs 153600 ints, and because the stride passed to
            // getPixels is the width, pixel (10, 2) lands at index 2 * 480 + 10 = 970.
            limitsPixelMap = new int[limitsBmp.getWidth() * limitsBmp.getHeight()];
            limitsBmp.getPixels(limitsPixelMap, 0, trackBitmapWidth, 0, 0, trackBitmapWidth, trackBitmapHeight);

        }
}
}
