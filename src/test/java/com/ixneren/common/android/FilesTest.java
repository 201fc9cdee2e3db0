/*
 * Checks the file-layout helpers against getExternalFilesDir. A temp file is written, its folder
 * size measured, and the file is shared through a FileProvider content uri that the content
 * resolver can query. A second test checks that the face-info cache tells an image stored with an
 * empty face list apart from one it has never seen.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;

import android.app.Application;
import android.net.Uri;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.media.model.ImageAreaOfInterest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/** The external-files layout, the FileProvider uri and the face-info cache. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void filesLiveUnderExternalFilesAndAreSharedThroughTheProvider() throws Exception {
    String root = app.getExternalFilesDir(null).getAbsolutePath();
    assertEquals(root, Files.getRoot(app));
    assertTrue(Files.getSoundPath(app, "a.wav").startsWith(Files.getPacksInstallDir(app) + "/"));
    String temp = Files.getTempFile(app);
    assertTrue(temp.startsWith(Files.getTempFolder(app) + "/"));
    FileUtil.writeToFile(temp, "12345");
    // getSize is taken over the whole temp folder, and the assertion expects the five bytes just
    // written to be all it holds.
    assertEquals(5, Files.getSize(Files.getTempFolder(app)));

    Uri uri = Files.getFileProviderUri(app, new File(temp));
    assertEquals("content", uri.getScheme());
    assertEquals("com.alnotec.android.hebcal.provider", uri.getAuthority());
    // The provider answers an OpenableColumns query, and its SIZE column must match the five bytes
    // written.
    try (android.database.Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
      assertTrue(c.moveToFirst());
      assertEquals(5, c.getLong(c.getColumnIndex(android.provider.OpenableColumns.SIZE)));
    }
    assertTrue(Files.dump(root, Files.DumpOption.DUMP_ONLY_FOLDERS).contains("tmp"));
  }

  @Test
  public void faceInfoCacheTellsNoFaceFromUnknown() {
    assertFalse(ImageFaceInfoCache.hasCahceData("/a.jpg"));
    // An empty list is still stored as an entry. hasCahceData then turns true, while
    // getProminentFace returns null because there is no face.
    ImageFaceInfoCache.updateImageFaceInfoCache("/a.jpg", Collections.<ImageAreaOfInterest>emptyList());
    assertTrue(ImageFaceInfoCache.hasCahceData("/a.jpg"));
    assertNull(ImageFaceInfoCache.getProminentFace("/a.jpg"));
    ImageAreaOfInterest face = new ImageAreaOfInterest(0.1f, 0.2f, 0.3f, 0.4f);
    ImageFaceInfoCache.updateImageFaceInfoCache("/b.jpg", Collections.singletonList(face));
    // With a single face stored, that same object comes back as the prominent face.
    assertEquals(face, ImageFaceInfoCache.getProminentFace("/b.jpg"));
  }
}
