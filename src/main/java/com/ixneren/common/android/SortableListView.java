package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;

/**
 * A normal Android ListView that allows the cells to be dragged and swapped.
 * The usage is mostly similar to ListView with a few limitations:
 * - Only the built-in {@link com.ixneren.common.android.SortableListView.Adapter} is supported
 * - Swapping cells is performed by the onLongClick of the cell or the view that it contains
 *
 * Example:
 *
 * List<YourListItem> items = new ArrayList<...>;
 * ...
 *
 * SortableListView list = (SortableListView) findViewById(R.id.list);
 * list.setAdapter(new SortableListView.Adapter(items));
 */
public class SortableListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Used both for the slide of a displaced row after a swap and for the snap-and-fade of the
     * hover bitmap after release.
     */
    private static final int ANIMATE_TIME_MOVE = 160;
    private static final float AUTO_SCROLL_DISTANCE_DP = 4.5f;
    private static final int DRAGGED_ITEM_BORDER_WIDTH_DP = 1;

    private Bitmap hoverBitmap;
    private float hoverBitmapTop;
    private float lastTouchY;
    private int draggedRowPosition;
    /**
     * Set only after init's own call, so that call passes and any later call to
     * setOnItemLongClickListener throws.
     */
    private boolean isLongClickLocked = false;
    /**
     * Colors are ARGB ints; a top color of 0 means no overlay is drawn on the hover bitmap.
     */
    private int draggedRowBackgroundColor = 0xff33b5e5;
    private int draggedRowTopColor = 0;
    private int draggedRowBorderColor = 0xff000000;
    private float draggedRowBorderWidth;
    private OnSwapListener onSwapListener = null;
    private Paint backgroundPaint = new Paint();
    private Paint alphaPaint = new Paint();
    private long startTimeSnapToPosition;
    private float startTopSnapToPosition;
    private float endTopSnapToPosition;
    private int autoScrollDistance;
    private int draggedRowHeight;
    private boolean isAutoScrolling = false;

    public SortableListView(Context context) {
        super(context);
        init(context);
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SortableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Set a listener that will be notified of any swapping done by the SortableListView internally
     * while the user drags a row.
     *
     * @param onSwapListener The listener that will be notified of swaps.
     */
    public void setOnSwapListener(OnSwapListener onSwapListener) {
        this.onSwapListener = onSwapListener;
    }

    public void setDraggedRowBackgroundColor(int draggedRowBackgroundColor) {
        this.draggedRowBackgroundColor = draggedRowBackgroundColor;
    }

    public void setDraggedRowTopColor(int draggedRowTopColor) {
        this.draggedRowTopColor = draggedRowTopColor;
    }

    public void setDraggedRowBorderColor(int draggedRowBorderColor) {
        this.draggedRowBorderColor = draggedRowBorderColor;
    }

    private void init(Context context) {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startReorderDrag(view, position);
            }
        });
        // Must come after the setOnItemLongClickListener call above, or that call would throw.
        isLongClickLocked = true;

        float density = context.getResources().getDisplayMetrics().density;
        draggedRowBorderWidth = DRAGGED_ITEM_BORDER_WIDTH_DP * density;

        setOnScrollListener(this);

        // Truncated to whole pixels: at density 2.0 this is 9 px per auto-scroll step, at density
        // 1.0 it is 4 px.
        autoScrollDistance = (int)(density * AUTO_SCROLL_DISTANCE_DP);
    }

    /**
     * {@link com.ixneren.common.android.SortableListView} uses the long click listener. It cannot be set.
     *
     * @param listener the listener
     * @throws IllegalStateException if called after construction
     */
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        if (isLongClickLocked) {
            throw new IllegalStateException("Long click used for reorder");
        }
        super.setOnItemLongClickListener(listener);
    }

    private boolean startReorderDrag(View view, int position) {
        // The row is found from the Y of the last touch, and x = 0 means only the vertical band
        // counts. Children are indexed from the first visible position, hence the subtraction
        // below.
        draggedRowPosition = pointToPosition(0, (int) lastTouchY);
        // The real row is hidden so that only the hover bitmap shows it while dragging.
        getChildAt(draggedRowPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
        hoverBitmap = createHoverView(view);
        // The hover bitmap starts exactly over the row and then follows each move delta.
        hoverBitmapTop = view.getTop();
        draggedRowHeight = view.getHeight();

        // Returning true consumes the long click.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (hoverBitmap != null) {
            // A nonzero start time means the finger was lifted and the bitmap is snapping into
            // place. Zero means it is still being dragged.
            if (startTimeSnapToPosition > 0) {
                // t runs from 0 to 1 over ANIMATE_TIME_MOVE: 80 ms after release t is 0.5.
                float t = (System.currentTimeMillis() - startTimeSnapToPosition) / (float) ANIMATE_TIME_MOVE;
                if (t >= 1.0f) {
                    // Clearing the bitmap ends the drag, so later move events are no longer
                    // treated as dragging.
                    hoverBitmap = null;
                    startTimeSnapToPosition = 0;
                } else {
                    float y = Range2F.remap(0, 1, t, startTopSnapToPosition, endTopSnapToPosition);
                    int alpha = (int) Range2F.remap(0, 1, t, 0xff, 0);
                    alphaPaint.setAlpha(alpha);
                    canvas.drawBitmap(hoverBitmap, 0, y, alphaPaint);
                    // Redraw every frame until t reaches 1.
                    invalidate();
                }
            } else {
                canvas.drawBitmap(hoverBitmap, 0, hoverBitmapTop, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event still reaches super.onTouchEvent, so the list keeps detecting long presses
        // and scrolling itself.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // startReorderDrag reads this value to find the pressed row.
                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (hoverBitmap != null) {
                    float eventY = event.getY();
                    // Only the change since the previous event is applied, so the bitmap keeps its
                    // offset from the finger.
                    float deltaY = eventY - lastTouchY;
                    lastTouchY = eventY;

                    hoverBitmapTop += deltaY;
                    invalidate();

                    // While an auto-scroll runs, swaps and further scrolls wait until
                    // onScrollStateChanged reports idle.
                    if (!isAutoScrolling) {
                        handleCellSwitch();
                        handleAutoScroll();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            // Both lift and cancel end the drag, so the hidden row is always shown again.
            case MotionEvent.ACTION_CANCEL:
                if (hoverBitmap != null) {
                    onDragUp();
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    private void handleCellSwitch() {
        // Uses the finger position, not the top of the bitmap, to choose the row under the drag.
        final int currentPosition = pointToPosition(0, (int) lastTouchY);
        if (currentPosition == ListView.INVALID_POSITION) {
            return;
        }

        int toPosition = -1;
        // Moves at most one row per call. The first row cannot move up and the last cannot move
        // down. A fast drag across several rows needs several move events.
        if (currentPosition != draggedRowPosition) {
            if (currentPosition < draggedRowPosition && draggedRowPosition > 0) {
                toPosition = draggedRowPosition - 1;
            } else if (currentPosition > draggedRowPosition && draggedRowPosition < getAdapter().getCount() - 1) {
                toPosition = draggedRowPosition + 1;
            }
        }
        // Only used when toPosition is valid; with -1 it is simply false.
        final boolean isDraggedDown = toPosition > draggedRowPosition;

        if (toPosition >= 0) {
            //the cell is shown again and will start the animation from its original location
            // => we have to set it visible again before starting the listener hack
            getChildAt(draggedRowPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);


            //HACK: set the target visible, and start animation only after it's measured and aligned at its new position

            final long movedItemId = getAdapter().getItemId(toPosition);
            // movedItemId belongs to the row that the swap pushes into the old dragged slot. Its
            // id is read before the swap because positions change afterwards.
            swapItems(draggedRowPosition, toPosition);

            // From here on the dragged item sits at toPosition.
            draggedRowPosition = toPosition;

            final ViewTreeObserver observer = getViewTreeObserver();
            // Runs once, after the layout caused by notifyDataSetChanged, so child views already
            // sit at their new positions.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removed first so each swap animates exactly once.
                    observer.removeOnPreDrawListener(this);

                    //need to get the view again because it can get re-created after notifyDataSetChanged
                    int targetViewIndex = ((Adapter)getAdapter()).findItemById(movedItemId) - getFirstVisiblePosition();
                    View targetView = getChildAt(targetViewIndex);
                    // The displaced row starts one row height away, where it used to be, and
                    // slides to its new place. When dragging down it starts draggedRowHeight px
                    // lower and moves up.
                    int deltaY = isDraggedDown ? draggedRowHeight : -draggedRowHeight;
                    TranslateAnimation animation = new TranslateAnimation(0, 0, deltaY, 0);
                    animation.setDuration(ANIMATE_TIME_MOVE);
                    targetView.startAnimation(animation);

                    int hiddenViewIndex = draggedRowPosition - getFirstVisiblePosition();
                    View hiddenView = getChildAt(hiddenViewIndex);
                    int height = targetView.getHeight();
                    if (isDraggedDown) {
                        height = -height;
                    }
                    // The dragged item's new slot is hidden again, since the rebuilt child is
                    // visible.
                    hiddenView.setVisibility(View.INVISIBLE);

                    return true;
                }
            });
        }

    }

    private void handleAutoScroll() {
        if (hoverBitmap != null) {
            int firstVisiblePosition = getFirstVisiblePosition();
            int lastVisiblePosition = getLastVisiblePosition();
            // Scrolls when the dragged row is within one row of the top or bottom visible row.
            if (draggedRowPosition <= firstVisiblePosition + 1) {
                // Scroll up only if rows are above, or if the first child is partly clipped.
                if (firstVisiblePosition > 0 || getChildAt(0).getTop() < 0) {
                    isAutoScrolling = true;
                    smoothScrollBy(-autoScrollDistance, 0);
                }
            } else if (lastVisiblePosition <= draggedRowPosition + 1) {
                // Scroll down only if rows are below, or if the last visible child reaches past
                // the bottom.
                if (lastVisiblePosition < getAdapter().getCount() - 1 || getChildAt(lastVisiblePosition - firstVisiblePosition).getBottom() > getHeight()) {
                    isAutoScrolling = true;
                    smoothScrollBy(autoScrollDistance, 0);
                }
            }
        }
    }

    private void swapItems(int fromPosition, int toPosition) {
        Adapter adapter = (Adapter)getAdapter();
        // The adapter swaps first, so the listener is told about positions that have already
        // changed.
        adapter.swap(fromPosition, toPosition);
        if (onSwapListener != null) {
            onSwapListener.onSwap(fromPosition, toPosition);
        }
    }

    private void onDragUp() {
        //the dragged cell is shown again while the hover bitmap snaps to its location
        View draggedView = getChildAt(draggedRowPosition - getFirstVisiblePosition());
        draggedView.setVisibility(View.VISIBLE);
        startTopSnapToPosition = hoverBitmapTop;
        // The drop target is the row's top in the current layout, after any swaps and scrolls.
        endTopSnapToPosition = draggedView.getTop();
        // A nonzero start time switches dispatchDraw into snap mode.
        startTimeSnapToPosition = System.currentTimeMillis();

        // Reset so that a scroll ended by the drop cannot leave later drags blocked.
        isAutoScrolling = false;
        invalidate();
    }

    private Bitmap createHoverView(View view) {
        final int width = view.getWidth();
        final int height = view.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Background first so transparent parts of the row show the drag color. Then the row, then
        // the optional overlay, then the border.
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(draggedRowBackgroundColor);
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        view.draw(canvas);

        if (draggedRowTopColor != 0) {
            backgroundPaint.setColor(draggedRowTopColor);
            canvas.drawRect(0, 0, width, height, backgroundPaint);
        }

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(draggedRowBorderWidth);
        backgroundPaint.setColor(draggedRowBorderColor);
        // Android centers the stroke on the rect's edges, so only its inner half falls inside the
        // bitmap.
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        return bitmap;
    }

    @Override
    public final void setAdapter(ListAdapter adapter) {
        // null is still accepted, to clear the adapter.
        if (adapter != null && !(adapter instanceof Adapter)) {
            throw new IllegalArgumentException("Only the class internal adapter is supported");
        }

        super.setAdapter(adapter);
    }

    /**
     * Called to report a change in scroll state.
     * For the drag and drop for continuous and non-stop drag and drop until the view is released.
     *
     * @param view the view whose scroll state is being reported
     *
     * @param scrollState the current scroll state.
     *   One of {@link #SCROLL_STATE_TOUCH_SCROLL} or
     *   {@link #SCROLL_STATE_IDLE}.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // After each auto-scroll step settles, the swap and scroll checks run again. The list
        // keeps scrolling while the finger rests near an edge.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (isAutoScrolling) {
                if (hoverBitmap != null) {
                    isAutoScrolling = false;
                    handleCellSwitch();
                    handleAutoScroll();
                }
            }
        }
    }

    /**
     * This method needs to be here for implementing OnScrollListener, but it is not supported.
     * Called when the list is scrolled.
     *
     * @param view The view whose scroll state is being reported
     * @param firstVisibleItem Index of the first visible item
     * @param visibleItemCount Number of visible items
     * @param totalItemCount Total number of items
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { /* not supported */ }

    /**
     * Listener for item swapping
     */
    public interface OnSwapListener {
        /**
         * Will be called on all swaps performed while dragging.
         *
         * @param position1 1st swapped position
         * @param position2 2nd swapped position
         */
        void onSwap(int position1, int position2);
    }

    /*
     * Keeps the original index of an item as its id, so findItemById can find it after swaps.
     */
    static class ItemWrapper {
        private Object item;
        private long id;

        public ItemWrapper(Object item, long id) {
            this.item = item;
            this.id = id;
        }
    }

    /**
     * The adapter supported by SortableListView. Each item keeps its original index as its id.
     */
    public static class Adapter extends BaseAdapter {

        private List<ItemWrapper> items = new ArrayList<ItemWrapper>();

        /**
         * Ids are the indexes at construction, 0..n-1. Later changes to the passed list are not
         * seen, because the wrappers are held in a list of their own.
         */
        public Adapter(List<? extends Object> items) {
            for (int i = 0; i < items.size(); i++) {
                this.items.add(new ItemWrapper(items.get(i), i));
            }
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position).item;
        }

        @Override
        public final long getItemId(int position) {
            return items.get(position).id;
        }

        /**
         * @param id The original ID/index when the item was created.
         *
         * @return The **current** position - adapter index of the row with the requested id,
         *    or -1 if no such row exists
         */
        public final int findItemById(long id) {
            // A linear search, since swaps break any link between id and position.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == id)
                return i;
        }

            return -1;
        }

        private void swap(int fromPosition, int toPosition) {
            ItemWrapper tmp = items.get(fromPosition);
            items.set(fromPosition, items.get(toPosition));
            items.set(toPosition, tmp);
            // Triggers the relayout that the pre-draw listener in handleCellSwitch waits for.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }
}
