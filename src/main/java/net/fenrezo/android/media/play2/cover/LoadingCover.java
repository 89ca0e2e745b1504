/*
 * Shows a loading overlay and hides it as player and error events arrive. Codes -99050, -99013,
 * -99010 and -99001 show it; -99052, -99015, -99014, -99011, -99007 and every error event hide it.
 * When the cover is re-added it asks the state getter: states -2, -1, 0, 1 and 5 leave it
 * untouched, and any other state shows it only while buffering.
 */
package net.fenrezo.android.media.play2.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.StateGetter;

import app.api.AppResources;

public class LoadingCover extends BaseCover {
    public LoadingCover(Context context) {
        super(context);
    }

    @Override
    public int getCoverLevel() {
        return levelLow(1);
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, AppResources.LayoutIds.layout_loading_cover, null);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        setLoadingVisible(false);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -99052:
            case -99015:
            case -99014:
            case -99011:
            case -99007:
                setLoadingVisible(false);
                break;

            case -99050:
            case -99013:
            case -99010:
            case -99001:
                setLoadingVisible(true);
                break;
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();

        // 复用 Loading 的显示状态，每次添加到容器之后判断一下是否该显示
        StateGetter stateGetter = getStateGetter();
        // Without a state getter there is nothing to restore, so the cover keeps its current
        // visibility.
        if (stateGetter == null) {
            return;
        }

        final boolean loading = !(stateGetter.getState() == -2
                || stateGetter.getState() == -1
                || stateGetter.getState() == 0
                || stateGetter.getState() == 1
                || stateGetter.getState() == 5);

        // A non-loading state returns without hiding, so visibility set earlier by events stays as
        // it was.
        if (!loading) {
            return;
        }

        // Even in a loading state, visibility follows stateGetter.isBuffering().
        setLoadingVisible(stateGetter.isBuffering());
    }

    private void setLoadingVisible(boolean visible) {
        setCoverVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
