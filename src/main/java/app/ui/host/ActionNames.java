/*
 * String identifiers for host actions and commands. Action values start with "ACTION_" and command
 * values with "CMD_".
 */
package app.ui.host;

public class ActionNames {
    // fragment刷新
    public static final String REFRESH_ACTION = "ACTION_REFRESH";
    // 打开web
    public static final String OPEN_HTML_ACTION = "ACTION_OPEN_HTML";

    // 展示弹框
    public static final String SHOW_ALERT_CMD = "CMD_SHOW_ALERT";
    // 删除录音
    public static final String DELETE_AUDIO_CMD = "CMD_DELETE_AUDIO";
    // 开启录音
    public static final String START_RECORD_CMD = "CMD_START_RECORD";
}
