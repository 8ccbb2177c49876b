package r4;

public final class d_2 {
    private d_2() {
    }

    /** Copies source[startIndex..endIndex) into destination at destinationOffset. */
    public static byte[] c(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }
}
