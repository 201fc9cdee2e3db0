/*
 * Text view showing a count; once the value is at or below a threshold, it draws a pulsing filled
 * circle over the text. Each 2 s cycle grows the radius from 10% of the larger side to its full
 * size while alpha goes from 120 to 80, then holds full size and fades to 0. The cycle is timed
 * from the last setValue and keeps running through invalidate() until the value rises above the
 * threshold.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixneren.common.math.Range2F;

public class RemainingCountView extends TextView {
  private enum LimitState {FAR_FROM_LIMIT, NEAR_LIMIT, REACHED_LIMIT}
  private static final int START_ALPHA = 120;
  private static final int MID_ALPHA = 80;
  
  private static final int ANIMATION_CYCLE_TIME = 2000;
  private static final int ANIMATION_GROW_TIME = 1000;
  private static final int ANIMATION_FADE_TIME = 1000;
  
  private LimitState limitState = LimitState.FAR_FROM_LIMIT;
  
  private long lastValueChangeTime;
  private int value;
  private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  
  private int limit=0;
  private int colorAtLimit = Color.RED;
  private int colorNearLimit = 0xff8080ff;
  private int nearLimitThreshold = 5;
  
  public RemainingCountView(Context context) {
    super(context);
  }
  
  public RemainingCountView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public RemainingCountView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * limit is 0 and no setter here changes it, so 0 means reached; with the default threshold 5,
   * values 1 to 5 and negatives are near, and 6 and up are far.
   */
  public void setValue(int value) {    
    setText(Integer.toString(value));
    if (value == limit) {
      limitState = LimitState.REACHED_LIMIT;
    }else if (value <= nearLimitThreshold) {
      limitState = LimitState.NEAR_LIMIT;
    }else{
      limitState = LimitState.FAR_FROM_LIMIT;
    }
    
    this.lastValueChangeTime = System.currentTimeMillis();
  }
  
  public void setColor(int nearLimitColor, int reachedLimitColor) {
    this.colorNearLimit = nearLimitColor;
    this.colorAtLimit = reachedLimitColor;
  }
  
  public void setNearLimitThreshold(int value) {
    this.nearLimitThreshold = value;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    if (limitState==LimitState.FAR_FROM_LIMIT) return;
    
    circlePaint.setStyle(Paint.Style.FILL);
    // Elapsed time since setValue, folded into the cycle: 3500 ms gives 1500, in the fade half.
    int currTime = (int)(System.currentTimeMillis() - lastValueChangeTime) % ANIMATION_CYCLE_TIME;
    
    circlePaint.setColor(limitState==LimitState.REACHED_LIMIT? colorAtLimit : colorNearLimit);
    
    float maxC = Math.max(getWidth(), getHeight());
    // The largest radius is half the larger view side, less the stroke width.
    float maxR = (maxC-circlePaint.getStrokeWidth())*0.5f;
    float r;
    float a;
    
    if (currTime<=ANIMATION_GROW_TIME) {
      r = Range2F.remap(0, ANIMATION_GROW_TIME, currTime, maxC*0.1f, maxR);
      a = Range2F.remap(0, ANIMATION_GROW_TIME, currTime, START_ALPHA, MID_ALPHA);
    }else{
      r = maxR;
      a = Range2F.remap(ANIMATION_GROW_TIME, ANIMATION_CYCLE_TIME, currTime, MID_ALPHA, 0);
    }
    
    circlePaint.setAlpha((int)a);
    
    canvas.drawCircle(getWidth()/2, getHeight()/2, r, circlePaint);
    invalidate();
  }

}
