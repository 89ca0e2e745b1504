/*
 * Integer codes for red-envelope types, message types and open types. It also provides mapCode,
 * which RedEnvelopeHelper.openRedEnvelope uses to turn a message id into the state value it sends
 * with the open request.
 */
package net.fenrezo.android.common.redenvelope;

public class RedEnvelopeConstants {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;

    public static final int MSG_TYPE_11 = 11;
    public static final int MSG_TYPE_12 = 12;
    public static final int MSG_TYPE_15 = 15;
    public static final int MSG_TYPE_16 = 16;
    public static final int MSG_TYPE_17 = 17;
    public static final int MSG_TYPE_18 = 18;
    public static final int MSG_TYPE_19 = 19;
    public static final int MSG_TYPE_13 = 13;
    public static final int MSG_TYPE_14 = 14;

    public static final int MSG_TYPE_MINUS_5620 = -5620;

    public static final int OPEN_TYPE_1 = 1;
    public static final int OPEN_TYPE_2 = 2;
    public static final int OPEN_TYPE_3 = 3;

    // Maps a message type to the open type sent with the open request; null for other types
    public static Integer mapCode(int code) {
        // Example: 14 maps to 1 and -5620 maps to 3. An id such as 11 falls to the default, so the
        // request is sent with a null state.
        switch (code) {
            case MSG_TYPE_13:
                return OPEN_TYPE_2;
            case MSG_TYPE_14:
                return OPEN_TYPE_1;
            case MSG_TYPE_MINUS_5620:
                return OPEN_TYPE_3;
            default:
                return null;
        }
    }
}
