package net.fenrezo.android.core.concurrent;

/*

定义任务过载后的处理方式

 */
public enum OverloadPolicy {
    //当queue已满 将队列最后一个任务 丢弃 ，替换为新任务
    DiscardNewTaskInQueue,

    //第一个任务丢弃，最后一个进入
    DiscardOldTaskInQueue,

    //队列已满，直接拒绝当前任务
    DiscardCurrentTask,

    /*
      Task was rejected by the exception policy, so run in caller thread

      Task会在调用线程运行
     */
    CallerRuns,


    /**
     * execute throws a RuntimeException and the task is not queued.
     */
    ThrowException
}
