/*
 * Mutable pair of float coordinates whose public fields are changed in place.
 */
package pl.com.tellevio.physics.box2d;

public class Vector2 {

    public float x;
    public float y;

    public Vector2 ( float x_, float y_) {
        this.x = x_;
        this.y = y_;
    }

}
