/*
 * Lays out one horizontal row of equal-width cells, each filled by an Item that supplies its
 * layout and binds itself: images from several sources, selectable or annotated images, images
 * with a title, and buttons. bindView rebuilds the row every time. It empties the row view,
 * inflates one view per column (a blank View for an empty slot) and sizes each from the holder's
 * content width; only then does each item bind its own view. Two static helpers let callers pick a
 * column count and a cell width from a row width before building rows.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.Colors;
import com.ixneren.common.android.image.ImageViewDownloader;

import java.io.File;
import java.net.URL;

/**
 * A row with small images and buttons, laid out in columns.
 *
 */
public class ItemsRowData extends RowData {

	/**
	 * One slot per column, fixed at construction. Slots left unset stay null and render as blank
	 * space.
	 */
	private Item[] items;
	/**
	 * Views created by the most recent bindView, in column order.
	 */
	private View[] itemViews;
	
	private int numberOfColumns;
	private int columnSpacingPx = 0;
	/**
	 * Either a height in pixels or ITEM_HEIGHT_MATCH_WIDTH for square cells.
	 */
	private int itemHeight = ITEM_HEIGHT_MATCH_WIDTH;
	
	public static final int ITEM_HEIGHT_MATCH_WIDTH = -1;
		
	public ItemsRowData(int numberOfColumns) {
		super(1);
		this.numberOfColumns = numberOfColumns;
		// numberOfColumns must be positive. A negative count fails here, and zero divides by zero
		// in bindView.
		items = new Item[numberOfColumns];
	}
	
	public void setColumnSpacing(int spacePx) {
		this.columnSpacingPx = spacePx;
	}
	
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}
	
	public void setItem(int column, Item item) {
		// column must lie between 0 and numberOfColumns - 1. An item set after binding shows only
		// on the next bind.
		items[column] = item;
	}

	@Override
	public void bindView(RowViewHolder rowViewHolder) {
		ItemsRowViewHolder itemsRowView = (ItemsRowViewHolder) rowViewHolder;
		ViewGroup rowView = itemsRowView.rowView;
		// A recycled row view may hold another row's cells, so every bind starts from an empty
		// row.
		rowView.removeAllViews();
		itemViews = new View[numberOfColumns];
		
		int width = rowViewHolder.getRowContentWidth();
		// Spacing sits only between cells. For width 1000, 3 columns and 10 px spacing: (1000 -
		// 20) / 3 = 326 px each, and integer division leaves 2 px unused.
		int itemWidth = (width-(numberOfColumns-1)*columnSpacingPx)/numberOfColumns;
		
		for (int i=0;i<numberOfColumns;i++) {
			View itemView;
			if (items[i] == null) {
				// A blank view keeps the empty column's width and spacing, so later columns stay
				// aligned.
				itemView = new View(rowView.getContext());				
			} else {
				int layoutId = items[i].layoutId;
				LayoutInflater inflater = LayoutInflater.from(rowView.getContext());
				// Inflating with the row as root but not attached gives the view layout params
				// from the row, which addView then keeps.
				itemView = inflater.inflate(layoutId, rowView, false);
			}
			
			itemViews[i] = itemView;
			rowView.addView(itemView);
			
			// The cast requires the holder's row view to be a LinearLayout, which also gives
			// default LinearLayout params to the blank views added without params.
			LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
			llParams.width = itemWidth;
			if (itemHeight == ITEM_HEIGHT_MATCH_WIDTH) {
				llParams.height = itemWidth;
			} else {
				llParams.height = itemHeight;	
			}
			
			// Only columns after the first get a left margin, so n columns have n - 1 gaps,
			// matching the width formula.
			llParams.setMargins(i==0?0:columnSpacingPx,0,0,0);
		}
		
		// Items bind in a second pass, once every column view exists and is sized. Empty slots get
		// no bind.
		for (int i=0;i<numberOfColumns;i++) {
			if (items[i] != null) {
				items[i].bindView(itemViews[i]);
			}
		}
	}
	
	/**
	 * How many items of the given width fit in a row of the given width (at least one)
	 */
	public static int getNumberOfItemsInRow(Context context, int rowWidth, int itemWidth, int columnSpacingPx) {
		// Removes the side padding at both edges, divides by one cell plus one gap, and rounds to
		// the nearest whole number, never below one. If the side padding were 16 px: (1080 - 32) /
		// (200 + 8) = 5.04, which gives 5 items.
		return Math.max(1, Math.round((float) (rowWidth - RowViewHolderCreator.getSidePadding(context) * 2) / (itemWidth + columnSpacingPx)));
	}
	
	/**
	 * The width of each item when the given number of items share a row
	 */
	public static int getItemWidth(Context context, int rowWidth, int numberOfItems, int columnSpacingPx) {
		// Uses the same one-gap-fewer-than-cells rule as bindView. With that 16 px padding, 1080
		// px, 5 items and 8 px spacing: (1080 - 32 - 32) / 5 = 203 px.
		return (rowWidth - RowViewHolderCreator.getSidePadding(context) * 2 - (numberOfItems - 1) * columnSpacingPx) / numberOfItems;
	}
	
	/**
	 * A item to display in this row (empty)
	 *
	 */
	public static class Item {
		private View.OnClickListener onClickListener = null;
		private View.OnLongClickListener onLongClickListener = null;
		private int layoutId;
		
		public Item(int layoutId) {
			this.layoutId = layoutId;
		}

		/**
		 * Listener for clicking this item
		 */
		public void setOnClickListener(View.OnClickListener listener) {
			onClickListener = listener;
		}
		
		/**
		 * Listener for long-clicking this item
		 */
		public void setOnLongClickListener(View.OnLongClickListener listener) {
			onLongClickListener = listener;
		}
		
		protected void bindView(View itemView) {
			// A non-null listener makes the view clickable as a side effect and a null one does
			// not undo that, so clickability is set explicitly afterwards.
			itemView.setOnClickListener(onClickListener);
			itemView.setOnLongClickListener(onLongClickListener);
			boolean isClickable = onClickListener != null;
			itemView.setClickable(isClickable);
		}
	}
	
	/**
	 * A item to display in this row
	 *
	 */
	public static class Image extends Item {
		/**
		 * Image sources. A zero id or a null reference means unset, and each constructor sets one
		 * source.
		 */
		private long contentResolverId;
		private URL url;
		private File imageFile;
		private Bitmap bitmap;
		private int resourceId;
		private ImageViewDownloader imageDownloader;
		private int rotation;
		private int overlayResId;
		
		protected Image(int layoutId, ImageViewDownloader imageDownloader, URL remoteImageUrl) {
			super(layoutId);
			this.imageDownloader = imageDownloader;
			url = remoteImageUrl;
		}
		
		protected Image(int layoutId, ImageViewDownloader imageDownloader, String localImageUrl) {
			super(layoutId);
			this.imageDownloader = imageDownloader;
			imageFile = new File(localImageUrl);
		}

		public Image(ImageViewDownloader imageDownloader, String localImageFilePath) {
			// Public constructors use the default image layout. The protected ones let subclasses
			// supply a layout that holds the same R.id.image view.
			this(R.layout.gallery_row_items_image,imageDownloader,localImageFilePath);
		}
		
		public Image(ImageViewDownloader imageDownloader, long contentResolverId) {
			this(R.layout.gallery_row_items_image,imageDownloader,contentResolverId);
		}

		protected Image(int layoutId, ImageViewDownloader imageDownloader, long contentResolverId) {
			super(layoutId);
			this.imageDownloader = imageDownloader;
			this.contentResolverId = contentResolverId;
		}

		protected Image(int layoutId, int resourceId) {
			super(layoutId);
			this.resourceId = resourceId;
		}
		
		protected Image(int layoutId, Bitmap bitmap) {
			super(layoutId);
			this.bitmap = bitmap;
		}
		
		public Image(int resourceId) {
			this(R.layout.gallery_row_items_image,resourceId);
		}
		
		public void setRotation(int rotationInDegrees) {
			this.rotation = rotationInDegrees;
		}
		
		public void setOverlay(int overlayResId) {
			this.overlayResId = overlayResId;
		}
		
		protected void bindView(View itemView) {
			super.bindView(itemView);
			ImageView thumbView = (ImageView) itemView.findViewById(R.id.image);
			// Sources are tried in a fixed order: an existing local file, a content resolver id, a
			// resource, a bitmap, a URL, then the missing-thumbnail image. A local path whose file
			// does not exist therefore falls through to the placeholder, because that constructor
			// sets no other source.
			if (imageFile != null && imageFile.exists()) {
				imageDownloader.clearLocalFileImageViewCaching();
				imageDownloader.loadFile(imageFile.getAbsolutePath(), thumbView);
			} else if (contentResolverId != 0) {
				imageDownloader.loadThumbnail(contentResolverId,thumbView);
			} else if (resourceId != 0){
				thumbView.setImageResource(resourceId);
			} else if (bitmap != null) {
				thumbView.setImageBitmap(bitmap);
			} else if (url != null) {
				imageDownloader.download(url.toExternalForm(), thumbView);
			} else {
				thumbView.setImageResource(R.drawable.gallery_missing_thumbnail);
			}
			thumbView.setRotation(rotation);
			
			ImageView overlayView = (ImageView) itemView.findViewById(R.id.overlay);
			// The overlay view is optional in the layout. When it is present, it shows only for a
			// non-zero overlay id.
			if (overlayView != null) {
				if (overlayResId == 0) {
					overlayView.setVisibility(View.GONE);
				} else {
					overlayView.setVisibility(View.VISIBLE);
					overlayView.setImageResource(overlayResId);
				}
			}
		}
	}
	
	/**
	 * An image that can show if it is selected or not
	 *
	 */
	public static class SelectableImage extends Image {
		/**
		 * The indicator from the last bind, kept so setSelected can update the view at once.
		 */
		private View selectedIndicator;
		private boolean isSelected;

		public SelectableImage(ImageViewDownloader imageDownloader,
				String localImageFilePath, boolean isSelected) {
			super(R.layout.gallery_row_items_selectable_image, imageDownloader,
					localImageFilePath);
			this.isSelected = isSelected;
		}

		public SelectableImage(ImageViewDownloader imageDownloader,
				long contentResolverId, boolean isSelected) {
			super(R.layout.gallery_row_items_selectable_image, imageDownloader,
					contentResolverId);
			this.isSelected = isSelected;
		}

		public SelectableImage(int resourceId, boolean isSelected) {
			super(R.layout.gallery_row_items_selectable_image, resourceId);
			this.isSelected = isSelected;
		}
		
		public SelectableImage(Bitmap bitmap, boolean isSelected) {
			super(R.layout.gallery_row_items_selectable_image, bitmap);
			this.isSelected = isSelected;
		}


		protected void bindView(View itemView) {
			super.bindView(itemView);
			
			selectedIndicator = itemView.findViewById(R.id.selected);
			// Layouts for this type must contain an R.id.selected view.
			selectedIndicator.setVisibility(isSelected?View.VISIBLE:View.GONE);
		}
		
		public void setSelected(boolean selected) {
			this.isSelected = selected;
			
			// Before the first bind only the flag changes, and bindView applies it.
			if (selectedIndicator != null) {
				selectedIndicator.setVisibility(isSelected?View.VISIBLE:View.GONE);
			}
		}
	}

	/**
	 * An image with an annotation text and/or annotation image
	 *
	 */
	public static class AnnotatedImage extends Image {
		/**
		 * Zero means no annotation image and null means no annotation text; the shorter
		 * constructors pass these values.
		 */
		private int drawableId;
		private String text;

		public AnnotatedImage(ImageViewDownloader imageDownloader,
				String localImageFilePath, String text, int drawableId) {
			super(R.layout.gallery_row_items_annotated_image, imageDownloader, localImageFilePath);
			this.text = text;
			this.drawableId = drawableId;
		}

		public AnnotatedImage(ImageViewDownloader imageDownloader,
				long contentResolverId, String text, int drawableId) {
			super(R.layout.gallery_row_items_annotated_image, imageDownloader, contentResolverId);
			this.text = text;
			this.drawableId = drawableId;
		}

		public AnnotatedImage(ImageViewDownloader imageDownloader,
				String localImageFilePath, String text) {
			this(imageDownloader,localImageFilePath,text,0);
		}
		
		public AnnotatedImage(ImageViewDownloader imageDownloader,
				String localImageFilePath, int drawableId) {
			this(imageDownloader,localImageFilePath,null,drawableId);
		}
        
		public AnnotatedImage(ImageViewDownloader imageDownloader,
				long contentResolverId, String text) {
			this(imageDownloader,contentResolverId,text,0);
		}

		public AnnotatedImage(ImageViewDownloader imageDownloader,
				long contentResolverId, int drawableId) {
			this(imageDownloader,contentResolverId,null,drawableId);
		}

		protected void bindView(View itemView) {
			super.bindView(itemView);

			TextView textView = (TextView) itemView.findViewById(R.id.annotation_text);
			if (text != null) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(text);
			} else {
				textView.setVisibility(View.GONE);
			}
			
			ImageView imageView = (ImageView) itemView.findViewById(R.id.annotation_image);
			if (drawableId != 0) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(drawableId);
			} else {
				imageView.setVisibility(View.GONE);
			}
         }
    }

	/**
	 * An image with a title text
	 *
	 */
	public static class ImageWithText extends Image {
        private String title;
        public ImageWithText(ImageViewDownloader imageDownloader,
                String localImageFilePath,String title) {
            super(R.layout.gallery_row_items_extension, imageDownloader, localImageFilePath);
            this.title = title;
        }
        
        public ImageWithText(int imageResourceId, String title) {
            super(R.layout.gallery_row_items_extension, imageResourceId);
            this.title = title;
        }
		
		protected void bindView(View itemView) {
			super.bindView(itemView);

			TextView textView = (TextView) itemView.findViewById(R.id.title);
			if (title == null) {
				textView.setVisibility(View.GONE);
				
			} else {
				textView.setText(title);
				textView.setVisibility(View.VISIBLE);
			}
         }
    }

	/**
	 * A button to display in this row
	 *
	 */
    public static class Button extends Item {
		String text = null;
		int iconDrawableId = 0;
		/**
		 * Boxed so that null can mean no explicit color, in which case the theme's primary color
		 * from Colors is used.
		 */
		Integer backgroundColor;
		
		public Button(int iconDrawableId, String text) {
			super(R.layout.gallery_row_items_button);
			this.iconDrawableId = iconDrawableId;
			this.text = text;
		}
		
		public Button(int iconDrawableId) {
			this(iconDrawableId,null);
		}
		
		public Button(String text) {
			this(0, text);
		}
		
		public void setBackgroundColor(int color) {
			this.backgroundColor = color;
		}
		
		protected void bindView(View itemView) {
			super.bindView(itemView);
			
			ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
			TextView textView = (TextView) itemView.findViewById(R.id.text);
			View background = itemView.findViewById(R.id.background);
			
			// An icon id of 0 hides the icon, and a null text hides the text.
			if (iconDrawableId==0) {
				icon.setVisibility(View.GONE);
			} else {
				icon.setImageResource(iconDrawableId);
			}
			
			if (text == null) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(text);
			}
			
			if (backgroundColor != null) {
				background.setBackgroundColor(backgroundColor);
			} else {
				int primaryColor = Colors.getPrimaryColor(itemView.getContext());
				background.setBackgroundColor(primaryColor);
			}
		}
	}
}
