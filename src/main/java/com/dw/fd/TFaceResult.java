/*
 * Detection output: a count, a brightness value, and face and age lists.
 */
package com.dw.fd;

import java.util.List;

public class TFaceResult {
    public int number;
    public float brightnessException;
    public List<TFace> faces;
    public List<TAge> ages;

}
