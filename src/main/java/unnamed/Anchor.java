/*
 * A mutable holder with public fields and no logic; callers read and write them directly.
 */
package unnamed;

/**
 * Where a picture sits in its cell: the centre as a fraction of the canvas, with the values that
 * a reset returns to.
 */
public class Anchor {
    public float x;
    public float y;
    public float defaultX;
    public float defaultY;
    public float defaultRotation;
}
