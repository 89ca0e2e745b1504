/*
 * A mutable box for an int index, starting at -1 unless given.
 */
package net.fenrezo.android.ui.question;

public class IndexHolder {
    public int index = -1;

    public IndexHolder() {

    }

    public IndexHolder(int index) {
        this.index = index;
    }
}
