/*
 * Builds a GridView that shows custom action views first, then the activities that can handle a
 * share intent, and reports taps to an OnShareActionClickListener. Configure preferred names,
 * video sharing activities and custom actions before createView, which resolves the activity list
 * once and may run only once. Grid position p maps to custom view p while p is below the custom
 * view count, and otherwise to appsList[p - count]; getView and onItemClick both follow this
 * mapping. The column count comes from the display width divided by a 100 dp cell.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A 'quick intent' chooser with a grid like layout for share actions.
 */
public class ShareActionChooserGrid implements AdapterView.OnItemClickListener {
  private static final String TAG = ShareActionChooserGrid.class.getSimpleName();

  /**
   * Marks custom views so the adapter never reuses one as the row of an app.
   */
  public static final String CUSTOM_ACTION_TAG = "custom";
  
  public interface OnShareActionClickListener {
    void onShareAction(String packageName, String className);
    void onCustomShareAction(int customViewIndex);
  }

  private GridView gridView = null;
  private Intent shareIntent;
  private Context context;
  private String[] preferredActivityNames;
  /**
   * appsList is null until createView fills it, and the adapter reads it.
   */
  private List<ResolveInfo> appsList, videoSharingActivities;
  private List<View> customActionViews = new ArrayList<View>();
  
  private OnShareActionClickListener onShareActionListener = null;

  private ListAdapter gridAdapter = new BaseAdapter() {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (position < customActionViews.size()) {
        // Custom views are returned as they are, never rebound.
        return customActionViews.get(position);
      }
      
      // Reuses convertView only when it is not a custom action view, because those belong to
      // customActionViews at their own positions.
      if (convertView == null || (convertView.getTag() != null && convertView.getTag().equals(CUSTOM_ACTION_TAG))) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.common_code_item_ixneren_share, null);
      }
      
      ImageView appIcon = (ImageView)convertView.findViewById(R.id.appIcon);
      TextView appLabel = (TextView)convertView.findViewById(R.id.appLabel);
      
      PackageManager pm = context.getPackageManager();
      // For example, with 2 custom views, position 5 shows appsList[3].
      int appIndex = position - customActionViews.size();
      ResolveInfo ri = appsList.get(appIndex); 
      appIcon.setImageDrawable(ri.loadIcon(pm));
      appLabel.setText(ri.loadLabel(pm));
      return convertView;
    }

    @Override
    public int getCount() {
      return appsList.size() + customActionViews.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }
  };

  public ShareActionChooserGrid(Context context, Intent shareIntent) {
    this.context = context;
    this.shareIntent = shareIntent;
  }
  
  /**
   * Each name is matched as a substring of activity class names, and the order of names sets the
   * order of matches at the front of the grid.
   */
  public void setPreferredActivityNames(String... preferredActivityNames) {
    this.preferredActivityNames = preferredActivityNames;
  }
  
  /**
   * Sets the list of activities that can share video. This could be used for performance 
   * so no need to search it each time in ChooserGrid.
   */
  public void setVideoSharingActivities(List<ResolveInfo> videoSharingActivities){
    this.videoSharingActivities = videoSharingActivities;
  }
  
  /**
   * Adds a custom view to be shown in addition to the share item actions. This view will be called back via {@link OnShareActionClickListener#onCustomShareAction(int)} 
   */
  public void addCustomAction(@NonNull View customView) {
    customView.setTag(CUSTOM_ACTION_TAG);
    customActionViews.add(customView);
  }
  
  /**
   * Adds a custom action item to be shown in addition to the share item actions, and a callback {@link OnShareActionClickListener#onCustomShareAction(int)} 
   */
  public void addCustomAction(@StringRes int textRes, @DrawableRes int iconRes) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Uses the same layout as app items, so custom items look the same.
    View view = inflater.inflate(R.layout.common_code_item_ixneren_share, null);
    ImageView appIcon = (ImageView) view.findViewById(R.id.appIcon);
    TextView appLabel = (TextView)view.findViewById(R.id.appLabel);
    appIcon.setImageResource(iconRes);
    appLabel.setText(textRes);
    addCustomAction(view);
  }
  
  public void setOnShareActionClickListener(OnShareActionClickListener onShareActionListener) {
    this.onShareActionListener = onShareActionListener;
  }
  
  public View createView() {
    if (gridView != null) {
      // gridView is already built, so a second call is refused.
      throw new IllegalStateException("create() already called");
    }
    
    appsList = getAppsList();
    
    gridView = new GridView(context);
    gridView.setVerticalScrollBarEnabled(false);
    gridView.setHorizontalScrollBarEnabled(false);
    gridView.setAdapter(gridAdapter);

    gridView.setVerticalScrollBarEnabled(false);
    gridView.setHorizontalScrollBarEnabled(false);
    gridView.setOnItemClickListener(this);

    final float preferredSize = UnitsHelper.convertDpToPixels(context, 100);

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    int displayWidth = display.getWidth();

    // Truncates: for example, a 1080 px display with a 300 px preferredSize gives 3.6, so 3
    // columns.
    int numAppsPerRow = (int) (displayWidth / preferredSize);

    gridView.setNumColumns(numAppsPerRow);

    return gridView;
  }


  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The custom action index equals the grid position.
    if (position < customActionViews.size()) {
      if (onShareActionListener != null) {
        onShareActionListener.onCustomShareAction(position);
      }
    } else {
      int appIndex = position - customActionViews.size();
      ResolveInfo ri = appsList.get(appIndex);
      
      if (onShareActionListener != null) {
        onShareActionListener.onShareAction(ri.activityInfo.packageName, ri.activityInfo.name);
      }
    }

  }

  private List<ResolveInfo> getAppsList() {
    PackageManager packageManager = context.getPackageManager();
    
    List<ResolveInfo> activities = null;
    // An empty list is handled like null, and the activities are resolved from the intent instead.
    if(videoSharingActivities == null || videoSharingActivities.isEmpty()){
      Log.d(TAG, "Video sharing activities not provided, resolving now");
      activities = packageManager.queryIntentActivities(shareIntent, 0);
    } else {
      // Copied because removeAll below changes the list; the caller's list is left as it was.
      activities = new ArrayList<ResolveInfo>(videoSharingActivities);
    }
    
    List<ResolveInfo> resultList = new ArrayList<ResolveInfo>(activities.size());
    
    // For each name in order, the matching activities move to the result, so an activity matching
    // several names moves under the first one. The rest follow in their resolved order.
    if(preferredActivityNames != null) {
      for (String name : preferredActivityNames) {
        List<ResolveInfo> filteredActivities = findActivitiesBySubstring(activities, name);
        
        resultList.addAll(filteredActivities);
        activities.removeAll(filteredActivities);
      } 
    }
    
    resultList.addAll(activities);
    
    return resultList;
  }
  
  /**
   * Case-sensitive match on the activity class name; all matches are returned in list order.
   */
  private static List<ResolveInfo> findActivitiesBySubstring(List<ResolveInfo> list, String substring){
    List<ResolveInfo> results = new LinkedList<ResolveInfo>();
    for (ResolveInfo resolveInfo : list) {
      if(resolveInfo.activityInfo.name.contains(substring)) {
        results.add(resolveInfo);
      }
    }
    
    return results;
  }

}
