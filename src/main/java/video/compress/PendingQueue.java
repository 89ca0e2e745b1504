/*
 * Runs queued path tasks with at most maxConcurrent in flight, four by default. submit enqueues a
 * path and starts work. Each started path is handed to the subclass's process, which must call
 * onTaskFinished when done so that its slot is freed and the next paths start. pause stops new
 * starts without dropping the queue, and resume fills the free slots again.
 */
package video.compress;

import java.util.LinkedList;

public abstract class PendingQueue {

    private int runningCount = 0;
    private int maxConcurrent;
    protected LinkedList<String> pending = new LinkedList<>();
    private boolean active;

    public abstract void process(String path);

    // starts pending tasks until the concurrency limit is reached
    private void fillSlots() {
        if (!active) {
            return;
        }
        if (pending.size() == 0) {
            return;
        }
        // With a limit of 2 and one running task, one slot is free, so at most one path starts
        // here.
        int emptySlots = maxConcurrent - runningCount;
        if (emptySlots <= 0) {
            return;
        }

        for (int i = 0; i < emptySlots; i++) {

            if (!active) {
                break;
            }
            String path = pollNext();
            if (path != null) {
                process(path);
            }
        }
    }


    private synchronized String pollNext() {
        if (pending.size() == 0) {
            return null;
        }
        String path = pending.removeFirst();
        runningCount++;
        return path;
    }

    public void onTaskFinished() {
        runningCount--;

        if (!active) {
            return;
        }

        fillSlots();
    }

    public void pause() {
        active = false;
    }

    public void resume() {
        active = true;
        fillSlots();
    }

    public void destroy() {
        pause();
        pending.clear();
        pending = null;
    }

    public PendingQueue() {
        this(4);
    }


    public PendingQueue(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }


    public void submit(String path) {
        this.active = true;
        addPending(path);
        fillSlots();
    }

    public synchronized void addPending(String path) {
        // Removing first keeps a path in the queue only once: with [a, b], adding a gives [b, a].
        pending.remove(path);
        pending.addLast(path);
    }

    public void removePending(String path) {
        pending.remove(path);
    }

}
