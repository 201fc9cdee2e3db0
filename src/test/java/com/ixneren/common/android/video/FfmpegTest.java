/*
 * Renders ten frames of a one-second canvas script to numbered PNG files in a temp directory. It
 * then has the ffmpeg wrapper join them into an MP4 and checks the file's first box type and its
 * size. A symbolic link to the system binary is created before the wrapper is asked whether ffmpeg
 * is installed.
 */
package com.ixneren.common.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FfmpegTest {

    @Test
    public void makesAnMp4FromRenderedFrames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Debian's ffmpeg, where Ffmpeg installs its binary
        File installed = new File(context.getDir("", Context.MODE_PRIVATE), "ffmpeg");
        // The link has to exist before isInstalled is asked. Files.createSymbolicLink throws if a
        // file is already at that name.
        Files.createSymbolicLink(installed.toPath(), new File("/usr/bin/ffmpeg").toPath());
        Ffmpeg ffmpeg = new Ffmpeg(context);
        assertTrue(ffmpeg.isInstalled());

        AnimatedMovieScript script = new AnimatedMovieScript();
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        script.addBitmap(red, 0, 1000).setPosition(0.25f, 0.5f, 0.75f, 0.5f);
        MovieFrameRenderer renderer = new MovieFrameRenderer(context, 64, 48, script, MovieFrameRenderer.Quality.LOW_AND_FAST);
        File frames = Files.createTempDirectory("frames").toFile();
        for (int i = 0; i < 10; i++) {
            // Names run from frame000.png to frame009.png, matching the %03d pattern passed to
            // ffmpeg, with frames taken 100 ms apart.
            try (FileOutputStream out = new FileOutputStream(new File(frames, String.format("frame%03d.png", i)))) {
                renderer.getFrame(i * 100).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        File movie = new File(frames, "movie.mp4");
        // Ten frames are passed as the count, matching the number written above.
        ffmpeg.createMp4FromFrames(frames.getPath(), "frame%03d.png", 10, null, 64000, movie.getPath());
        byte[] header = new byte[8];
        try (FileInputStream in = new FileInputStream(movie)) {
            assertEquals(8, in.read(header));
        }
        // An MP4 starts with a box whose four-byte size is followed by its four-byte type, so
        // bytes 4 to 7 must read ftyp.
        assertEquals("ftyp", new String(header, 4, 4, "US-ASCII"));
        // A size over 1000 bytes shows more than a bare header was written.
        assertTrue(movie.length() > 1000);
    }
}
