/*
 * Turns normalized interaction rectangles into pixel areas on a transparent view and reports which
 * of them a finger lifts inside. setInteractions copies the list and stores the listener, then
 * each Interaction gets a pixel rectangle for the current size; onSizeChanged recomputes these
 * when the view is resized. Touch events are hit-tested against those stored pixel rectangles, and
 * only a lift reaches the listener. The Interaction objects themselves carry the computed
 * rectangle, so they are shared state between this view and whoever built them.
 */
package com.prinorix.playback;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prinorix.entity.cues.Interaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import java8.util.Optional;

public class InteractionLayout extends View {
    /**
     * Random colors are only used to tint rectangles when debugMode is on, making overlapping
     * areas distinguishable.
     */
    private Random rnd = new Random();
    private boolean debugMode = false;

    private List<Interaction> interactions;
    /**
     * Assigned only in setInteractions; an empty Optional means touches are hit-tested but
     * reported to no one.
     */
    private Optional<OnTouchInteractionListener> onTouchListener;
    private Paint paint;

    public interface OnTouchInteractionListener {
        void onTouchInteraction(Interaction interaction);
    }

    public InteractionLayout(Context context) {
        super(context);
        init();
    }

    public InteractionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InteractionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public InteractionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        interactions = new ArrayList<>();
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
    }

    public void setInteractions(List<Interaction> interactions, OnTouchInteractionListener touchInteractionListener) {
        this.interactions.clear();
        // Copies the elements, so later changes to the caller's list do not affect this view,
        // although the Interaction objects are shared and modified.
        this.interactions.addAll(interactions);
        this.onTouchListener = Optional.ofNullable(touchInteractionListener);
        // Before layout the width and height are 0, giving empty rectangles until onSizeChanged
        // recomputes them.
        updateDrawRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Interaction> returned = checkTouchInRect(event.getX(), event.getY());
        // Every interaction containing the lift point is reported, so overlapping areas each fire
        // once, in list order.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Interaction interaction : returned) {
                onTouchListener.ifPresent(l -> l.onTouchInteraction(interaction));
            }
        }
        // Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP of the
        // same gesture.
        return true; // consume all touch events
    }

    private List<Interaction> checkTouchInRect(float x, float y) {
        List<Interaction> r = new ArrayList<>();
        for (Interaction interaction : interactions) {
            if (interaction.getDrawRect().contains(x, y)) {
                r.add(interaction);
            }
        }
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDrawRect();
    }

    private void updateDrawRect() {
        for (Interaction interaction : interactions) {
            interaction.setDrawRect(convert(interaction.getRect(), getWidth(), getHeight()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (debugMode) {
            for (Interaction interaction : interactions) {
                paint.setARGB(128, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                canvas.drawRect(interaction.getDrawRect(), paint);
            }
        }
    }

    /**
     * Scales a rectangle given as fractions of the view: x 0.1, y 0.2, width 0.5, height 0.25 on a
     * 1000 by 400 view gives left 100, top 80, right 600, bottom 180.
     */
    public RectF convert(Interaction.Rect rect, int videoWidth, int videoHeight) {
        RectF rtn = new RectF();

        rtn.left = rect.getX() * videoWidth;
        rtn.top = rect.getY() * videoHeight;
        rtn.right = rtn.left + rect.getWidth() * videoWidth;
        rtn.bottom = rtn.top + rect.getHeight() * videoHeight;

        return rtn;
    }

 }
