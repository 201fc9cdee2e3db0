/*
 * Robolectric tests of the screens around the widgets: application start, the launcher, the menu
 * opened by tapping a large widget, and the promotion screen. openMenu uses HebCalWidgetTest's
 * helpers to save settings and place a widget, then follows the intent the click starts. Tests
 * check the intents recorded as started rather than running their targets.
 */
package com.alnotec.android.hebcal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alnotec.hebrew.calendar.HebrewCalendar;
import com.ixneren.common.android.AnalyticsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void applicationStartRegistersAnalyticsAndChannel() {
		// The application object must be this package's own class. After start, analytics must be
		// available and the notification channel with id default must be named General.
		assertTrue(app instanceof com.alnotec.android.hebcal.Application);
		assertNotNull(AnalyticsFactory.get());
		assertEquals("General", app.getSystemService(NotificationManager.class).getNotificationChannel("default").getName());
	}

	@Test
	public void launcherShowsInstructionsThenLeaves() {
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		LauncherActivity activity = controller.get();
		// The instructions must be loaded into the WebView as data. Pausing must finish the
		// activity, and stopping must show the instructions toast.
		assertEquals(app.getString(R.string.instructions),
				shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadData().data);
		controller.pause();
		assertTrue(activity.isFinishing());
		controller.stop();
		assertEquals(app.getString(R.string.toaster_instructions), ShadowToast.getTextOfLatestToast());
	}

	/** Taps the widget, as the home screen does, and opens the menu it asks for. */
	private ActionChooserActivity openMenu() {
		HebCalWidgetTest.savePrefs("en", 20);
		View widget = HebCalWidgetTest.addWidget(HebCalWidget.class, R.layout.large_widget);
		widget.performClick();
		// The widget's click must start ActionChooserActivity, and the menu is built from that
		// same intent so it sees what the widget passed.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ActionChooserActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActionChooserActivity.class, intent).setup().get();
	}

	@Test
	public void widgetMenuOpensLinksSettingsAndBrowse() {
		HebrewCalendar hcal = HebCalWidgetTest.today("en");
		String[] expected = { hcal.getParashaUrl(), hcal.getNextSpecialDayUrl(),
				PreferencesActivity.class.getName(), BrowseCalendarActivity.class.getName() };
		// A fresh menu is opened for each row because each choice must finish it. Rows 0 and 1
		// open the parasha and next special day links as VIEW intents, and rows 2 and 3 start
		// settings and browse by class.
		for (int row = 0; row < expected.length; row++) {
			ActionChooserActivity menu = openMenu();
			ListView list = menu.getListView();
			assertEquals(4, list.getCount());
			assertEquals(hcal.getParashaString(), list.getItemAtPosition(0));
			shadowOf(list).performItemClick(row);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (row < 2) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(expected[row], started.getDataString());
			} else {
				assertEquals(expected[row], started.getComponent().getClassName());
			}
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void promotionTitleFollowsLocale() {
		// The l extra picks the title drawable, and any locale other than en expects the Hebrew
		// one. The flipper must be running, and OK must start a market details URI and finish.
		for (String locale : new String[] { "he_il", "en" }) {
			PromotionActivity promo = Robolectric.buildActivity(PromotionActivity.class,
					new Intent(app, PromotionActivity.class).putExtra("l", locale)).setup().get();
			ImageView title = promo.findViewById(R.id.title);
			assertEquals(locale.equals("en") ? R.drawable.ag_promo_en_title : R.drawable.ag_promo_he_title,
					shadowOf(title.getDrawable()).getCreatedFromResId());
			assertTrue(((ViewFlipper) promo.findViewById(R.id.flipper)).isFlipping());
			promo.findViewById(R.id.ok).performClick();
			assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.ixneren.vc.cards&referrer="));
			assertTrue(promo.isFinishing());
		}
	}
}
