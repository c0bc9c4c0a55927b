// Stand-in for the speedometer view of the speedometer layout (SpeedometerBinding.speedometer),
// whose library the code does not name and the registry does not serve: a dial from 0 to 200
// (widened in steps of 50 for higher speeds) whose needle moves to each speed it is given over
// the given time, with the speed in digits and its unit text under it.
package speedometer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class SpeedometerView extends View {
    private static final float START_ANGLE = 150;
    private static final float SWEEP = 240;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dial = new RectF();
    private String metricText = "km/h";
    private float shownSpeed;
    private int maxSpeed = 200;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private ValueAnimator animator;

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the needle to speed over durationMs; onDone runs when it gets there. Any thread. */
    public void receiveData(final int speed, final int durationMs, final Runnable onDone) {
        mainThread.post(() -> {
            if (animator != null) {
                animator.cancel();
            }
            if (speed > maxSpeed) {
                maxSpeed = (speed + 49) / 50 * 50;
            }
            animator = ValueAnimator.ofFloat(shownSpeed, Math.max(0, speed));
            animator.setDuration(Math.max(0, durationMs));
            animator.addUpdateListener(a -> {
                shownSpeed = (Float) a.getAnimatedValue();
                invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled && onDone != null) {
                        onDone.run();
                    }
                }
            });
            animator.start();
        });
    }

    /** The unit shown under the speed, e.g. "km/h". */
    public void setMetricText(String text) {
        metricText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2 * 0.9f;
        dial.set(cx - r, cy - r, cx + r, cy + r);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 15);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(dial, START_ANGLE, SWEEP, false, paint);
        paint.setColor(Color.rgb(211, 47, 47));
        canvas.drawArc(dial, START_ANGLE, SWEEP * Math.min(1, shownSpeed / maxSpeed), false, paint);

        // Ticks and their numbers, every tenth of the dial.
        paint.setTextSize(r / 9);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= 10; i++) {
            double a = Math.toRadians(START_ANGLE + SWEEP * i / 10);
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 60);
            paint.setColor(Color.WHITE);
            canvas.drawLine(cx + cos * r * 0.85f, cy + sin * r * 0.85f, cx + cos * r * 0.95f, cy + sin * r * 0.95f, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(String.valueOf(maxSpeed * i / 10), cx + cos * r * 0.72f, cy + sin * r * 0.72f + r / 27, paint);
        }

        // Needle.
        double a = Math.toRadians(START_ANGLE + SWEEP * Math.min(1, shownSpeed / maxSpeed));
        paint.setStrokeWidth(r / 30);
        paint.setColor(Color.rgb(211, 47, 47));
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r * 0.8f, cy + (float) Math.sin(a) * r * 0.8f, paint);
        canvas.drawCircle(cx, cy, r / 15, paint);

        // Speed and unit.
        paint.setColor(Color.WHITE);
        paint.setTextSize(r / 3.5f);
        canvas.drawText(String.valueOf(Math.round(shownSpeed)), cx, cy + r * 0.5f, paint);
        paint.setTextSize(r / 8);
        canvas.drawText(metricText, cx, cy + r * 0.72f, paint);
    }
}
