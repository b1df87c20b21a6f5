/*
 * Gives SurfaceView under Robolectric a holder whose lockCanvas returns one canvas backed by a
 * bitmap the size of the view. The canvas is made on the first lock after the view has a width and
 * is reused on every later lock, so all frames draw onto one bitmap. Before layout, lockCanvas
 * returns null.
 */
package pl.com.tellevio.rloc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView that Robolectric does not play: lockCanvas gives a canvas of
 * the view's size.
 */
@Implements(SurfaceView.class)
public class ShadowRaceSurfaceView extends ShadowSurfaceView {
    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        private Canvas canvas;

        // The lock is synchronized so that two threads locking at once share one canvas instead of
        // creating two.
        @Override
        public synchronized Canvas lockCanvas(Rect dirty) {
            // The bitmap size is fixed when the canvas is first created, and a later resize does
            // not make a new bitmap.
            if (canvas == null && realView.getWidth() > 0) {
                canvas = new Canvas(Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888));
            }
            return canvas;
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
