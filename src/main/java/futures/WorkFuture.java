/*
 * Completes once under its own monitor, and any later set returns false. A future linked by
 * setFuture to an unfinished one is stored in that one's follower list. It receives the value when
 * that one completes, so a chain of futures settles from a single set.
 */
package futures;

import java.util.ArrayList;
import java.util.List;

/**
 * A future that completes once: with a value (set) or with whatever another future completes
 * with (setFuture). get(ms) waits for it.
 */
public final class WorkFuture<V> {
    private boolean done;
    private V value;
    private final List<WorkFuture<? super V>> followers = new ArrayList<>();

    /** Sets the value; false when the future was already complete. */
    public boolean set(V value) {
        List<WorkFuture<? super V>> waiting;
        synchronized (this) {
            if (this.done) {
                return false;
            }
            this.done = true;
            this.value = value;
            this.notifyAll();
            // Followers are copied and cleared inside the lock but completed outside it, so two
            // futures' monitors are never held at once and each follower is completed once.
            waiting = new ArrayList<>(this.followers);
            this.followers.clear();
        }
        for (WorkFuture<? super V> follower : waiting) {
            follower.set(value);
        }
        return true;
    }

    /** Completes this future with the other's value, now or when the other completes. */
    public boolean setFuture(WorkFuture<? extends V> other) {
        V otherValue;
        // Locks the other future, so its done check and the follower registration cannot
        // interleave with that future's set; if that set finished first, its value is copied here
        // instead.
        synchronized (other) {
            if (!other.done) {
                other.followers.add(this);
                return true;
            }
            otherValue = other.value;
        }
        return set(otherValue);
    }

    /** The value, or null when none came within ms. */
    public synchronized V get(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The deadline loop absorbs early wake-ups, and Math.max keeps the argument at least 1,
        // because wait(0) would wait without limit.
        while (!this.done && System.currentTimeMillis() < end) {
            this.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        // Null comes back both on timeout and when null was the value set, so the two cannot be
        // told apart here.
        return this.value;
    }
}
