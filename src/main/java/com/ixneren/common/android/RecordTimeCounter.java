/*
 * Custom view that runs a recording session as a state machine: start() schedules a countdown, and
 * onDraw shows shrinking digit bitmaps until the scheduled moment, then calls
 * Recorder.onStartRecording and switches to elapsed time, a blinking title and two sound-level
 * bars. Each countdown and running frame calls invalidate(), so onDraw is the clock that moves the
 * states forward. A running session ends at 60 s or when stop() is called. While running, the peak
 * Recorder level of each tenth of a second is stored, and getSilentTimes later turns runs of quiet
 * tenths into time ranges. onSizeChanged reads the title and digit bitmap height that setConfig
 * sets, so setConfig should run before the view is laid out.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.TimeDuration;

import java.util.ArrayList;

public class RecordTimeCounter extends View {
  /**
   * Levels below this are drawn as zero on the bars, and they mark a tenth of a second as silent
   * in getSilentTimes.
   */
  private static final int MIN_SOUND_LEVEL = 900;
  /**
   * 3000 ms gives three one-second digits, one per bitmap in countdownDigit.
   */
  private static final int DEFAULT_COUNTDOWN_DURATION = 3000;
  /**
   * stop() clamps the final duration into the range 100 to 60000 ms, and the running state also
   * stops itself at 60000.
   */
  private static final int MIN_DURATION = 100;
   private static final int MAX_DURATION = 60000;
  
  private static final int STATE_WAITING = 0;
  private static final int STATE_COUNTDOWN = 1;
  private static final int STATE_RUNNING = 2;
  private static final int STATE_STOPPED = 3; 
  
  private static final char[] DIGITS = new char[] {'0','1','2','3','4','5','6','7','8','9'};
  private int currState = STATE_WAITING;
  private int duration = 0;
  private int countdownDuration = DEFAULT_COUNTDOWN_DURATION;
  /**
   * During the countdown this is the future moment recording should begin; once running, it is
   * reset to when onStartRecording returned, if a recorder is set.
   */
  private long startTime = 0;
  
  private Paint timePaint = new Paint();
  private Paint titlePaint = new Paint();
  private Paint levelPaint = new Paint();
  
  
  private float countdownDigitScaleFull;
  
  /**
   * Overwritten in place each frame to read M:SS.T; its fixed width also sizes the layout in
   * onSizeChanged.
   */
  private char[] timePattern = new char[] {'0',':','0','0','.','0'};
  
  private String title = "";
  
  private float timeTextSize;
  private float timeTextX;
  private float timeTextY;
  
  private float levelBarW;
  private float levelBarH;
  private float levelBar1X;
  private float levelBar2X;
  private float levelBarY;
  
  private float titleTextSize;
  private float titleTextX;
  private float titleTextY;
  /**
   * Peak sound level per tenth of a second: 601 slots cover 0 to 60000 ms, so index 600 holds the
   * final tenth at the cap.
   */
  private int[] maxLevelByTenthSecond = new int[60*10+1];
  private Bitmap[] countdownDigit = new Bitmap[3];
  private float countdownDigitWidth;
  private float countdownDigitHeight;
  private float countdownDigitCenterX;
  private float countdownDigitCenterY;
  private Matrix matrix = new Matrix();
  
  /**
   * Resource ids of the countdown images: resourceIdLoading1 is shown during the last second, and
   * 2 and 3 during the seconds before it.
   */
  public static class Config {
    public String title;
    public int resourceIdLoading1;
    public int resourceIdLoading2;
    public int resourceIdLoading3;
  }
  
  /**
   * getSoundLevel is polled once per drawn frame while running.
   */
  public interface Recorder {
    void onStartRecording();
    void onStopRecording();
    int getSoundLevel();
  }
    
  private Recorder recorder = null;
  

  public RecordTimeCounter(Context context, AttributeSet attrs) {
    super(context, attrs);
    timePaint.setColor(Color.LTGRAY);
    
    titlePaint.setColor(Color.RED);
    levelPaint.setColor(0xFF008000);
  }
  
  public void setConfig(Config config) {
    title = config.title;
    
    Resources r = getResources();
    
    countdownDigit[0] = BitmapHelper.loadUnscaled(r, config.resourceIdLoading1, Bitmap.Config.ARGB_8888);
    countdownDigit[1] = BitmapHelper.loadUnscaled(r, config.resourceIdLoading2, Bitmap.Config.ARGB_8888);
    countdownDigit[2] = BitmapHelper.loadUnscaled(r, config.resourceIdLoading3, Bitmap.Config.ARGB_8888);
    
    
    // Only the first bitmap's size is used for all three digits, and its center is the pivot for
    // scaling.
    countdownDigitWidth = countdownDigit[0].getWidth();
    countdownDigitHeight = countdownDigit[0].getHeight();
    countdownDigitCenterX = countdownDigitWidth/2;
    countdownDigitCenterY = countdownDigitHeight/2;
    
  }
  
  public void setRecorder(Recorder recorder) {
    this.recorder = recorder;
  }
  
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    switch (currState){
      case STATE_WAITING: return;
      case STATE_COUNTDOWN: {
        int timeTillStart = (int)(System.currentTimeMillis() - startTime);
        // Switches up to 10 ms early; with a recorder, startTime becomes the moment recording
        // actually started, so the shown time leaves out the callback's delay.
        if (timeTillStart>=-10) {
          //start now!
          if (recorder!=null){
            recorder.onStartRecording();
            startTime = System.currentTimeMillis();
          }
          currState = STATE_RUNNING;
        }
        
        // The milliseconds left pick the digit: 2500 ms left gives index 2 and 800 ms gives 0.
        // Once the start time has passed, the negative value clamps to 0, and countdowns longer
        // than 3 s keep showing index 2.
        int timeLeftAdj = (-timeTillStart);
        int countdownDigitIndex = timeLeftAdj / 1000;
        countdownDigitIndex = Math.max(0, Math.min(countdownDigit.length-1, countdownDigitIndex));        
        
        Bitmap bmp = countdownDigit[countdownDigitIndex];
        matrix.reset();
        // Moves the bitmap center to the origin so the scale below happens around it; the last
        // translate then puts it at the view center.
        matrix.postTranslate(-countdownDigitCenterX, -countdownDigitCenterY);
        
        // The digit shrinks within each second: with 2500 ms left, the remainder 500 gives phase
        // 0.5 and a scale of 0.6 of full height, falling toward 0.2 as the second ends.
        float countdownPhase = (timeLeftAdj % 1000) * 0.001f;
        float scale = 0.2f + 0.8f*countdownPhase;
        
        scale *= countdownDigitScaleFull;
        
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth()/2, getHeight()/2);
        if (bmp!=null){
          canvas.drawBitmap(bmp, matrix, null);  
        }
        
        // Keeps frames coming; the frame that switches to running still draws a digit, and the
        // next one draws the time.
        invalidate();
        return;
      }
      case STATE_RUNNING: {
        duration = (int)(System.currentTimeMillis() - startTime);
        if (duration<0) {
          duration = 0;
        }
        
        // stop() never calls the recorder, so the automatic stop notifies it first; stop() then
        // clamps the duration to 60000.
        if (duration >= MAX_DURATION){
          if (recorder!=null){
            recorder.onStopRecording();
          }
          stop();
        }else{
          invalidate();
        }
        
        if (duration%500<400) {
          //blink: title visible 400ms out of every 500ms
          canvas.drawText(title, 0, title.length(), titleTextX, titleTextY, titlePaint);
        }
        
          
        // A tenth keeps its peak only if a frame was drawn during it; tenths without a frame stay
        // 0 and later count as silent.
        int soundLevel = recorder!=null ? recorder.getSoundLevel() : 0;
        
        int ttsIndex = duration/100;
        if (ttsIndex>=0&&ttsIndex<maxLevelByTenthSecond.length) {
          if (soundLevel>maxLevelByTenthSecond[ttsIndex]) {
            maxLevelByTenthSecond[ttsIndex] = soundLevel;  
          }
        }
        
        
        // The threshold applies only to the bars, after the raw level has been stored.
        soundLevel = soundLevel<MIN_SOUND_LEVEL ? 0 : soundLevel;
        
        // 20000 is a full bar: a level of 10000 fills half of levelBarH, drawn upward from the
        // bottom edge.
        float soundLevelNormalized = ((float)soundLevel) / 20000f;
        soundLevelNormalized = Math.max(0, Math.min(1, soundLevelNormalized));
        float levelBarCurrH = levelBarH * soundLevelNormalized;
        canvas.drawRect(levelBar1X,levelBarY-levelBarCurrH, levelBar1X + levelBarW, levelBarY, levelPaint);
        canvas.drawRect(levelBar2X,levelBarY-levelBarCurrH, levelBar2X + levelBarW, levelBarY, levelPaint);
        break;
      }
      case STATE_STOPPED: break;
      default: return;
    }
    
    // Formats M:SS.T from milliseconds: 42370 gives tIndex 423, tenths 3, 42 s and 0 minutes, so
    // 0:42.3; minutes keep only one digit.
    int tIndex = duration / 100;//tenth of a second
    int tenths = tIndex % 10;
    timePattern[5] = DIGITS[tenths];
    
    int sec = tIndex / 10;
    int minutes = (sec/60) % 10;
    sec %= 60;
    timePattern[3] = DIGITS[sec%10];
    sec /= 10;
    timePattern[2] = DIGITS[sec];
    
    timePattern[0] = DIGITS[minutes];
    
    canvas.drawText(timePattern, 0, timePattern.length, timeTextX, timeTextY, timePaint);
  }
  
  /**
   * Acts only in the countdown or running state; stopping during the countdown gives a negative
   * elapsed time that is raised to 100 ms, showing 0:00.1.
   */
  public void stop(){
    if (currState !=STATE_RUNNING && currState != STATE_COUNTDOWN){
      return;
    }
    duration = (int)(System.currentTimeMillis() - startTime);
     
    if (duration < MIN_DURATION) {
      duration = MIN_DURATION;
    }
    
    if (duration >= MAX_DURATION) {
      duration = MAX_DURATION;
    } 
    
    currState = STATE_STOPPED;
    timePaint.setColor(Color.LTGRAY);
    
    invalidate();
  }
  
  
  
  /**
   * Works in any state and restarts the session: clears the previous take's peaks and schedules
   * recording countdownDuration ms from now.
   */
  public void start(){
    for (int i=0; i<maxLevelByTenthSecond.length; i++){
      maxLevelByTenthSecond[i] = 0;
    }
    
    startTime = System.currentTimeMillis() + countdownDuration;
    currState = STATE_COUNTDOWN;
    timePaint.setColor(Color.RED);
    
    invalidate();
  }
  
  /**
   * Used from the next start(); a countdown already running keeps its scheduled start.
   */
  public void setCountdownDuration(int millis){
    countdownDuration = millis;
  }
  
  /**
   * Walks the tenths recorded so far and returns runs of quiet tenths as ranges in ms, or null if
   * there are none. For example, tenths 5 to 9 quiet and 10 loud give 500 to 999, and a run still
   * open at the end closes at duration.
   */
  public ArrayList<TimeDuration> getSilentTimes() {
    ArrayList<TimeDuration> silentTimes = null;
    TimeDuration curr = null;
    int timeOfApparentSilenceStart = -1;
    
    for (int i=0; i<duration/100; i++) {
      if (i<maxLevelByTenthSecond.length){
        if (maxLevelByTenthSecond[i]<MIN_SOUND_LEVEL){
          if (curr==null) {
            timeOfApparentSilenceStart = i*100;
            curr = new TimeDuration(timeOfApparentSilenceStart, timeOfApparentSilenceStart);  
            if (silentTimes==null) {
              silentTimes = new ArrayList<TimeDuration>();
            }
            silentTimes.add(curr);
          }    
        }else{
          if (curr!=null){
            curr.setEndTime( i*100 - 1);
            curr = null;
          }
        }       
      }else{
        break;
      }
    }
    
    if (curr!=null){
      curr.setEndTime(duration);
    }
    
    return silentTimes;
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh); 
    // Time text takes 60% of the height and the title 32%.
    timeTextSize = h*0.6f;
    
    titleTextSize = 0.32f*h;
    
    timePaint.setTextSize(timeTextSize);
    timePaint.setStrokeWidth(h*0.1f);
    
    titlePaint.setTextSize(titleTextSize);
    timePaint.setStrokeWidth(0.02f*h);
    
    Paint.FontMetrics tf = timePaint.getFontMetrics();
    // ascent is negative, so the top of the time's ascent sits at h minus the text size minus 1,
    // and the title's sits at y 1.
    timeTextY = h - timeTextSize - 1 - tf.ascent;
    titleTextY = 1-titlePaint.getFontMetrics().ascent;
    
    Rect b = new Rect();
    timePaint.getTextBounds(timePattern, 0 , timePattern.length , b);
    // Centers the time by the bounds of the pattern; each bar is 10% of that width, spaced one bar
    // width from the text on either side, and as tall as the view.
    timeTextX = (w - b.width())/2;
    levelBarW = 0.1f*b.width();
    levelBarH = h;
    levelBar1X = timeTextX - 2 * levelBarW;
    levelBar2X = timeTextX + b.width() + levelBarW;
    levelBarY = h;
    
    titlePaint.getTextBounds(title, 0, title.length(), b);
    titleTextX = (w-b.width())/2;
    
    countdownDigitScaleFull = h/countdownDigitHeight;
  }
  
  

}
