/*
 * Text view for requesting a verification code that counts down once started. startCountDown
 * disables the view and runs a CountDownTimer that ticks once a second. Each tick shows the
 * remaining seconds followed by countDownText and notifies the tick listener. At the end the view
 * shows finishedText, re-enables itself and calls the finish callback. The texts and duration can
 * come from XML attributes or the setters.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.api.StyleableRes;

import java.util.Locale;

public class CaptchaView extends AppCompatTextView {
    private static final int TICK_INTERVAL_MS = 1000;
    /**
     * Shown when the countdown ends. The cvFinishedText attribute or setFinishedText replaces it,
     * and being public it can also be assigned directly.
     */
    public String finishedText = "获取验证码";
    /**
     * Milliseconds, 60 seconds by default; cvCountDownSeconds is converted by multiplying by 1000.
     */
    private int countDownTime = 60 * 1000;
    private String countDownText = "重新获取";
    private boolean countingDown;
    private CountDownTimer countDownTimer;
    private TickListener tickListener;
    private FinishCallback finishCallback;

    public CaptchaView(Context context) {
        this(context, null);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.CaptchaView);
        if (typedArray == null) {
            return;
        }
        String countDownTextSt = typedArray.getString(StyleableRes.CaptchaView_cvCountDownText);
        String finishedSt = typedArray.getString(StyleableRes.CaptchaView_cvFinishedText);
        // -1 marks the attribute as absent and keeps the 60-second default.
        int seconds = typedArray.getInt(StyleableRes.CaptchaView_cvCountDownSeconds, -1);
        typedArray.recycle();

        if (!TextUtils.isEmpty(countDownTextSt)) {
            countDownText = countDownTextSt;
        }
        if (!TextUtils.isEmpty(finishedSt)) {
            finishedText = finishedSt;
        }
        if (seconds != -1) {
            countDownTime = seconds * 1000;
        }
    }

    public String getFinishedText() {
        return finishedText;
    }

    public boolean isCountingDown() {
        return countingDown;
    }

    public void startCountDown() {
        setEnabled(false);
        // countingDown stays false until the first tick arrives and then remains true until
        // onFinish.
        countingDown = false;

        if (countDownTimer == null) {
            // The extra 200 ms lengthens the run: with the default 60000, the timer runs for 60200
            // ms, and the first tick reads 60200 / 1000 = 60 seconds.
            countDownTimer = new CountDownTimer(countDownTime + 200, TICK_INTERVAL_MS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countingDown = true;
                    // Integer division truncates, so 59850 ms shows "59s" followed by
                    // countDownText.
                    setText(String.format(Locale.getDefault(), "%ds%s", millisUntilFinished / 1000, countDownText));
                    if (tickListener != null) {
                        tickListener.onTick(millisUntilFinished, CaptchaView.this);
                    }
                }

                @Override
                public void onFinish() {
                    countingDown = false;
                    // Reads the field when the countdown ends, so a finishedText change made
                    // during the countdown is the one shown.
                    setText(CaptchaView.this.finishedText);
                    setEnabled(true);
                    if (finishCallback != null) {
                        finishCallback.onFinish();
                    }
                }
            };
        }

        countDownTimer.start();
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            // CountDownTimer does not call onFinish on cancel, so the view stays disabled, keeps
            // the last countdown text and leaves countingDown as it was.
            countDownTimer.cancel();
        }
    }

    public void setCountDown(boolean countDown) {
        // Sets the flag only. It neither starts nor stops the timer, and the next tick or finish
        // overwrites it.
        countingDown = countDown;
    }

    public void setCountDownText(String countDownText) {
        this.countDownText = countDownText;
    }

    /**
     * The value is in milliseconds. It only affects a timer not yet created.
     */
    public void setCountDownTime(int millis) {
        this.countDownTime = millis;
    }

    public void setFinishedText(String captchaText) {
        finishedText = captchaText;
    }

    public void setOnTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public interface FinishCallback {
        void onFinish();
    }

    public interface TickListener {
        void onTick(long leftTime, CaptchaView captchaView);
    }
}
