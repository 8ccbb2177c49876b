package bytebuffer;

import java.util.concurrent.atomic.AtomicReference;

import bytebuffer.v_2;

/**
 * Per-thread-bucket pool of v_2 segments. A bucket holds a list linked through g, and the head's d
 * holds the bucket's total bytes.
 */
public final class SegmentPool {
    private static int maxCapacity;

    public static final SegmentPool INSTANCE;
    private static final v_2 sentinel;

    private static final int bucketCount;
    private static final AtomicReference<v_2>[] buckets;

    static {
        SegmentPool pool = new SegmentPool();
        INSTANCE = pool;
        maxCapacity = 65536;
        sentinel = new v_2(new byte[0], 0, 0, false, false);
        // Rounds 2*cpus-1 down to a power of two (4 cpus: 7 becomes 4; 1 cpu gives 1), so count-1
        // is a valid bit mask.
        int count = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1);
        bucketCount = count;
        AtomicReference[] references = new AtomicReference[count];

        for(int i = 0; i < count; ++i) {
            references[i] = new AtomicReference();
        }

        buckets = (AtomicReference[])references;
    }

    private SegmentPool() {}

    private final AtomicReference<v_2> bucketForCurrentThread() {
        Thread thread = Thread.currentThread();
        z4.f_2.b(thread, "Thread.currentThread()");
        long threadId = thread.getId();
        int count = bucketCount;
        // Masking needs bucketCount to be a power of two: thread id 10 with 4 buckets picks bucket
        // 2.
        return buckets[(int)(threadId & (long)(count - 1))];
    }

    public static final void recycle(v_2 segment) {
        z4.f_2.c(segment, "segment");
        // Only unlinked segments are accepted: g and h must both be null.
        if ((segment.g == null && segment.h == null ? 1 : 0) == 0) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        } else if (!segment.e) {
            AtomicReference<v_2> reference = INSTANCE.bucketForCurrentThread();
            v_2 first = reference.get();
            // The sentinel means a take() on this bucket is in progress. The segment is dropped
            // rather than waiting.
            if (first != sentinel) {
                int firstLimit = 0;
                if (first != null) {
                    firstLimit = first.d;
                }

                // Each pooled segment adds 8192 to the head's d, so a bucket stops at 65536 bytes
                // (eight segments).
                if (firstLimit >= maxCapacity) {
                    return;
                }

                segment.g = first;
                segment.c = 0;
                segment.d = firstLimit + 8192;
                // If another thread changed the bucket meanwhile, the segment is dropped and
                // unlinked again.
                if (!reference.compareAndSet(first, segment)) {
                    segment.g = null;
                }
            }
        }
    }

    public static final v_2 take() {
        AtomicReference<v_2> reference = INSTANCE.bucketForCurrentThread();
        v_2 lock = sentinel;
        // Parking the sentinel claims the list for this thread, so a concurrent recycle() skips
        // the bucket.
        v_2 first = reference.getAndSet(lock);
        v_2 result;
        if (first == lock) {
            result = new v_2();
        } else if (first == null) {
            // Puts back the empty state replaced by the sentinel.
            reference.set(null);
            result = new v_2();
        } else {
            reference.set(first.g);
            first.g = null;
            first.d = 0;
            result = first;
        }

        return result;
    }
}
