package net.fenrezo.android.common.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Runtime permissions: asks the system through ShadowActivity and reports the answers as
 * observables. init must run once, in the Application.
 */
public class PermissionManager {

    private static PermissionManager instance;

    private final Context context;
    /**
     * One pending answer per permission that was asked and not answered yet.
     */
    private final Map<String, PublishSubject<Boolean>> pending = new HashMap<>();

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new PermissionManager(context.getApplicationContext());
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PermissionManager.init was not called");
        }
        return instance;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits true once every permission is granted, false as soon as one is denied.
     */
    public Observable<Boolean> request(String... permissions) {
        List<Observable<Boolean>> answers = new ArrayList<>(permissions.length);
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                answers.add(Observable.just(true));
                continue;
            }
            PublishSubject<Boolean> subject = pending.get(permission);
            if (subject == null) {
                subject = PublishSubject.create();
                pending.put(permission, subject);
                toAsk.add(permission);
            }
            answers.add(subject);
        }
        if (!toAsk.isEmpty()) {
            Intent intent = new Intent(context, ShadowActivity.class);
            intent.putExtra("permissions", toAsk.toArray(new String[0]));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return Observable.merge(answers).all(granted -> granted);
    }

    void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Boolean> subject = pending.remove(permissions[i]);
            if (subject != null) {
                subject.onNext(i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
                subject.onCompleted();
            }
        }
    }

    /**
     * The asking screen is gone: what it left unanswered counts as denied.
     */
    void release() {
        List<PublishSubject<Boolean>> left = new ArrayList<>(pending.values());
        pending.clear();
        for (PublishSubject<Boolean> subject : left) {
            subject.onNext(false);
            subject.onCompleted();
        }
    }
}
