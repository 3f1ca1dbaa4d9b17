package com.brabelio.rebus.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** Draws its drawable scaled by a factor about the centre of its bounds. */
public class ScaledDrawable extends DrawableWrapper {
  private final float mScale;

  public ScaledDrawable(Drawable drawable, float scale) {
    super(drawable);
    mScale = scale;
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    int saved = canvas.save();
    canvas.scale(mScale, mScale, bounds.exactCenterX(), bounds.exactCenterY());
    super.draw(canvas);
    canvas.restoreToCount(saved);
  }
}
