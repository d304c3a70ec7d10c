/*
 * Carries one float age value; TFaceResult keeps a list of these.
 */
package com.dw.fd;

public class TAge {
    public float age;
}
