package app.lib.common.core.model;

/**
 * Posted when the authority limits were synced for the current user.
 */
public class AuthoritySyncedEvent {
}
