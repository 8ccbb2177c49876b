/*
 * Finds which segment of a segmented byte string holds a given byte offset.
 */
package bytebuffer;

import java.util.Arrays;

public final class SegmentedByteStrings {
    private SegmentedByteStrings() {
    }

    /** The index of the segment that holds byte {@code pos}. */
    public static int segment(SegmentedByteString byteString, int pos) {
        int index = Arrays.binarySearch(byteString.getDirectory(), 0, byteString.getSegments().length, pos + 1);
        // A miss yields the insertion point, the index of the first directory entry greater than
        // pos + 1.
        return index >= 0 ? index : ~index;
    }
}
