/*
 * Returns a TextRenderer for an integer type. FACTORY_SOURCE_ID replaces every "[xlFromSource]"
 * marker with the platform number, and every other type returns the text unchanged.
 */
package net.fenrezo.android.common.share.text;

import android.text.TextUtils;

public class ShareTextFactory {

    public static final int FACTORY_PLAIN = 0;
    public static final int FACTORY_SOURCE_ID = 1;

    public static TextRenderer create(int type) {
        switch (type) {
            case FACTORY_SOURCE_ID:
                return new TextRenderer() {
                    @Override
                    public String render(String text, int platform) {
                        // Null or empty text gives "" instead of null. Example:
                        // "via[xlFromSource]" with platform 3 gives "via3".
                        if (TextUtils.isEmpty(text)) {
                            return "";
                        }
                        return text.replace("[xlFromSource]", "" + platform);
                    }
                };
            case FACTORY_PLAIN:
            default:
                return new TextRenderer() {
                    @Override
                    public String render(String text, int platform) {
                        // Passes null through unchanged.
                        return text;
                    }
                };
        }
    }

    public interface TextRenderer {
        String render(String text, int platform);
    }
}
