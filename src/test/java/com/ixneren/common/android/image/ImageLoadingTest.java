/*
 * Tests image loading under Robolectric with native graphics, using solid blue PNGs that a helper
 * writes into a temporary folder. These images feed ImageLoader's sample-size and failure checks,
 * and ImageViewDownloader's file, network, resource and cache paths. Network images come from a
 * JDK HttpServer bound to the loopback address on a port the system picks. Asynchronous loads are
 * awaited by polling a shared event list while idling the main looper, so callbacks posted there
 * get to run. The cache checks depend on their order: first a memory hit, then reduceMemory(0) and
 * removal of the server context, so the last hit can only come from the disk cache.
 */
package com.ixneren.common.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.media.ImageLoadResult;
import com.ixneren.common.android.media.ImageLoader;
import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Photos loaded into bitmaps and image views, from files and from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Writes a w x h bitmap filled with blue as a PNG, which is lossless, so later pixel checks
	 * can expect exact Color.BLUE; each call gets a new file from the temporary folder.
	 */
	File png(int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File f = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void loadsAPhotoSampledToItsSizeOrTellsWhyNot() throws Exception {
		String photo = png(400, 200).getPath();
		// A 400 px wide photo asked for at 100 px gives a sample size of 4, that is 400 / 100,
		// which matches the decoded width of 100 checked below.
		assertEquals(4, ImageLoader.getInitialSampleSize(photo, 100, 1));
		ImageLoadResult result = ImageLoader.load(context, photo, 100);
		assertFalse(result.isFailed());
		assertEquals(100, result.getBitmap().getWidth());
		assertEquals(Color.BLUE, result.getBitmap().getPixel(10, 10));

		// The parent folder "gone" does not exist, so the load must report FILE_NOT_FOUND rather
		// than a decode failure.
		ImageLoadResult missing = ImageLoader.load(context, new File(tmp.getRoot(), "gone/p.jpg").getPath(), 100);
		assertTrue(missing.isFailed());
		assertEquals(MediaLoadFailureReason.FILE_NOT_FOUND, missing.getFailureRearson());
		File broken = tmp.newFile("broken.jpg");
		Files.write(broken.toPath(), new byte[] { 1, 2, 3, 4 });
		// The file exists but its four bytes decode to no image; the loader reports this case as
		// OUT_OF_MEMORY.
		assertEquals(MediaLoadFailureReason.OUT_OF_MEMORY, ImageLoader.load(context, broken.getPath(), 100).getFailureRearson());
	}

	/** Runs the main looper until the listener has heard of every load. */
	static void await(List<String> events, int count) throws Exception {
		// At most 250 rounds of 20 ms, about 5 s. Idling after each sleep runs callbacks that
		// worker threads have posted to the main looper. The exact-count assert afterwards also
		// fails on extra events, not only missing ones.
		for (int i = 0; i < 250 && events.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, events.size());
	}

	/**
	 * Records "ok" for a success or the error type's name for a failure, so tests can count events
	 * and look for a particular error.
	 */
	static ImageViewDownloader.OnCompleteListener listener(List<String> events) {
		return new ImageViewDownloader.OnCompleteListener() {
			@Override
			public void onComplete() {
				events.add("ok");
			}

			@Override
			public void onError(Type error) {
				events.add(error.name());
			}
		};
	}

	@Test
	public void fillsImageViewsFromFilesAndTheNetwork() throws Exception {
		byte[] image = Files.readAllBytes(png(30, 30).toPath());
		// Port 0 lets the system choose a free port, read back below through getAddress(); a
		// backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Only /a.png is served, with its exact length. HttpServer answers 404 for a path that has
		// no context, such as /none.png, and that is the case expected to come back as
		// NETWORK_ERROR.
		server.createContext("/a.png", x -> {
			x.sendResponseHeaders(200, image.length);
			x.getResponseBody().write(image);
			x.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			ImageViewDownloader downloader = new ImageViewDownloader(context, "test", 4);
			List<String> events = new ArrayList<>();
			ImageView file = new ImageView(context), web = new ImageView(context), gone = new ImageView(context);
			downloader.loadFile(png(20, 10).getPath(), file, 1, true, listener(events));
			downloader.download(base + "/a.png", web, listener(events));
			downloader.download(base + "/none.png", gone, listener(events));
			// One event per load: the file, the served image and the missing one.
			await(events, 3);
			assertTrue(events.contains("NETWORK_ERROR"));
			assertEquals(20, ((BitmapDrawable) file.getDrawable()).getBitmap().getWidth());
			Bitmap fromWeb = ((BitmapDrawable) web.getDrawable()).getBitmap();
			assertEquals(Color.BLUE, fromWeb.getPixel(5, 5));
			// A failed download leaves the gallery_missing_thumbnail drawable in the view.
			assertEquals(R.drawable.gallery_missing_thumbnail, shadowOf(gone.getDrawable()).getCreatedFromResId());

			// shown again from the memory cache, at once; after a clear, from the disk cache
			ImageView again = new ImageView(context);
			downloader.download(base + "/a.png", again, listener(events));
			// The count reaches 4 without awaiting, so a memory-cache hit calls the listener
			// before download() returns, and assertSame shows the very same Bitmap object is
			// reused.
			assertEquals(4, events.size());
			assertSame(fromWeb, ((BitmapDrawable) again.getDrawable()).getBitmap());
			// Emptying the memory cache and then removing the server's context leaves the disk
			// cache as the only source for the next download.
			downloader.reduceMemory(0);
			server.removeContext("/a.png");
			ImageView cached = new ImageView(context);
			downloader.download(base + "/a.png", cached, listener(events));
			// The disk-cache hit also reports at once, raising the count to 5 without awaiting.
			assertEquals(5, events.size());
			assertEquals(Color.BLUE, ((BitmapDrawable) cached.getDrawable()).getBitmap().getPixel(5, 5));

			ImageView resource = new ImageView(context);
			downloader.loadResource(R.drawable.gallery_missing_thumbnail, resource, listener(events));
			// Resource loads are asynchronous, so this one is awaited like the first three.
			await(events, 6);
			assertTrue(resource.getDrawable() instanceof BitmapDrawable);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void defaultDownloaderLoadsByUrl() throws Exception {
		ImageView view = new ImageView(context);
		// A "_F_" prefix before a file path is accepted as the URL, and the file is loaded into
		// the view.
		DefaultImageViewDownloader.download(context, "_F_" + png(8, 8).getPath(), view);
		for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
