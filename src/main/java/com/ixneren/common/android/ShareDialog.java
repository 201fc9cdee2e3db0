/*
 * Builds a dialog that offers to share one or more photo or video URIs. show() creates a share
 * intent for the media type and hands it to a ShareActionChooserGrid, along with a list of
 * preferred packages and any custom actions the caller supplies. It then wraps the grid's view in
 * a ShareDialog. A single click listener on the grid routes each choice: app targets retarget the
 * shared intent and launch it, and custom actions call back into their listener. Both paths report
 * the choice to the two analytics providers.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

import com.ixneren.common.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BottomSheetDialog {
    
    public enum MediaType {
        PHOTO,
        VIDEO
    }
    
    public interface CustomActionListener {
        void onCustomAction(ShareDialog dialog, List<Uri> imageUris);
    }
    
    /**
     * One extra entry in the chooser, shown either from title and icon resources or from a
     * ready-made view. When view is non-null, show() uses it and ignores the resource ids. id
     * labels the action in analytics, and "custom" is used when id is null.
     */
    public static class CustomAction {
        public CustomAction(String id, @StringRes int titleResourceId, @DrawableRes int iconResourceId, CustomActionListener listener) {
            this.id = id;
            this.titleResourceId = titleResourceId;
            this.iconResourceId = iconResourceId;
            this.listener = listener;
        }

        public CustomAction(String id, View view, CustomActionListener listener) {
            this.id = id;
            this.view = view;
            this.listener = listener;
        }

        private String id;
        private int titleResourceId;
        private int iconResourceId;
        private CustomActionListener listener;
        public View view = null;
    }

    private ShareDialog(Builder builder) {
        super(builder);
    }

    /**
     * Returns null without building anything when uris is empty, so callers must check the result.
     * Otherwise it returns the built dialog. Video sharing adds one more preferred package to the
     * list below.
     */
    public static ShareDialog show(Activity activity, final CustomAction[] customActions, final ArrayList<Uri> uris, String title, final String shareText, final MediaType mediaType) {
        if (uris.isEmpty()) {
            return null;
        }
        Builder builder = new Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(title);
        
        List<String> activities = ArrayUtil.newArrayList(
                "com.whatsapp", 
                "com.google.android.apps.babel",  //hangouts
                "com.google.android.gm",          //gmail
                "com.facebook",                   //Facebook
                "com.instagram.android");         //Instagram
        
        final Intent shareIntent;
        if (mediaType == MediaType.VIDEO) {
            shareIntent = AndroidUtil.createVideoShareIntent(activity, uris, shareText);
            activities.add("com.google.android.youtube"); //youtube
        } else {
            shareIntent = AndroidUtil.createImageShareIntent(activity, uris, shareText);
        }
        
        // Declared final before it is assigned so that the anonymous click listener below can
        // capture it. The listener is attached only after the dialog exists.
        final ShareDialog shareDialog;

        ShareActionChooserGrid shareActionChooserGrid = new ShareActionChooserGrid(activity, shareIntent);
        shareActionChooserGrid.setPreferredActivityNames(activities.toArray(new String[activities.size()]));
        
        if (customActions != null) {
            for (CustomAction action : customActions) {
                if (action.view != null) {
                    shareActionChooserGrid.addCustomAction(action.view);
                } else {
                    shareActionChooserGrid.addCustomAction(action.titleResourceId, action.iconResourceId);

                }
            }
        }
        builder.setView(shareActionChooserGrid.createView());
        shareDialog = new ShareDialog(builder);
        
        shareActionChooserGrid.setOnShareActionClickListener(new ShareActionChooserGrid.OnShareActionClickListener() {
            @Override
            public void onCustomShareAction(int actionIndex) {
                // actionIndex indexes customActions directly, so it must follow the order in which
                // the loop above added them. The dialog stays open here and is passed to the
                // listener.
                CustomAction customAction = customActions[actionIndex];
                String actionId = customAction.id == null ? "custom" : customAction.id;
                AnalyticsFactory.get().trackEvent("shareUsing", actionId);
                KpiAnalyticsFactory.getProvider().reportShare(actionId, mediaType.name());
                customAction.listener.onCustomAction(shareDialog, uris);
            }

            @Override
            public void onShareAction(String packageName, String activityName) {
                // The same intent object is retargeted to the chosen component on every click and
                // then launched, after which the dialog is dismissed.
                shareIntent.setClassName(packageName, activityName);
                AnalyticsFactory.get().trackEvent("shareUsing", packageName);
                
                KpiAnalyticsFactory.getProvider().reportShare(packageName, mediaType.name());
                
                activity.startActivity(shareIntent);
                shareDialog.dismiss();
            }
        });
        return shareDialog;
    }
}
