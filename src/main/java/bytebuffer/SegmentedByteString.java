package bytebuffer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import bytebuffer.c_2;
import bytebuffer.e_2;
import bytebuffer.h_2;
import bytebuffer.v_2;

/**
 * directory has 2*segments.length entries. The first half holds cumulative end offsets, the second
 * half the start position inside each array. For example, 3 bytes from index 2 then 5 bytes from 0
 * give {3, 8, 2, 0}.
 */
public final class SegmentedByteString extends h_2 {
    private final transient int[] directory;
    private final transient byte[][] segments;

    public byte[] copyToByteArray() {
        byte[] result = new byte[t()];
        int segmentCount = this.segments.length;
        int s = 0;
        int resultPos = 0;

        // Segment s holds directory[s] minus the previous cumulative offset bytes.
        for(int segmentOffset = 0; s < segmentCount; ++s) {
            int segmentPos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            byte[] segment = this.segments[s];
            int byteCount = nextSegmentOffset - segmentOffset;
            r4.d_2.c(segment, result, resultPos, segmentPos, segmentPos + byteCount);
            resultPos += byteCount;
            segmentOffset = nextSegmentOffset;
        }

        return result;
    }

    @Override
    public String b() {
        return this.toNonSegmentedByteString().b();
    }

    @Override
    public h_2 e(String algorithm) throws NoSuchAlgorithmException {
        z4.f_2.c(algorithm, "algorithm");
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        int segmentCount = this.segments.length;
        int s = 0;

        for(int segmentOffset = 0; s < segmentCount; ++s) {
            int segmentPos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            // Hashes segment by segment, with no contiguous copy.
            digest.update(this.segments[s], segmentPos, nextSegmentOffset - segmentOffset);
            segmentOffset = nextSegmentOffset;
        }

        byte[] digestBytes = digest.digest();
        z4.f_2.b(digestBytes, "digest.digest()");
        return new h_2(digestBytes);
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (other != this) {
            if (other instanceof h_2) {
                h_2 otherBytes = (h_2)other;
                // Lengths are compared first, so n() only runs over the whole common range.
                if (otherBytes.t() == this.t() && this.n(0, otherBytes, 0, this.t())) {
                    return result;
                }
            }

            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // A cached 0 counts as not computed, so content hashing to 0 is recomputed on every call.
        int result = this.h();
        if (result == 0) {
            int segmentCount = this.segments.length;
            int s = 0;
            result = 1;
            int segmentOffset = 0;

            while(s < segmentCount) {
                int segmentPos = this.directory[segmentCount + s];
                int nextSegmentOffset = this.directory[s];
                byte[] segment = this.segments[s];
                int limit = nextSegmentOffset - segmentOffset + segmentPos;

                for(int i = segmentPos; i < limit; ++i) {
                    // Same fold as Arrays.hashCode(byte[]): start at 1, then 31*h + signed byte.
                    result = result * 31 + segment[i];
                }

                segmentOffset = nextSegmentOffset;
                ++s;
            }

            this.p(result);
        }

        return result;
    }

    @Override
    public int i() {
        // The last cumulative offset is the total length.
        return this.directory[this.segments.length - 1];
    }

    @Override
    public String k() {
        return this.toNonSegmentedByteString().k();
    }

    @Override
    public byte[] l() {
        return this.copyToByteArray();
    }

    @Override
    public byte m(int pos) {
        c_2.b(this.directory[this.segments.length - 1], pos, 1L);
        int segment = t5.c_2.b(this, pos);
        // Segment 0 starts at logical offset 0. Any other segment starts where the previous one
        // ends.
        int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
        int segmentPos = this.directory[this.segments.length + segment];
        return this.segments[segment][pos - segmentOffset + segmentPos];
    }

    @Override
    public boolean n(int offset, h_2 other, int otherOffset, int byteCount) {
        z4.f_2.c(other, "other");
        boolean result = false;
        // An out-of-range request returns false rather than throwing.
        if (offset >= 0 && offset <= this.t() - byteCount) {
            int endIndex = byteCount + offset;
            int s = t5.c_2.b(this, offset);

            while(offset < endIndex) {
                int segmentOffset;
                if (s == 0) {
                    segmentOffset = 0;
                } else {
                    segmentOffset = this.directory[s - 1];
                }

                int segmentSize = this.directory[s] - segmentOffset;
                int segmentPos = this.directory[this.segments.length + s];
                // Clips to the end of this segment or of the range. Offset 5 in a segment covering
                // 3..8, with endIndex 10, gives 3.
                int count = Math.min(endIndex, segmentSize + segmentOffset) - offset;
                // Stops at the first mismatching chunk.
                if (!other.o(otherOffset, this.segments[s], segmentPos + (offset - segmentOffset), count)) {
                    return result;
                }

                otherOffset += count;
                offset += count;
                ++s;
            }

            result = true;
        }

        return result;
    }

    @Override
    public boolean o(int offset, byte[] other, int otherOffset, int byteCount) {
        z4.f_2.c(other, "other");
        boolean result = false;
        // Both ranges must fit, otherwise false is returned.
        if (offset >= 0 && offset <= this.t() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
            int endIndex = byteCount + offset;
            int s = t5.c_2.b(this, offset);

            while(offset < endIndex) {
                int segmentOffset;
                if (s == 0) {
                    segmentOffset = 0;
                } else {
                    segmentOffset = this.directory[s - 1];
                }

                int segmentSize = this.directory[s] - segmentOffset;
                int segmentPos = this.directory[this.segments.length + s];
                int count = Math.min(endIndex, segmentSize + segmentOffset) - offset;
                if (!c_2.a(this.segments[s], segmentPos + (offset - segmentOffset), other, otherOffset, count)) {
                    return result;
                }

                otherOffset += count;
                offset += count;
                ++s;
            }

            result = true;
        }

        return result;
    }

    @Override
    public String toString() {
        return this.toNonSegmentedByteString().toString();
    }

    @Override
    public h_2 v() {
        return this.toNonSegmentedByteString().v();
    }

    @Override
    public void x(e_2 buffer, int offset, int byteCount) {
        z4.f_2.c(buffer, "buffer");
        int endIndex = offset + byteCount;
        int s = t5.c_2.b(this, offset);

        while(offset < endIndex) {
            int segmentOffset;
            if (s == 0) {
                segmentOffset = 0;
            } else {
                segmentOffset = this.directory[s - 1];
            }

            int segmentSize = this.directory[s] - segmentOffset;
            int segmentPos = this.directory[this.segments.length + s];
            int count = Math.min(endIndex, segmentSize + segmentOffset) - offset;
            int start = segmentPos + (offset - segmentOffset);
            int end = start + count;
            // One v_2 per overlapped segment, bounded to start..end of that segment's array.
            v_2 segment = new v_2(this.segments[s], start, end, true, false);
            v_2 head = buffer.c;
            // An empty buffer gets a one-element ring. Otherwise the piece goes after head.h, the
            // tail.
            if (head == null) {
                segment.h = segment;
                segment.g = segment;
                buffer.c = segment;
            } else {
                if (head == null) {
                    z4.f_2.g();
                }

                v_2 tail = head.h;
                if (tail == null) {
                    z4.f_2.g();
                }

                tail.c(segment);
            }

            offset += count;
            ++s;
        }

        buffer.u0(buffer.v0() + byteCount);
    }

    public final int[] getDirectory() {
        return this.directory;
    }

    public final byte[][] getSegments() {
        return this.segments;
    }

    /**
     * Each delegating call copies every byte into a new contiguous h_2.
     */
    private final h_2 toNonSegmentedByteString() {
        return new h_2(this.copyToByteArray());
    }

    /**
     * Both arrays are kept as passed, so changes made to them later show through.
     */
    public SegmentedByteString(byte[][] segments, int[] directory) {
        super(h_2.c.g());
        z4.f_2.c(segments, "segments");
        z4.f_2.c(directory, "directory");
        this.segments = segments;
        this.directory = directory;
    }
}
