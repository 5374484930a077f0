/*
 * Interaction package of a cue: an action string, a hit rectangle whose coordinates are stored as
 * text, and a drawRect for drawing. accept passes it to the visitor.
 */
package com.prinorix.entity.cues;

import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.utils.CodesObjectVisitor;
import com.prinorix.utils.Utils;

import java.io.Serializable;

public class Interaction extends CODESContentObject {

    @Nullable
    private String action;
    @Nullable
    private Rect rect;

    @Nullable
    private RectF drawRect;

    @Override
    public ObjectType getType() {

        return ObjectType.CUE_PACKAGE_INTERACTION;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {

        visitor.visit(this);
    }

    @Nullable
    public String getAction() {

        return action;
    }

    @Nullable
    public Rect getRect() {

        return rect;
    }

    // region Getter-setters

    public RectF getDrawRect() {

        // Creates an empty RectF once and keeps it, so each caller gets and can change the same
        // instance. After setDrawRect(null), the next call creates a new one.
        if (drawRect == null) {

            drawRect = new RectF();
        }

        return drawRect;
    }

    public void setDrawRect(@Nullable RectF drawRect) {

        this.drawRect = drawRect;
    }

    // endregion

    // region Rect class

    public static class Rect implements Serializable {

        /**
         * Coordinates stay as strings; each getter parses its field on every call through
         * Utils.parseFloatValue with 0 as the second argument, and nothing is cached.
         */
        private String x;
        private String y;
        private String w;
        private String h;

        public float getX() {
            return Utils.parseFloatValue(x, 0);
        }

        public float getY() {
            return Utils.parseFloatValue(y, 0);
        }

        public float getWidth() {
            return Utils.parseFloatValue(w, 0);
        }

        public float getHeight() {
            return Utils.parseFloatValue(h, 0);
        }
    }

    // endregion
}
