package account.session;

/**
 * Implemented by an Application that shows eye-protection reminders; it is told the reminder
 * interval in minutes whenever the synced settings arrive.
 */
public interface EyeTipListener {
    void onChanged(int type, int eyeMinute);
}
