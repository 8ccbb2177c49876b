/*
 * An immutable byte string over one array: comparisons, hex, Base64 and digests read the array,
 * copies come from toByteArray, and write passes the array into a Buffer without copying. The hash
 * is computed on first use and cached in hashCode.
 */
package bytebuffer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable string of bytes. EMPTY is the empty one.
 */
public class ByteString {
    public static final ByteString EMPTY = new ByteString(new byte[0]);
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private final byte[] data;
    /**
     * Zero means not computed yet; an array whose hash really is 0 is rehashed on every call.
     */
    private transient int hashCode;

    public ByteString(byte[] data) {
        this.data = data;
    }

    /** The bytes themselves, not a copy. */
    public final byte[] getData() {
        return data;
    }

    public final int getHashCode() {
        return hashCode;
    }

    public final void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    public final int size() {
        return getSize();
    }

    public int getSize() {
        return data.length;
    }

    public String base64() {
        return Base64.getEncoder().encodeToString(data);
    }

    /** The digest of these bytes under {@code algorithm}, e.g. "SHA-256". */
    public ByteString digest(String algorithm) throws NoSuchAlgorithmException {
        return new ByteString(MessageDigest.getInstance(algorithm).digest(data));
    }

    /** Lower-case hexadecimal. */
    public String hex() {
        char[] result = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // For 0xAB (−85), >> 4 sign-extends to −6, & 0xf turns it into 10, giving 'a'; the low
            // nibble, 11, gives 'b'.
            result[2 * i] = HEX[(data[i] >> 4) & 0xf];
            result[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return new String(result);
    }

    /** A copy of the bytes. */
    public byte[] toByteArray() {
        return data.clone();
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    /** Whether byteCount bytes from offset equal those of other from otherOffset; false when out of range. */
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // The roles are swapped so the overload below runs its bounds checks on both arrays.
        return other.rangeEquals(otherOffset, data, offset, byteCount);
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Comparing offset with length − byteCount, instead of adding offset + byteCount, keeps
        // large offsets from overflowing the sum.
        return offset >= 0 && offset <= data.length - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    /** These bytes with A-Z turned to a-z. */
    public ByteString toAsciiLowercase() {
        byte[] lower = data.clone();
        for (int i = 0; i < lower.length; i++) {
            if (lower[i] >= 'A' && lower[i] <= 'Z') {
                // Adds 32, the gap between 'a' and 'A'; other bytes, non-ASCII ones included, are
                // left as they are.
                lower[i] += 'a' - 'A';
            }
        }
        // When nothing changed, this same object is returned and the copy is dropped.
        return Arrays.equals(lower, data) ? this : new ByteString(lower);
    }

    /** Appends byteCount bytes from offset to the buffer, sharing this array. */
    public void write(Buffer buffer, int offset, int byteCount) {
        // No bytes are copied: the new segment points into this object's array.
        buffer.append(new Segment(data, offset, offset + byteCount, true, false));
        buffer.setSize(buffer.size() + byteCount);
    }

    @Override
    public boolean equals(Object other) {
        // The sizes are compared first, so rangeEquals only runs on strings of equal length and
        // then compares every byte.
        return other == this || other instanceof ByteString && ((ByteString) other).size() == data.length
                && ((ByteString) other).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        if (hashCode == 0) {
            hashCode = Arrays.hashCode(data);
        }
        return hashCode;
    }

    @Override
    public String toString() {
        // An empty string prints as [size=0]; anything else prints its bytes in lower-case hex.
        return data.length == 0 ? "[size=0]" : "[hex=" + hex() + "]";
    }
}
