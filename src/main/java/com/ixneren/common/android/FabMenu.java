/*
 * Shows a vertical list of icon-and-title rows beside an anchor view, on a full-screen layer added
 * to the activity's content frame. show builds the layer and rows, puts the menu on the side of
 * the anchor with more room, and slides the rows in. A row tap reports the selection and then
 * dismisses; dismiss, a tap on the layer and Back all slide the rows out. When the last row
 * finishes, the layer is removed, and backgroundView and isClosing are reset so show can run
 * again.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a menu of options next to an anchor view
 *
 */
public class FabMenu {

	public static class MenuItem {
		int iconResourceId;
		/**
		 * Zero means no tint; any other value is a color painted over the icon.
		 */
		int iconColorOverlay = 0;
		int titleTextId;

		public MenuItem(@DrawableRes int iconResourceId, @StringRes int titleTextId) {
			this.iconResourceId = iconResourceId;
			this.titleTextId = titleTextId;
		}

		public MenuItem(@DrawableRes int iconResourceId, int iconColorOverlay, @StringRes int titleTextId) {
			this.iconResourceId = iconResourceId;
			this.iconColorOverlay = iconColorOverlay;
			this.titleTextId = titleTextId;
		}
	}
	
	public interface OnDismissListener {
		public void onDismiss();
	}

	public interface OnFabMenuItemSelectedListener {
		void onFabMenuItemSelected(MenuItem menuItem, int menuItemIndex);
	}

	private static Interpolator ANIMATE_IN_INTERPOLATOR = new DecelerateInterpolator();
	private static Interpolator ANIMATE_OUT_INTERPOLATOR = new AccelerateInterpolator();

	private FrameLayout rootView;
	private BackgroundView backgroundView;
	private OptionsView optionsView;
	private List<MenuItem> menuItems;
	private OnDismissListener onDismissListener;
	private OnFabMenuItemSelectedListener onFabMenuItemSelectedListener;
	private boolean isClosing;


	public FabMenu(Activity activity, MenuItem[] menuItems, OnFabMenuItemSelectedListener onFabMenuItemSelectedListener) {
		this.rootView = (FrameLayout) activity.findViewById(android.R.id.content);
		// Arrays.asList wraps the caller's array without copying it, so later writes to that array
		// change the items; the List constructor copies instead.
		this.menuItems = Arrays.asList(menuItems);
		this.onFabMenuItemSelectedListener = onFabMenuItemSelectedListener;
	}

	public FabMenu(Activity activity, List<MenuItem> menuItems, OnFabMenuItemSelectedListener onFabMenuItemSelectedListener) {
		this.rootView = (FrameLayout) activity.findViewById(android.R.id.content);
		this.menuItems = new ArrayList<MenuItem>(menuItems);
		this.onFabMenuItemSelectedListener = onFabMenuItemSelectedListener;
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		onDismissListener = dismissListener;
	}


	public void show(View anchorView) {
		if (backgroundView != null) {
			return;
		}
		backgroundView = new BackgroundView(anchorView.getContext());
		optionsView = new OptionsView(anchorView.getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		backgroundView.addView(optionsView, layoutParams);

		// make sure the options don't go outside of the screen
		int[] location = new int[2];
		anchorView.getLocationInWindow(location);
		int xLeft = location[0];
		int yTop = location[1];
		int xRight = xLeft + anchorView.getWidth();
		int yBottom = yTop + anchorView.getHeight();
		

		int[] rootLocation = new int[2];
		rootView.getLocationInWindow(rootLocation);

		// try to place it at up/down and right/left of the fab to the side where there is more room
		int spaceLeft = xLeft - rootLocation[0];
		// Each space runs from an anchor edge to the same edge of the content frame, in window
		// coordinates.
		int spaceRight = (rootLocation[0] + rootView.getWidth()) - xRight; 
		int spaceAbove = yTop - rootLocation[1];
		int spaceBelow = (rootLocation[1] + rootView.getHeight()) - yBottom; 
		
		int gravity = 0;
		int marginLeft = 0;
		int marginTop = 0;
		int marginRight = 0;
		int marginBottom = 0;
		
		// Above is preferred: the menu goes below only when there is more than twice as much room
		// below. BOTTOM gravity with this margin puts the menu's bottom edge on the anchor's top;
		// a 1920 px frame at y 0 and an anchor top at 1700 give marginBottom 220.
		if (spaceAbove >= spaceBelow / 2) {
			gravity |= Gravity.BOTTOM;
			marginBottom = rootLocation[1] +  rootView.getHeight() - yTop;
		} else {
			gravity |= Gravity.TOP;
			marginTop = yBottom - rootLocation[1];
		}
		
		// RIGHT gravity lines the menu's right edge up with the anchor's; a 1080 px frame at x 0
		// and an anchor from 900 to 1044 give marginRight 1080 - 900 - 144 = 36.
		if (spaceLeft >= spaceRight) {
			gravity |= Gravity.RIGHT;
			marginRight = rootLocation[0] + rootView.getWidth() - xLeft - anchorView.getWidth();
		} else {
			gravity |= Gravity.LEFT;
			marginLeft = xLeft - rootLocation[0]; 
		}
		
		layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		layoutParams.gravity = gravity;
		
		FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		rootView.addView(backgroundView, rootLayoutParams);
		// The layer takes focus so that its onKeyPreIme receives the Back key.
		backgroundView.requestFocus();
		// animateOpen reads the gravity set above from the layout params, so it must run after
		// addView.
		optionsView.animateOpen();
	}

	public void dismiss() {
		if (backgroundView == null || isClosing) {
			return;
		}
		// While set, further dismiss calls and row taps do nothing until removeMenu clears it at
		// the end of the slide-out.
		isClosing = true;
		// The listener runs as closing starts, before the rows have left the screen.
		if (onDismissListener != null) {
			onDismissListener.onDismiss();
		}
		optionsView.animateClose();
	}

	public boolean isShowing() {
		return backgroundView != null;
	}

	private void removeMenu() {
		rootView.removeView(backgroundView);
		backgroundView = null;
		isClosing = false;
	}

	class OptionsView extends LinearLayout {
		public OptionsView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			setFocusable(true);
			setFocusableInTouchMode(true);
			createMenuOptions();
		}

		private void createMenuOptions() {
			removeAllViews();
			// Rows are added in list order, so a row's child index matches its menuItems index.
			for (int i = 0; i < menuItems.size(); i++) {
				addOption(i);
			}
		}

		private void addOption(final int position) {
			MenuItem menuItem = menuItems.get(position);
			String text = getResources().getString(menuItem.titleTextId);
			Drawable drawable = getResources().getDrawable(menuItem.iconResourceId);
			if (menuItem.iconColorOverlay != 0) {
				// mutate gives this drawable its own state, so the tint does not reach other
				// drawables from the same resource; SRC_IN paints the color only where the icon is
				// opaque.
				drawable = drawable.mutate();
				drawable.setColorFilter(new PorterDuffColorFilter(menuItem.iconColorOverlay, PorterDuff.Mode.SRC_IN));
			}

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against this parent without attaching builds LinearLayout params for the
			// row; addView below attaches it.
			View convertView = inflater.inflate(R.layout.fabmenu_item, this, false);

			TextView textView = (TextView) convertView.findViewById(R.id.text);
			textView.setText(text);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
			imageView.setImageDrawable(drawable);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onMenuItemClick(position);
				}
			});
			addView(convertView);

		}

		private void onMenuItemClick(int position) {
			// A tap during the slide-out is ignored, so it cannot report a second selection.
			if (isClosing) {
				return;
			}
			MenuItem menuItem = menuItems.get(position);
			onFabMenuItemSelectedListener.onFabMenuItemSelected(menuItem, position);
			dismiss();
		}

		private void animateOpen() {
			int gravity = ((FrameLayout.LayoutParams)getLayoutParams()).gravity;
			// BOTTOM gravity means show placed the menu above the anchor; rows are then walked
			// from last to first so the row nearest the anchor gets i = 0.
			boolean isAnyItemBelowFab = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
			boolean isAnyItemAtRightOfFab = (gravity & Gravity.RIGHT) == Gravity.RIGHT;
			
			int childCount = getChildCount();
			int itemHeight = (int) UnitsHelper.convertDpToPixels(getContext(), 48);
			for (int i = 0; i < childCount; i++) {
				View view = isAnyItemBelowFab ? getChildAt(childCount - i - 1) : getChildAt(i);
				// Row i starts 3(i + 1) item heights to the right, or left when the menu is
				// left-aligned, and (i + 1) heights down; row 2 starts 9 and 3 heights away and
				// takes 150 + 60 = 210 ms.
				float startX = 3 * (i + 1) * itemHeight;
				if (!isAnyItemAtRightOfFab) {
					startX *= -1;
				}

				TranslateAnimation anim = new TranslateAnimation(startX, 0,
						(i + 1) * itemHeight, 0);
				anim.setDuration(150 + i * 30);
				anim.setInterpolator(ANIMATE_IN_INTERPOLATOR);
				
				view.startAnimation(anim);
			}
		}

		private void animateClose() {
			int gravity = ((FrameLayout.LayoutParams)getLayoutParams()).gravity;
			boolean isAnyItemBelowFab = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
			boolean isAnyItemAtRightOfFab = (gravity & Gravity.RIGHT) == Gravity.RIGHT;

			int childCount = getChildCount();
			int itemHeight = (int) UnitsHelper.convertDpToPixels(getContext(), 48);
			for (int i = 0; i < childCount; i++) {
				// All durations are equal, so the row started last in this loop ends last and
				// removes the menu.
				boolean isLast = i == childCount - 1;
				View view = isAnyItemBelowFab ? getChildAt(childCount - i - 1) : getChildAt(i);

				float endX = 3 * (i + 1) * itemHeight;
				if (!isAnyItemAtRightOfFab) {
					endX *= -1;
				}

				TranslateAnimation anim = new TranslateAnimation(0, endX,
						0, (i + 1) * itemHeight);
				anim.setDuration(150);
				anim.setInterpolator(ANIMATE_OUT_INTERPOLATOR);

				final View row = view;
				final boolean islast = isLast;
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {}

					@Override
					public void onAnimationRepeat(Animation arg0) {}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Hiding each row keeps it from reappearing in place once its animation
						// ends.
						row.setVisibility(GONE);
						if (islast) {
							removeMenu();
						}
					}
				});

				view.startAnimation(anim);
			}
		}
	}

	/**
	 * Full-screen layer under the rows; a click that no row handles lands here and closes the
	 * menu.
	 */
	class BackgroundView extends FrameLayout {

		public BackgroundView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);

			// dismiss options when click outside them
			setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			// Both down and up of Back are consumed, but only the up event dismisses.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
			return super.onKeyPreIme(keyCode, event);
		}
	}
}
