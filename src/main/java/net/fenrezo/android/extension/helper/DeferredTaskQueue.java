/*
 * Works as a one-shot gate. Runnables posted before isReady holds are buffered, and the first
 * flush that finds it ready hands the whole batch to execute. It then sets the list to null. After
 * that, post runs a task directly when ready and discards it when not, and flush returns early.
 */
package net.fenrezo.android.extension.helper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.util.Log2;
import net.fenrezo.android.common.tools.CollectionUtil2;

public abstract class DeferredTaskQueue {
    /**
     * Created eagerly; it becomes null for good after the first effective flush.
     */
    private List<Runnable> pendingTasks = new ArrayList<>(2);

    public void post(@NonNull Runnable runnable) {
        if (isReady()) {
            execute(runnable);
        } else {
            if (pendingTasks != null) {
                pendingTasks.add(runnable);
            }
        }
    }

    public void flush() {
        if (!isReady() || pendingTasks == null) {
            return;
        }

        final List<Runnable> tasks = pendingTasks;
        // Detaching the batch before execute runs it means a second flush cannot run the same
        // tasks again, even if execute defers the batch.
        pendingTasks = null;
        if (CollectionUtil2.isEmpty(tasks)) {
            return;
        }

        execute(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtil2.isEmpty(tasks)) {
                    return;
                }

                for (Runnable runnable : tasks) {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        Log2.info(e);
                    }
                }

                tasks.clear();
            }
        });
    }

    protected abstract boolean isReady();

    protected void execute(@NonNull Runnable runnable) {
        runnable.run();
    }
}
