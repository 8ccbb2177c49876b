/*
 * Keeps a few lock-free stacks of spare Segment objects and picks one for each thread by its id,
 * so segments can be reused instead of allocated. recycle pushes a detached, unshared segment with
 * compareAndSet. take swaps a sentinel in while it pops, so a concurrent take on that bucket sees
 * the sentinel and allocates a fresh segment.
 */
package bytebuffer;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Per-thread-bucket pool of segments. A bucket holds a list linked through next, and the head's
 * limit holds the bucket's total bytes.
 */
public final class SegmentPool {
    private static int maxCapacity;

    public static final SegmentPool INSTANCE;
    private static final Segment sentinel;

    private static final int bucketCount;
    private static final AtomicReference<Segment>[] buckets;

    static {
        INSTANCE = new SegmentPool();
        maxCapacity = 65536;
        sentinel = new Segment(new byte[0], 0, 0, false, false);
        // A power of two derived from the processor count: 4 processors give highestOneBit(7) = 4
        // buckets, and 1 processor gives 1.
        int count = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1);
        bucketCount = count;
        AtomicReference[] references = new AtomicReference[count];

        for(int i = 0; i < count; ++i) {
            references[i] = new AtomicReference();
        }

        buckets = references;
    }

    private SegmentPool() {}

    private final AtomicReference<Segment> bucketForCurrentThread() {
        Thread thread = Thread.currentThread();
        Intrinsics.checkNotNullExpressionValue(thread, "Thread.currentThread()");
        long threadId = thread.getId();
        // Masking works because bucketCount is a power of two; thread id 13 with 4 buckets picks
        // bucket 1.
        return buckets[(int)(threadId & (bucketCount - 1))];
    }

    public static final void recycle(Segment segment) {
        Intrinsics.checkNotNullParameter(segment, "segment");
        // Only unlinked segments are accepted: next and prev must both be null.
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException("Failed requirement.");
        } else if (!segment.shared) {
            AtomicReference<Segment> reference = INSTANCE.bucketForCurrentThread();
            Segment first = reference.get();
            // A sentinel head means a take is running on this bucket, so the segment is dropped.
            if (first != sentinel) {
                int firstLimit = 0;
                if (first != null) {
                    firstLimit = first.limit;
                }

                // Each pooled segment adds Segment.SIZE to the head's limit, so a bucket stops at
                // 65536 bytes (eight segments).
                if (firstLimit >= maxCapacity) {
                    return;
                }

                segment.next = first;
                segment.pos = 0;
                segment.limit = firstLimit + Segment.SIZE;
                // If another thread changed the head first, the push is abandoned and the segment
                // dropped.
                if (!reference.compareAndSet(first, segment)) {
                    segment.next = null;
                }
            }
        }
    }

    public static final Segment take() {
        AtomicReference<Segment> reference = INSTANCE.bucketForCurrentThread();
        Segment first = reference.getAndSet(sentinel);
        Segment result;
        if (first == sentinel) {
            result = new Segment();
        } else if (first == null) {
            reference.set(null);
            result = new Segment();
        } else {
            // The next node's limit already holds the total for itself and every node beneath it,
            // so the bucket total stays right after the pop.
            reference.set(first.next);
            first.next = null;
            // Limit held the pool total, not data, so it is cleared before the segment is handed
            // out.
            first.limit = 0;
            result = first;
        }

        return result;
    }
}
