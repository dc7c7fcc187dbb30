package com.calvira.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "get code" button: startCountdown disables it and counts 60 seconds down on its text
 * ("59s", "58s", ...); at the end its own text comes back and it can be tapped again.
 */
public class TimeTextView extends TextView {

    private static final int COUNTDOWN_SECONDS = 60;

    private int secondsLeft;
    private CharSequence idleText;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                stopCountdown();
            } else {
                setText(secondsLeft + "s");
                postDelayed(this, 1000);
            }
        }
    };

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isCounting() {
        return secondsLeft > 0;
    }

    /**
     * Does nothing while a countdown runs.
     */
    public void startCountdown() {
        if (isCounting()) {
            return;
        }
        idleText = getText();
        secondsLeft = COUNTDOWN_SECONDS;
        setEnabled(false);
        setText(secondsLeft + "s");
        postDelayed(tick, 1000);
    }

    private void stopCountdown() {
        removeCallbacks(tick);
        secondsLeft = 0;
        setText(idleText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (isCounting()) {
            stopCountdown();
        }
        super.onDetachedFromWindow();
    }
}
