/*
 * One detected face: a bounding rectangle, a point list and an angle.
 */
package com.dw.fd;

import java.util.List;

public class TFace {
    public TRect rcFace;
    public List<TPoint> ptPoint;
    public float fAngle;
}
