package app.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CommonUtils;

/**
 * A short toast built and shown by its Builder, from any thread: centred white text on a rounded
 * dark box, or in the legacy style the short bar at the bottom that CommonUtils draws.
 */
public class CustomToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final CharSequence text;
    private final boolean legacyStyle;
    private final int duration;
    private Toast toast;
    private boolean cancelled;

    private CustomToast(Builder builder) {
        this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        this.text = builder.text;
        this.legacyStyle = builder.legacyStyle;
        this.duration = builder.duration;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    private void show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                toast = legacyStyle ? CommonUtils.showToast(context, text) : showRounded();
            }
        });
    }

    private Toast showRounded() {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        int padH = (int) (20 * density);
        int padV = (int) (12 * density);
        view.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        view.setBackground(background);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
        return toast;
    }

    public void cancel() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cancelled = true;
                if (toast != null) {
                    toast.cancel();
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private CharSequence text;
        private boolean legacyStyle;
        private int duration = Toast.LENGTH_SHORT;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setLegacyStyle() {
            this.legacyStyle = true;
            return this;
        }

        public Builder setLongDuration() {
            this.duration = Toast.LENGTH_LONG;
            return this;
        }

        /** Shows the toast and returns it, so that the caller may cancel it. */
        public CustomToast build() {
            CustomToast customToast = new CustomToast(this);
            customToast.show();
            return customToast;
        }
    }
}
