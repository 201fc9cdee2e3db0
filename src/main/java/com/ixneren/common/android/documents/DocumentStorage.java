/*
 * Keeps documents of one subclass as serialized text files, one folder per id laid out by a
 * FilePathProvider, with an in-memory cache keyed by id. Reads load synchronously through the
 * cache. Saves and deletes go onto a single-thread executor and run one at a time in call order.
 * Each save moves the current file to a backup first, and a load that cannot read the current file
 * falls back to that backup and copies it back. setSerializer and setFilePathsProvider must be
 * called before any other method, since both fields are used without checks.
 */
package com.ixneren.common.android.documents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixneren.common.Benchmark;
import com.ixneren.common.FileUtil;
import com.ixneren.common.StringGenerator;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentStorage<T extends Document> {
    private static final int DOCUMENT_ID_LEN = 6;
    private static final String TAG = "DocumentStorage";

    // TODO: allow flushing of queue before calling stuff like cleanup()
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private Serializer<T> serializer;
    private FilePathProvider filePathsProvider;
    /**
     * A failed load is stored as a null value, which reads the same as a missing entry, so the
     * next getDocument tries loading again.
     */
    private Map<String, T> documentCache = Collections.synchronizedMap(new HashMap<String, T>());

    protected void setSerializer(Serializer<T> serializer){
        this.serializer = serializer;
    }

    protected void setFilePathsProvider(FilePathProvider filePathsProvider) {
        this.filePathsProvider = filePathsProvider;
    }

    /**
     * Builds documentClass by reflection, gives it a fresh id, asks the provider for its folder
     * and caches it; nothing is written to a file until saveDocument.
     */
    @NonNull
    public T createNewDocument(Context context, Class<?> documentClass){
        T document = null;
        try {
            Constructor[] cs = documentClass.getDeclaredConstructors();
            Constructor c = null;
            // Stops at the first declared no-argument constructor; without one, c ends as the last
            // declared constructor and the no-argument newInstance call throws into the catch
            // below.
            for (Constructor constructor : cs) {
                c = constructor;
                if (constructor.getGenericParameterTypes().length == 0) {
                    break;
                }
            }
            Log.debugAssert(c != null, "wrong document class passed" + documentClass.getCanonicalName());
            // Lets the constructor run even when it is not public.
            c.setAccessible(true);
            document = (T) c.newInstance();
        } catch (Throwable t) {
            Log.e(TAG, "error: ", t);
            Log.debugAssert("unknown class passed: " + documentClass.getCanonicalName());
        }
        Log.debugAssert(document != null, "failed constructing a document: " + documentClass.getCanonicalName());

        // generate a new documentId
        String newDocumentId = generateNewDocumentId(context);
        document.setDocumentId(newDocumentId);

        filePathsProvider.createPath(context, newDocumentId);

        documentCache.put(newDocumentId, document);
        Log.d(TAG, "Created document: " + newDocumentId);

        return document;
    }

    @Nullable
    public T getDocument(Context context, String documentId) {
        // A cache hit returns the instance every caller shares, so one caller's edits are seen by
        // all.
        T document = documentCache.get(documentId);
        if (document != null) {
            return document;
        }

        Log.d(TAG, "Loading document: " + documentId);

        document = loadDocument(context, documentId);
        documentCache.put(documentId, document);
        return document;
    }

    public void saveDocument(Context context, T document) {
        String documentId = document.getDocumentId();
        // Caching first means the queued write serializes whatever instance is cached under this
        // id when it runs, not a snapshot taken now.
        documentCache.put(documentId, document);
        saveDocumentAsync(context, documentId);
    }

    public List<T> listDocuments(Context context, @Nullable Document.DocumentType documentType) {
        List<T> documents = new ArrayList<>();
        String documentsRoot = filePathsProvider.getDocumentsRoot(context);
        if (documentsRoot != null) {
            File root = new File(documentsRoot);
            // listFiles returns null when the root is not a readable directory; that yields an
            // empty list.
            File[] files = root.listFiles();
            if (files == null) {
                return documents;
            }
            // Each entry's name is taken as a document id and loaded through getDocument, which
            // fills the cache.
            for (File file : files) {
                T document = getDocument(context, file.getName());
                if (document != null) {
                    if (documentType == null || document.getDocumentType() == documentType) {
                        documents.add(document);
                    }
                }
            }
            Collections.sort(documents, new Comparator<T>() {
                @Override
                public int compare(T t1, T t2) {
                    // Arguments are reversed to sort newest first; times 200 and 100 put the 200
                    // document ahead.
                    return Long.valueOf(t2.getLastModificationTime()).compareTo(Long.valueOf(t1.getLastModificationTime()));
                }
            });
        }
        
        return documents;
    }

    public int getNumberOfDocuments(Context context, @Nullable Document.DocumentType documentType) {
        List<T> documents = new ArrayList<>();
        String documentsRoot = filePathsProvider.getDocumentsRoot(context);
        if (documentsRoot != null) {
            File root = new File(documentsRoot);
            File[] files = root.listFiles();
            if (files == null) {
                return 0;
            }
            // With no type filter, entries are counted without loading, so an unloadable folder
            // counts here while listDocuments would leave it out.
            if (documentType == null) {
                return files.length;
            }

            for (File file : files) {
                T document = getDocument(context, file.getName());
                if (document != null && document.getDocumentType() == documentType) {
                    documents.add(document);
                }
            }

            return documents.size();
        } else {
            return 0;
        }
    }

    /**
     * Queues the delete operation to complete when all other operations are completed
     */
    public synchronized void deleteDocument(final Context context, final String documentId) {
        Log.d(TAG, "Queueing document delete: " + documentId);
        // The cache removal also runs on the worker, so saves queued earlier still find their
        // document.
        queue.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Deleting document: " + documentId + " existing holder must not save!");
                documentCache.remove(documentId);
                deleteDocumentFolder(context, documentId);
            }
        });
    }

    public void cleanup(Context context) {
        Log.d(TAG, "deleting files marked for delete");
        // listDocuments loads these into the cache, so the scan below skips them and leaves them
        // to the queued deletes, which may run after cleanup returns.
        for (T document : listDocuments(context, Document.DocumentType.DELETED)) {
            String documentId = document.getDocumentId();
            Log.d(TAG, "deleting: " + documentId);
            deleteDocument(context, documentId);
        }

        // check that all documents can be loaded, if not, give in and delete them.

        String documentsRoot = filePathsProvider.getDocumentsRoot(context);
        if (documentsRoot != null) {
            File root = new File(documentsRoot);
            File[] files = root.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String documentId = file.getName();
                // Any id cached with a loaded document is skipped; ids whose earlier load failed
                // and was cached as null are loaded again.
                if (documentCache.get(documentId) != null) {
                    Log.d(TAG, "document " + documentId + "in memory, not deleting now. later is better.");
                } else {
                    // Loads directly, past the cache, so a readable document found here is not
                    // cached.
                    T document = loadDocument(context, documentId);
                    if (document == null) {
                        Log.w(TAG, "could not load " + documentId + " deleting folder from storage.");
                        // Deletes at once on the calling thread rather than through the queue.
                        deleteDocumentFolder(context, documentId);
                    }
                }
            }
        }
    }

    private void saveDocumentAsync(final Context context, final String documentId) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Saving document: " + documentId);
                // Read when the task runs, so the latest instance saved under this id is written;
                // if a delete queued earlier removed it, this save does nothing.
                T document = documentCache.get(documentId);
                // this may be ok, but for now, just report it. later we can delete this.
                Log.debugAssert(document != null, "attempting to save a document that was never loaded");
                if (document == null) {
                    return;
                }
                // Stamped on the worker just before serializing, so the stored time is when the
                // write ran, not when saveDocument was called.
                document.setLastModificationTime();
                String serialized = serializer.serialize(document);
                saveDocument(context, documentId, serialized);
            }
        });
    }

    /**
     * Tries the current file, then the backup. When the backup loads and a current file exists, it
     * reports the current file and copies the backup over it so the next load reads the current
     * file. With no current file, the backup's document is returned without copying.
     */
    @Nullable
    private synchronized T loadDocument(Context context, String documentId) {
        Benchmark b = Benchmark.start("loadDcument");

        T document = loadDocumentInternal(context, documentId, FileType.CURRENT);
        if (document == null) {
            Log.w(TAG, "load failed, trying to restore from backup");
            document = loadDocumentInternal(context, documentId, FileType.BACKUP);
            if (document != null) {
                String currentFilePath = filePathsProvider.getDocumentFilePath(context, documentId);
                if (FileUtil.fileExists(currentFilePath)) {
                    sendCorruptFileForDiagnostics(currentFilePath);
                    String backupFilePath = filePathsProvider.getDocumentBackupFilePath(context, currentFilePath);
                    try {
                        FileUtil.copyFile(backupFilePath, currentFilePath);
                    } catch (IOException e) {
                        HandledExceptionLoggerFactory.getInstance().logException(e);
                    }
                }
            }
        }

        Log.d(TAG, b.end().toString());
        return document;
    }

    /**
     * Returns null for a missing file, a null read or any exception, including a failed
     * deserialize. The backup path is derived from the current file path, not from the id.
     */
    @Nullable
    private synchronized T loadDocumentInternal(Context context, String documentId, FileType fileType) {
        try {
            String filePath = filePathsProvider.getDocumentFilePath(context, documentId);

            if (fileType == FileType.BACKUP) {
                filePath = filePathsProvider.getDocumentBackupFilePath(context, filePath);
            }

            if (!FileUtil.fileExists(filePath)) {
                Log.e(TAG, "Failed: file does not exist: " + filePath);
                return null;
            }

            String fileText = FileUtil.readFileAsString(filePath);

            if (fileText == null) {
                HandledExceptionLoggerFactory.getInstance().log(documentId + " serialization returned null. File Type: " + fileType);
                Log.e(TAG, "Failed: read returned null: " + filePath);
                return null;
            }

            return serializer.deserialize(fileText);
        } catch (Exception e) {
            Log.e(TAG, "Error: ", e);
            HandledExceptionLoggerFactory.getInstance().logException(e);
            return null;
        }
    }

    private static void sendCorruptFileForDiagnostics(String currentFilePath) {
        String fileEnd = null;
        try {
            fileEnd = FileUtil.readFileAsString(currentFilePath);
            if (fileEnd != null) {
                int len = fileEnd.length();
                // Keeps only the last 100 characters; a 250-character file yields characters 150
                // through 249.
                if (len > 100){
                    fileEnd = fileEnd.substring(len - 100);
                }
            }
        } catch (Exception readEx) {
            fileEnd = "failed to read file.";
        }

        Exception corruptFileException = new Exception("Detected corrupted document file. end of file: " + fileEnd);
        HandledExceptionLoggerFactory.getInstance().logException(corruptFileException);
    }

    private synchronized void saveDocument(Context context, String documentId, String fileText) {
        Benchmark benchmark = Benchmark.start("saveDocument");

        try {
            // A null folder path ends the save with no write, leaving the document only in memory.
            String path = filePathsProvider.createPath(context, documentId);
            if (path == null) {
                return;
            }
            BufferedWriter out = null;

            try {
                String filePath = filePathsProvider.getDocumentFilePath(context, documentId);

                // Drops the old backup and renames the current file to backup before writing, so
                // the previous version stays on disk while the new one is written.
                if (FileUtil.fileExists(filePath)) {
                    String backupFilePath = filePathsProvider.getDocumentBackupFilePath(context, filePath);
                    FileUtil.deleteFile(backupFilePath);
                    FileUtil.renameFile(filePath, backupFilePath);
                }

                // FileWriter truncates any file at this path and writes with the platform default
                // charset.
                out = new BufferedWriter(new FileWriter(filePath));
                out.write(fileText);
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error: ", e);
                HandledExceptionLoggerFactory.getInstance().logException(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } finally {
            Log.d(TAG, benchmark.end().toString());
        }

        // TODO: consider saving (copying) to persistent storage like dropbox for document export
    }

    private String generateNewDocumentId(Context context) {
        StringGenerator stringGenerator = new StringGenerator(StringGenerator.AlphaBet.ALPHANUMERIC);

        String documentId;
        // Draws six alphanumeric characters and draws again while a folder for that id already
        // exists.
        do {
            documentId = stringGenerator.generate(DOCUMENT_ID_LEN);
        } while (exists(context, documentId));

        return documentId;
    }

    private boolean exists(Context context, String documentId) {
        String path = filePathsProvider.getPath(context, documentId);
        // A null path counts as not existing, so the id is accepted.
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    private void deleteDocumentFolder(Context context, String documentId) {
        String path = filePathsProvider.getPath(context, documentId);
        if (path == null) {
            return;
        }
        Log.d(TAG, "deleting folder: " + path);
        FileUtil.deleteDirectory(path);
    }

    private enum FileType {
        CURRENT,
        BACKUP
    }
}
