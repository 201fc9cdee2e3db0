/*
 * Exercises a document store end to end under Robolectric. A Note subclass and a NoteStorage
 * serialize each note as one pipe-separated line in doc.txt, inside a folder named by the document
 * id. Saves and deletes run on the storage's executor field named queue, so each test calls drain
 * before it inspects files or opens a fresh NoteStorage on the same root to read them back. The
 * tests cover listing order and type filters, recovery from a damaged file, cleanup of DELETED or
 * unreadable documents, and the thumbnail service waiting for a generation that is in progress.
 */
package com.ixneren.common.android.documents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixneren.common.Callbacks;
import com.ixneren.common.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DocumentStorageTest {

	static class Note extends Document {
		String text;

		Note() {
			super(null, DocumentType.USER_GENERATED);
		}
	}

	/** A storage as an app would subclass it: a text serializer and a folder per document. */
	static class NoteStorage extends DocumentStorage<Note> {
		final File root;

		NoteStorage(final File root) {
			this.root = root;
			setSerializer(new Serializer<Note>() {
				public String serialize(Note n) {
					// Writes id|type|time|text with the text last and unescaped, so a note with id
					// abc123, text one and time 5 becomes abc123|USER_GENERATED|5|one.
					return n.getDocumentId() + "|" + n.getDocumentType() + "|" + n.getLastModificationTime() + "|" + n.text;
				}

				public Note deserialize(String s) throws IOException {
					// The -1 limit keeps trailing empty strings, so a note with empty text still
					// splits into four parts; without it abc123|USER_GENERATED|5| would give three
					// parts and be rejected. Text that contains a pipe yields more than four parts
					// and is rejected as well.
					String[] p = s.split("\\|", -1);
					if (p.length != 4) {
						throw new IOException("bad note");
					}
					Note n = new Note();
					n.setDocumentId(p[0]);
					n.setDocumentType(Document.DocumentType.valueOf(p[1]));
					n.text = p[3];
					// No setter is used for the modification time, so the saved value is restored
					// by reflection and ordering by time survives a reload.
					setTime(n, Long.parseLong(p[2]));
					return n;
				}
			});
			setFilePathsProvider(new FilePathProvider() {
				public String getPath(Context c, String id) { return new File(root, id).getPath(); }
				public String createPath(Context c, String id) {
					File dir = new File(root, id);
					dir.mkdirs();
					return dir.getPath();
				}
				public String getDocumentsRoot(Context c) { return root.getPath(); }
				public String getDocumentFilePath(Context c, String id) { return new File(new File(root, id), "doc.txt").getPath(); }
				public String getDocumentBackupFilePath(Context c, String path) { return path + ".bak"; }
			});
		}
	}

	static void setTime(Note n, long time) {
		try {
			java.lang.reflect.Field f = Document.class.getDeclaredField("lastModificationTime");
			f.setAccessible(true);
			f.setLong(n, time);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the storage's queue by queueing a delete of an unknown id behind the work. */
	static void drain(DocumentStorage<?> storage, Context c) throws Exception {
		// Deleting an id that has no folder queues work that leaves the disk unchanged; the short
		// sleep lets that work reach the queue before the marker task is added.
		storage.deleteDocument(c, "none");
		Thread.sleep(50);
		// The executor is read by reflection and given a no-op runnable after everything else; the
		// assert fails the test if that runnable has not run within five seconds.
		java.lang.reflect.Field f = DocumentStorage.class.getDeclaredField("queue");
		f.setAccessible(true);
		final CountDownLatch latch = new CountDownLatch(1);
		((java.util.concurrent.ExecutorService) f.get(storage)).execute(new Runnable() {
			public void run() { latch.countDown(); }
		});
		assertTrue(latch.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void createSaveListReloadFromBackupAndDelete() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File root = new File(c.getFilesDir(), "notes");
		NoteStorage storage = new NoteStorage(root);

		Note first = storage.createNewDocument(c, Note.class);
		assertEquals(6, first.getDocumentId().length());
		assertTrue(new File(root, first.getDocumentId()).isDirectory());
		first.text = "one";
		storage.saveDocument(c, first);
		drain(storage, c);
		Note second = storage.createNewDocument(c, Note.class);
		second.text = "two";
		storage.saveDocument(c, second);
		drain(storage, c);
		// The clock of the test moves only when told to.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The main looper's clock was advanced by a second before this save, so the edited note
		// gets a later modification time than the second note and lists first below.
		first.text = "one, edited";
		storage.saveDocument(c, first);
		drain(storage, c);

		// A fresh storage reads the files; newest first.
		NoteStorage reopened = new NoteStorage(root);
		List<Note> notes = reopened.listDocuments(c, null);
		assertEquals(Arrays.asList("one, edited", "two"), texts(notes));
		assertEquals(2, reopened.getNumberOfDocuments(c, null));
		assertEquals(0, reopened.getNumberOfDocuments(c, Document.DocumentType.PHOTOSHOOT));

		// A damaged file falls back to the backup of the previous save, which replaces it.
		String path = new File(new File(root, first.getDocumentId()), "doc.txt").getPath();
		FileWriter w = new FileWriter(path);
		w.write("garbage");
		w.close();
		// A new NoteStorage on the same root holds nothing in memory, so it reads the garbage in
		// doc.txt; garbage has no pipes, splits into one part, and deserialize rejects it.
		Note restored = new NoteStorage(root).getDocument(c, first.getDocumentId());
		assertEquals("one", restored.text);
		// The serialized form ends with the text, so the suffix |one is enough to tell the
		// restored content from the garbage.
		assertTrue(FileUtil.readFileAsString(path).endsWith("|one"));

		reopened.deleteDocument(c, second.getDocumentId());
		drain(reopened, c);
		assertFalse(new File(root, second.getDocumentId()).exists());
		assertEquals(1, new NoteStorage(root).getNumberOfDocuments(c, null));
	}

	@Test
	public void cleanupRemovesDocumentsMarkedDeleted() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File root = new File(c.getFilesDir(), "cleanup");
		NoteStorage storage = new NoteStorage(root);
		Note keep = storage.createNewDocument(c, Note.class);
		keep.text = "keep";
		storage.saveDocument(c, keep);
		Note gone = storage.createNewDocument(c, Note.class);
		gone.text = "gone";
		gone.setDocumentType(Document.DocumentType.DELETED);
		storage.saveDocument(c, gone);
		drain(storage, c);

		NoteStorage later = new NoteStorage(root);
		later.cleanup(c);
		drain(later, c);
		// root.list returns bare folder names, so the root must hold exactly the kept note's
		// folder.
		assertEquals(Arrays.asList(keep.getDocumentId()), Arrays.asList(root.list()));
	}

	@Test
	public void thumbnailsAreGeneratedAndWaitedFor() throws Exception {
		final Context c = RuntimeEnvironment.getApplication();
		final CountDownLatch release = new CountDownLatch(1);
		final List<String> made = new ArrayList<>();
		// The generator blocks until release opens, which keeps doc1 in preparation while the wait
		// is registered; made is synchronized because generation runs off the test thread.
		ThumbnailService.setThumbnailGenerator(new ThumbnailGenerator<Integer>() {
			public void createThumbnail(Context context, String id, Integer size) {
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				synchronized (made) {
					made.add(id + "@" + size);
				}
			}

			public String getThumbnailPath(Context context, String id, Integer size) {
				return "/thumbs/" + id + "_" + size + ".png";
			}
		});
		final ThumbnailService<Integer> service = new ThumbnailService<>();
		service.createThumbnailInBackground(c, "doc1", 128);
		// The sleeps let background generation start before the wait is registered, and let the
		// wait register before the generator is released.
		Thread.sleep(100);
		final String[] path = new String[1];
		final Boolean[] waited = new Boolean[1];
		service.waitForThumbnailPathAsync(c, "doc1", 128, new Callbacks.Callback2<String, Boolean>() {
			public void callback(String p, Boolean w) {
				path[0] = p;
				waited[0] = w;
			}
		});
		Thread.sleep(100);
		release.countDown();
		// The callback needs the main looper to idle, so the loop idles it every 20 ms, for about
		// two seconds at most, until a path arrives.
		for (int i = 0; i < 100 && path[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("/thumbs/doc1_128.png", path[0]);
		assertTrue(waited[0]);
		assertEquals(Arrays.asList("doc1@128"), made);
		// Nothing in preparation: no wait.
		assertFalse(service.waitForThumbnail(c, "doc1", 128));
	}

	private static List<String> texts(List<Note> notes) {
		List<String> r = new ArrayList<>();
		for (Note n : notes) {
			r.add(n.text);
		}
		return r;
	}

	@Test
	public void cleanupDeletesFoldersThatCannotBeLoaded() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File root = new File(c.getFilesDir(), "unloadable");
		NoteStorage storage = new NoteStorage(root);
		Note keep = storage.createNewDocument(c, Note.class);
		keep.text = "keep";
		storage.saveDocument(c, keep);
		drain(storage, c);
		File broken = new File(root, "broken");
		broken.mkdirs();
		FileWriter w = new FileWriter(new File(broken, "doc.txt"));
		w.write("garbage");
		w.close();

		new NoteStorage(root).cleanup(c);
		assertEquals(Arrays.asList(keep.getDocumentId()), Arrays.asList(root.list()));
	}
}
