/*
 * Maps a raw scroll distance to a damped drag distance that grows linearly up to the total, then
 * slows with quadratic tension beyond it.
 */
package com.milanix.android.asukaandroid.widget.refresh;

public class MaterialDragDistanceConverter implements IDragDistanceConverter{
  /**
   * Converts a scroll distance to the actual drag distance.
   */
  @Override
  public float convert(float scrollY, float totalDragDistance) {
    float originalDragPercent = scrollY / totalDragDistance;

    float dragPercent = Math.min(1f, Math.abs(originalDragPercent));
    float extraOS = Math.abs(scrollY) - totalDragDistance;
    float slingshotDist = totalDragDistance;
    // Overshoot is capped at twice the total, so the extra movement never exceeds the total.
    float tensionSlingshotPercent = Math.max(0,
      Math.min(extraOS, slingshotDist * 2) / slingshotDist);
    float tensionPercent =
      (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4), 2))
        * 2f;
    float extraMove = slingshotDist * tensionPercent * 2;

    // Example: total 100 and scrollY 150 give overshoot 50, tensionPercent 0.21875, extraMove
    // 43.75, result 143.
    int targetY = (int) ((slingshotDist * dragPercent) + extraMove);

    return targetY;
  }
}
