/*
 * Stand-in for the camera library (1.x API) and the camera device it drives, which no registry
 * here serves: only the members the app calls.
 */
package com.otaliastudios.cameraview;

/** A width:height ratio in lowest terms, ordered by its value. */
public class AspectRatio implements Comparable<AspectRatio> {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        int a = x, b = y;
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return new AspectRatio(x / a, y / a);
    }

    public boolean matches(Size size) {
        return equals(of(size.getWidth(), size.getHeight()));
    }

    public float toFloat() {
        return (float) x / y;
    }

    @Override
    public int compareTo(AspectRatio other) {
        return Float.compare(toFloat(), other.toFloat());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AspectRatio && ((AspectRatio) other).x == x && ((AspectRatio) other).y == y;
    }

    @Override
    public int hashCode() {
        return x * 31 + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
