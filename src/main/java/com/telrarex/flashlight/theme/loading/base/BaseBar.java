/*
 * Gray anti-aliased rectangle whose draw scales the canvas about the draw-bounds centre, so a
 * scale of 0.5 halves its width and height without moving its centre.
 */
package com.telrarex.flashlight.theme.loading.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A filled rectangle scaled about its centre.
 */
public abstract class BaseBar extends Bar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseBar() {
        paint.setColor(Color.GRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getDrawBounds();
        canvas.save();
        canvas.scale(getScale(), getScale(), bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawRect(bounds, paint);
        canvas.restore();
    }
}
