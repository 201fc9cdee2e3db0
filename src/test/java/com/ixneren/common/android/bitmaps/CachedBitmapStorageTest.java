/*
 * Exercises the bitmap storage layers: a memory cache that swaps to sharded raw files on disk, a
 * cached store that saves in the background and reloads files once they are compressed to PNG, a
 * byte-bounded LRU memory cache, and an undo stack that deletes the bitmaps of states it drops.
 * All background work goes to one single-thread executor. settle() queues a marker behind that
 * work and then idles the main looper, so each assertion sees every earlier write, delete and
 * callback.
 */
package com.ixneren.common.android.bitmaps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.ixneren.common.Callbacks;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.UndoStack;
import com.ixneren.common.android.undo.UndoStackWithCachedBitmapStorage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CachedBitmapStorageTest {
	/**
	 * One thread runs tasks in submission order, which lets settle's marker stand for all work
	 * queued before it.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private static Bitmap picture() {
		// 40 × 30 ARGB_8888 is 4800 bytes; the red pixel at (3, 4) tells a correct reload from a
		// blank or flipped one.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		b.setPixel(3, 4, Color.RED);
		return b;
	}

	/** Waits for what was queued on the executor before, then runs the main looper. */
	private void settle() throws InterruptedException {
		final CountDownLatch latch = new CountDownLatch(1);
		executor.execute(new Runnable() {
			public void run() { latch.countDown(); }
		});
		// The five-second bound makes a stuck executor fail the test instead of hanging it.
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dir(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
	}

	@Test
	public void storeEvictToDiskAndReadBack() throws Exception {
		String base = dir("swap");
		BitmapCacheWithDiskSwapping storage = new BitmapCacheWithDiskSwapping(0.2, base, executor);
		String id = storage.storeBitmap(picture());
		assertEquals(6, id.length());
		// Right after storing, nothing has reached disk yet, and contains reports false.
		assertFalse(storage.contains(id));

		storage.freeMemory();
		settle();
		// Evicted to disk as a raw bitmap file in one of five shards.
		String path = FileUtil.appendPath(FileUtil.appendPath(base, String.valueOf(Math.abs(id.hashCode()) % 5)), id);
		assertTrue(new File(path).exists());
		DataInputStream in = new DataInputStream(new FileInputStream(path));
		byte[] magic = new byte[4];
		in.readFully(magic);
		in.close();
		// The evicted file must open with this four-byte ASCII header of the raw format.
		assertEquals("SRBF", new String(magic, "US-ASCII"));

		Bitmap back = storage.getBitmap(id);
		assertEquals(40, back.getWidth());
		assertEquals(Color.RED, back.getPixel(3, 4));
		assertEquals(Color.BLUE, back.getPixel(39, 29));
		// The second read returns the same instance, so the first read put the bitmap back in
		// memory.
		assertSame(back, storage.getBitmap(id));

		// Clearing runs on the executor, so the checks wait for settle.
		storage.clear(executor);
		settle();
		assertFalse(storage.contains(id));
		assertNull(storage.getBitmap(id));
	}

	@Test
	public void storedBitmapIsSavedAndLoadedAsyncAfterCompression() throws Exception {
		String base = dir("cached");
		CachedBitmapStorage storage = new CachedBitmapStorage(0.2, base);
		Bitmap original = picture();
		String id = storage.storeBitmap(original, executor);
		// The original instance is kept in memory at once, while the save runs on the executor;
		// contains turns true only after settle.
		assertSame(original, storage.getBitmap(id));
		settle();
		assertTrue(storage.contains(id));

		// Raw files turn into PNGs under the same names, which load the same.
		new BitmapStorage(base).compressRawBitmapsToPNG();
		// The PNG keeps the raw file's path but no longer passes as a raw bitmap file.
		assertFalse(RawBitmapFile.isRawBitmapFile(new BitmapStorage(base).getStoragePath(id)));
		CachedBitmapStorage reopened = new CachedBitmapStorage(0.2, base);
		final Bitmap[] loaded = new Bitmap[1];
		final String[] askedPath = new String[1];
		// A fresh storage has nothing in memory, so this load reads from disk and passes the
		// file's path to the calculator.
		reopened.getBitmap(id, executor, new CachedBitmapStorage.SampleSizeCalculator() {
			public int calculateSampleSize(String bitmapPath) {
				askedPath[0] = bitmapPath;
				return 1;
			}
		}, new Callbacks.Callback<Bitmap>() {
			public void callback(Bitmap b) { loaded[0] = b; }
		});
		settle();
		assertEquals(new BitmapStorage(base).getStoragePath(id), askedPath[0]);
		assertEquals(Color.RED, loaded[0].getPixel(3, 4));

		reopened.delete(id);
		assertFalse(reopened.contains(id));
		assertNull(reopened.getBitmap(id));
	}

	@Test
	public void memoryCacheEvictsLeastRecentlyUsedByBytes() {
		// The capacity, 2 × 40 × 30 × 4 = 9600 bytes, holds exactly two pictures.
		BitmapMemoryCache cache = new BitmapMemoryCache(2 * 40 * 30 * 4);
		cache.put("a", picture());
		cache.put("b", picture());
		// Reading "a" makes "b" the least recently used, so adding "c" evicts "b".
		cache.get("a");
		cache.put("c", picture());
		assertNull(cache.get("b"));
		assertNotNull(cache.get("a"));
		// With "a" and "c" holding 9600 bytes, freeing 4800 leaves exactly one picture.
		cache.freeMemory(40 * 30 * 4);
		assertEquals(40 * 30 * 4, cache.sizeInBytes());
	}

	@Test
	public void undoStackDeletesBitmapsOfDroppedStates() throws Exception {
		CachedBitmapStorage storage = new CachedBitmapStorage(0.2, dir("undo"));
		// The wrapper deletes a state's bitmap from storage once the state leaves the stack.
		UndoStackWithCachedBitmapStorage undo = new UndoStackWithCachedBitmapStorage(new UndoStack(), storage, executor);
		String first = storage.storeBitmap(picture(), executor);
		String second = storage.storeBitmap(picture(), executor);
		undo.saveState(new ImageState(first, "f"));
		undo.saveState(new ImageState(second, "f"));
		settle();
		assertNotNull(undo.getUndoStack().undo());
		// Saving after an undo drops the undone state holding "second", whose bitmap gets deleted;
		// "first" is still in use and must survive.
		undo.saveState(new ImageState(first, "f"));
		settle();
		assertFalse(storage.contains(second));
		assertTrue(storage.contains(first));
		// Clearing drops every state, so the bitmap of "first" goes too.
		undo.clear();
		settle();
		assertFalse(storage.contains(first));
	}
}
