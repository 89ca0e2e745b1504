/*
 * Lets an XRecyclerView start pull-to-refresh only while the content reports zero offset. The
 * listener is installed with attach and removed with detach. On every downward drag move it
 * enables or disables pull refresh from OffsetProvider.
 */
package app.editor.latex;

import android.view.MotionEvent;
import android.view.View;

import net.fenrezo.android.common.widget.xrecyclerview.XRecyclerView;

public class PullRefreshTouchListener implements View.OnTouchListener {
    private final OffsetProvider offsetProvider;
    private final XRecyclerView recycler;
    private float lastY = 0;

    public PullRefreshTouchListener(OffsetProvider provider, XRecyclerView xRecyclerView) {
        this.offsetProvider = provider;
        this.recycler = xRecyclerView;
    }

    public void attach() {
        recycler.setOnTouchListener(this);
    }

    public void detach() {
        recycler.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = motionEvent.getY();
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Compares against the previous event's y, which ACTION_DOWN and each move update.
                // Only downward moves change the refresh setting.
                boolean isDraggingDown = motionEvent.getY() > lastY;
                lastY = motionEvent.getY();
                // if is sliding down, set refresh view can be used
                if (isDraggingDown) {
                    recycler.setPullRefreshEnabled(offsetProvider.getOffset() == 0);
                }
                break;
        }
        // Returns false so the recycler still handles every touch itself.
        return false;
    }
}
