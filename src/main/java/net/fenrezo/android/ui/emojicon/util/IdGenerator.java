/*
 * Hands out ids that cycle from 1 up to 0xFFFFFF and then wrap back to 1, using a lock-free
 * compare-and-set retry loop.
 */
package net.fenrezo.android.ui.emojicon.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(1);

    private IdGenerator() {
    }

    public static int nextId() {
        while (true) {
            final int result = counter.get();
            int newValue = result + 1;
            if (newValue > 0xFFFFFF) newValue = 1; // Wrap around
            // If another thread changed the counter in between, the CAS fails and the loop
            // retries. At 0xFFFFFF it returns 0xFFFFFF and stores 1.
            if (counter.compareAndSet(result, newValue)) return result;
        }
    }

}
