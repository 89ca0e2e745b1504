// Stand-in for PinnedSectionItemDecoration's OnHeaderClickListener (not served); the project calls none of its members.
package com.oubowu.pinnedsectionitemdecoration.callback;

public interface OnHeaderClickListener {
}
