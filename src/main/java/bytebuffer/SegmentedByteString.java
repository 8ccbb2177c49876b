/*
 * Represents one byte string whose content is spread across several byte arrays, located through
 * an int directory rather than one contiguous array. Every range method finds its starting array
 * with SegmentedByteStrings.segment, then walks the directory, taking from each array the bytes
 * between consecutive cumulative offsets. Methods that need the bytes in one piece, such as
 * base64, hex, toString and toAsciiLowercase, first copy them into a plain ByteString. The
 * superclass receives ByteString.EMPTY's data, so here the content comes only from segments and
 * directory.
 */
package bytebuffer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class SegmentedByteString extends ByteString {
    /**
     * For n segments, directory[s] is the cumulative end offset of segment s, and directory[n + s]
     * is where its bytes start in segments[s]; arrays holding 3 and 5 bytes that start at 2 and 0
     * give {3, 8, 2, 0}.
     */
    private final transient int[] directory;
    private final transient byte[][] segments;

    public byte[] copyToByteArray() {
        byte[] result = new byte[size()];
        int segmentCount = this.segments.length;
        int s = 0;
        int resultPos = 0;

        // With the {3, 8, 2, 0} example, the first pass copies 3 bytes from position 2 to result 0
        // and the second copies 5 bytes from position 0 to result 3.
        for(int segmentOffset = 0; s < segmentCount; ++s) {
            int segmentPos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            byte[] segment = this.segments[s];
            int byteCount = nextSegmentOffset - segmentOffset;
            ArraysKt.copyInto(segment, result, resultPos, segmentPos, segmentPos + byteCount);
            resultPos += byteCount;
            segmentOffset = nextSegmentOffset;
        }

        return result;
    }

    @Override
    public String base64() {
        return this.toNonSegmentedByteString().base64();
    }

    @Override
    public ByteString digest(String algorithm) throws NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(algorithm, "algorithm");
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        int segmentCount = this.segments.length;
        int s = 0;

        // Each segment's slice is fed to the digest in order, giving the digest of the full byte
        // sequence without copying it first.
        for(int segmentOffset = 0; s < segmentCount; ++s) {
            int segmentPos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            digest.update(this.segments[s], segmentPos, nextSegmentOffset - segmentOffset);
            segmentOffset = nextSegmentOffset;
        }

        byte[] digestBytes = digest.digest();
        Intrinsics.checkNotNullExpressionValue(digestBytes, "digest.digest()");
        return new ByteString(digestBytes);
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (other != this) {
            if (other instanceof ByteString) {
                ByteString otherBytes = (ByteString)other;
                // Lengths are compared first, so rangeEquals() only runs over the whole common
                // range.
                if (otherBytes.size() == this.size() && this.rangeEquals(0, otherBytes, 0, this.size())) {
                    return result;
                }
            }

            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = this.getHashCode();
        // Zero marks the cache as empty, so content whose hash really is 0 is recomputed on every
        // call.
        if (result == 0) {
            int segmentCount = this.segments.length;
            int s = 0;
            result = 1;
            int segmentOffset = 0;

            while(s < segmentCount) {
                int segmentPos = this.directory[segmentCount + s];
                int nextSegmentOffset = this.directory[s];
                byte[] segment = this.segments[s];
                // The loop end is the segment's byte count plus its start position in the array.
                int limit = nextSegmentOffset - segmentOffset + segmentPos;

                for(int i = segmentPos; i < limit; ++i) {
                    // Starting from 1, bytes {1, 2} give (1 * 31 + 1) * 31 + 2 = 994.
                    result = result * 31 + segment[i];
                }

                segmentOffset = nextSegmentOffset;
                ++s;
            }

            this.setHashCode(result);
        }

        return result;
    }

    @Override
    public int getSize() {
        // The total length is the last cumulative offset, 8 in the directory example.
        return this.directory[this.segments.length - 1];
    }

    @Override
    public String hex() {
        return this.toNonSegmentedByteString().hex();
    }

    @Override
    public byte[] toByteArray() {
        return this.copyToByteArray();
    }

    @Override
    public byte getByte(int pos) {
        Util.checkOffsetAndCount(this.directory[this.segments.length - 1], pos, 1L);
        int segment = SegmentedByteStrings.segment(this, pos);
        int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
        int segmentPos = this.directory[this.segments.length + segment];
        // In the example, pos 4 lies in segment 1, whose offset is 3 and start 0, so
        // segments[1][1] is returned.
        return this.segments[segment][pos - segmentOffset + segmentPos];
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        Intrinsics.checkNotNullParameter(other, "other");
        boolean result = false;
        // A range outside this string returns false instead of throwing.
        if (offset >= 0 && offset <= this.size() - byteCount) {
            int endIndex = byteCount + offset;
            int s = SegmentedByteStrings.segment(this, offset);

            while(offset < endIndex) {
                int segmentOffset;
                if (s == 0) {
                    segmentOffset = 0;
                } else {
                    segmentOffset = this.directory[s - 1];
                }

                int segmentSize = this.directory[s] - segmentOffset;
                int segmentPos = this.directory[this.segments.length + s];
                // Each pass stops at the request end or the segment end, whichever comes first;
                // offset 2 and byteCount 4 in the example compare 1 byte of segment 0, then 3 of
                // segment 1.
                int count = Math.min(endIndex, segmentSize + segmentOffset) - offset;
                if (!other.rangeEquals(otherOffset, this.segments[s], segmentPos + (offset - segmentOffset), count)) {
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
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        Intrinsics.checkNotNullParameter(other, "other");
        boolean result = false;
        // Both this range and the array range must fit, or false is returned.
        if (offset >= 0 && offset <= this.size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
            int endIndex = byteCount + offset;
            int s = SegmentedByteStrings.segment(this, offset);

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
                if (!Util.arrayRangeEquals(this.segments[s], segmentPos + (offset - segmentOffset), other, otherOffset, count)) {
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
    public ByteString toAsciiLowercase() {
        return this.toNonSegmentedByteString().toAsciiLowercase();
    }

    @Override
    public void write(Buffer buffer, int offset, int byteCount) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        int endIndex = offset + byteCount;
        // Pieces are added in order after the buffer's tail, so the written bytes follow its
        // existing content.
        int s = SegmentedByteStrings.segment(this, offset);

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
            // One Segment per overlapped segment, bounded to start..end of that segment's array.
            Segment segment = new Segment(this.segments[s], start, end, true, false);
            Segment head = buffer.head;
            // An empty buffer gets a one-element ring. Otherwise the piece goes after head.prev,
            // the tail.
            if (head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                head.prev.push(segment);
            }

            offset += count;
            ++s;
        }

        // The buffer's size grows once, by the whole byteCount, after every piece is linked.
        buffer.setSize(buffer.size() + byteCount);
    }

    /**
     * Returns the stored array itself, so writes through it change this string's bytes.
     */
    public final int[] getDirectory() {
        return this.directory;
    }

    public final byte[][] getSegments() {
        return this.segments;
    }

    /**
     * Each delegating call copies every byte into a new contiguous ByteString.
     */
    private final ByteString toNonSegmentedByteString() {
        return new ByteString(this.copyToByteArray());
    }

    /**
     * Stores both arrays as given; directory must hold 2 * segments.length entries for the
     * indexing above.
     */
    public SegmentedByteString(byte[][] segments, int[] directory) {
        super(ByteString.EMPTY.getData());
        Intrinsics.checkNotNullParameter(segments, "segments");
        Intrinsics.checkNotNullParameter(directory, "directory");
        this.segments = segments;
        this.directory = directory;
    }
}
