/*
 * Mutable holder for four integer edge values, compared field by field through equals, or against
 * loose values through matches.
 */
package net.fenrezo.android.ui.magictext;

public class Insets {
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * Arguments are in left, top, right, bottom order, the same order matches takes.
     */
    public Insets(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof check, so it returns false.
        if (!(o instanceof Insets)) {
            return false;
        }
        Insets insets = (Insets) o;
        if (insets.getRight() != right) {
            return false;
        }
        if (insets.getBottom() != bottom) {
            return false;
        }
        if (insets.getLeft() != left) {
            return false;
        }
        if (insets.getTop() != top) {
            return false;
        }
        return true;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Compares against raw values without building an Insets: new Insets(1, 2, 3, 4).matches(1, 2,
     * 3, 4) is true, matches(4, 3, 2, 1) is false.
     */
    public boolean matches(int l, int t, int r, int b) {
        if (right != r) {
            return false;
        }
        if (bottom != b) {
            return false;
        }
        if (left != l) {
            return false;
        }
        if (top != t) {
            return false;
        }
        return true;
    }
}
