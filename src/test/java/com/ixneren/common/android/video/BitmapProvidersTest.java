/*
 * Exercises the bitmap providers against real Android graphics under Robolectric's native mode.
 * The providers covered are file, resource, memory, cut, empty, path and text, plus the tile
 * sheets built by every mask and overlay creator. Each check loads a bitmap at a requested view
 * size and inspects its dimensions, config or pixels. alphaSum gives a coarse measure of how much
 * was drawn, used both to catch empty sheets and to compare two loads.
 */
package com.ixneren.common.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;

import org.robolectric.RuntimeEnvironment;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.media.MediaLoadFailureReason;
import com.ixneren.common.android.video.tiles.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapProvidersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Makes a bitmap of one flat colour, so pixel checks can compare against a single value.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void providersLoadBitmapsOrTellWhyNot() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(400, 200, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileBitmapProvider fileProvider = new FileBitmapProvider(file.getPath());
        // A 400 by 200 PNG gives a width-to-height ratio of 400 / 200 = 2.
        assertEquals(2f, fileProvider.getWidthToHeightRatio(context), 1e-3f);
        // down-sampled to the view size
        assertEquals(200, fileProvider.loadBitmap(context, 200, 100).getWidth());
        assertEquals(Color.RED, fileProvider.getBitmap().getPixel(5, 5));
        // Releasing drops the held bitmap, so getBitmap returns null until the next load.
        fileProvider.releaseBitmap(context);
        assertNull(fileProvider.getBitmap());

        FileBitmapProvider missing = new FileBitmapProvider("/nonexistent/photo.png");
        // A missing file still yields a non-null bitmap, and the cause is kept for the caller in
        // getLoadFailureReason.
        assertNotNull(missing.loadBitmap(context, 100, 100));
        assertEquals(MediaLoadFailureReason.FILE_NOT_FOUND, missing.getLoadFailureReason());

        ResourceBitmapProvider resource = new ResourceBitmapProvider(R.drawable.gallery_missing_thumbnail, 25);
        assertNotNull(resource.loadBitmap(context, 0, 0));
        // Passing the extra constructor argument gives a cache id different from the one-argument
        // form, so the two don't share a cached bitmap.
        assertNotEquals(new ResourceBitmapProvider(R.drawable.gallery_missing_thumbnail).getCacheId(), resource.getCacheId());

        MemoryBitmapProvider memory = new MemoryBitmapProvider(solid(40, 20, Color.BLUE));
        // The fractions keep half the width and half the height of the 40 by 20 source, giving 20
        // by 10. The 100 by 100 request doesn't enlarge it.
        CutBitmapProvider cut = new CutBitmapProvider(memory, 0.5f, 0, 1, 0.5f);
        Bitmap cutBitmap = cut.loadBitmap(context, 100, 100);
        assertEquals(20, cutBitmap.getWidth());
        assertEquals(10, cutBitmap.getHeight());
        assertEquals(Color.BLUE, cutBitmap.getPixel(3, 3));

        EmptyBitmapProvider empty = new EmptyBitmapProvider(memory);
        // Wrapping the memory provider, the empty provider reports its 40 pixel width even for a 0
        // by 0 request.
        assertEquals(40, empty.loadBitmap(context, 0, 0).getWidth());

        Path square = new Path();
        square.addRect(-0.25f, -0.25f, 0.25f, 0.25f, Path.Direction.CW);
        // The square spans -0.25 to 0.25 in path units. The checks expect (50,50) filled green and
        // the corner pixel (2,2) left fully transparent, so nothing outside the path is painted.
        PathBitmapProvider path = new PathBitmapProvider(square, 1, Color.GREEN);
        Bitmap pathBitmap = path.loadBitmap(context, 200, 200);
        assertEquals(Color.GREEN, pathBitmap.getPixel(50, 50));
        assertEquals(0, Color.alpha(pathBitmap.getPixel(2, 2)));

        Bitmap text = new SimpleTextBitmapProvider("Shalom", 1, 0.25f).setBackgroundColor(Color.WHITE)
                .setTextColor(Color.BLACK).loadBitmap(context, 400, 400);
        // Any non-white pixel on the middle row counts as drawn text, and the loop stops at the
        // first one.
        boolean hasInk = false;
        for (int x = 0; x < text.getWidth() && !hasInk; x++) {
            hasInk = text.getPixel(x, text.getHeight() / 2) != Color.WHITE;
        }
        assertTrue(hasInk);
    }

    @Test
    public void originalSizePhotoWiderThanATextureIsSampledDown() throws Exception {
        File file = File.createTempFile("panorama", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(3000, 100, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // KEEP_ORIGINAL_SIZE would keep all 3000 pixels of width, yet the loaded bitmap must still
        // be no wider than OPEN_GL_MAX_TEXTURE_SIZE.
        FileBitmapProvider provider = new FileBitmapProvider(file.getPath(), FileBitmapProvider.RawFile.NOT_SUPPORTED,
                FileBitmapProvider.Scale.KEEP_ORIGINAL_SIZE);
        assertTrue(provider.loadBitmap(context, 200, 100).getWidth() <= FileBitmapProvider.OPEN_GL_MAX_TEXTURE_SIZE);
    }

    @Test
    public void everyTileCreatorFillsItsSheet() {
        TileBitmapCreator.Factory[] masks = {new CircleMaskCreator.Factory(CircleMaskCreator.MaskType.INSIDE_GROWING_CIRCLE),
                new CirclesMaskCreator.Factory(), new ClockMaskCreator.Factory(true), new DiamondMaskCreator.Factory(true),
                new ExposeMaskCreator.Factory(true), new HeartMaskCreator.Factory(), new HeartsMaskCreator.Factory(),
                new SquareMaskCreator.Factory(), new StarMaskCreator.Factory(), new StarsMaskCreator.Factory(),
                new WiperMaskCreator.Factory(true)};
        TileBitmapCreator.Factory[] overlays = {new CircleOutOverlayCreator.Factory(), new ExposeOverlayCreator.Factory(true),
                new HeartOverlayCreator.Factory(), new HeartsOverlayCreator.Factory(), new StarOverlayCreator.Factory(),
                new StarsOverlayCreator.Factory(new int[] {Color.RED, Color.GREEN, Color.BLUE})};
        // Every mask and overlay factory goes through the same sheet build and the same two
        // checks.
        for (TileBitmapCreator.Factory factory : concat(masks, overlays)) {
            TileBitmapCreator creator = factory.getTileCreator();
            DynamicTilesBitmapProvider provider = TileBitmapUtil.createTilesBitmapProvider(8, creator, 256, 256, 1);
            Bitmap sheet = provider.loadBitmap(context, 256, 256);
            String name = creator.getClass().getSimpleName();
            // Mask creators must produce ALPHA_8 sheets and all others ARGB_8888. The creator's
            // class name labels the failure.
            assertEquals(name, creator instanceof MaskTileBitmapCreator ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888, sheet.getConfig());
            assertTrue(name + " drew nothing", alphaSum(sheet) > 0);
        }
        // masks and overlays of one kind have textures of their own
        assertNotEquals(TileBitmapUtil.createMask(4, (MaskTileBitmapCreator) new ExposeMaskCreator.Factory(true).getTileCreator(), 1, 500).getProvider().getCacheId(),
                TileBitmapUtil.createOverlayBitmapProvider(4, new ExposeOverlayCreator.Factory(true).getTileCreator(), 1, 0).getCacheId());
    }

    @Test
    public void staticPathMaskDrawsTheSameAfterEviction() {
        Path path = new Path();
        path.addCircle(0.25f, 0.25f, 0.1f, Path.Direction.CW);
        TilesBitmapProvider provider = TileBitmapUtil.createStaticPathMask(path, 1000).getProvider();
        long first = alphaSum(provider.loadBitmap(context, 256, 256));
        assertTrue(first > 0);
        // After eviction the static mask is loaded again and must redraw exactly the same pixels,
        // compared by alpha sum.
        provider.releaseBitmap(context);
        assertEquals(first, alphaSum(provider.loadBitmap(context, 256, 256)));
    }

    /**
     * Adds the alpha of every second pixel in both directions, a quarter of all pixels. That is
     * enough to detect empty sheets and compare two loads, and the long total leaves room for
     * large bitmaps.
     */
    private static long alphaSum(Bitmap b) {
        long sum = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                sum += Color.alpha(b.getPixel(x, y));
            }
        }
        return sum;
    }

    /**
     * copyOf makes an array of the combined length already holding a, then arraycopy fills the
     * tail from index a.length with b.
     */
    private static TileBitmapCreator.Factory[] concat(TileBitmapCreator.Factory[] a, TileBitmapCreator.Factory[] b) {
        TileBitmapCreator.Factory[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
