/*
 * Bounded scheduler over one shared, lazily created thread pool, plus static helpers for posting
 * work to the main thread. execute wraps each command so that finishing it calls onTaskFinished,
 * which frees its slot in doing and hands the next pending task to the pool. A command starts
 * right away while doing holds fewer than coreSize tasks, otherwise it waits in pending up to
 * queueSize entries, and beyond that overloadPolicy decides. doing and pending are guarded by
 * lock. The lifecycle helpers keep static maps from an action's toString() text to its posted
 * wrapper, so removeCallbacks can cancel a wrapped post given the raw action.
 */
package net.fenrezo.android.core.concurrent;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.Log2;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class XLExecutor implements Executor {

    private static final String LOG_TAG = XLExecutor.class.getSimpleName();
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Shared by every instance; the first constructor call creates it through ensureThreadPool and
     * later instances reuse it.
     */
    private static ThreadPoolExecutor threadPool;

    private int coreSize;
    private int queueSize;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());


    /**
     * Example: on an 8-core device this allows 8 running wrapped tasks and 256 waiting ones, while
     * the pool itself keeps min(4, 8) = 4 core threads.
     */
    public static final XLExecutor DEFAULT_EXECUTOR = new XLExecutor(CPU_COUNT, 256);

    /*
    threadPool
     */
    private static ThreadPoolExecutor createThreadPool() {
        int core = Math.min(4, CPU_COUNT);
        int max = Integer.MAX_VALUE;

        final long keepAlive = 5;
        // The pool is only a thread source: with a SynchronousQueue and an unbounded maximum, each
        // hand-off goes to an idle thread or starts a new one, so queuing and limits are done by
        // doing and pending instead. Threads beyond the core ones exit after 5 idle seconds.
        return new ThreadPoolExecutor(
                core,
                max,
                keepAlive,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    private final String NAME_PREFIX = "Thread-";
                    private final AtomicInteger threadNumber = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        // The counter lives in the pool's factory, so thread names run Thread-1,
                        // Thread-2 and so on across every instance that shares the pool.
                        return new Thread(r, NAME_PREFIX + threadNumber.getAndIncrement());
                    }
                },
                new ThreadPoolExecutor.DiscardPolicy());

    }

    /**
     * Called from both constructors; the null check makes every instance after the first reuse the
     * existing pool.
     */
    private synchronized void ensureThreadPool() {
        if (XLExecutor.threadPool == null) {
            threadPool = XLExecutor.createThreadPool();
        }

    }

    {
        // Defaults for the no-argument constructor; the two-argument constructor overwrites both
        // after this block runs. Example: 4 cores gives coreSize 4 and queueSize 128.
        coreSize = CPU_COUNT;
        queueSize = coreSize * 32;
    }


    public XLExecutor() {
        ensureThreadPool();
    }

    public XLExecutor(int coreSize, int queueSize) {
        this.coreSize = coreSize;
        this.queueSize = queueSize;
        ensureThreadPool();
    }


    private final Object lock = new Object();
    /**
     * Wrapped tasks handed to the pool and not yet finished; its size is what execute compares
     * with coreSize.
     */
    private final LinkedList<RemovableRunnable> doing = new LinkedList<>();
    /**
     * Wrapped tasks waiting for a slot; onTaskFinished takes from the front or the back according
     * to schedulePolicy.
     */
    private final LinkedList<RemovableRunnable> pending = new LinkedList<>();
    //策略设置
    private OverloadPolicy overloadPolicy = OverloadPolicy.DiscardOldTaskInQueue;
    private SchedulePolicy schedulePolicy = SchedulePolicy.FirstInFistRun;

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    @Override
    public void execute(@NonNull final Runnable command) {


        boolean runInCaller = false;
        //加锁，往任务队列中添加新的任务
        final RemovableRunnable task = new RemovableRunnable() {
            @Override
            public Runnable getRunnable() {
                return command;
            }

            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    onTaskFinished(this);
                }
            }

            // Does nothing here; only the lifecycle wrappers keep bookkeeping to drop.
            @Override
            public void remove() {

            }
        };

        synchronized (lock) {

            if (doing.size() < coreSize) {
                //加入核心处理队列，未达到核心处理队列上限
                doing.add(task);
                // Done under lock so the size check and the add cannot interleave with
                // onTaskFinished on a pool thread.
                threadPool.execute(task);
            } else {
                //核心处理队列已满，加入调度队列
                if (pending.size() < queueSize) {
                    //等待集合未满，可以加入
                    pending.addLast(task);
                } else {
                    //等待集合已满，无法加入了 根据策略处理
                    switch (overloadPolicy) {
                        case CallerRuns:
                            //在调用线程 运行
                            runInCaller = true;
                            break;
                        // Replaces the newest waiting task. With queueSize 0, pollLast finds
                        // nothing and the task is still appended, so pending then holds one task.
                        case DiscardNewTaskInQueue:
                            //丢弃等待中的最后一个，顶替加入
                            pending.pollLast();
                            pending.addLast(task);
                            break;
                        // The wrapper is not stored anywhere, so command never runs and the caller
                        // gets no signal.
                        case DiscardCurrentTask:
                            //当前任务 丢弃(默认是不加入的)
                            break;
                        case DiscardOldTaskInQueue:
                            //丢弃等待中最老的，加入当前
                            pending.pollFirst();
                            pending.addLast(task);
                            break;
                        // Thrown while holding lock; leaving the synchronized block releases it.
                        case ThrowException:
                            //抛出异常
                            throw new RuntimeException("Task rejected from lite smart executor. " + command.toString());
                    }

                }
            }
        }

        // Runs outside lock and unwrapped, so it takes no doing slot, does not trigger
        // onTaskFinished, and a slow command does not hold up other threads calling execute.
        if (runInCaller) {
            //调用线程执行
            command.run();
        }

    }

    /**
     * Runs on the pool thread that just finished task, through the wrapper's finally, and keeps
     * the chain going: each promoted task, when it finishes, comes back here to promote the next
     * one.
     */
    private void onTaskFinished(RemovableRunnable task) {

        synchronized (lock) {

            //        移除队列是否成功
            boolean remove = doing.remove(task);

            // Clearing doing empties every slot at once, so following execute calls start tasks
            // directly even though earlier ones may still be running.
            if (!remove) {
                //异常情况，是移除失败了？为什么会失败？？？ 防止线程池任务积累 清理掉所有
                doing.clear();

                //系统错误日志
                Log2.error(LOG_TAG, "SmartExecutor scheduler remove failed, " +
                        "so clear all(running list) to avoid unpredictable error : " + task);
            }

            // Promotes one pending task for each finished one, taking the slot just freed.
            if (pending.size() > 0) {
                RemovableRunnable next = null;
                //处理挂起队列中的任务 是从最早最新的开始处理还是最后一个位置的开始
                switch (schedulePolicy) {
                    case FirstInFistRun:
                        next = pending.pollFirst();
                        break;
                    case LastInFirstRun:
                        next = pending.pollLast();
                        break;
                    // Any value other than the two constants above would be treated as
                    // last-in-first-run.
                    default:
                        next = pending.pollLast();
                        break;
                }

                // pollFirst and pollLast return null only on an empty list, which the size check
                // excludes; this branch only logs.
                if (next != null) {
                    doing.add(next);
                    threadPool.execute(next);
                    Log2.debug(LOG_TAG, ("Thread " + Thread.currentThread()
                            .getName() + " execute next task.."));
                } else {
                    //pending size  > 0 但是取出来的竟然是null
                    Log2.error(
                            LOG_TAG,
                            "SmartExecutor get a NULL task from waiting queue: " + Thread.currentThread()
                                    .getName()
                    );
                }

            }
        }
    }

    /*
    对外提供的，改变配置的方法
     */
    public XLExecutor setQueueSize(int queueSize) {
        // Zero is allowed: with queueSize 0 no task waits in pending unless an overload policy
        // appends one.
        if (queueSize >= 0) {
            this.queueSize = queueSize;
            return this;
        } else {
            throw new NullPointerException("queueSize can not < 0 !");
        }
    }

    public XLExecutor setCoreSize(int coreSize) {
        // execute compares doing.size() with this value on each call, so lowering it only delays
        // new starts until running tasks drop below the new value.
        if (coreSize > 0) {
            this.coreSize = coreSize;
            return this;
        } else {
            throw new NullPointerException("coreSize can not <= 0 !");
        }
    }

    public void setOverloadPolicy(OverloadPolicy overloadPolicy) {
        if (overloadPolicy != null) {
            this.overloadPolicy = overloadPolicy;
        } else {
            throw new NullPointerException("OverloadPolicy can not be null !");
        }
    }

    public void setSchedulePolicy(SchedulePolicy schedulePolicy) {
        if (schedulePolicy != null) {
            this.schedulePolicy = schedulePolicy;
        } else {
            throw new NullPointerException("SchedulePolicy can not be null !");
        }
    }

    /**
     * Reports the shared pool, not this instance's doing and pending lists; the queue size printed
     * is always 0 because a SynchronousQueue holds no elements.
     */
    public void printState() {
        Log2.warn(LOG_TAG, "___________________________");
        Log2.warn(LOG_TAG, "state (shutdown - terminating - terminated): "
                + threadPool.isShutdown() + " - " + threadPool.isTerminating()
                + " - " + threadPool.isTerminated());
        Log2.warn(LOG_TAG, "pool size (core - max): "
                + threadPool.getCorePoolSize() + " - "
                + threadPool.getMaximumPoolSize());
        Log2.warn(LOG_TAG, "task (active - complete - total): "
                + threadPool.getActiveCount() + " - "
                + threadPool.getCompletedTaskCount() + " - "
                + threadPool.getTaskCount());
        Log2.warn(LOG_TAG, "waitingList size : " + threadPool.getQueue()
                .size() + " , " + threadPool.getQueue());
    }

    /**
     * The FutureTask is what execute wraps and queues, so removeFromQueue must be given this
     * Future, not task; exceptions from task are captured in the Future and do not reach the
     * wrapper.
     */
    public Future<?> submit(Runnable task) {
        FutureTask<Object> future = new FutureTask<>(task, null);
        execute(future);
        return future;
    }


    public static void postDelayed(Runnable action, long delayMillis) {
        MAIN_HANDLER.postDelayed(action, delayMillis);
    }

    /**
     * Nothing is posted for an owner that is already destroyed. Otherwise the handler receives a
     * wrapper instead of action, which is why removeCallbacks maps action back to its wrapper.
     */
    public static void postDelayedWithLifecycle(@NonNull Runnable action, long delayMillis, @NonNull LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        action = RunnableLifecycleObserver.wrapWithLifecycle(lifecycleOwner, action);
        MAIN_HANDLER.postDelayed(action, delayMillis);
    }

    /**
     * A raw action is mapped to its wrapper through the static maps; task.remove() drops that
     * bookkeeping before Handler.removeCallbacks cancels every pending post of the wrapper. An
     * action posted through postDelayed has no wrapper and is removed directly.
     */
    public static void removeCallbacks(Runnable callback) {
        if (!(callback instanceof RemovableRunnable)) {
            final RemovableRunnable task = RunnableLifecycleObserver.findTask(callback);
            if (task != null) {
                task.remove();
                callback = task;
            }
        }
        MAIN_HANDLER.removeCallbacks(callback);

    }

    public <T> Future<T> submit(Runnable task, T result) {
        FutureTask<T> future = new FutureTask<>(task, result);
        execute(future);
        return future;
    }

    /**
     * On the main thread the runnable runs inline, so its effect is visible before this returns;
     * from any other thread it is queued and this returns at once.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public <T> Future<T> submit(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        execute(future);
        return future;
    }


    /**
     * 从等待队列中移除指定任务
     *
     * @param task 任务
     * @return 是否存在
     */
    public boolean removeFromQueue(Runnable task) {
        boolean contains = false;
        synchronized (lock) {
            int size = pending.size();
            if (size > 0) {
                // Walks from the end so removing index i never shifts entries not yet visited;
                // every entry wrapping task is removed, matched by identity. Tasks already in
                // doing are left alone.
                for (int i = size - 1; i >= 0; i--) {
                    if (pending.get(i)
                            .getRunnable() == task) {
                        pending.remove(i);
                        contains = true;
                    }
                }
            }
        }
        return contains;
    }


    /**
     * One observer per lifecycle owner, keyed by the owner's toString() text, tracks that owner's
     * wrapped posts and cancels them on ON_DESTROY.
     */
    static class RunnableLifecycleObserver implements LifecycleObserver {
        private static final Map<String, RunnableLifecycleObserver> observers = new ConcurrentHashMap<>();
        private static final Map<String, RemovableRunnable> wrappers = new ConcurrentHashMap<>();
        /**
         * Per wrapper, the number of its posts still waiting to run; a wrapper reused for a second
         * post goes from 1 to 2.
         */
        private static final Map<RemovableRunnable, AtomicInteger> postCounts = new ConcurrentHashMap<>();

        /**
         * Keys are toString() text, so two runnables with equal text share one wrapper entry.
         */
        private static String keyOf(Runnable runnable) {
            return runnable.toString();
        }

        @Nullable
        static RemovableRunnable findTask(Runnable runnable) {
            return wrappers.get(keyOf(runnable));
        }

        private static String lifecycleKey(LifecycleOwner lifecycleOwner) {
            return lifecycleOwner.toString();
        }

        static Runnable wrapWithLifecycle(LifecycleOwner lifecycleOwner, @NonNull Runnable task) {
            final String key = lifecycleKey(lifecycleOwner);
            RunnableLifecycleObserver observer = observers.get(key);
            if (observer == null) {
                // Double-checked under the observers monitor, so two threads posting for the same
                // owner create only one observer.
                synchronized (observers) {
                    observer = observers.get(key);
                    if (observer == null) {
                        observer = new RunnableLifecycleObserver(lifecycleOwner);
                        observers.put(key, observer);
                    }
                }
            }
            return observer.getOrCreateTask(task);
        }

        private final List<Runnable> runnables = new CopyOnWriteArrayList<>();

        private RunnableLifecycleObserver(final LifecycleOwner owner) {
            // addObserver runs on the main thread, inline when already there and otherwise posted,
            // so the observer may be registered after this constructor returns.
            XLExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    owner.getLifecycle().addObserver(RunnableLifecycleObserver.this);
                }
            });
        }

        /**
         * Reuses the existing wrapper while its count shows pending posts. Example: posting the
         * same action twice before it runs moves the count from 1 to 2 and returns the same
         * wrapper; the first run drops it to 1, the second to 0 and removes the bookkeeping. With
         * no count present, a fresh wrapper replaces the map entry.
         */
        private RemovableRunnable getOrCreateTask(@NonNull Runnable runnable) {
            @Nullable
            RemovableRunnable task = wrappers.get(keyOf(runnable));
            if (task != null) {
                AtomicInteger count = postCounts.get(task);
                if (count != null && count.getAndIncrement() > 0) {
                    return task;
                }
            }
            return createTask(runnable);
        }

        @NonNull
        private RemovableRunnable createTask(@NonNull final Runnable runnable) {
            final RemovableRunnable task = new RemovableRunnable() {
                @Override
                public Runnable getRunnable() {
                    return runnable;
                }

                @Override
                public void remove() {
                    // The two-argument Map.remove drops the entry only if it still points to this
                    // wrapper, so a newer wrapper under the same key survives.
                    runnables.remove(this);
                    wrappers.remove(keyOf(runnable), this);
                    postCounts.remove(this);
                }

                @Override
                public void run() {
                    // Bookkeeping is dropped before the last pending post runs, so a later
                    // removeCallbacks finds no wrapper for an action that already ran.
                    AtomicInteger count = postCounts.get(this);
                    if (count == null || count.decrementAndGet() <= 0) {
                        remove();
                    }
                    runnable.run();
                }
            };
            // Registered in all three places before returning, so findTask can see it by the time
            // the caller posts it.
            postCounts.put(task, new AtomicInteger(1));
            runnables.add(task);
            wrappers.put(keyOf(runnable), task);
            return task;
        }

        /**
         * The removeCallbacks call here receives a RemovableRunnable, so it only cancels handler
         * posts; the count and wrapper entries are cleared in this loop instead. Removing the
         * observer from the map means a later post for the same owner key builds a new one.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy(LifecycleOwner owner) {
            owner.getLifecycle().removeObserver(this);
            for (Runnable task : runnables) {
                XLExecutor.removeCallbacks(task);
                postCounts.remove(task);
                if (task instanceof RemovableRunnable) {
                    wrappers.remove(keyOf(((RemovableRunnable) task).getRunnable()));
                }
            }
            observers.remove(lifecycleKey(owner));
        }

    }


    /**
     * Lets a wrapper expose what it wraps, for identity matching in removeFromQueue and for key
     * lookup, and drop any bookkeeping it keeps.
     */
    interface RemovableRunnable extends Runnable {

        Runnable getRunnable();

        void remove();
    }

}
