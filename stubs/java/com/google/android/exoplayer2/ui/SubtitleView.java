/*
 * Stand-in for ExoPlayer's SubtitleView: draws the text of the current cues at the bottom of the
 * view, in the colour and size of the user's caption settings. Not the library's code.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.text.Cue;

import java.util.Collections;
import java.util.List;

public class SubtitleView extends View {

    /** The text height as a fraction of the view's height, at a font scale of 1. */
    private static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();
    private float textSizeFraction = DEFAULT_TEXT_SIZE_FRACTION;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void onCues(@Nullable List<Cue> cues) {
        this.cues = cues == null ? Collections.emptyList() : cues;
        invalidate();
    }

    /**
     * Takes the text colour from the user's caption style, when captions are enabled in settings.
     */
    public void setUserDefaultStyle() {
        CaptioningManager captioningManager = getCaptioningManager();
        if (captioningManager != null && captioningManager.isEnabled()) {
            // Only the foreground colour is taken; ExoPlayer's SubtitleView applies the whole
            // caption style, edges and background included.
            paint.setColor(captioningManager.getUserStyle().foregroundColor);
        } else {
            paint.setColor(Color.WHITE);
        }
        invalidate();
    }

    /**
     * Scales the text by the user's caption font scale, when captions are enabled in settings.
     */
    public void setUserDefaultTextSize() {
        CaptioningManager captioningManager = getCaptioningManager();
        float fontScale = captioningManager != null && captioningManager.isEnabled()
                ? captioningManager.getFontScale() : 1f;
        textSizeFraction = DEFAULT_TEXT_SIZE_FRACTION * fontScale;
        invalidate();
    }

    @Nullable
    private CaptioningManager getCaptioningManager() {
        return (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cues.isEmpty() || getHeight() == 0) {
            return;
        }
        float textSize = textSizeFraction * getHeight();
        paint.setTextSize(textSize);
        float x = getWidth() / 2f;
        float y = getHeight() - getPaddingBottom() - textSize / 2;
        // The last cue is the lowest line; the others go above it.
        for (int i = cues.size() - 1; i >= 0; i--) {
            CharSequence text = cues.get(i).text;
            if (text != null) {
                // One plain centred line per cue: spans are dropped, text is not wrapped, and the
                // cue's line and position, which ExoPlayer lays it out by, are ignored.
                canvas.drawText(text.toString(), x, y, paint);
                y -= textSize * 1.2f;
            }
        }
    }
}
