/*
 * Wraps an activity's DrawerLayout and NavigationView, both found by view id, and controls the
 * start-side drawer. The instance registers itself as the navigation listener and forwards each
 * selected item to an optional MenuItem click listener, closing the drawers when that listener
 * returns true. A toolbar navigation button can open the drawer, and the lock mode switches
 * swipe-to-open on or off.
 */
package com.ixneren.common.android;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.ixneren.android.common.lib.R;

public class Drawer implements NavigationView.OnNavigationItemSelectedListener{

    protected final DrawerLayout drawerLayout;
    protected final NavigationView navigationView;
    protected final AppCompatActivity activity;
    protected MenuItem.OnMenuItemClickListener menuItemClickListener;

    /**
     * Both ids must be in the activity's current content view, so this belongs after
     * setContentView.
     */
    public Drawer(final AppCompatActivity activity, int drawerLayoutId, int navigationViewId){
        drawerLayout = (DrawerLayout) activity.findViewById(drawerLayoutId);
        navigationView = (NavigationView) activity.findViewById(navigationViewId);
        this.activity = activity;

        setNavigationItemSelectedListener(this);
    }

    /**
     * Passing any other listener replaces this class, so the listener set through
     * setOnMenuItemSelected is no longer called.
     */
    public void setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener){
        navigationView.setNavigationItemSelectedListener(onNavigationItemSelectedListener);
    }

    /**
     * Uses the menu icon from this library's resources; a tap opens the start drawer.
     */
    public void setupToolbarOpenButton(Toolbar toolbar){
        toolbar.setNavigationIcon(R.drawable.drawer_ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open();
            }
        });
    }

    public void open(){
        drawerLayout.openDrawer(Gravity.START);
    }

    public void close(){
        // Closes every drawer, while open only opens the start side.
        drawerLayout.closeDrawers();
    }

    public boolean isOpen(){
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void setDrawerListener(DrawerLayout.DrawerListener drawerListener){
        drawerLayout.setDrawerListener(drawerListener);
    }

    /**
     * Stays locked closed until enableSwipeToOpen is called.
     */
    public void disableSwipeToOpen(){
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableSwipeToOpen(){
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Inflated items are added to the menu already present in the NavigationView.
     */
    public void addMenu(int menuResId){
        navigationView.inflateMenu(menuResId);
    }

    public void setOnMenuItemSelected(MenuItem.OnMenuItemClickListener menuItemClickListener){
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItemClickListener != null &&
                menuItemClickListener.onMenuItemClick(menuItem)) {

            close();
        }

        // Returning false means NavigationView does not show the item as selected.
        return false;
    }
}
