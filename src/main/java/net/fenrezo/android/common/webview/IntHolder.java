/*
 * Mutable box holding one int in a public field.
 */
package net.fenrezo.android.common.webview;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
