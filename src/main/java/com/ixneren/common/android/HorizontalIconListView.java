/*
 * Draws a horizontal strip of equal-width icon cells that the user can drag, fling, tap and
 * long-press, and keeps pressed, selected and enabled state for each cell. Icon sources live in
 * IconProvider objects. On a cache miss, onDraw starts an IconCreatorThread that loads and renders
 * the cell off the UI thread and posts the result back into an LRU cache keyed by position.
 * GestureDetector callbacks move scrollX, drive a Scroller for flings and spring-back, and fire
 * the click listeners. Changes that shift positions or rendering empty the cache and raise
 * cacheGeneration, so late results are dropped.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Scroller;

import com.ixneren.common.LruCache;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A horizontally scrolling row of icons, supporting clicks, long clicks and selection.
 */
@SuppressLint("DrawAllocation")
public class HorizontalIconListView extends View implements GestureDetector.OnGestureListener {

    private static final String TAG = HorizontalIconListView.class.getSimpleName();

    /**
     * How an icon's source image is fitted into its cell. CENTER keeps scale 1, CENTER_CROP scales
     * until the image covers the square image area, and CENTER_INSIDE scales until it fits inside
     * it; see createScaledBitmap.
     */
    public enum ScaleType {
        CENTER,
        CENTER_CROP,
        CENTER_INSIDE
    }

    /**
     * Describes one icon. IconCreatorThread takes its image from the file path, then the given
     * Bitmap, then the drawable resource id, in that order. The optional caption comes from
     * iconText or, when that is null, from textResourceId.
     */
    public static class IconProvider {

        private int iconResourceId;
        private int textResourceId;
        private String iconText;
        private String iconFilePath;
        private Bitmap sourceBitmap;
        /**
         * Read by drawing and click handling: disabled icons are drawn through disabledPaint and
         * ignore clicks and long clicks.
         */
        private boolean enabled = true;
        /**
         * Null means the view-wide scale type applies.
         */
        private ScaleType scaleType = null;

        public IconProvider(int imageResourceId) {
            this.iconResourceId = imageResourceId;
        }

        public IconProvider(Bitmap bitmap) {
            this.sourceBitmap = bitmap;
        }

        public IconProvider(String iconFilePath) {
            this.iconFilePath = iconFilePath;
        }

        public IconProvider(String iconFilePath, String iconText) {
            this.iconFilePath = iconFilePath;
            this.iconText = iconText;
        }

        public IconProvider(int imageResourceId, int textResourceId) {
            this.iconResourceId = imageResourceId;
            this.textResourceId = textResourceId;
        }

        public IconProvider(int imageResourceId, String iconText) {
            this.iconResourceId = imageResourceId;
            this.iconText = iconText;
        }

        /**
         * Sets a caption to be drawn below the icon.
         *
         * Calling this method after the item's scaled bitmap has been created may have no effect.
         * @param text the caption
         */
        public void setText(String text) {
            iconText = text;
        }

        public int getIconResourceId() {
            return iconResourceId;
        }

        public Bitmap getSourceBitmap() {
            return sourceBitmap;
        }

        protected boolean isEnabled() {
            return enabled;
        }

        protected ScaleType getScaleType() {
            return scaleType;
        }

        protected void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setScaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
        }


    }

    /**
     * Duration in milliseconds of the entry slide animation started in onDraw.
     */
    private static final int ANIM_DURATION = 1200;

    /**
     * Negative values are sentinels for setItemWidth; positive values are taken as a width in
     * pixels.
     */
    public static final int ITEM_WIDTH_AS_HEIGHT = -1;

    /**
     * The width is computed so that the last visible item is cut in half
     */
    public static final int ITEM_WIDTH_ENSURE_LAST_ITEM_CUT = -2;

    private int textSize;
    /**
     * Actual cell width in pixels, derived from itemWidthSpec and the view size in onSizeChanged;
     * zero until the first non-empty size change.
     */
    private int itemWidth;
    /**
     * Inset around the image in each cell, also used as the height of the underline selection
     * mark.
     */
    private int itemPaddingTopBottom;
    private List<IconProvider> icons = new ArrayList<IconProvider>();
    /**
     * Snapshot of the full ordered list taken the first time an icon is hidden, so setVisible can
     * put it back in its old place; null while nothing has been hidden.
     */
    private List<IconProvider> iconsIncludingInvisible;

    //contains positions of icons that are being loaded
    private Set<Integer> loadingIconPositions = Collections.synchronizedSet(new HashSet<Integer>());
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorBackgroundPressed = 0x30ffffff;
    private int colorBackgroundSelected = 0x30ffffff;
    /**
     * -1 when no icon is pressed. Set in onDown, and cleared by scrolling, long press, clicks and
     * resetIcons.
     */
    private int pressedIconIndex = -1;
    /**
     * Never empty: -1 stands for no selection, is removed once a real index is added, and is
     * restored when the last real index is removed.
     */
    private List<Integer> selectedIconIndices = new ArrayList<Integer>(Collections.singletonList(-1));
    private OnIconClickListener onIconClickListener = null;
    private OnIconLongClickListener onIconLongClickListener = null;

    /**
     * Prerendered cell bitmaps keyed by position. Null until onSizeChanged first sees a non-zero
     * size, which is why other methods check it for null.
     */
    private LruCache<Integer, Bitmap> scaledBitmapByPosition;
    // Raised whenever cached bitmaps are dropped, so loads started before that are not stored.
    private int cacheGeneration = 0;
    /**
     * Offset of the first cell's left edge. 0 shows the first icon at the left edge, negative
     * values scroll content left down to getRightScrollX, and positive values are overscroll past
     * the start.
     */
    private float scrollX;
    private Scroller scroller;
    /**
     * True while a fling runs, so ACTION_UP in onTouchEvent does not start a spring-back that
     * would fight the fling.
     */
    private boolean isDuringFling = false;
    private GestureDetector gestureDetector;
    /**
     * Limit of overscroll beyond either end, set to two cell widths.
     */
    private float maxScrollSideDistance;
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private SelectionMarkType selectionMarkType = SelectionMarkType.UNDERLINE;
    private Paint filterBitmapPaint = new Paint();
    private boolean animateSlideWhenStarted = false;
    /**
     * Set by onSizeChanged so the first onDraw after a resize can start the entry animation.
     */
    private boolean isImmediatelyAfterSizeChanged=false;
    /**
     * Requested width: ITEM_WIDTH_AS_HEIGHT, ITEM_WIDTH_ENSURE_LAST_ITEM_CUT or a positive pixel
     * width. It becomes itemWidth only in onSizeChanged.
     */
    private int itemWidthSpec = ITEM_WIDTH_AS_HEIGHT;

    public HorizontalIconListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalIconListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalIconListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all constructors. Makes the view clickable, sets dp-based padding and text size
     * through UnitsHelper, and creates the Scroller and a GestureDetector with this view as
     * listener.
     */
    private void init(Context context) {
        setClickable(true);
        itemPaddingTopBottom = (int) UnitsHelper.convertDpToPixels(context, 4);
        scroller = new Scroller(context);
        backgroundPaint.setStyle(Paint.Style.FILL);
        gestureDetector = new GestureDetector(context, this);
        filterBitmapPaint.setFilterBitmap(true);
        textSize = (int) UnitsHelper.convertDpToPixels(context, 11.0f);
        disabledPaint.setAlpha(128);
    }

    /**
     * Sets the size, in pixels, of text to draw below icons.
     * @param textSize the text size
     */
    public void setTextSize(int textSize){
        // Only cells rendered after this call use the new size; cached cells are not rebuilt.
        this.textSize = textSize;
    }

    /**
     * Zero and unknown negative widths fall back to ITEM_WIDTH_AS_HEIGHT. The value takes effect
     * only at the next onSizeChanged.
     */
    public void setItemWidth(int itemWidth) {
        if (itemWidth == ITEM_WIDTH_AS_HEIGHT || itemWidth == ITEM_WIDTH_ENSURE_LAST_ITEM_CUT) {
            this.itemWidthSpec = itemWidth;
        } else {
            if (itemWidth > 0) {
                this.itemWidthSpec = itemWidth;
            } else {
                this.itemWidthSpec = ITEM_WIDTH_AS_HEIGHT;
            }
        }
    }


    /**
     * How onDraw marks selected icons: a strip at the bottom, a circle centred in the cell, the
     * full cell, or the cell inset by half the padding.
     */
    public enum SelectionMarkType {
        UNDERLINE, CIRCLE, RECT, INNER_RECT
    }

    public void setPressedColor(int color) {
        colorBackgroundPressed = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        colorBackgroundSelected = color;
        invalidate();
    }

    /**
     * Sets the listener to be notified of clicks
     * @param listener the listener
     */
    public void setOnIconClickListener(OnIconClickListener listener) {
        this.onIconClickListener = listener;
    }

    /**
     * Sets the listener to be notified of long clicks
     * @param listener the listener
     */
    public void setOnIconLongClickListsner(OnIconLongClickListener listener){
        this.onIconLongClickListener = listener;
    }

    /**
     * Selects only the icon at the given index, replacing any other selection
     */
    public void setSelectedIndex(int i) {
        // Installs a fresh one-element list, so passing -1 clears the selection.
        selectedIconIndices = new ArrayList<Integer>(Collections.singletonList(i));
        invalidate();
    }

    /**
     * Returns the single selected index, or -1 if nothing is selected
     */
    public int getSelectedIconIndex() {
        // With several indices selected, this still returns the first one in selection order.
        Log.debugAssert(selectedIconIndices.size()==1, "Asked single index from multiple selected list");
        return selectedIconIndices.get(0);
    }

    /**
     * Ensures the state of index is as requested. If selected and requested select, nothing happens.
     * If not selected and requested select, selects.
     * If selected and requested unselect, unselects.
     * If not selected and requested unselect, nothing happens.
     * @param i the index
     * @param selected the state
     */
    public void ensureState(int i, boolean selected){
        // selectionIndex is a position within selectedIconIndices, not an icon position;
        // multiselectionUnselect removes by that position.
        int selectionIndex = selectedIconIndices.indexOf(i);
        if (selected) {
            if (selectionIndex < 0) {
                multiselectionSelect(i);
            }
        } else {
            if (selectionIndex >= 0) {
                multiselectionUnselect(selectionIndex);
            }
        }
        invalidate();
    }

    /**
     * If the icon at i was selected, unselects, otherwise selects
     * @param i the index
     */
    public void toggleAt(int i) {
        int selectionIndex = selectedIconIndices.indexOf(i);
        if (selectionIndex >= 0) {
            multiselectionUnselect(selectionIndex);
        } else {
            multiselectionSelect(i);
        }
        invalidate();
    }

    /**
     * Removes by list position (remove(int)), then puts the -1 sentinel back if the list became
     * empty, e.g. [4] becomes [-1].
     */
    private void multiselectionUnselect(int selectionIndex){
        selectedIconIndices.remove(selectionIndex);
        if(selectedIconIndices.isEmpty()) {
            selectedIconIndices.add(-1);
        }
    }

    /**
     * Appends, then drops the sentinel once a real index sits beside it: [-1] plus 3 gives [-1, 3]
     * and then [3].
     */
    private void multiselectionSelect(int i){
        selectedIconIndices.add(i);
        if(selectedIconIndices.size()>1 && selectedIconIndices.contains(-1)) {
            selectedIconIndices.remove(selectedIconIndices.indexOf(-1));
        }
    }

    /**
     * Returns an unmodifiable list of selected indices
     * @return a list of indices
     */
    public List<Integer> getSelectedIndices(){
        // A read-only view of the current list. It reflects later ensureState and toggleAt
        // changes, but not the new list that setSelectedIndex installs. It holds -1 when nothing
        // is selected.
        return Collections.unmodifiableList(selectedIconIndices);
    }

    /**
     * Sets an icon's enabled state.
     * @param ip the icon provider
     * @param enabled true if enabled, false otherwise
     */
    public void setEnabled(IconProvider ip, boolean enabled){
        // Only providers currently shown count; hidden ones are left unchanged.
        if(icons.contains(ip) && ip.isEnabled() != enabled){
            ip.setEnabled(enabled);
            invalidate();
        }
    }

    /**
     * Sets an icon's enabled state.
     * @param index the icon index
     * @param enabled true if enabled, false otherwise
     */
    public void setEnabled(int index, boolean enabled){

        // Indices past the end are reported and ignored.
        if(index >= icons.size()){
            Log.debugAssert("Asked for icon in position " + index + " but size is " + icons.size());
            return;
        }
        IconProvider ip = icons.get(index);
        if(icons.contains(ip) && ip.isEnabled() != enabled){
            ip.setEnabled(enabled);
            invalidate();
        }

    }

    public interface OnIconClickListener {
        public void onIconClick(int pos);
    }

    public interface OnIconLongClickListener {
        public void onIconLongClick(int position);
    }

    /**
     * Scrolls so the icon at the given index appears about a quarter of an item width from left
     * @param i the index
     */
    public void scrollToPositionWithLeftMargin(int i) {
        // Subtracts the target offset by a quarter cell so part of the previous icon stays
        // visible, then clamps to [getRightScrollX(), 0]. With itemWidth 100 and i 3: -300 + 25 =
        // -275.
        scrollTo(Math.min(Math.max(-i * itemWidth + (int)(itemWidth * 0.25f), getRightScrollX()), 0));
    }

    /**
     * Scrolls so the icon at the given index appears at left
     * @param i the index
     */
    public void scrollToPosition(int i) {
        // Clamped only against the right end, so the list cannot scroll past its last icons. With
        // itemWidth 100, i 3 and getRightScrollX -500, the result is -300.
        scrollTo(Math.max(-i * itemWidth, getRightScrollX()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is ignored, so itemWidth never becomes a zero divisor.
        if (w > 0 && h > 0) {
            if (itemWidthSpec == ITEM_WIDTH_AS_HEIGHT) {
                itemWidth = h;
            } else if (itemWidthSpec == ITEM_WIDTH_ENSURE_LAST_ITEM_CUT) {
                // Fits a whole number of cells plus a half. With w 1000 and h 200 the ratio is 5,
                // so itemWidth is 1000 / 4.5 = 222 and the fifth cell is cut at the edge.
                itemWidth = (int) (w / (MathF.round(w / (float) h) - 0.5f));
            } else {
                itemWidth = itemWidthSpec;
            }
            maxScrollSideDistance = itemWidth * 2;
            int numIconsOnScreen = (w / itemWidth) + 1;
            // A new cache is needed because cells of the old size no longer fit. Its size argument
            // covers the visible cells twice plus six, e.g. 1000 / 222 + 1 = 5 gives 16.
            scaledBitmapByPosition = new LruCache<Integer, Bitmap>(6 + 2 * numIconsOnScreen);
            isImmediatelyAfterSizeChanged = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty view has nothing to draw and no itemWidth yet.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        super.onDraw(canvas);

        if (isImmediatelyAfterSizeChanged) {
            isImmediatelyAfterSizeChanged = false;
            if (animateSlideWhenStarted) {
                // The slide starts twice the content width to the left and ends at scrollX 0, e.g.
                // 10 icons of 100 px start at -2000.
                int totalWidth = icons.size() * itemWidth * 2;
                scroller.startScroll(-totalWidth, 0, totalWidth, 0, ANIM_DURATION);
                invalidate();
            }
        }

        // Advances any fling, spring-back or entry slide. Each frame requests the next until the
        // Scroller finishes, which also ends the fling state.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            invalidate();
        } else {
            isDuringFling = false;
        }

        // Walks the cells left to right from scrollX. It skips cells wholly left of the view and
        // stops after the first cell that reaches the right edge, so only visible cells are drawn
        // or loaded.
        int pos = 0;
        float left = scrollX;
        while (pos < icons.size()) {
            float right = left + itemWidth;
            if (right >= 0) {
                Bitmap bitmap = scaledBitmapByPosition.get(pos);
                // With no cached bitmap the slot stays blank for this frame. The worker thread
                // posts the bitmap back to the UI thread when it is ready.
                if (bitmap == null) {
                    //start creation if necessary
                    if (!loadingIconPositions.contains(pos)) {
                        // The position is marked before the thread starts, so later frames do not
                        // start a second loader. A failed load posts nothing, so the position
                        // stays marked until something clears the set.
                        loadingIconPositions.add(pos);
                        new IconCreatorThread(pos).start();
                    }
                } else {
                    Paint paint = null;
                    // Disabled cells get disabledPaint and no pressed or selected background;
                    // pressed takes precedence over selected.
                    if (!icons.get(pos).isEnabled()) {
                        paint = disabledPaint;
                    } else if (pos == pressedIconIndex) {
                        backgroundPaint.setColor(colorBackgroundPressed);
                        canvas.drawRect(left, 0, left + itemWidth, bitmap.getHeight(),
                                backgroundPaint);
                    } else if (selectedIconIndices.contains(pos)) {
                        backgroundPaint.setColor(colorBackgroundSelected);
                        switch (selectionMarkType) {
                        case UNDERLINE:
                            // A strip itemPaddingTopBottom high along the bottom, since the cell
                            // bitmap is as tall as the view.
                            canvas.drawRect(left, getHeight() - itemPaddingTopBottom, left
                                            + itemWidth, bitmap.getHeight(), backgroundPaint);
                            break;
                        case CIRCLE:
                            // The radius is half the height less half the padding, and the circle
                            // is centred in the cell.
                            canvas.drawCircle(left + itemWidth /2, getHeight()/2, (getHeight() - itemPaddingTopBottom)/2,
                                    backgroundPaint);
                            break;
                        case RECT:
                            canvas.drawRect(left, 0, left + itemWidth, getHeight(), backgroundPaint);
                            break;
                        case INNER_RECT:
                            float offset = 0.5f * itemPaddingTopBottom;
                            canvas.drawRect(left + offset, offset, left + itemWidth - offset, getHeight() - offset, backgroundPaint);
                            break;
                        }
                    }
                    // A null paint draws the bitmap unaltered.
                    canvas.drawBitmap(bitmap, left, 0, paint);
                }
            }

            // This cell reaches the right edge, so all later cells are off screen.
            if (right >= getWidth()) {
                return;
            }
            pos++;
            left = right;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no icons, the view behaves as a plain clickable View.
        if (icons.size() == 0) {
            return super.onTouchEvent(event);
        }
        super.onTouchEvent(event);
        // The detector runs first. On a tap, onSingleTapUp has already clicked and reset
        // pressedIconIndex to -1 before the check below, so the click fires once.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !isDuringFling) {
            // A press not consumed by a tap, and not cancelled by scrolling or a long press, is
            // treated as a click on release.
            if(action == MotionEvent.ACTION_UP && pressedIconIndex >= 0){
                performIconClick(pressedIconIndex);
                return true;
            }

            // After a drag ends out of bounds, the view springs back. From scrollX 40 it animates
            // by -40 to 0; from -560 with a bound of -500 it animates by +60.
            int minScrollX = getRightScrollX();

            if (scrollX > 0) {
                scroller.startScroll((int) scrollX, 0, (int) -scrollX, 0);
                invalidate();
            } else if (scrollX < minScrollX) {
                scroller.startScroll((int) scrollX, 0, (int) (minScrollX - scrollX), 0);
                invalidate();
            }
        }

        return true;
    }

    /**
     * Stores the whole-pixel offset and redraws. Every scroll change except those in onScroll and
     * resetIcons goes through here.
     */
    private void scrollTo(int x) {
        this.scrollX = x;
        invalidate();
    }

    /**
     * Renders one cell on the loader thread: a bitmap itemWidth wide and as tall as the view. The
     * caption goes at the bottom and the scaled source image is centred in the space above it.
     */
    private Bitmap createScaledBitmap(Bitmap originalBitmap, String text, ScaleType scaleType) {
        int rHeight = getHeight();
        int rWidth = itemWidth;
        Bitmap finalBitmap;
        // Uses an opaque format when there is no image, and a format with alpha otherwise.
        if (originalBitmap == null) {
            finalBitmap = Bitmap.createBitmap(rWidth, rHeight, Bitmap.Config.RGB_565);
        } else {
            finalBitmap = Bitmap.createBitmap(rWidth, rHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(finalBitmap);

        //draw text
        if (text != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize);
            float textX = TextHelper.getTextX(0, rWidth, TextHelper.HAlign.CENTER, paint, text);
            // Places the caption just above the bottom, then takes its area of 1.2 text heights
            // from the image space. For example, 200 px with text size 30 leaves 164.
            float textY = TextHelper.getTextY(0, rHeight - textSize * 0.2f, TextHelper.VAlign.BOTTOM, paint);
            // The caption is drawn twice, the first copy one pixel higher in another color, as an
            // outline behind it.
            paint.setColor(0x80000000);
            canvas.drawText(text, textX, textY - 1, paint);
            paint.setColor(0xffffffff);
            canvas.drawText(text, textX, textY, paint);
            rHeight -= (int) (textSize * 1.2f);
        }

        if (originalBitmap != null) {
            //draw image
            int imageSize = rHeight - itemPaddingTopBottom * 2;
            float scale = 1;
            Matrix m = new Matrix();
            if (scaleType != ScaleType.CENTER) {
                // CENTER_CROP takes the larger factor so the image covers the square; otherwise
                // the smaller factor fits it inside. A 400x200 image with imageSize 150 gives 0.75
                // (300x150, cropped) or 0.375 (150x75).
                if (scaleType == ScaleType.CENTER_CROP) {
                    scale = Math.max(imageSize / (float) originalBitmap.getWidth(), imageSize
                            / (float) originalBitmap.getHeight());
                } else {
                    scale = Math.min(imageSize / (float) originalBitmap.getWidth(), imageSize
                            / (float) originalBitmap.getHeight());
                }
            }
            // Moves the image centre to the origin, scales about it, then moves it to the centre
            // of the image area, so every scale type stays centred.
            m.postTranslate(-originalBitmap.getWidth() / 2, -originalBitmap.getHeight() / 2);
            m.postScale(scale, scale);
            m.postTranslate(rWidth / 2, rHeight / 2);
            // The clip keeps cropped or unscaled images inside the padded area and off the
            // caption.
            canvas.clipRect(itemPaddingTopBottom, itemPaddingTopBottom, rWidth
                    - itemPaddingTopBottom, rHeight - itemPaddingTopBottom);
            canvas.drawBitmap(originalBitmap, m, filterBitmapPaint);
        }

        return finalBitmap;

    }


    /**
     * Loads and renders one cell off the UI thread. It is created from onDraw on the UI thread, so
     * the provider and the current cacheGeneration are read there; the result is stored back
     * through post().
     */
    class IconCreatorThread extends Thread {
        private int iconPosition;
        // Read on the UI thread, which alone changes the icon list.
        private IconProvider ip;
        /**
         * cacheGeneration when the load started. It is compared on the UI thread to discard
         * results made stale by a reset, an icon change or a scale change.
         */
        private int generation;

        IconCreatorThread(int pos) {
            this.iconPosition = pos;
            this.ip = icons.get(pos);
            this.generation = cacheGeneration;
        }

        public void run() {
            Bitmap bitmap;
            if (ip.iconFilePath != null) {
                Point bitmapSize = ImageAspectRatioCache.getBitmapSize(ip.iconFilePath);
                int sampleSize = 1;
                if (bitmapSize != null) {
                    // Sample size is the source width over the view height, e.g. 2000 px in a 200
                    // px view gives 10. It is at least 1, and 1 when the size is unknown.
                    sampleSize = Math.max(1, bitmapSize.x/getHeight());
                }
                bitmap = BitmapHelper.loadImage(ip.iconFilePath, sampleSize, 1);
                if (bitmap == null) {
                    Log.d(TAG, "Image load failed for " + ip.iconFilePath);
                }
            }
            else if (ip.sourceBitmap != null) {
                bitmap = ip.sourceBitmap;
            }
            else {
                bitmap = BitmapFactory.decodeResource(getResources(), ip.iconResourceId);
            }
            if (bitmap != null) {
                String text = ip.iconText;
                // A literal caption wins over a string resource; id 0 means no caption.
                if (text == null && ip.textResourceId != 0) {
                    text = getResources().getString(ip.textResourceId);
                }
                ScaleType itemScaleType = ip.getScaleType();
                // A per-icon scale type overrides the view's.
                if (itemScaleType == null) {
                    itemScaleType = scaleType;
                }
                final Bitmap scaledBitmap = createScaledBitmap(bitmap, text, itemScaleType);
                // Stored on the UI thread, and only if nothing was dropped from the cache meanwhile.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the cache was cleared after this load began.
                        // The loading mark is removed either way, so a later frame can load the
                        // position again.
                        if (generation == cacheGeneration) {
                            scaledBitmapByPosition.put(iconPosition, scaledBitmap);
                        }
                        loadingIconPositions.remove(iconPosition);
                        invalidate();
                    }
                });
            }
        }

    }

    /**
     * Sets the scale type of icon images.
     * Note individual {@link IconProvider}s can override this scale type by specifying it on
     * themselves.
     */
    public void setScaleType(ScaleType scaleType) {
        // Cached cells were rendered with the old scale type. They are dropped, loading marks are
        // cleared, and the generation is raised so running loads are not stored.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            if(scaledBitmapByPosition != null){
                scaledBitmapByPosition.evictAll();
                loadingIconPositions.clear();
            }
            cacheGeneration++;
            invalidate();
        }
    }

    /**
     * Sets selection mark type
     */
    public void setSelectionMarkType(SelectionMarkType type) {
        if (selectionMarkType != type) {
            selectionMarkType = type;
            invalidate();
        }
    }

    /**
     * Clears the icons list
     */
    public void clear() {
        // Forgets hidden icons along with the visible ones.
        iconsIncludingInvisible = null;
        icons.clear();
        resetIcons();
    }

    /**
     * Sets the icons list. Same as {@link #clear()} followed by several calls to {@link #addIcon}
     */
    public void setIcons(int icons[]) {
        iconsIncludingInvisible = null;
        this.icons.clear();
        for (int imageRes : icons) {
            this.icons.add(new IconProvider(imageRes));
        }
        resetIcons();
    }

    /**
     * Sets the icons list. Same as {@link #clear()} followed by several calls to {@link #addIcon}
     */
    public void setIcons(String icons[]){
        iconsIncludingInvisible = null;
        this.icons.clear();
        for(String imagePath: icons){
            this.icons.add(new IconProvider(imagePath));
        }
        resetIcons();
    }

    /**
     * Sets the icons list. Same as {@link #clear()} followed by several calls to {@link #addIcon}
     */
    public void setIcons(List<IconProvider> icons) {
        iconsIncludingInvisible = null;
        this.icons.clear();
        this.icons.addAll(icons);
        resetIcons();
    }

    /**
     * Sets the icons list. Same as {@link #clear()} followed by several calls to {@link #addIcon}
     */
    public void setIcons(IconProvider[] icons) {
        iconsIncludingInvisible = null;
        this.icons.clear();
        Collections.addAll(this.icons, icons);
        resetIcons();
    }

    /**
     * Common tail of every list change that shifts positions. It drops all cells and loading
     * marks, discards running loads, clears the press and scrolls back to the start.
     */
    private void resetIcons() {
        if(scaledBitmapByPosition != null){
            scaledBitmapByPosition.evictAll();
        }
        cacheGeneration++;
        pressedIconIndex = -1;
        scrollX = 0;
        loadingIconPositions.clear();
        invalidate();
    }

    /**
     * @return true iff there are no icons
     */
    public boolean isEmpty() {
        return icons.isEmpty();
    }

    /**
     * Sets whether to animate view entry
     */
    public void setAnimateOnStart(boolean animate) {
        animateSlideWhenStarted = animate;
    }

    /**
     * Adds an icon at the end
     * @param resourceId icon resource id
     */
    public void addIcon(int resourceId) {
        // Appending shifts no positions, so the cache is kept.
        icons.add(new IconProvider(resourceId));
        invalidate();
    }

    /**
     * Adds an icon at the end
     * @param filePath file path
     */
    public void addIcon(String filePath) {
        icons.add(new IconProvider(filePath));
        invalidate();
    }

    /**
     * Adds an icon at the end
     */
    public void addIcon(IconProvider ip) {
        icons.add(ip);
        invalidate();
    }


    /**
     * Sets specified icon
     * Note the cached scaled icon is removed.
     */
    public void setIcon(int pos, int resourceId){
        // Only this position's cell is removed. Raising the generation also discards every running
        // load, and those positions are loaded again on a later frame.
        icons.set(pos, new IconProvider(resourceId));
        if(scaledBitmapByPosition != null) {
            scaledBitmapByPosition.remove(pos);
        }
        cacheGeneration++;
        invalidate();
    }

    /**
     * Sets specified icon
     * Note the cached scaled icon is removed
     */
    public void setIcon(int pos, String filePath){
        icons.set(pos, new IconProvider(filePath));
        if(scaledBitmapByPosition != null) {
            scaledBitmapByPosition.remove(pos);
        }
        cacheGeneration++;
        invalidate();
    }

    /**
     * Sets specified icon
     * Note the cached scaled icon is removed
     */
    public void setIcon(int pos, IconProvider ip){
        icons.set(pos, ip);
        if(scaledBitmapByPosition != null) {
            scaledBitmapByPosition.remove(pos);
        }
        cacheGeneration++;
        invalidate();
    }

    /**
     * Hiding removes a provider from icons after saving the full order in iconsIncludingInvisible.
     * Showing puts it back after the nearest earlier provider that is still visible, or at the
     * front. With [A, B, C, D] saved and [A, D] shown, showing C finds B hidden and A visible,
     * giving [A, C, D]. Providers never hidden, or already shown, are ignored.
     */
    public void setVisible(IconProvider ip, boolean visible) {
        if (visible) {
            if (iconsIncludingInvisible == null || !iconsIncludingInvisible.contains(ip)) {
                return;
            }
            if (icons.contains(ip)) {
                return;
            }
            // Starts at ip's own slot, which is not in icons, then walks back.
            int pinpointOtherHeave = iconsIncludingInvisible.indexOf(ip);
            while (pinpointOtherHeave >= 0) {
                if (icons.contains(iconsIncludingInvisible.get(pinpointOtherHeave))) {
                    break;
                } else {
                    pinpointOtherHeave--;
                }
            }
            if (pinpointOtherHeave < 0) {
                icons.add(0, ip);
            } else {
                icons.add(icons.indexOf(iconsIncludingInvisible.get(pinpointOtherHeave)) + 1, ip);
            }
            // Positions after the insertion point shift, so cached cells are dropped.
            resetIcons();
        } else {
            int index = icons.indexOf(ip);
            if (index > -1) {
                if (iconsIncludingInvisible == null){
                    iconsIncludingInvisible = new ArrayList<IconProvider>(icons);
                }
                Log.d(TAG,
                        String.format(Locale.ENGLISH, "Removing icon %d at index %d", ip.getIconResourceId(),
                                index));
                icons.remove(index);
                resetIcons();
            }
        }
    }

    /**
     * @return the number of icons that were added
     */
    public int getNumberOfIcons() {
        return icons.size();
    }

    /**
     * @return the icon at the given position
     */
    public IconProvider getIcon(int position) {
        return icons.get(position);
    }

    /**
     * Total width of all cells; compared with getWidth to decide whether scrolling is possible at
     * all.
     */
    private int getContentWidth() {
        return icons.size() * itemWidth;
    }

    /**
     * Most negative normal scrollX, which aligns the last cell with the right edge; 0 when all
     * icons fit. A width of 500 with 10 cells of 100 gives -500.
     */
    private int getRightScrollX() {
        return Math.min(0, getWidth() - getContentWidth());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch stops any running fling or spring-back and records the cell under the finger as
        // pressed.
        scroller.abortAnimation();
        isDuringFling = false;
        int icon = getIconAtX(e.getX());
        if (icon < 0 || icon >= icons.size()) {
            pressedIconIndex = -1;
        } else {
            pressedIconIndex = icon;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // There is nothing to fling when all icons fit.
        if (getWidth() >= getContentWidth()) {
            return false;
        }

        scroller.abortAnimation();

        int minScrollX = getRightScrollX();
        // A positive velocity raises scrollX. Flinging further out from an overscrolled end is
        // ignored and left to the spring-back on release.
        if ((velocityX > 0 && scrollX > 0) || (velocityX < 0 && scrollX < minScrollX)) {
            //outbounds
            isDuringFling = false;
        } else {
            // The fling is bounded to [getRightScrollX(), 0].
            scroller.fling((int) scrollX, 0, (int) velocityX, (int) velocityY, minScrollX, 0, 0, 0);
            isDuringFling = true;
        }
        invalidate();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int iconIndex = getIconAtX(e.getX());
        // Fires only for enabled icons. Clearing the press afterwards keeps the following
        // ACTION_UP from also clicking.
        if (iconIndex >= 0 && iconIndex < icons.size() && icons.get(iconIndex).isEnabled()) {
            if(onIconLongClickListener != null){
                onIconLongClickListener.onIconLongClick(iconIndex);
            }
        }
        pressedIconIndex = -1;
        invalidate();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // When all icons fit there is no scrolling; moving onto another cell only cancels the
        // press.
        if (getWidth() >= getContentWidth()) {
            int newTouchedIconIndex = getIconAtX(e2.getX());
            if (pressedIconIndex >= 0 && newTouchedIconIndex != pressedIconIndex) {
                pressedIconIndex = -1;
                invalidate();
            }
            return false; // no need scroll
        }

        // Dragging cancels the press, so release does not click.
        pressedIconIndex = -1;
        int minScrollX = getRightScrollX();
        // distanceX is the old finger position minus the new, hence the subtraction. Dragging
        // further past either end is slowed by a factor that Range2F.remap derives from how far
        // scrollX already is past the bound, with 1.0 and 0.2 as its end values. Overscroll is
        // capped at maxScrollSideDistance beyond the bound.
        if (scrollX > 0 && distanceX < 0) {
            distanceX *= Range2F.remap(0, maxScrollSideDistance, scrollX, 1.0f, 0.2f);
            scrollX = Math.min(scrollX - distanceX, maxScrollSideDistance);
        } else if (scrollX < minScrollX && distanceX > 0) {
            distanceX *= Range2F.remap(minScrollX, minScrollX - maxScrollSideDistance, scrollX, 1.0f, 0.2f);
            scrollX = Math.max(scrollX - distanceX, minScrollX - maxScrollSideDistance);
        } else {
            scrollX -= distanceX;
        }
        invalidate();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent ignored) {
        // A tap that lands on a cell clicks it; performIconClick checks the enabled state.
        int iconIndex = getIconAtX(ignored.getX());
        if (iconIndex >= 0 && iconIndex < icons.size()) {
            performIconClick(iconIndex);
        }
        return true;
    }

    private int getIconAtX(float x) {
        // Converts a view x into a cell index through the scroll offset: x 250 with scrollX -300
        // and itemWidth 100 gives 5. Indices outside the list give -1.
        int index = (int) (x - scrollX) / itemWidth;
        return (index < 0 || index >= icons.size()) ? -1 : index;
    }

    private void performIconClick(int iconIndex) {
        // Plays the click sound and notifies the listener only for enabled icons; the press is
        // cleared in every case.
        if (iconIndex >= 0 && iconIndex < icons.size() && icons.get(iconIndex).isEnabled()) {
            playSoundEffect(SoundEffectConstants.CLICK);
            if (onIconClickListener != null) {
                onIconClickListener.onIconClick(iconIndex);
            }
        }
        pressedIconIndex = -1;
        invalidate();
    }
}
