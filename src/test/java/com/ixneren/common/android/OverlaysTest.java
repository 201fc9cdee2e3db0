/*
 * Shows the library's dialogs, bottom sheet, fab menu, overlay tips, share chooser, rating screens
 * and feedback screen on a Robolectric activity, and drives them by clicks. Views are found by
 * walking the tree with find, or through the top-most view group the overlays attach to.
 * Animations are run out by idling the main looper for a fixed time before checking that a view
 * left or came back. Flows that write shared preferences off the main thread are polled with short
 * sleeps.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Dialogs, sheets, menus and overlay tips shown on a real activity. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
  private Activity activity;

  @Before
  public void setUp() {
    // Each test gets a fresh activity, so overlays left by one test cannot show up in another.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * Depth-first and pre-order: a view is added before its children, so out keeps tree order and
   * the first match is the earliest in layout order. It returns out so calls can be chained.
   */
  static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
    if (type.isInstance(v)) out.add(type.cast(v));
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }
    return out;
  }

  /**
   * Overlays attach to this group, so counting its children shows whether an overlay was added or
   * removed.
   */
  private ViewGroup top() {
    return AndroidUtil.getTopMostViewGroup(activity);
  }

  @Test
  public void bottomSheetShowsTitleAndContentAndDismissesOnce() {
    TextView content = new TextView(activity);
    final int[] dismissed = {0};
    BottomSheetDialog.Builder b = new BottomSheetDialog.Builder(activity);
    b.setTitle("Share");
    b.setView(content);
    b.setOnDismissListener(d -> dismissed[0]++);
    BottomSheetDialog dialog = b.show();
    assertTrue(dialog.isShowing());
    assertEquals("Share", ((TextView) dialog.findViewById(R.id.bottomsheet_title)).getText().toString());
    // No icon was set, so the icon view stays hidden.
    assertEquals(View.GONE, dialog.findViewById(R.id.bottomsheet_icon).getVisibility());
    assertSame(content, ((ViewGroup) dialog.findViewById(R.id.bottomsheet_content)).getChildAt(0));
    dialog.dismiss();
    // A second dismiss must not fire the listener again.
    dialog.dismiss();
    // One second of looper time lets the dismiss finish and the sheet detach from the top group.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertFalse(dialog.isShowing());
    assertEquals(1, dismissed[0]);
    assertNull(top().findViewById(R.id.bottomsheet_content));
    // The builder can be shown only once, and a second show throws IllegalStateException.
    try {
      b.show();
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void colorPickerReturnsPickedRecentColourAndRemembersIt() {
    final int[] picked = {0};
    // The dialog starts from 0xff123456, and the listener stores whatever color is confirmed.
    ColorPickerDialog dialog = new ColorPickerDialog(activity, 0xff123456, c -> picked[0] = c);
    dialog.show();
    View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    // The first TableRow in tree order holds the recent-color swatches.
    TableRow recent = find(root, TableRow.class, new ArrayList<>()).get(0);
    recent.getChildAt(8).performClick(); // presets fill the empty slots: the ninth is 0xffff4444
    List<Button> buttons = find(root, Button.class, new ArrayList<>());
    // The OK button is found by the platform's ok string.
    Button ok = buttons.stream().filter(x -> x.getText().toString().equals(activity.getString(android.R.string.ok))).findFirst().get();
    ok.performClick();
    assertEquals(0xffff4444, picked[0]);
    // The confirmed color is saved to prefs as the first recent color.
    assertEquals(0xffff4444, CommonPrefs.get(activity).getRecentColors()[0]);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void fabMenuOpensFromFabAndReportsSelection() {
    Fab fab = new Fab(activity);
    final int[] selected = {-1};
    FabMenu menu = new FabMenu(activity, new FabMenu.MenuItem[] {
        new FabMenu.MenuItem(R.drawable.gallery_missing_thumbnail, R.string.sure),
        new FabMenu.MenuItem(R.drawable.drawer_ic_menu, 0xff00ff00, R.string.later)},
        (item, position) -> selected[0] = position);
    fab.setMenu(menu);
    fab.show();
    // Runs the work posted by show, so the fab is visible before it is clicked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(fab.isVisible());
    fab.getView().performClick();
    assertTrue(menu.isShowing());
    List<TextView> labels = new ArrayList<>();
    // All menu labels share R.id.text, and tree order follows item order, so index 1 is the second
    // item.
    for (TextView t : find(top(), TextView.class, new ArrayList<>())) {
      if (t.getId() == R.id.text) labels.add(t);
    }
    assertEquals("Later", labels.get(1).getText().toString());
    ((View) labels.get(1).getParent()).performClick();
    // Clicking the label's parent row reports that item's position.
    assertEquals(1, selected[0]);
    // Two seconds of looper time let the menu's close finish.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    assertFalse(menu.isShowing());
  }

  @Test
  public void overlayTipsShowAndDismiss() {
    View target = new View(activity);
    activity.setContentView(target);
    shadowOf(Looper.getMainLooper()).idle();
    final boolean[] confirmed = {false};
    HighlightedViewOverlayTip tip = new HighlightedViewOverlayTip(activity);
    tip.setShowCloseButton(true);
    tip.show();
    // With no highlighted view, show does nothing.
    assertFalse(tip.isShowing()); // nothing to highlight yet
    tip.setHighlitedView(target, "Tap here");
    tip.setOnDismissListener(userAction -> confirmed[0] = userAction);
    tip.show();
    assertTrue(tip.isShowing());
    // The count is taken after show, so the drop below can show the tip removed exactly one view.
    int before = top().getChildCount();
    Button ok = find(top(), Button.class, new ArrayList<>()).get(0);
    ok.performClick();
    assertFalse(tip.isShowing());
    // Closing through the button counts as a user action.
    assertTrue(confirmed[0]);
    assertEquals(before - 1, top().getChildCount());

    LayoutOverlayTip layoutTip = new LayoutOverlayTip(activity);
    View close = new Button(activity);
    // LayoutOverlayTip looks up this id inside its content to wire up the close action.
    close.setId(R.id.overlay_tip_close);
    layoutTip.setContent(close);
    layoutTip.show();
    assertTrue(layoutTip.isShowing());
    close.performClick();
    assertFalse(layoutTip.isShowing());
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    // After the close finishes, the container holding the content has been removed from the
    // window.
    assertNull(close.getParent().getParent());
  }

  @Test
  public void layoutTipShowsItsViewAgainAfterDismiss() {
    activity.setContentView(new View(activity));
    shadowOf(Looper.getMainLooper()).idle();
    LayoutOverlayTip tip = new LayoutOverlayTip(activity);
    View close = new Button(activity);
    close.setId(R.id.overlay_tip_close);
    tip.setContent(close);
    tip.show();
    close.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    // After a full dismiss, showing again puts the same content back under the top group.
    tip.show();
    assertTrue(tip.isShowing());
    assertSame(top(), close.getParent().getParent());
  }

  @Test
  public void indicatorAndFloatingMessageDraw() {
    // Animates over a 100x100 area at (0,0) for 100 ms.
    AnimatedOverlayIndicator indicator = new AnimatedOverlayIndicator(activity, 0, 0, 100, 100);
    indicator.setDuration(100);
    int before = top().getChildCount();
    indicator.start();
    // Starting adds exactly one view to the top group.
    assertEquals(before + 1, top().getChildCount());
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    FloatingMessage message = new FloatingMessage(top(), 10, "one\ntwo");
    // Drawn onto an offscreen bitmap, the test only checks that two-line text draws without
    // throwing.
    message.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
  }

  /**
   * Registers two activities that accept image SEND and SEND_MULTIPLE. Each package is the class
   * name minus its last segment.
   */
  private void addSendActivities() {
    for (String cls : new String[] {"com.other.Send", "com.whatsapp.ContactPicker"}) {
      ComponentName c = new ComponentName(cls.substring(0, cls.lastIndexOf('.')), cls);
      shadowOf(activity.getPackageManager()).addActivityIfNotPresent(c);
      IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
      f.addAction(Intent.ACTION_SEND_MULTIPLE);
      try {
        // addDataType throws only on a malformed type, so the test treats that as a failure.
        f.addDataType("image/*");
      } catch (IntentFilter.MalformedMimeTypeException e) {
        throw new AssertionError(e);
      }
      shadowOf(activity.getPackageManager()).addIntentFilterForActivity(c, f);
    }
  }

  @Test
  public void shareGridPutsPreferredAppsFirstAndReportsClicks() {
    addSendActivities();
    Intent share = AndroidUtil.createImageShareIntent(activity, new ArrayList<>(java.util.Collections.singletonList(Uri.parse("content://x/1"))), "hi");
    ShareActionChooserGrid grid = new ShareActionChooserGrid(activity, share);
    // The matching activity is expected ahead of the other one, after the custom action.
    grid.setPreferredActivityNames("whatsapp");
    grid.addCustomAction(R.string.sure, R.drawable.gallery_missing_thumbnail);
    final List<String> clicks = new ArrayList<>();
    grid.setOnShareActionClickListener(new ShareActionChooserGrid.OnShareActionClickListener() {
      @Override public void onShareAction(String pkg, String cls) { clicks.add(cls); }
      @Override public void onCustomShareAction(int index) { clicks.add("custom" + index); }
    });
    GridView view = (GridView) grid.createView();
    // Two registered activities plus one custom action make three cells.
    assertEquals(3, view.getAdapter().getCount());
    View cell = view.getAdapter().getView(1, null, view);
    assertNotNull(((ImageView) cell.findViewById(R.id.appIcon)).getDrawable());
    // The same cell view is passed for every position, and the expected callbacks depend only on
    // the position.
    grid.onItemClick(view, cell, 0, 0);
    grid.onItemClick(view, cell, 1, 0);
    grid.onItemClick(view, cell, 2, 0);
    assertEquals(java.util.Arrays.asList("custom0", "com.whatsapp.ContactPicker", "com.other.Send"), clicks);
  }

  @Test
  public void rateNaggerAndRateDialog() throws Exception {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // Without Play services there is no prompt and no counting.
    assertNull(new RateNagger().maybeGetRateAppDialogActivityIntent(activity));
    assertEquals(0, prefs.getLong("rate_launch_count_since_last_prompt", 0));

    // A non-zero launch count is set so the "no" answer can be seen resetting it.
    prefs.edit().putLong("rate_launch_count_since_last_prompt", 5).commit();
    RateAppDialogActivity dialog = Robolectric.buildActivity(RateAppDialogActivity.class).setup().get();
    dialog.findViewById(R.id.rateButton).performClick();
    Intent market = shadowOf(dialog).getNextStartedActivity();
    assertEquals(Uri.parse("market://details?id=com.alnotec.android.hebcal"), market.getData());
    // Rating starts the store intent and finishes the dialog activity.
    assertTrue(dialog.isFinishing());

    RateAppDialogActivity second = Robolectric.buildActivity(RateAppDialogActivity.class).setup().get();
    second.findViewById(R.id.noButton).performClick();
    assertTrue(second.isFinishing());
    // The answer is saved off the main thread, so the loop polls for up to 100 × 20 ms = 2 s.
    for (int i = 0; i < 100 && !prefs.getBoolean("dont_show_rate", false); i++) Thread.sleep(20);
    assertTrue(prefs.getBoolean("dont_show_rate", false));
    // Answering no resets the launch count to 0 and stores the prompt time.
    assertEquals(0, prefs.getLong("rate_launch_count_since_last_prompt", -1));
    assertTrue(prefs.getLong("rate_time_last_prompt", 0) > 0);
  }

  @Test
  public void shareDialogStartsTheChosenAppAndDismisses() {
    AnalyticsFactory.setAnalytics(new AnalyticsBase(activity, "k"));
    addSendActivities();
    // With no uris there is nothing to share, and no dialog is returned.
    assertNull(ShareDialog.show(activity, null, new ArrayList<>(), "Share", "hi", ShareDialog.MediaType.PHOTO));
    ArrayList<Uri> uris = new ArrayList<>(java.util.Arrays.asList(Uri.parse("content://x/1"), Uri.parse("content://x/2")));
    ShareDialog dialog = ShareDialog.show(activity, null, uris, "Share", "hi", ShareDialog.MediaType.PHOTO);
    GridView grid = find(top(), GridView.class, new ArrayList<>()).get(0);
    // Position 0 starts the second registered activity, which comes ahead of the first. Two uris
    // mean SEND_MULTIPLE, with the uris in EXTRA_STREAM.
    grid.performItemClick(null, 0, 0);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.whatsapp.ContactPicker", started.getComponent().getClassName());
    assertEquals(Intent.ACTION_SEND_MULTIPLE, started.getAction());
    assertEquals(uris, started.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    assertFalse(dialog.isShowing());
  }

  /** A host of the feedback screen; its layout is built in code under the ids its Config names. */
  public static class FeedbackHost extends FeedbackActivityBase {
    /**
     * Filled in onCreate with generated ids before the base class's onCreate reads it.
     */
    final Config config = new Config();
    /**
     * Index 11 is used for the bar's back button and index 12 for its title. The screen's own
     * views take indexes 0 to 10.
     */
    final int[] ids = new int[14];

    @Override
    protected void onCreate(android.os.Bundle bundle) {
      // The ids must exist before onCreate(config, bundle), which calls setContentView and then
      // looks the views up.
      for (int i = 0; i < ids.length; i++) ids[i] = View.generateViewId();
      config.buttonIdLove = ids[0]; config.buttonIdBug = ids[1]; config.buttonIdIdea = ids[2];
      config.viewIdSectionLove = ids[3]; config.buttonIdRate = ids[4]; config.buttonIdLater = ids[5];
      config.viewIdSectionMessage = ids[6]; config.viewIdMessageTitle = ids[7]; config.viewIdMessage = ids[8];
      config.checkboxIdIncludeEmail = ids[9]; config.buttonIdSend = ids[10];
      config.stringIdTitle = config.stringIdLoveThisApp = config.stringIdSomethingWrong = config.stringIdHaveSuggestion = R.string.sure;
      config.stringIdWhatIsWrong = config.stringIdWhatIsYourIdea = config.stringIdIncludeEmail = R.string.later;
      config.stringIdFeedbackSent = R.string.error;
      // ids[11] and ids[12] are handed to the bars helper, and the layout below places a back
      // button and a title under them.
      config.barsHelperIdProvider = new BarsHelper.ResIdProvider(ids[11], 0, ids[12], 0, 0);
      onCreate(config, bundle);
    }

    @Override
    public void setContentView(int layoutId) {
      android.widget.LinearLayout root = new android.widget.LinearLayout(this);
      root.setOrientation(android.widget.LinearLayout.VERTICAL);
      android.widget.LinearLayout love = new android.widget.LinearLayout(this);
      android.widget.LinearLayout message = new android.widget.LinearLayout(this);
      love.setVisibility(View.GONE);
      message.setVisibility(View.GONE);
      Button back = new Button(this);
      back.setId(ids[11]);
      root.addView(back);
      TextView title = new TextView(this);
      title.setId(ids[12]);
      root.addView(title);
      View[] views = {new Button(this), new Button(this), new Button(this), love, new Button(this), new Button(this),
          message, new TextView(this), new android.widget.EditText(this), new android.widget.CheckBox(this), new Button(this)};
      int[] viewIds = {config.buttonIdLove, config.buttonIdBug, config.buttonIdIdea, config.viewIdSectionLove, config.buttonIdRate,
          config.buttonIdLater, config.viewIdSectionMessage, config.viewIdMessageTitle, config.viewIdMessage,
          config.checkboxIdIncludeEmail, config.buttonIdSend};
      // Views 4 and 5 (rate and later) go into the love section. Views after 6 (message title,
      // message, checkbox and send) go into the message section. The rest are added directly to
      // the root.
      for (int i = 0; i < views.length; i++) {
        views[i].setId(viewIds[i]);
        (i == 4 || i == 5 ? love : i > 6 ? message : root).addView(views[i]);
      }
      // This is the View overload, not the int overload being overridden, so it does not recurse.
      setContentView(root);
    }
  }

  /**
   * Runs 60 rounds of 20 ms looper time, drawing a frame each round, about 1.2 s in all, so
   * frame-driven animations can finish. The bitmap uses the decor view's size from the layout done
   * by setup().
   */
  private static void settle(Activity a) {
    View root = a.getWindow().getDecorView();
    Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    for (int i = 0; i < 60; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
      root.draw(new Canvas(frame));
    }
  }

  @Test
  public void feedbackSendsABugReportOrRatesTheApp() {
    FeedbackHost bug = Robolectric.buildActivity(FeedbackHost.class).setup().get();
    bug.findViewById(bug.config.buttonIdBug).performClick();
    settle(bug);
    Button send = bug.findViewById(bug.config.buttonIdSend);
    // Send stays disabled until the message has text.
    assertFalse(send.isEnabled());
    assertEquals("Sure", ((TextView) bug.findViewById(bug.ids[12])).getText().toString()); // the bar's title
    ((TextView) bug.findViewById(bug.config.viewIdMessage)).setText("crash on start");
    assertTrue(send.isEnabled());
    send.performClick();
    assertTrue(bug.isFinishing());
    // The toast shows the string configured as stringIdFeedbackSent.
    assertEquals("Error", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

    FeedbackHost love = Robolectric.buildActivity(FeedbackHost.class).setup().get();
    love.findViewById(love.config.buttonIdLove).performClick();
    settle(love);
    // Choosing love hides the bug button.
    assertEquals(View.GONE, love.findViewById(love.config.buttonIdBug).getVisibility());
    love.findViewById(love.config.buttonIdRate).performClick();
    // A third screen checks that the bar's back button finishes it.
    FeedbackHost back = Robolectric.buildActivity(FeedbackHost.class).setup().get();
    back.findViewById(back.ids[11]).performClick();
    assertTrue(back.isFinishing());
    // The rate click stores the don't-show flag and opens the store page for the app.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(love).getBoolean("dont_show_rate", false));
    assertEquals("market://details?id=com.alnotec.android.hebcal", shadowOf(love).getNextStartedActivity().getDataString());
  }
}
