package app.base.lib.common.event;

/**
 * Posted when the synced account data was replaced or cleared.
 */
public class SyncDataChangedEvent {
}
