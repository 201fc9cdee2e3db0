/*
 * Drives several screens in sequence inside one test and records each one. start builds and sets
 * up the activity named by an intent and then drains the main looper. show lays out a view at a
 * given size, prints its visible texts through the recursive print, and saves it as a PNG. Each
 * later screen is reached through the intent that the previous click started, so the steps must
 * keep their order.
 */
package com.alnotec.android.hebcal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in Robolectric, its host here, and does the home screen's part: launches the
 * app, places a large and a small widget (their providers update them), taps the large one and
 * opens the settings and browse screens from its menu. Prints what
 * each shows and writes a PNG of it under target/screens/.
 * Run: mvn -B -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws IOException {
		System.out.println("== Application: " + app.getClass().getName());
		// The launcher's instructions are HTML, so their plain text is printed after the screen.
		show("launcher", start(new Intent(Intent.ACTION_MAIN).setClassName(app, LauncherActivity.class.getName())),
				Html.fromHtml(app.getString(R.string.instructions), 0).toString());

		// Inline AsyncTasks let each widget's provider fill it during createWidget.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		View large = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(HebCalWidget.class, R.layout.large_widget));
		View small = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(SmallHebCalWidget.class, R.layout.small_widget));
		// The two widget views go into a vertical layout on a plain Activity: the large one gets a
		// full-width 160 px slot and the small one a 120 by 120 square.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(home);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(large, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
		screen.addView(small, new LinearLayout.LayoutParams(120, 120));
		home.setContentView(screen);
		ShadowLooper.idleMainLooper();
		show("home_screen_widgets", home, null);

		// Clicking the large widget starts the menu activity. Row 2 of its list opens settings and
		// row 3 opens browsing, with the menu started again from its own intent before the second
		// choice.
		large.performClick();
		Activity menu = start(shadowOf(app).getNextStartedActivity());
		show("widget_menu", menu, null);
		ListView list = ((ListView) menu.findViewById(android.R.id.list));
		shadowOf(list).performItemClick(2);
		show("settings", start(shadowOf(app).getNextStartedActivity()), null);
		menu = start(menu.getIntent());
		shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(3);
		show("browse", start(shadowOf(app).getNextStartedActivity()), null);
	}

	private Activity start(Intent intent) {
		Activity activity = Robolectric.buildActivity(Activity.class, intent).get();
		try {
			// The intent's component class name picks the activity type, so the intent must name a
			// component. A class that can't be loaded becomes an IllegalStateException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Draining the main looper lets posted work run before the screen is captured.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private void show(String name, Activity activity, String text) throws IOException {
		View screen = activity.getWindow().getDecorView();
		// Captures the decor view at its current size, and the overload lays it out at exactly
		// that size.
		show(name, screen, screen.getWidth(), screen.getHeight());
		if (text != null) {
			System.out.println(text);
		}
	}

	private void show(String name, View view, int width, int height) throws IOException {
		System.out.println("== " + name);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		print(view);
		// ARGB_8888 keeps full colour and alpha. The quality argument of 100 has no effect for
		// PNG, which is lossless.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// mkdirs creates target/screens on first use, and an existing folder is left as it is.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   -> " + file);
	}

	/**
	 * A depth-first walk that skips hidden or gone views together with their subtrees and prints
	 * every non-empty TextView text, button labels included since buttons are TextViews.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
