/*
 * Holds runnables until a subclass reports ready, then passes them to execute. post runs a task at
 * once when ready and buffers it otherwise. flush hands the runner itself to execute, and run
 * drains the buffer in posting order. A task that throws is logged and skipped, and the list is
 * emptied once all have run.
 */
package net.fenrezo.android.extension.helper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.util.Log2;
import net.fenrezo.android.common.tools.CollectionUtil2;

public abstract class DeferredRunner implements Runnable {
    private List<Runnable> pendingTasks;

    @NonNull
    private List<Runnable> getPendingTasks() {
        // Created lazily with room for two, so a runner that never defers allocates no list.
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<>(2);
        }

        return pendingTasks;
    }

    /**
     * 启动一个任务, 如果{@link #isReady()}返回成立则立刻执行, 否则添加到等待队列
     * @param runnable 要执行的函数
     */
    public void post(@NonNull Runnable runnable) {
        if (isReady()) {
            execute(runnable);
        } else {
            getPendingTasks().add(runnable);
        }
    }

    /**
     * 执行所有的等待任务
     */
    public void flush() {
        if (!isReady() || CollectionUtil2.isEmpty(pendingTasks)) {
            return;
        }

        // Passing this rather than a snapshot means run reads pendingTasks when execute actually
        // invokes it. If an override of execute runs it later, tasks queued meanwhile are drained
        // too.
        execute(this);
    }

    /**
     * 检查是否准备好执行等待任务
     * @return true-执行任务; false-没有准备好
     */
    protected abstract boolean isReady();

    /**
     * 实际地执行任务的入口
     * @param runnable 要执行的函数
     */
    protected void execute(@NonNull Runnable runnable) {
        runnable.run();
    }

    /**
     * 执行等待任务
     */
    @Override
    public final void run() {
        // Emptied with clear below rather than replaced, so the same list object keeps collecting
        // later tasks.
        List<Runnable> tasks = pendingTasks;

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
}
