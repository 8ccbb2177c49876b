/*
 * Bounds checks and a byte-range comparison used before copying or matching bytes.
 */
package bytebuffer;

/** Range checks shared by the byte strings. */
public final class Util {
    private Util() {
    }

    /** Throws when [offset, offset + byteCount) is not within size. */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // The OR is negative if either value is; size - offset avoids overflowing offset +
        // byteCount. Example: size 10, offset 8, count 3 gives 2 < 3, so it throws.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /** Whether a[aOffset..] and b[bOffset..] hold the same byteCount bytes. */
    public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        // No bounds checks are made here; an out-of-range offset ends in an index exception.
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }
}
