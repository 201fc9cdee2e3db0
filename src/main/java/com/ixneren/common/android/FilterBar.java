/*
 * Draws a centered row of pill-shaped labels, one per string resource id, and lets the user pick
 * one by tapping. arrangeItems computes the shared geometry (row top, bottom, middle, cap radius,
 * text baseline, and each item's left, right and text x) when the size changes or when items are
 * replaced after layout. onDraw and onTouchEvent both read that geometry. A touch marks an item as
 * pressed on down, and on up it selects that item and notifies the listener only if the finger is
 * still over it.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FilterBar extends View {
  /**
   * Index of the highlighted item; reset to 0 whenever the items are replaced.
   */
  private int selectedIndex = 0;
  /**
   * Item under the finger between down and up, or -1 for none; when drawing it takes priority over
   * the selection.
   */
  private int pressedIndex = -1;
  ArrayList<Item> items = new ArrayList<Item>();
  /**
   * Row geometry written by arrangeItems; all items share the same vertical band.
   */
  private float itemTop;
  private float itemBottom;
  private float itemMid;
  private float itemHalfHeight;
  private float textY;
  private OnFilterSelectListener selectListener = null;
  
  // Color scheme
  private int colorBackgroundNotSelected = 0xFFCCCCCC;
  private int colorTextNotSelected = Color.rgb(60, 60, 60);
  private int colorBackgroundSelected = Color.rgb(100, 136, 172);
  private int colorTextSelected = Color.WHITE;
  private int colorBackgroundPressed = Color.rgb(255, 128, 0);
  
  private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


  /**
   * Notified when the user selects a filter.
   */
  public interface OnFilterSelectListener {
    /**
     * @param filterResourceId string resource id of the selected filter
     */
    public void onFilterSelect(int filterResourceId);
  }

  public FilterBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    backgroundPaint.setStyle(Paint.Style.FILL);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    
  }

  /**
   * Labels are resolved later in arrangeItems. No layout is done here while the view has no width,
   * because onSizeChanged arranges the items once the size is known.
   */
  public void setItems(int[] filterIds) {
    items.clear();
    for (int i = 0; i < filterIds.length; ++i) {
      Item item = new Item(filterIds[i]);
      items.add(item);
    }

    selectedIndex = 0;

    pressedIndex = -1;
    
    if (getWidth() > 0) {
      arrangeItems();
      invalidate();
    }
  }

  public void setOnSelectListener(OnFilterSelectListener listener) {
    selectListener = listener;
  }

  /**
   * Selects the item with this resource id without notifying the listener; an id not in the list
   * leaves the selection unchanged.
   */
  public void setSelected(int itemResourceId) {
    for (int i = 0; i < items.size(); ++i) {
      if (items.get(i).itemResourceId == itemResourceId) {
        if (i != selectedIndex) {
          selectedIndex = i;
          invalidate();
        }
        return;
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    arrangeItems();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    for (int i = 0; i < items.size(); ++i) {
      Item item = items.get(i);

      String text = item.label;
      boolean itemSelected = i == selectedIndex;
      boolean itemPressed = i == pressedIndex;
      
      int backgroundColor;
      if (itemPressed) {
        backgroundColor = colorBackgroundPressed;
      } else if (itemSelected) {
        backgroundColor = colorBackgroundSelected;
      } else {
        backgroundColor = colorBackgroundNotSelected;
      }
      
      // Text color follows only the selection, so a pressed but unselected item keeps its dark
      // text on the orange background.
      int textColor =  itemSelected ? colorTextSelected : colorTextNotSelected;
      backgroundPaint.setColor(backgroundColor);
      // A rectangle plus a circle of radius itemHalfHeight centered on each end forms the rounded
      // pill; the circles reach past left and right by that radius.
      canvas.drawRect(item.left, itemTop, item.right, itemBottom, backgroundPaint);
      canvas.drawCircle(item.left, itemMid, itemHalfHeight, backgroundPaint);
      canvas.drawCircle(item.right, itemMid, itemHalfHeight, backgroundPaint);
      
      textPaint.setColor(textColor);
      canvas.drawText(text, item.textX, textY, textPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (items.size() == 0) {
      return false;
    }

    float x = event.getX();

    final int action = event.getAction();
    switch (action) { 
      case MotionEvent.ACTION_DOWN: {
        pressedIndex = -1;
        for (int i = 0; i < items.size(); ++i) {
          Item item = items.get(i);
          // Only x is tested, and the hit range includes the round caps on both sides. A touch in
          // the gap between items leaves nothing pressed, but the gesture is still claimed so that
          // later events still arrive.
          if (x < item.left - itemHalfHeight ||
               x > item.right + itemHalfHeight) {
            continue;
          }
          pressedIndex = i;
          break;
        }
        
        invalidate();
        return true;
      }
      case MotionEvent.ACTION_UP: {
        // Select only if the finger is released over the pressed item
        if (pressedIndex >= 0) {
          Item item = items.get(pressedIndex);
          if ((x >= item.left - itemHalfHeight) &&
              (x <= item.right + itemHalfHeight)) {
            // Tapping the item that is already selected still reports it to the listener.
            selectedIndex = pressedIndex;
  
            if (selectListener != null) {
              selectListener.onFilterSelect(item.itemResourceId);
            }
          }
          
          pressedIndex = -1;
          
          invalidate();
        }

        return true;
      }
      case MotionEvent.ACTION_CANCEL: {
        pressedIndex = -1;
        invalidate();
        return true;
      }
      case MotionEvent.ACTION_MOVE:
        // Moves are consumed without updating the pressed item; only the release position decides
        // the selection.
        return true;
    }
    return false;
  }

  private void arrangeItems() {
    if (items.size() == 0) {
      return;
    }

    // Measure text
    StringBuilder allTextBuilder = new StringBuilder();
    for (int i = 0; i < items.size(); ++i) {
      Item item = items.get(i);
      if (item.label == null) {
        item.label = getResources().getString(item.itemResourceId);
      }
      allTextBuilder.append(item.label);
    }
    String allText = allTextBuilder.toString();


    // Text starts at 60% of the view height; if all labels together are wider than half the view,
    // the height is scaled down by that ratio. For a 400x100 view whose combined labels measure
    // 300 wide at size 60, the limit is 200, the factor 1.5, and the text height becomes 40.
    float textHeight = getHeight() * .6f;
    float firstItemWidthPercent = .5f;

    Rect bounds = new Rect();
    textPaint.setTextSize(textHeight);
    textPaint.getTextBounds(allText, 0, allText.length(), bounds);
    float firstItemWidth = getWidth() * firstItemWidthPercent;

    float textWidthFactor = bounds.width() / firstItemWidth;

    // Shrink the text so all labels fit in half the width
    if (textWidthFactor > 1) {
      textHeight /= textWidthFactor;
      textPaint.setTextSize(textHeight);

      textPaint.getTextBounds(allText, 0, allText.length(), bounds);
    }

    // The pill is 1.3 times the text height tall, and each cap adds half that height on either
    // side. Continuing with text height 40: pill height 52, cap width 26, top 24, bottom 76,
    // middle 50.
    float extraHeight = .3f * textHeight;
    float ifh = textHeight + extraHeight;
    float ifw = ifh * .5f;

    itemTop = (getHeight() - ifh) / 2;
    itemBottom = itemTop + ifh;
    itemMid = (itemTop + itemBottom) / 2;
    itemHalfHeight = (itemMid - itemTop);
    // ascent() is negative, so this places the baseline where text of height textHeight is
    // vertically centered on itemMid.
    textY = itemMid - textPaint.ascent() - (textHeight / 2);
    // Calculate start/end position of each item
    float itemTextMargin = 0.3f * textHeight;
    float textMargin = textHeight * .5f;

    int numItems = items.size();

    // Starts the cursor so the whole row is centered. The row width is the combined label width,
    // plus two inner margins and two caps for each item, plus a gap between neighbours; it is
    // subtracted from the view width and the rest halved.
    float cursorX = (getWidth() - (bounds.width() + numItems * (itemTextMargin * 2 + ifw * 2) + (numItems - 1) * textMargin)) / 2;

    for (int i = 0; i < items.size(); ++i) {
      Item item = items.get(i);

      textPaint.getTextBounds(item.label, 0, item.label.length(), bounds);

      // left and right mark the straight part of the pill, after the left cap; the cursor then
      // skips the right cap and the gap.
      item.left = cursorX + ifw;
      item.right = item.left + itemTextMargin + bounds.width() + itemTextMargin;

      // Center text
      float itemWidth = item.right - item.left;
      item.textX = item.left + (itemWidth - bounds.width()) / 2;

      cursorX = item.right + ifw + textMargin;
    }
  }

  /**
   * Per-label state; label is filled from itemResourceId during the first layout.
   */
  private class Item {
    public Item(int itemResourceId) {
      this.itemResourceId = itemResourceId;
    }
    String label = null;
    float left;
    float right;
    float textX;
    int itemResourceId;
  }
}
