/*
 * Starts short Android animations on views and text: scaling a view in, a single beat pulse,
 * counting numbers in a TextView, moving a ProgressBar, and beating a button when it is checked.
 * Each method builds its animator, starts it at once and returns without keeping it, so calls
 * share no state and nothing here can later cancel them. The text counters rewrite the TextView
 * from the animator's update listener on every frame.
 */
package com.prinorix.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AnimationUtils {

    /**
     * The view is set to twice its size and made visible before animating, so it first appears
     * enlarged and, after a 100 ms delay, shrinks to its normal scale of 1 over 200 ms.
     */
    public static void scaleDown(@NonNull final View view) {
        view.setScaleX(2);
        view.setScaleY(2);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .scaleX(1)
                .scaleY(1)
                .setStartDelay(100)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(200)
                .start();
    }

    /**
     * Same motion as the one-argument form; setListener(l) replaces any listener on the view's
     * ViewPropertyAnimator, and a null l leaves it with none.
     */
    public static void scaleDown(@NonNull final View view, @Nullable final Animator.AnimatorListener l) {
        view.setScaleX(2);
        view.setScaleY(2);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .scaleX(1)
                .scaleY(1)
                .setStartDelay(100)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(200)
                .setListener(l)
                .start();
    }

    /**
     * Each holder gives only the end value 1.1, so the start is read from the view's current
     * scale. With one repeat in REVERSE mode it grows for 200 ms after a 200 ms delay, then
     * returns to that starting scale over another 200 ms.
     */
    public static void beat(@NonNull final View view) {
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.1f), PropertyValuesHolder.ofFloat("scaleY", 1.1f));
        scale.setDuration(200);
        scale.setStartDelay(200);
        scale.setInterpolator(new FastOutLinearInInterpolator());
        scale.setRepeatCount(1);
        scale.setRepeatMode(ValueAnimator.REVERSE);
        scale.start();
    }

    /**
     * Runs without a start delay and writes the current integer followed by %, so 0 to 75 shows
     * 0%, 1%, ... 75%. The range annotations only guide lint, and a start above end counts down.
     */
    @SuppressLint("SetTextI18n")
    public static void percentView(@IntRange(from = 0, to = 100) int start, @IntRange(from = 0, to = 100) int end, @NonNull final TextView view, final long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addUpdateListener(animation -> view.setText(animation.getAnimatedValue().toString() + "%"));
        animator.start();
    }

    /**
     * format must take a single integer argument, as in "%d points" giving "42 points"; any other
     * conversion makes String.format throw on the first update, which comes after the 500 ms
     * delay.
     */
    public static void counterView(
            @IntRange(from = 0, to = 100) int start,
            @IntRange(from = 0, to = 100) int end, @NonNull final TextView view,
            @NonNull final String format, final long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.setStartDelay(500);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addUpdateListener(animation -> view.setText(String.format(format, (Integer) animation.getAnimatedValue())));
        animator.start();
    }

    /**
     * With only an end value, the animator reads the bar's current progress as its start and
     * reaches end after a 1000 ms delay plus 500 ms of motion. No range check is made here, so the
     * bar's own setProgress handles values outside its range.
     */
    public static void progress(ProgressBar progress, int end){
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progress,"progress",end);
        progressAnimator.setStartDelay(1000);
        progressAnimator.setDuration(500);
        progressAnimator.start();
    }

    /**
     * Replaces the button's checked-change listener: every change, by the user or by setChecked,
     * calls listener, and checking also makes the button beat.
     */
    public static void setAnimationAtCheckedChangeListener(@NonNull CompoundButton button, @NonNull View.OnClickListener listener) {
        button.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                beat(buttonView);
            }
            listener.onClick(buttonView);
        });
    }
}
