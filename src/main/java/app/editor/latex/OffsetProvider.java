/*
 * Supplies a current scroll offset. PullRefreshTouchListener enables pull-to-refresh only when it
 * is zero.
 */
package app.editor.latex;

import java.io.Serializable;

public interface OffsetProvider extends Serializable {

    /**
     * 获取位移
     *
     * @return offset
     */
    int getOffset();
}
