package pl.com.tellevio.physics.box2d;

/**
 * Defaults put the shape in category 1 and let it collide with every category, since a mask of -1
 * has all bits set.
 */
public class Filter {

    /** The collision category bits. Normally you would just set one bit */
    public short categoryBits = 1;

    /** The collision mask bits. This states the categories that this shape would accept for collision */
    public short maskBits = -1;

    /** Collision groups allow a certain group of objects to never collide (negative)
     * or always collide (positive). Zero means no collision group. Non zero group
     * filtering always wins against the mask bits */
    public short groupIndex = 0;

}
