/*
 * Resolves absolute paths inside the app's external files directory and offers small file helpers
 * around them. getRoot looks the directory up once and caches it in a static field. The packs
 * directory is built on that root, and the sticker, animated sticker, sound, photo and video
 * directories are built on the packs directory, so each directory getter returns null when no root
 * is available. Separate helpers create a tmp directory, total file sizes recursively, copy raw
 * resources into the sounds directory, print a directory tree as text and build FileProvider URIs.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.v4.content.FileProvider;

import com.ixneren.common.FileUtil;
import com.ixneren.common.StringGenerator;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.Sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public abstract class Files {
    private static final String TAG = "Files";
    private static final String PACKS_INSTALL_DIR_NAME = "packs";
    private static final String PHOTOS_DIR_NAME = "photos";
    private static final String VIDEOS_DIR_NAME = "videos";
    private static final String STICKERS_DIR_NAME = "stickers";
    private static final String ANIMATED_STICKERS_DIR_NAME = "animated_stickers";
    private static final String SOUNDS_DIR_NAME = "sounds";
    private static final String CUSTOM_IMAGES_DIR_NAME = "custom_images";

    /**
     * Set by the first getRoot call that finds external storage and never cleared, so later calls
     * return it without asking the context again; a failed lookup leaves it null, so the next call
     * tries again.
     */
    private static String cachedRoot;

    public static String getRoot(Context context) {
        // The null check comes before the cache, so a null context yields null even after the root
        // has been cached.
        if (context == null) {
            Log.debugAssert("Passed null context to getRoot - returning null!");
            return null;
        }

        if (cachedRoot != null) {
            return cachedRoot;
        }

        // Passing null asks for the app's top-level external files directory; Android returns null
        // when shared storage is not available.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            // Records the storage state and the internal files directory in the handled-exception
            // trace before returning null, so the trace shows why no root was found.
            HandledExceptionLogger logger = HandledExceptionLoggerFactory.getInstance();
            logger.addToTrace("ExternalStorageState", Environment.getExternalStorageState());
            logger.addToTrace("FilesDir", String.valueOf(context.getFilesDir()));
            return null;
        }
        cachedRoot = externalFilesDir.getAbsolutePath();

        return cachedRoot;
    }

    /**
     * Appends the packs folder name to the root; the sticker, animated sticker, sound, photo and
     * video directories below all hang off this result.
     */
    public static String getPacksInstallDir(Context context) {
        String root = getRoot(context);
        if (root != null) {
            return FileUtil.appendPath(root, PACKS_INSTALL_DIR_NAME);
        }
        return null;
    }

    public static String getCustomImagesDir(Context context) {
        String root = getRoot(context);
        if (root != null) {
            return FileUtil.appendPath(root, CUSTOM_IMAGES_DIR_NAME);
        }
        return null;
    }

    private static String getStickersInstallDir(Context context) {
        String packsInstallDir = getPacksInstallDir(context);
        if (packsInstallDir != null) {
            return FileUtil.appendPath(packsInstallDir, STICKERS_DIR_NAME);
        }
        return null;
    }

    /**
     * Names the file after the asset uri inside the stickers directory; the animated sticker,
     * sound, photo and video path methods follow the same pattern with their own directory.
     */
    public static String getStickerPath(Context context, AssetUri uri) {
        return FileUtil.appendPath(getStickersInstallDir(context), uri.getName());
    }

    public static String getAnimatedStickersInstallDir(Context context) {
        String packsInstallDir = getPacksInstallDir(context);
        if (packsInstallDir != null) {
            return FileUtil.appendPath(packsInstallDir, ANIMATED_STICKERS_DIR_NAME);
        }
        return null;
    }

    public static String getAnimatedStickerPath(Context context, AssetUri uri) {
        return FileUtil.appendPath(getAnimatedStickersInstallDir(context), uri.getName());
    }

    public static String getSoundsInstallDir(Context context) {
        String packsInstallDir = getPacksInstallDir(context);
        if (packsInstallDir != null) {
            return FileUtil.appendPath(packsInstallDir, SOUNDS_DIR_NAME);
        }
        return null;
    }

    /**
     * Uses the name of the sound's uri as the file name and delegates to the string overload.
     */
    public static String getSoundPath(Context context, Sound sound) {
        return getSoundPath(context, sound.getUri().getName());
    }

    public static String getSoundPath(Context context, String filename) {
        return FileUtil.appendPath(getSoundsInstallDir(context), filename);
    }

    public static String getPhotosInstallDir(Context context) {
        String packsInstallDir = getPacksInstallDir(context);
        if (packsInstallDir != null) {
            return FileUtil.appendPath(packsInstallDir, PHOTOS_DIR_NAME);
        }
        return null;
    }

    public static String getPhotoPath(Context context, AssetUri uri) {
        return FileUtil.appendPath(getPhotosInstallDir(context), uri.getName());
    }

    public static String getVideosInstallDir(Context context) {
        String packsInstallDir = getPacksInstallDir(context);
        if (packsInstallDir != null) {
            return FileUtil.appendPath(packsInstallDir, VIDEOS_DIR_NAME);
        }
        return null;
    }

    public static String getVideoPath(Context context, AssetUri uri) {
        return FileUtil.appendPath(getVideosInstallDir(context), uri.getName());
    }

    /**
     * Unlike the typed getters, joins any caller-given name straight onto the packs directory, so
     * the name may point at a file or a subfolder.
     */
    @Nullable
    public static String getContentPath(Context context, String name) {
        String packsInstallDir = getPacksInstallDir(context);
        if (packsInstallDir == null) {
            return null;
        }
        return FileUtil.appendPath(packsInstallDir, name);
    }

    /**
     * Resolves a name directly under the root, outside the packs tree.
     */
    public static String getNamedFile(Context context, String filename) {
        String root = getRoot(context);
        if (root == null) {
            return null;
        }
        return FileUtil.appendPath(root, filename);
    }

    /**
     * Reads the external directory itself instead of going through getRoot, so the cache is
     * neither used nor filled. It makes sure the tmp folder exists and returns a path with a
     * random eight-character alphanumeric name inside it; only the folder is created here, not the
     * file.
     */
    @Nullable
    public static String getTempFile(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        String dir = FileUtil.appendPath(externalFilesDir.getAbsolutePath(), "tmp");
        FileUtil.createDirectory(dir, true);
        return FileUtil.appendPath(dir, StringGenerator.newString(StringGenerator.AlphaBet.ALPHANUMERIC, 8));
    }

    /**
     * Same lookup and directory creation as getTempFile, but returns the tmp folder itself.
     */
    @Nullable
    public static String getTempFolder(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return null;
        }
        String dir = FileUtil.appendPath(externalFilesDir.getAbsolutePath(), "tmp");
        FileUtil.createDirectory(dir, true);
        return dir;
    }

    public static long getSize(String path) {
        return getSize(new File(path));
    }

    /**
     * Returns the byte length for a file, the recursive sum for a directory, and 0 for null or for
     * a path that is neither, such as a missing one. A directory holding files of 10 and 20 bytes
     * and a subfolder with one 5-byte file totals 35.
     */
    public static long getSize(File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        if (file.isDirectory()) {
            long total = 0;
            // list() returns null on an I/O error or when the path is no longer a directory; such
            // a directory counts as 0.
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    total += getSize(new File(file, child));
                }
            }
            return total;
        }
        return 0;
    }


    /**
     * Copies a raw resource into the sounds directory and returns the target path whether or not a
     * copy took place. The extension is appended as given, so it must include its dot: "beep" with
     * ".mp3" gives beep.mp3. Any Throwable, including runtime errors, is rethrown wrapped in an
     * IOException.
     */
    public static String copyRawResourceToSoundInstallDir(Context context,
                                                          @RawRes int resourceId,
                                                          String filename,
                                                          String extension,
                                                          boolean overwrite) throws IOException {
      try {
        String soundsDir = getSoundsInstallDir(context);
        FileUtil.createDirectory(soundsDir, true);

        String fullFilename = filename + extension;
        String filePath = FileUtil.appendPath(soundsDir, fullFilename);

        HandledExceptionLogger logger = HandledExceptionLoggerFactory.getInstance();
        // An existing file is kept only when overwrite is false; with overwrite true the resource
        // is copied over it.
        if ((!overwrite) & FileUtil.fileExists(filePath)) {
          Log.d(TAG, "Not copying sound file from resources. already exists: " + filePath);
        } else {
          logger.log("Copying sound. filename: " + fullFilename + " to: " + filePath);

          InputStream is = context.getResources().openRawResource(resourceId);
          FileUtil.copyFile(is, filePath);

          // Reports through debugAssert when no file exists after the copy; the path is returned
          // either way.
          Log.debugAssert(new File(filePath).exists(), "Copy music from resources failed");
        }
        return filePath;
      } catch (Throwable e) {
        throw new IOException(e);
      }
    }


    public static String dump(String path, DumpOption dumpOption) {
        return dump(new File(path), dumpOption);
    }

    /**
     * Captures the current time once, so every entry's age is measured from the same instant.
     * Sizes are formatted with digit grouping, for example 1,234,567 in an English locale.
     */
    public static String dump(File fileOrDir, DumpOption dumpOption) {
        StringBuffer sb = new StringBuffer();
        dump(fileOrDir, 0, System.currentTimeMillis(), dumpOption, sb, new DecimalFormat("#,##0"));
        return sb.toString();
    }

    /**
     * Writes one line per entry: files as "- name age size;" and directories as "+ [name] age
     * size;". Each line is prefixed with one '|' per level of depth, and the top directory shows
     * its absolute path while deeper ones show only their name.
     */
    private static void dump(File fileOrDir, int indentation, long nowTime, DumpOption dumpOption,  StringBuffer stringBuffer, DecimalFormat sizeFormat) {
        // Paths that are neither a file nor a directory, such as missing ones, produce no output.
        if (!fileOrDir.isFile() && !fileOrDir.isDirectory()) {
            // Nothing to do
            return;
        }

        boolean isFile = fileOrDir.isFile();
        // DUMP_ONLY_FOLDERS drops every file, DUMP_FOLDERS_AND_LARGE_FILES drops files under
        // 1,000,000 bytes, and DUMP_ALL_FILES keeps them all.
        if (isFile && (dumpOption == DumpOption.DUMP_ONLY_FOLDERS
                || (dumpOption == DumpOption.DUMP_FOLDERS_AND_LARGE_FILES && fileOrDir.length() < 1000000))) {
            return;
        }

        for (int i = 0; i < indentation; ++i) {
            stringBuffer.append('|');
        }

        // Age is printed in the largest whole unit that is nonzero: 90,000 seconds gives 1500
        // minutes, 25 hours and 1 day, so "1d"; 45 seconds stays "45s".
        long age = (nowTime - fileOrDir.lastModified()) / 1000;
        long minutes = age / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        String ageString;
        if (days > 0) {
            ageString = days + "d";
        } else if (hours > 0) {
            ageString = hours + "h";
        } else if (minutes > 0) {
            ageString = minutes + "m";
        } else {
            ageString = age + "s";
        }

        if (isFile) {
            long length = fileOrDir.length();
            // Empty files are left out.
            if (length > 0) {
                stringBuffer.append("- ");
                stringBuffer.append(fileOrDir.getName() + " " + ageString + " " + sizeFormat.format(length));
                stringBuffer.append(";\n");
            }
        } else if (fileOrDir.isDirectory()) {
            // A directory whose total size is 0 is left out together with everything beneath it,
            // because the recursion happens only inside this branch.
            long size = getSize(fileOrDir);
            if (size > 0) {
                stringBuffer.append("+ ");
                stringBuffer.append("[" + (indentation == 0 ? fileOrDir.getAbsolutePath() : fileOrDir.getName()) + "] " + ageString + " " + sizeFormat.format(size));
                stringBuffer.append(";\n");

                String []children = fileOrDir.list();
                if (children != null) {
                    for (String child: children) {
                        dump(new File(fileOrDir, child), indentation + 1, nowTime, dumpOption, stringBuffer, sizeFormat);
                    }
                }
            }
        }
    }

    /**
     * The authority is the app's package name plus ".provider" and must match a FileProvider
     * declared in the manifest; getUriForFile throws IllegalArgumentException for files outside
     * the provider's configured paths.
     */
    public static Uri getFileProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, AndroidUtil.getApplicationPackageName(context) + ".provider", file);
    }

    /**
     * Controls which files dump lists; directories are listed whenever their total size is
     * nonzero.
     */
    public enum DumpOption {
            DUMP_ONLY_FOLDERS,
            DUMP_FOLDERS_AND_LARGE_FILES,
            DUMP_ALL_FILES
        }
}
