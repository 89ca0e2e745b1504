/*
 * Shows a frozen-answering dialog with an error text and a running countdown, and closes the
 * hosting Activity when the dialog goes away. showForType accepts only the type code 101 and hands
 * the message to showFrozenDialog. showFrozenDialog splits a "text|number" message, builds the
 * dialog, starts the countdown and shows it. Every dismiss path, including the positive button,
 * cancels the timer and finishes the Activity, and touches outside the dialog do not close it.
 */
package net.fenrezo.android.ui.question;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.AppResources;

import java.util.concurrent.TimeUnit;

import net.fenrezo.android.common.tools.CountDownHelper;
import net.fenrezo.android.common.tools.TimeFormatter;
import net.fenrezo.android.common.tools.XLDialog;

public class AnswerFrozenDialog extends XLDialog implements View.OnClickListener {

    public static final String FROZEN_TYPE_CODE = "101";

    /**
     * Kept for dismiss, which casts it to Activity, so the dialog must be created with an Activity
     * context or dismiss throws ClassCastException.
     */
    private final Context context;

    private TextView countdownView;
    private TextView errorInfoView;

    /**
     * Stays null until startCountdown runs, which is why dismiss checks it.
     */
    private CountDownHelper countDownTimer;

    public AnswerFrozenDialog(@NonNull Context context) {
        super(context);
        this.context = context;

        setContentView(AppResources.LayoutIds.c2_dialog_answer_frozen);

        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        countdownView = findViewById(AppResources.IdRes.tv_countdown);
        errorInfoView = findViewById(AppResources.IdRes.tv_error_info);

        findViewById(AppResources.IdRes.tv_positive).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // The timer is cancelled before closing, so no further ticks write to the countdown text
        // after the dialog is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // After the dialog closes, the hosting Activity is finished as well, so dismissing always
        // ends that screen.
        super.dismiss();
        ((Activity) context).finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.tv_positive) {
            dismiss();
        }
    }

    public AnswerFrozenDialog startCountdown(String errorText, long countdown) {
        errorInfoView.setText(errorText);

        final long second = TimeUnit.SECONDS.toMillis(1L);
        // The countdown value is passed straight through as the helper's first argument, and ticks
        // come every 1000 ms. Each tick shows the formatted totalMillis, and the finish callback
        // shows zeros.
        countDownTimer = new CountDownHelper(countdown, second) {
            @Override
            public void onTick(long millisUntilFinished, long totalMillis) {
                countdownView.setText(TimeFormatter.formatMsFromMillis(totalMillis));
            }

            @Override
            public void onFinish() {
                countdownView.setText("00:00:00");
            }
        };

        countDownTimer.start();
        return this;
    }

    /**
     * 根据请求返回是否显示填答被冻结，显示则显示对应提示框
     */
    public static boolean showForType(Context context, String respMsg, String freezeType) {
        if (!TextUtils.equals(freezeType, FROZEN_TYPE_CODE)) {
            return false;
        }
        return showFrozenDialog(context, respMsg);
    }

    /**
     * 根据请求返回构造冻结弹框提示
     * 格式：错误信息|倒计时
     */
    public static boolean showFrozenDialog(Context context, String errorInfo) {
        if (TextUtils.isEmpty(errorInfo)) {
            return false;
        }

        // The pipe is escaped because split takes a regex. Example: "Try later|60000" gives ["Try
        // later", "60000"], while "Try later" gives one element and returns false. Any segments
        // after the second are ignored.
        String[] errorInfoArray = errorInfo.split("\\|");
        if (errorInfoArray.length < 2) {
            return false;
        }
        String errorText = errorInfoArray[0];
        try {
            // A non-numeric second segment throws NumberFormatException, which is caught below, so
            // no dialog is shown and the method returns false.
            long countdown = Long.parseLong(errorInfoArray[1]);
            new AnswerFrozenDialog(context)
                    .startCountdown(errorText, countdown)
                    .show();
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }
}
