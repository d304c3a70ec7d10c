package unnamed;

/** A point of a coordinate system in float pixels. */
public class CoordPoint {
    public float x;
    public float y;

    public CoordPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
