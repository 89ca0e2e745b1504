/*
 * Coordinates claiming red envelopes. markShown records a message id as pending in MemoryStore,
 * for teacher accounts only, and openIfPending later calls openRedEnvelope if that mark is still
 * present. openRedEnvelope queues the server request and clears the mark, and on a valid envelope
 * starts a route with the envelope as JSON. Separately, observeWalletReminder listens on RxBus for
 * RedEnvelopeEvent and shows a wallet reminder snackbar. unsubscribeWalletReminder takes the
 * returned observable back to RxBus.
 */
package net.fenrezo.android.common.redenvelope;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.api.CommonApi;
import account.session.AccountManager;
import app.bus.RxBus;
import app.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.android.common.base.MemoryStore;
import net.fenrezo.android.common.router.RoutePaths;
import net.fenrezo.android.common.router.RouterUtils;
import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.core.http.callback.DataCallback;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RedEnvelopeHelper {
    public static final String BONUS_DTO_KEY = "bonusDTO";

    public static void markShown(Context context, int msgId) {
        // Non-teacher accounts never get a pending mark, so openIfPending does nothing for them.
        // The key is the id as a string; for example, 13 becomes "13".
        if (!AccountManager.getInstance()
                            .isTeacherRole()) {
            return;
        }
        MemoryStore.getInstance()
                   .put(msgId + "", true);
    }

    public static void openRedEnvelope(Activity activity, int msgId) {
        // Null for every id other than the three message types that mapCode handles.
        Integer state = RedEnvelopeConstants.mapCode(msgId);
        CommonApi.service
                .getOpenRedEnvelope(msgId, state)
                .enqueueWithLifecycle(ActivityUtil.toLifecycle(activity), new DataCallback<RE_OpenRedEnvelope>() {
                    @Override
                    public void onSuccess(RE_OpenRedEnvelope response) {
                        // Navigation happens only for a non-null envelope with a non-empty id. Any
                        // other response, and any error, leaves the user on the current screen.
                        if (response != null && response.bonusDTO != null && !TextUtils.isEmpty(response.bonusDTO.redEnvelopeId)) {
                            // 打开红包
                            Map<String, String> map = new HashMap<>(1);
                            map.put(BONUS_DTO_KEY, JsonUtils.toJson(response.bonusDTO));
                            RouterUtils.request(RoutePaths.getRoutePath("xl_3301"), map).start(activity);
                        }
                    }

                    @Override
                    public void onError(String errDesc, String errCode) {
                    }
                });
        // This runs right after the request is queued, not inside the callback. The pending mark
        // is therefore gone even if the request fails, and a later openIfPending will not retry
        // it.
        MemoryStore.getInstance()
                   .remove(msgId + "");
    }

    public static void openIfPending(Activity activity, int msgId) {
        if (MemoryStore.getInstance().get(msgId + "") != null) {
            openRedEnvelope(activity, msgId);
        }
    }

    public static Observable<RedEnvelopeEvent> observeWalletReminder(Activity activity) {
        Observable<RedEnvelopeEvent> event = RxBus.getInstance()
                                                  .toObservable(RedEnvelopeEvent.class);
        // The Subscription returned here is not kept. The bus observable itself is returned so the
        // caller can hand it to unsubscribeWalletReminder later.
        event.observeOn(AndroidSchedulers.mainThread())
             .subscribe(new Action1<RedEnvelopeEvent>() {
                 @Override
                 public void call(RedEnvelopeEvent redEnvelopeEvent) {
                     // Each event shows a long snackbar on the activity's content view. Tapping
                     // the snackbar's body, since it has no action button, starts the wallet
                     // route.
                     Snackbar bar = Snackbar.make(activity.getWindow()
                                                       .getDecorView()
                                                       .findViewById(android.R.id.content), "请到“我的”—“钱包”中点击鸿运及时领取", Snackbar.LENGTH_LONG);
                     View layout = bar.getView();
                     layout.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             RouterUtils.request("user/myWallet")
                                        .setActivity(activity)
                                        .start();
                         }
                     });
                     bar.show();
                 }
             });
        return event;
    }

    public static void unsubscribeWalletReminder(Observable<RedEnvelopeEvent> subscription) {
        // A null argument is ignored, so this can be called without a prior observeWalletReminder.
        if (subscription != null) {
            RxBus.getInstance()
                 .unsubscribe(RedEnvelopeEvent.class, subscription);
        }
    }

}
