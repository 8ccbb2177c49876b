package t5;

import java.util.Arrays;

import bytebuffer.SegmentedByteString;

public final class c_2 {
    private c_2() {
    }

    /** The index of the segment that holds byte {@code pos}. */
    public static int b(SegmentedByteString byteString, int pos) {
        int index = Arrays.binarySearch(byteString.getDirectory(), 0, byteString.getSegments().length, pos + 1);
        return index >= 0 ? index : ~index;
    }
}
