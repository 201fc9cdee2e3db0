/*
 * Checks that NonDocumentImagesCopier copies a photo from outside a document folder into that
 * folder in the background. Until the copy is done the original path is returned; afterwards the
 * path of the copy inside the document is returned, and the temporary file is gone.
 */
package com.ixneren.common.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NonDocumentImagesCopierTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesOutsideImagesIntoTheDocument() throws Exception {
		String doc = tmp.newFolder("doc").getPath(), temp = new File(tmp.getRoot(), "copy.tmp").getPath();
		File photo = new File(tmp.newFolder("gallery"), "p.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// Before any copy has been made, the photo's own path comes back unchanged.
		assertEquals(photo.getPath(), NonDocumentImagesCopier.maybeGetLocalCopyPath(doc, photo.getPath()));

		NonDocumentImagesCopier.startCopyToLocalTaskIfNeeded(photo.getPath(), doc, temp);
		String local = photo.getPath();
		// Polls for up to 100 * 20 ms = 2 s until the returned path differs from the original.
		for (int i = 0; i < 100 && local.equals(photo.getPath()); i++) {
			Thread.sleep(20);
			local = NonDocumentImagesCopier.maybeGetLocalCopyPath(doc, photo.getPath());
		}
		assertTrue(local, local.startsWith(doc));
		// The copy holds the same 3 bytes as the source.
		assertEquals(3, new File(local).length());
		assertFalse(new File(temp).exists());
		// a file already in the document stays where it is
		assertEquals(local, NonDocumentImagesCopier.maybeGetLocalCopyPath(doc, local));
	}
}
