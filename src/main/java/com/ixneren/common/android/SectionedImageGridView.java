/*
 * Lays out a flat list of images as ListView rows: a grid header row first, then, for each
 * section, an optional header row followed by rows of up to numberOfImageColumns images. setImages
 * copies the list but builds rows only once the view has a width. onSizeChanged derives the column
 * count and image size from the width and then rebuilds. buildAdapterData groups consecutive
 * images into SectionInfo runs and expands them into GridRowInfo entries, which GridAdapter turns
 * into views through the caller's ViewAdapter. Taps on section header rows arrive through
 * onItemClick, while taps on image cells arrive through per-cell listeners that read the image
 * from the cell's tag.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link ListView} that presents images as a grid with the option of showing section headers. 
 */
public class SectionedImageGridView extends ListView implements AdapterView.OnItemClickListener {
  
  /**
   * Row kinds double as adapter view type ids, so they must stay in the range 0 to
   * getViewTypeCount() - 1.
   */
  private static final int ROW_TYPE_HEADER = 0;
  private static final int ROW_TYPE_SECTION_HEADER = 1;
  private static final int ROW_TYPE_SECTION_IMAGES = 2;
  
  /**
   * A name that differs from the current section's name starts a new section even if that name
   * appeared earlier, so equal names that are not adjacent give separate sections.
   */
  public interface WithSection {
    public String getSectionName();
  }
  
  public interface OnImageClickListener {
    public void onSectionClick(WithSection image);
    public void onImageClick(WithSection image, View imageView);
  }
  
  /**
   * Positions passed here are indexes into images, not list rows. getImageView gets the cell's
   * current child to reuse, and returning a different view replaces that child.
   */
  public interface ViewAdapter {
    public View getGridHeaderView(View recycledView);
    public View getSectionHeaderView(int position, View recycledView);
    public View getImageView(int position, View recycledView, View parent);
  }
  
  /**
   * One run of consecutive images. rowPosition is the list row of its header and is set only when
   * name is non-null; otherwise it stays 0.
   */
  static class SectionInfo {
    public String name;
    public int firstImagePosition;
    public int numberOfImages;
    public int rowPosition;
    
    public SectionInfo(String name, int firstImagePosition) {
      super();
      this.name = name;
      this.firstImagePosition = firstImagePosition;
    }
  }
  
  /**
   * One list row. For header rows numImages is 0, and for a section header firstImagePosition is
   * the image that stands for the section.
   */
  static class GridRowInfo {
    public int type;
    public int firstImagePosition;
    public int numImages;
    
    public GridRowInfo(int type, int firstImagePosition, int numImages) {
      this.type = type;
      this.firstImagePosition = firstImagePosition;
      this.numImages = numImages;
    }
  }
  
  public List<WithSection> images = new ArrayList<WithSection>();
  public List<SectionInfo> sections = new ArrayList<SectionInfo>();
  /**
   * The index in gridRows equals the adapter position, since GridAdapter reads it directly.
   */
  public List<GridRowInfo> gridRows = new ArrayList<SectionedImageGridView.GridRowInfo>();
  
  /**
   * Stays 1 until the first non-zero width is known.
   */
  private int numberOfImageColumns = 1;
  private int preferredImageSize = 140; 
  private int imageSize = 140;
  private ViewAdapter viewAdapter;
  private OnImageClickListener onImageClickListener;
  
  private GridAdapter adapter = new GridAdapter();
  
  public SectionedImageGridView(Context context) {
    super(context);
    init(context);
  }
  
  public SectionedImageGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }
  
  public SectionedImageGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }
  
  private void init(Context context) {
    // Without a divider, image rows of height imageSize stack with no gap between them.
    setDivider(null);
    setAdapter(adapter);
    setOnItemClickListener(this);
  }
  
  /**
   * Sets the preferred size of each image in the grid. This case might result in images that are larger or smaller 
   * if a perfect fit is needed.  
   */
  public void setPreferredImageSize(int preferredImageSize) {
    // Only onSizeChanged recomputes columns, so the new value applies at the next width change.
    this.preferredImageSize = preferredImageSize;
  }
  
  /**
   * Returns the final computed size of each image in the grid 
   */
  public int getImageSize() {
    // Integer division by the column count, so up to columns - 1 pixels of width can be left over;
    // stays 140 until the view is first sized.
    return imageSize;
  }
  
  /**
   * Sets the list of images to show in this grid.
   * {@link WithSection#getSectionName()} is expected to return the same non null string for each image belonging
   * in the same logical section. An image returning null stays in the section of the preceding image.
   *   
   */
  public void setImages(List<? extends WithSection> images) {
    // Copying into its own list keeps later edits to the caller's list out of the grid.
    this.images.clear();
    this.images.addAll(images);
    
    // Before layout the width is 0 and the column count is not yet known; onSizeChanged builds the
    // rows then.
    if (getWidth() > 0) {
      buildAdapterData();
    }
  }
  
  public WithSection getImage(int position) {
    return images.get(position);
  }

  /**
   * Sets the {@link ViewAdapter} that will be used in order to create the view representation of each image and heading in this grid.
   */
  public void setViewAdapter(ViewAdapter viewAdapter) {
    this.viewAdapter = viewAdapter;
  }
  
  public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
    this.onImageClickListener = onImageClickListener;
  }
  
  /**
   * Returns the number of distinct sections in the grid 
   */
  public int getNumberOfSections() {
    // An unnamed leading run and any section named with an empty string are not counted, although
    // an empty-string name still gets a header row.
    int result = 0;
    for (SectionInfo si : sections) {
      String name = si.name;
      if (name != null && name.length() > 0) {
        result++;
      }
    }
    return result;
  }
  
  /**
   * Returns a list of the section names. This can be used for instance to fill a navigation section after this grid was set with {@link #setImages(List)}
   */
  public List<String> getSectionNames() {
    List<String> result = new ArrayList<String>();
    for (SectionInfo si : sections) {
      String name = si.name;
      if (name != null && name.length() > 0) {
        result.add(name);
      }
    }
    return result;
  }
  
  /**
   * Scrolls the list to show the section with the provided name. 
   */
  @SuppressLint("NewApi")
  public void scrollToSection(String sectionName) {
    // Stays -1 if nothing matches; unnamed sections can never match.
    int sectionRowPosition = -1;
    for (SectionInfo si : sections) {
      if (si.name != null && si.name.equals(sectionName)) {
        sectionRowPosition = si.rowPosition;
        break;
      }
    }
    if (sectionRowPosition >= 0) {
      // For example, with the first visible row at 3 and a target at 40, the distance of 37 jumps
      // directly instead of animating.
      if (Math.abs(getFirstVisiblePosition() - sectionRowPosition) > 24) { // avoids scrolling over huge lists  
        setSelection(sectionRowPosition);
      } else {
        // From API 11 the header is aligned to the top; the older call only brings it into view.
        if (Build.VERSION.SDK_INT >= 11) {
          smoothScrollToPositionFromTop(sectionRowPosition, 0);
        } else {
          smoothScrollToPosition(sectionRowPosition);
        }
      }
    }
  }
  
  /**
   * Example with 2 columns and names A, A, null, B: the sections are A (first 0, count 3) and B
   * (first 3, count 1). The rows are then header, A header (row 1), images 0–1, image 2, B header
   * (row 4), image 3.
   */
  private void buildAdapterData() {
    sections.clear();
    
    SectionInfo currentSection = null;
    int currentSectionFirstImagePosition = -1;
    for (int i=0; i<images.size(); i++) {
      WithSection image = images.get(i);
      
      String sectionName = image.getSectionName();
      // The first image always opens a section, even with a null name; that section then gets no
      // header row.
      if (currentSection == null) {
        currentSection = new SectionInfo(sectionName, i); 
        sections.add(currentSection);
        currentSectionFirstImagePosition = i;
      } else if (sectionName != null && !sectionName.equals(currentSection.name)) {
        currentSection.numberOfImages = i - currentSectionFirstImagePosition;
        currentSection = new SectionInfo(sectionName, i);
        sections.add(currentSection);
        currentSectionFirstImagePosition = i;
      }
    }
    // Closes the last run; for an empty list sections stays empty.
    if (currentSection != null) {
      currentSection.numberOfImages = images.size() - currentSectionFirstImagePosition;
    }
    
    // create one entry per row to show
    
    gridRows.clear();
    
    // Added even with no images, so section header rows start at position 1.
    gridRows.add(new GridRowInfo(ROW_TYPE_HEADER, 0, 0));
    
    for (SectionInfo section : sections) {
      // Unnamed sections add image rows but no header, and their rowPosition is left unchanged.
      if (section.name != null) {
        section.rowPosition = gridRows.size();
        gridRows.add(new GridRowInfo(ROW_TYPE_SECTION_HEADER, section.firstImagePosition, 0));
      }
      
      int remainingImagesToAdd = section.numberOfImages;
      int lastImagesAddedPosition = section.firstImagePosition;
      
      // Full rows first, then one short row for the remainder; for example, 7 images in 3 columns
      // give rows of 3, 3 and 1.
      while (remainingImagesToAdd >= numberOfImageColumns) {
        gridRows.add(new GridRowInfo(ROW_TYPE_SECTION_IMAGES, lastImagesAddedPosition, numberOfImageColumns));

        lastImagesAddedPosition += numberOfImageColumns;
        remainingImagesToAdd -= numberOfImageColumns;
      }
      
      if (remainingImagesToAdd > 0) {
        gridRows.add(new GridRowInfo(ROW_TYPE_SECTION_IMAGES, lastImagesAddedPosition, remainingImagesToAdd));
      }
    }
    
    // Called only after both sections and gridRows are rebuilt, so the list never reads a
    // half-built state.
    adapter.notifyDataSetChanged();
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // A width of 0 means the view is not laid out; the previous columns and rows are kept.
    if (w == 0) {
      return;
    }
    
    // Height-only changes do not rebuild the rows.
    if (w != oldw) {
      // at least one column, so a narrow view does not divide by zero
      numberOfImageColumns = Math.max(1, Math.round(((float)w)/preferredImageSize));
      // For example, w = 720 and a preferred size of 140 give 720 / 140 ≈ 5.14, which rounds to 5
      // columns of 144 px each.
      imageSize = w/numberOfImageColumns; 
      buildAdapterData();
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // ListView positions include any added header views, which gridRows does not. Only section
    // header rows react here; the grid header row does nothing, and image taps go through the cell
    // listeners.
    GridRowInfo rowInfo = gridRows.get(position - getHeaderViewsCount());
    if(rowInfo.type == ROW_TYPE_SECTION_HEADER){
      if(onImageClickListener != null){
        // The section is reported through its first image.
        WithSection withSection = images.get(rowInfo.firstImagePosition);
        onImageClickListener.onSectionClick(withSection);
      }
    }
  }
  
  private class GridAdapter extends BaseAdapter {

    public int getCount() {
      return gridRows.size();
    }

    public Object getItem(int position) {
      return null;
    }

    public long getItemId(int position) {
      return 0;
    }
    
    @Override
    public int getViewTypeCount() {
      // Matches the three row type constants.
      return 3;
    }
    
    @Override
    public int getItemViewType(int position) {
      return gridRows.get(position).type;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View result = null;
      
      int type = gridRows.get(position).type;
      switch (type) {
        case ROW_TYPE_HEADER:
          result = getViewHeader(convertView);
          break;
        case ROW_TYPE_SECTION_HEADER:
          result = getViewSectionHeader(position, convertView);
          break;
        case ROW_TYPE_SECTION_IMAGES:
          result = getViewImagesRow(position, convertView);
          break;
      }

      return result;
    }
    
    private View getViewHeader(View recycledView) {
      // viewAdapter is called without a null check, so it must be set before the list draws rows.
      return viewAdapter.getGridHeaderView(recycledView);
    }
    
    private View getViewSectionHeader(int position, View recycledView) {
      GridRowInfo rowInfo = gridRows.get(position);
      int sectionHeaderImagePosition = rowInfo.firstImagePosition;
      return viewAdapter.getSectionHeaderView(sectionHeaderImagePosition, recycledView);
    }
    
    /**
     * Shared by every cell. It reads the image from the tag set in getViewImagesRow, skips cells
     * whose tag was cleared, and passes the cell's first child as the image view.
     */
    private OnClickListener onImageContainerClickListener = new OnClickListener() {

      public void onClick(View v) {
        if (onImageClickListener != null) {
          WithSection si = (WithSection) v.getTag();
          if (si != null) {
            FrameLayout container = (FrameLayout)v;
            View imageView = container.getChildAt(0);
            onImageClickListener.onImageClick(si, imageView);
          }
        }
      }
    };
    
    private View getViewImagesRow(int position, View recycledView) {
      // Recycled views of this type come from this method, so the cast holds.
      LinearLayout result = (LinearLayout) recycledView;

      // A recycled row built for a different column count or image size is dropped and rebuilt.
      if (result != null && (result.getChildCount() != numberOfImageColumns
          || result.getLayoutParams().height != imageSize)) {
        result.removeAllViews();
        result = null;
      }

      // Builds a row of imageSize height holding one square FrameLayout cell per column.
      if (result == null) {
        result = new LinearLayout(getContext());
        result.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize));
        result.setOrientation(LinearLayout.HORIZONTAL);

        for (int i=0; i<numberOfImageColumns; i++) {
          FrameLayout ephemeralLayout = new FrameLayout(getContext());
          
          result.addView(ephemeralLayout, new LinearLayout.LayoutParams(imageSize, imageSize));
          
          ephemeralLayout.setOnClickListener(onImageContainerClickListener);
        }
      }

      GridRowInfo rowInfo = gridRows.get(position);
      int imagePosition = rowInfo.firstImagePosition;

      // For example, with 5 columns and a row of numImages 2, cells 0–1 are filled and cells 2–4
      // become GONE with their tags cleared, so taps on them are ignored.
      for (int j = 0; j < numberOfImageColumns; j++) {
        FrameLayout container = (FrameLayout) result.getChildAt(j);
        if (j < rowInfo.numImages) {
          WithSection info = images.get(imagePosition);
          container.setTag(info);

          container.setVisibility(View.VISIBLE);
          View recycledImageView = container.getChildAt(0);
          View imageView = viewAdapter.getImageView(imagePosition, recycledImageView, container);
          // When the adapter returns the recycled view it is already the cell's child; otherwise
          // the cell's content is replaced.
          if (imageView != recycledImageView) {
            container.removeAllViews();
            container.addView(imageView);
          }
          
          imagePosition++;
        } else {
          container.setTag(null);
          container.setVisibility(View.GONE);
        }
      }

      return result;
    }
  }

}
