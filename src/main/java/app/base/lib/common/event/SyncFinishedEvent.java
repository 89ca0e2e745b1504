package app.base.lib.common.event;

/**
 * Posted when a sync of the account data has completed.
 */
public class SyncFinishedEvent {
}
