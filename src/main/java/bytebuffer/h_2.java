package bytebuffer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable string of bytes. c is the empty one.
 */
public class h_2 {
    public static final h_2 c = new h_2(new byte[0]);
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private final byte[] data;
    private transient int hashCode;

    public h_2(byte[] data) {
        this.data = data;
    }

    /** The bytes themselves, not a copy. */
    public final byte[] g() {
        return data;
    }

    public final int h() {
        return hashCode;
    }

    public final void p(int hashCode) {
        this.hashCode = hashCode;
    }

    public final int t() {
        return i();
    }

    public int i() {
        return data.length;
    }

    /** Base64. */
    public String b() {
        return Base64.getEncoder().encodeToString(data);
    }

    /** The digest of these bytes under {@code algorithm}, e.g. "SHA-256". */
    public h_2 e(String algorithm) throws NoSuchAlgorithmException {
        return new h_2(MessageDigest.getInstance(algorithm).digest(data));
    }

    /** Lower-case hexadecimal. */
    public String k() {
        char[] result = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            result[2 * i] = HEX[(data[i] >> 4) & 0xf];
            result[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return new String(result);
    }

    /** A copy of the bytes. */
    public byte[] l() {
        return data.clone();
    }

    public byte m(int pos) {
        return data[pos];
    }

    /** Whether byteCount bytes from offset equal those of other from otherOffset; false when out of range. */
    public boolean n(int offset, h_2 other, int otherOffset, int byteCount) {
        return other.o(otherOffset, data, offset, byteCount);
    }

    public boolean o(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= data.length - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && c_2.a(data, offset, other, otherOffset, byteCount);
    }

    /** These bytes with A-Z turned to a-z. */
    public h_2 v() {
        byte[] lower = data.clone();
        for (int i = 0; i < lower.length; i++) {
            if (lower[i] >= 'A' && lower[i] <= 'Z') {
                lower[i] += 'a' - 'A';
            }
        }
        return Arrays.equals(lower, data) ? this : new h_2(lower);
    }

    /** Appends byteCount bytes from offset to the buffer, sharing this array. */
    public void x(e_2 buffer, int offset, int byteCount) {
        buffer.append(new v_2(data, offset, offset + byteCount, true, false));
        buffer.u0(buffer.v0() + byteCount);
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof h_2 && ((h_2) other).t() == data.length && ((h_2) other).o(0, data, 0, data.length);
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
        return data.length == 0 ? "[size=0]" : "[hex=" + k() + "]";
    }
}
