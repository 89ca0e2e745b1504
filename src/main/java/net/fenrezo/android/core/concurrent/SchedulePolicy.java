package net.fenrezo.android.core.concurrent;

/*

任务执行 出队策略
 */
public enum SchedulePolicy {

    /*
    后进的先执行
     */
    LastInFirstRun,

    /*
    先进入的先执行
     */
    FirstInFistRun
}
