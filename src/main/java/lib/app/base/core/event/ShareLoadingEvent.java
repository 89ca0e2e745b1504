package lib.app.base.core.event;

/**
 * Ends the share sheet's loading state: on success it carries what to share.
 */
public class ShareLoadingEvent {
    public boolean success;
    public String title;
    public String content;
    public String targetUrl;
    public String imageUrl;
}
