/*
 * Static helpers for files, paths and streams: human-readable sizes, listing directories, zipping
 * and unzipping, copying, deleting, reading whole streams as bytes or UTF-8 text, and MD5
 * checksums turned into hex by Hex64. Whole-stream reads in getBytesFromFile and the
 * readFileAsString and readInputStreamAsString family all end in readInputStreamAsByteArray. Paths
 * are joined with appendPath, which unzip also uses to place each entry under its target
 * directory. The class keeps no mutable state. Some methods that receive a stream close it (unzip,
 * getInputStreamMd5Digest, writeToFile), while the stream-to-stream copy helpers leave it open.
 */
package com.ixneren.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {
	/**
	 * Binary units: each step is a factor of 1024, so ONE_GB is 1073741824 bytes; the long type
	 * keeps the products from overflowing int.
	 */
	public static final long ONE_KB = 1024;
	public static final long ONE_MB = ONE_KB * ONE_KB;
	public static final long ONE_GB = ONE_KB * ONE_KB * ONE_KB;

	private static final String TAG = FileUtil.class.getSimpleName();
	private static final int ZIP_BUF_SIZE = 8192;
	/**
	 * Default chunk size for whole-stream reads, writes and MD5 hashing when the caller supplies
	 * no buffer.
	 */
	private static final int READ_INPUT_STREAM_BUF_SIZE = 1024;

	/**
	 * Picks the largest unit whose truncated quotient is at least one, so 1536 gives "1 KB" and 5
	 * * ONE_MB - 1 gives "4 MB"; zero and negative sizes fall through to the bytes branch.
	 */
	public static String byteCountToDisplaySize(long size) {
		String displaySize;

		if (size / ONE_GB > 0) {
			displaySize = String.valueOf(size / ONE_GB) + " GB";
		} else if (size / ONE_MB > 0) {
			displaySize = String.valueOf(size / ONE_MB) + " MB";
		} else if (size / ONE_KB > 0) {
			displaySize = String.valueOf(size / ONE_KB) + " KB";
		} else {
			displaySize = String.valueOf(size) + " bytes";
		}
		return displaySize;
	}

	/**
	 * With no explicit paths the whole basePath tree, subdirectories included, is zipped;
	 * otherwise only the given paths are added, and the List overload still makes entry names
	 * relative to basePath.
	 */
	public static void zip(String zipPath, String basePath,
			String... filesToZipPaths) throws IOException {
		ArrayList<File> files;
		if (filesToZipPaths == null || filesToZipPaths.length == 0) {
			files = listDirectory(basePath, true);
		} else {
			files = new ArrayList<File>(filesToZipPaths.length);
			for (String p : filesToZipPaths) {
				files.add(new File(p));
			}
		}

		zip(zipPath, basePath, files);
	}

	/**
	 * Collects regular files depth first; directories themselves are never added, and without
	 * includeSubdirectories nested directories are left out entirely. A missing or non-directory
	 * path makes listFiles return null, which yields an empty list rather than null.
	 */
	public static ArrayList<File> listDirectory(String directoryPath,
			boolean includeSubdirectories) {
		ArrayList<File> directoryFiles = new ArrayList<File>();
		File rootDir = new File(directoryPath);
		File[] files = rootDir.listFiles();

		if (files == null) {
			return directoryFiles;
		}

		for (File f : files) {
			if (!f.isDirectory()) {
				directoryFiles.add(f);
			} else if (includeSubdirectories) {
				directoryFiles.addAll(listDirectory(f.getAbsolutePath(), true));
			}
		}

		return directoryFiles;
	}

	/**
	 * Returns the entries newest first, or null when listFiles returns null. Each timestamp is
	 * read once into a FileSnapshot before sorting, so the comparator sees fixed values even if
	 * files change during the sort; the original array is then refilled in sorted order.
	 */
	public static File[] listDirectoryByLastModifiedTime(File directory) {

		File[] files = directory.listFiles();
		
		
		if (files == null) {
			return null;
		}
		
		
		FileSnapshot[] fileSnapshots = new FileSnapshot[files.length];
		for (int i = 0; i < files.length; i++) {
			fileSnapshots[i] = new FileSnapshot(files[i]);
		}

		Arrays.sort(fileSnapshots, new Comparator<FileSnapshot>() {

			@Override
			public int compare(FileSnapshot lhs, FileSnapshot rhs) {
				// Comparing rhs to lhs reverses the natural order: a file modified at 200 sorts
				// before one modified at 100.
				return Long.valueOf(rhs.lastModified).compareTo(lhs.lastModified);
			}
		});
		
		for (int i = 0; i < files.length; i++) {
			files[i] = fileSnapshots[i].file;
		}
		
		return files;
	}

	private static class FileSnapshot {
		private File file;
		private long lastModified;
		
		private FileSnapshot(File file) {
			this.file = file;
			this.lastModified = file.lastModified();
		}
	}
	
	/**
	 * Creates or truncates the zip file, then adds every listed file as an entry at maximum
	 * compression. If a file cannot be opened, the exception propagates and the outer finally
	 * still closes the zip stream.
	 */
	public static void zip(String zipPath, String basePath,
			List<File> filesToZip) throws IOException {
		byte[] buf = new byte[ZIP_BUF_SIZE];
		FileOutputStream fos = new FileOutputStream(zipPath);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
		try {
			zos.setLevel(Deflater.BEST_COMPRESSION);

			for (File f : filesToZip) {
				FileInputStream fin = new FileInputStream(f);
				BufferedInputStream bin = new BufferedInputStream(fin, ZIP_BUF_SIZE);
				try {
					String filePath = f.getAbsolutePath();
					// With basePath "/data", the file "/data/a/b.txt" becomes entry "/a/b.txt",
					// while "/other/c.txt" does not match the prefix and becomes just "c.txt".
					String relativePath = (basePath != null && filePath
							.startsWith(basePath)) ? filePath.substring(basePath
							.length()) : f.getName();

					ZipEntry zipEntry = new ZipEntry(relativePath);
					zipEntry.setTime(-1);
					zos.putNextEntry(zipEntry);

					int bytesRead;
					while ((bytesRead = bin.read(buf, 0, ZIP_BUF_SIZE)) != -1) {
						zos.write(buf, 0, bytesRead);
					}
				} finally {
					bin.close();
				}
			}
		} finally {
			zos.close();
		}
	}

	/**
	 * The opened stream is handed to the stream overload, which closes it through the
	 * ZipInputStream.
	 */
	public static void unzip(String zipPath, String unzipPath,
			boolean allowOverwrite) throws IOException {
		File zipFile = new File(zipPath);
		InputStream is = new FileInputStream(zipFile);

		unzip(is, unzipPath, allowOverwrite);
	}

	public static void unzip(String zipPath, String unzipPath)
			throws IOException {
		unzip(zipPath, unzipPath, true);
	}

	public static void unzip(InputStream inputStream, String unzipPath)
			throws IOException {
		unzip(inputStream, unzipPath, true);
	}

	/**
	 * Extracts each entry under unzipPath and creates any missing parent directories. Directory
	 * entries, whose joined names end with the separator, are skipped, and existing files are
	 * skipped when allowOverwrite is false. An entry that resolves outside the target, or one with
	 * no bytes, aborts with an IOException; files written before that stay on disk. An archive
	 * with no entries is reported as invalid after the stream is closed.
	 */
	public static void unzip(InputStream inputStream, String unzipPath,
			boolean allowOverwrite) throws IOException {
		ZipInputStream zin = new ZipInputStream(
				new BufferedInputStream(inputStream));
		ZipEntry e;
		boolean hasAtLeastOneUnzippedFile = false;
		try {
			// Appending an empty part adds a trailing separator, but the canonical form drops it.
			// It is added back so the prefix test below matches only paths inside the directory:
			// for target "out", a sibling such as "out2/x" does not match.
			String unzipDirectoryPath = new File(appendPath(unzipPath, ""))
					.getCanonicalPath();
			if (!unzipDirectoryPath.endsWith(File.separator)) {
				unzipDirectoryPath += File.separator;
			}

			while ((e = zin.getNextEntry()) != null) {
				// Any entry, including directories and skipped files, makes the
				// zip file valid.
				hasAtLeastOneUnzippedFile = true;
				byte[] buf = new byte[ZIP_BUF_SIZE];
				String name = e.getName();
				String destFileName = appendPath(unzipPath, name);
				if (destFileName.endsWith(File.separator)) {
					// Directory.
					continue;
				} else if (fileExists(destFileName) && !allowOverwrite) {
					// File exists and not allowed to overwrite - skip.
					continue;
				}

				// It is more common that zip files do not have folder entries and
				// only file entries.
				// sometimes zip files have entries that do not have directory
				// entries. here we make
				// sure to create any missing directory:
				File destFile = new File(destFileName);
				// Canonicalization resolves ".." segments, so an entry named "../x" lands outside
				// the target and is rejected before any directory is made or any byte is written.
				if (!destFile.getCanonicalPath().startsWith(unzipDirectoryPath)) {
					throw new IOException("Zip entry is outside of the target directory: "
							+ e.getName());
				}
				File destFileDirectory = destFile.getParentFile();
				if (destFileDirectory != null) {
					destFileDirectory.mkdirs();
				}

				FileOutputStream fout = new FileOutputStream(destFileName);
				BufferedOutputStream bout = new BufferedOutputStream(fout,
						ZIP_BUF_SIZE);
				int len;
				boolean zipEntryIsEmpty = true;
				try {
					while ((len = zin.read(buf, 0, ZIP_BUF_SIZE)) != -1) {
						bout.write(buf, 0, len);
						zipEntryIsEmpty = false;
					}
					bout.flush();
				} finally {
					bout.close();
				}

				// The check runs after the file has been written and closed, so a zero-length
				// entry leaves an empty file behind before the exception.
				if (zipEntryIsEmpty) {
					throw new IOException("Zip file contains empty file: "
							+ e.getName());
				}
			}
		} finally {
			zin.close();
		}

		if (!hasAtLeastOneUnzippedFile) {
			throw new IOException("Zip file is invalid. It has no entries");
		}
	}

	public static File createTempDirectory(File baseDirectory)
			throws IOException {
		return createTempDirectory(baseDirectory, "temp");
	}

	/**
	 * Reserves a unique name by creating a temp file with the current nanoTime as its suffix, then
	 * replaces that file with a directory of the same name; if either step fails, an IOException
	 * is thrown. A null baseDirectory means the system temp directory, as File.createTempFile
	 * defines.
	 */
	public static File createTempDirectory(File baseDirectory, String prefix)
			throws IOException {
		long now = System.nanoTime();
		File tempFile = File.createTempFile(prefix, Long.toString(now),
				baseDirectory);
		if (!(tempFile.delete())) {
			throw new IOException("Could not delete temp file: "
					+ tempFile.getAbsolutePath());
		}

		if (!tempFile.mkdir()) {
			throw new IOException("Could not create temp directory: "
					+ tempFile.getAbsolutePath());
		}

		return tempFile;
	}

	/**
	 * Deletes children depth first, then the directory itself. Only the final delete decides the
	 * result, so a child that could not be removed surfaces as false there. A path that does not
	 * exist skips the loop, and delete returns false.
	 */
	public static boolean deleteDirectory(File directory) {
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (files == null) { // directory is not a directory.
				return false;
			}
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return directory.delete();
	}

	public static void deleteFiles(String... paths) {
		for (String p : paths) {
			deleteFile(p);
		}
	}

	/**
	 * Only regular files are removed; null, missing paths and directories all return false.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		if (f.exists() && f.isFile()) {
			return f.delete();
		} else {
			return false;
		}
	}

	public static boolean deleteDirectory(String fullPath) {
		return deleteDirectory(new File(fullPath));
	}

	/**
	 * Runs deleteDirectory on a new minimum-priority thread and returns at once; the boolean
	 * result is discarded.
	 */
	public static void deleteDirectoryAsync(final String fullPath) {
		Thread deleter = new Thread() {
			public void run() {
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				deleteDirectory(fullPath);
			}
		};
		deleter.start();
	}

	/**
	 * The buffer is sized to the file length, so a whole file is usually read in one chunk. An
	 * empty file makes the buffer zero long, and readInputStreamAsByteArray then throws. The
	 * returned array is a new copy from the byte stream, not that first buffer.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		InputStream is = null;

		try {
			is = new FileInputStream(file);
			bytes = FileUtil.readInputStreamAsByteArray(is, bytes);
		} finally {
			if (is != null) {
				is.close();
			}
		}

		return bytes;

	}

	public static void copyFile(String from, String to) throws IOException {
		copyFile(new File(from), new File(to));
	}
	
	/**
	 * File.renameTo only reports failure as false; here that becomes an IOException naming both
	 * paths.
	 */
	public static void renameFile(String from, String to) throws IOException {
		if (!new File(from).renameTo(new File(to))) {
			throw new IOException("Rename: " + from + " to: " + to + " failed.");
		}
	}

	/**
	 * Refuses a directory destination, removes any existing file and creates missing parents
	 * before copying. Each pass asks for at most 512 KB at offset and stops once a pass moves
	 * nothing. For a 1048576-byte source, passes at offsets 0 and 524288 each move 524288 bytes,
	 * and a third pass at the end moves 0.
	 */
	public static void copyFile(File src, File dest) throws IOException {
		if (dest.isDirectory()) {
			throw new IOException("dest file is directory, can't override: "
					+ dest.getAbsolutePath());
		}
		dest.delete();
		File destDirectory = dest.getParentFile();
		if (destDirectory != null) {
			destDirectory.mkdirs();
		}
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dest).getChannel();
			long size = inChannel.size();

			// Transfer in chunks of at most 512KB.
			long maxSize = 512 << 10;

			long offset = 0;
			long bytesWritten;
			do {
				bytesWritten = outChannel.transferFrom(inChannel, offset,
						Math.min(maxSize, size));
				offset += Math.min(maxSize, size);
			} while (bytesWritten > 0);

		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}

	public static void copyFile(InputStream inputStream, File destinationFile)
			throws IOException {
		OutputStream outStream = new FileOutputStream(destinationFile);
		try {
			copyFile(inputStream, outStream);
		} finally {
			outStream.close();
		}
	}

	public static void copyFile(InputStream inputStream, String toFilePath)
			throws IOException {
		OutputStream outStream = new FileOutputStream(toFilePath);
		try {
			copyFile(inputStream, outStream);
		} finally {
			outStream.close();
		}
	}

	/**
	 * Copies until read returns 0 or -1; neither stream is flushed or closed here.
	 */
	public static void copyFile(InputStream is, OutputStream out)
			throws IOException {
		byte[] buff = new byte[4096]; // buffer that store data temporarily
		int bytesRead;
		while ((bytesRead = is.read(buff)) > 0) {
			out.write(buff, 0, bytesRead);
		}
	}

	/**
	 * Copies and hashes the same bytes in one pass and returns the MD5 as uppercase hex from
	 * Hex64.toHex; the caller still owns and must close both streams.
	 */
	public static String copyAndCalculateMd5(InputStream inputStream,
			OutputStream outputStream) throws IOException,
			NoSuchAlgorithmException {
		MessageDigest md5Digest = MessageDigest.getInstance("MD5");

		byte[] buff = new byte[4096]; // buffer that store data temporarily
		int bytesRead;
		while ((bytesRead = inputStream.read(buff)) > 0) {
			outputStream.write(buff, 0, bytesRead);
			md5Digest.update(buff, 0, bytesRead);
		}
		byte[] messageDigest = md5Digest.digest();

		String md5 = Hex64.toHex(messageDigest);
		return md5;
	}

	/**
	 * Returns everything before the last separator, or the input itself when there is none:
	 * "/root/a.txt" gives "/root", and "a.txt" gives "a.txt".
	 */
	public static String getDirectory(String filePath) {
		int pos = filePath.lastIndexOf(File.separator);
		return (pos == -1) ? filePath : filePath.substring(0, pos);
	}

	/**
	 * returns the last file or directory name in the given path.
	 * 
	 * @param path
	 *            for example: /root/test.txt or /root/dir/
	 * @return the last element - in the example above: "test.txt" and "dir"
	 *         respectively.
	 */
	public static String getLastPathElement(String path) {
		int pos = path.lastIndexOf(File.separator);
		return (pos == -1) ? path : path.substring(pos + 1);
	}

	/**
	 * Puts exactly one separator at each boundary when parts carry at most one leading separator.
	 * On Unix, appendPath("/a", "b", "/c") gives "/a/b/c", and appendPath("/a/", "") gives "/a/",
	 * which unzip relies on.
	 */
	public static String appendPath(String path, String... parts) {
		StringBuilder sBuilder = new StringBuilder(path);
		for (String part : parts) {
			appendPath(sBuilder, part);
		}

		return sBuilder.toString();
	}

	/**
	 * A separator is added only when the builder does not already end with one, and only the first
	 * character of part is dropped when it is a separator.
	 */
	public static void appendPath(StringBuilder sBuilder, String part) {
		if (!sBuilder.toString().endsWith(File.separator)) {
			sBuilder.append(File.separator);
		}

		sBuilder.append(part.startsWith(File.separator) ? part.substring(1)
				: part);
	}

	/**
	 * Replaces the text after the last dot and keeps the dot: "a.txt" with "md" gives "a.md", and
	 * "a" gives "a.md". The dot search covers the whole path, so "d.x/f" gives "d.md".
	 */
	public static String changeExtension(String path, String newExtension) {
		int pos = path.lastIndexOf(".");
		if (pos != -1) {
			return path.substring(0, pos + 1) + newExtension;
		} else {
			return path + "." + newExtension;
		}
	}

	/**
	 * Splits on '/' rather than File.separator, then drops the last dot and what follows it:
	 * "/x/a.b.c" gives "a.b".
	 */
	public static String getBaseName(String path) {
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		if (fileName.indexOf('.') >= 0) {
			fileName = fileName.substring(0, fileName.lastIndexOf('.'));
		}
		return fileName;
	}

	/**
	 * Null or empty input (as StringUtil.isEmptyOrNull decides) and paths without a dot give "";
	 * "a.tar.gz" gives "gz".
	 */
	public static String getExtension(String path) {
		if (StringUtil.isEmptyOrNull(path)) {
			return "";
		}

		int pos = path.lastIndexOf(".");
		if (pos != -1) {
			return path.substring(pos + 1);
		} else {
			return "";
		}
	}

	public static String getWithoutExtension(String path) {
		int pos = path.lastIndexOf(".");
		if (pos != -1) {
			return path.substring(0, pos);
		} else {
			return path;
		}
	}

	public static String lastElementOfPath(String path) {
		int index = path.lastIndexOf(File.separator);
		return path.substring(index + 1);
	}

	/**
	 * FileReader decodes with the platform default charset, unlike the UTF-8 readers below.
	 */
	public static void printFile(String filePath, PrintWriter printWriter)
			throws IOException {
		BufferedReader reader = new BufferedReader(
				new FileReader(new File(filePath)));
		while (reader.ready()) {
			printWriter.println(reader.readLine());
		}
		reader.close();
	}

	public static String readFileAsString(String filePath) throws IOException {
		return readFileAsString(filePath, null);
	}

	/**
	 * A null buffer is sized to the whole file so the read usually finishes in one chunk. An empty
	 * file then yields a zero-length buffer, which is rejected with an IOException. The text is
	 * decoded as UTF-8.
	 */
	public static String readFileAsString(String filePath, byte[] buffer)
			throws IOException {
		File file = new File(filePath);
		FileInputStream inputStream = new FileInputStream(file);
		try {
			if (buffer == null) {
				buffer = new byte[(int) inputStream.getChannel().size()];
			}
			return readInputStreamAsString(inputStream, buffer);
		} finally {
			inputStream.close();
		}
	}

	public static String readInputStreamAsString(InputStream inputStream)
			throws IOException {
		byte[] buffer = new byte[READ_INPUT_STREAM_BUF_SIZE];
		return readInputStreamAsString(inputStream, buffer);
	}

	public static String readInputStreamAsString(InputStream inputStream,
			byte[] buffer) throws IOException {
		byte[] bytes = readInputStreamAsByteArray(inputStream, buffer);
		return new String(bytes, "UTF-8");
	}

	public static byte[] readInputStreamAsByteArray(InputStream inputStream)
			throws IOException {
		byte[] buffer = new byte[READ_INPUT_STREAM_BUF_SIZE];
		return readInputStreamAsByteArray(inputStream, buffer);
	}

	/**
	 * Collects buffer-sized chunks into a growing byte stream until -1, so the buffer size changes
	 * only the number of reads, not the result; the input stream is left open.
	 */
	public static byte[] readInputStreamAsByteArray(InputStream inputStream,
			byte[] buffer) throws IOException {
		if (buffer.length == 0) {
			// A zero size buffer would never reach the end of the stream.
			throw new IOException(
					TAG
							+ ": Tried to read into a zero size buffer (probably corrupted zero size file)");
		}

		int bytesRead;
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();

			byte[] genericBytes = outputStream.toByteArray();
			return genericBytes;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}

	}

	/**
	 * Every character other than word characters and . - : ; # becomes an underscore, so "a
	 * b/c.txt" gives "a_b_c.txt". A result of "." or ".." becomes "_" so the name cannot stand for
	 * the current or parent directory.
	 */
	public static String sanitizeFilename(String filename) {
		String sFilename = filename.replaceAll("[^\\w\\.\\-\\:\\;\\#\\_]", "_");
		if (sFilename.equals(".") || sFilename.equals("..")) {
			sFilename = "_";
		}
		return sFilename;
	}

	public static String getFileMd5Checksum(String filePath)
			throws NoSuchAlgorithmException, IOException {
		InputStream is = new FileInputStream(filePath);
		return getInputStreamMd5Checksum(is);
	}

	public static String getStringMd5Checksum(String str)
			throws NoSuchAlgorithmException, UnsupportedEncodingException,
			IOException {
		// The checksum covers the UTF-8 bytes of the string.
		byte[] bytes = str.getBytes("UTF-8");
		InputStream is = new ByteArrayInputStream(bytes);
		return getInputStreamMd5Checksum(is);
	}

	public static String getInputStreamMd5Checksum(InputStream inputStream)
			throws NoSuchAlgorithmException, IOException {
		byte[] messageDigest = getInputStreamMd5Digest(inputStream);
		String md5 = Hex64.toHex(messageDigest);
		return md5;
	}

	/**
	 * Feeds each chunk to MD5 until -1 and returns the 16-byte digest. On success it closes both
	 * the buffered wrapper and the caller's stream; a failed read leaves them open.
	 */
	public static byte[] getInputStreamMd5Digest(InputStream inputStream)
			throws IOException, NoSuchAlgorithmException {
		byte[] buffer = new byte[READ_INPUT_STREAM_BUF_SIZE];
		MessageDigest md5Digest = MessageDigest.getInstance("MD5");
		int bytesRead;
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		do {
			bytesRead = bis.read(buffer);
			if (bytesRead > 0) {
				md5Digest.update(buffer, 0, bytesRead);
			}
		} while (bytesRead != -1);
		bis.close();
		inputStream.close();
		byte[] messageDigest = md5Digest.digest();
		return messageDigest;
	}

	public static boolean verifyMd5Checksum(String filePath,
			String expectedChecksum) throws NoSuchAlgorithmException,
			IOException {
		String checksum = getFileMd5Checksum(filePath);
		// Hex64 emits uppercase digits, and ignoring case lets a lowercase expected value match
		// too.
		return checksum.equalsIgnoreCase(expectedChecksum);
	}

	public static boolean fileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}

	public static boolean isDirectory(String filePath) {
		File f = new File(filePath);
		return f.isDirectory();
	}

	/**
	 * Creates or truncates the file and writes data as UTF-8.
	 */
	public static void writeToFile(String filePath, String data)
			throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(filePath), "UTF-8"));
		writer.write(data);
		writer.close();
	}

	/**
	 * Copies until read returns -1, then closes both streams, including the caller's stream
	 * through the buffered wrapper.
	 */
	public static void writeToFile(String filePath, InputStream is)
			throws IOException {
		BufferedOutputStream outStream = new BufferedOutputStream(
				new FileOutputStream(filePath));
		byte[] buffer = new byte[READ_INPUT_STREAM_BUF_SIZE];
		BufferedInputStream bis = new BufferedInputStream(is);
		int bytesRead;
		do {
			bytesRead = bis.read(buffer, 0, buffer.length);
			if (bytesRead > 0) {
				outStream.write(buffer, 0, bytesRead);
			}
		} while (bytesRead >= 0);
		bis.close();
		outStream.close();
	}

	public static boolean createDirectory(String filePath,
			boolean forceParentDirectoriesCreation) {
		File f = new File(filePath);
		// mkdirs also creates missing parents, while mkdir fails when the parent is absent; both
		// return false if the directory already exists.
		return forceParentDirectoriesCreation ? f.mkdirs() : f.mkdir();
	}

	/**
	 * Tries name2.ext through name999.ext beside the original and returns the first absolute path
	 * that does not exist, or null if all are taken: for "/tmp/report.pdf" the first candidate is
	 * "/tmp/report2.pdf".
	 */
	public static String getNextSequencedFileName(String filePath) {
		String extension = FileUtil.getExtension(filePath);
		String nameWithoutExtension = FileUtil.getWithoutExtension(filePath);

		for (int i = 2; i < 1000; i++) {
			File f = new File(nameWithoutExtension + i + "." + extension);
			if (!f.exists()) {
				return f.getAbsolutePath();
			}
		}

		return null;
	}

	/**
	 * Opens in append mode; FileWriter uses the platform default charset.
	 */
	public static void appendFile(File filePath, String content)
			throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(filePath,
				true));
		writer.write(content);
		writer.close();
	}

	/**
	 * Counts up from 1 until prefix + i + suffix does not exist in the directory, so "log" and
	 * ".txt" give log1.txt first; the file is only named, not created.
	 */
	public static File generateNewFile(String baseDirectoryPath,
			String fileNamePrefix, String fileNameSuffix) {
		int i = 0;
		File newFile;
		do {
			i++;
			newFile = new File(baseDirectoryPath + "/" + fileNamePrefix + i
					+ fileNameSuffix);
		} while (newFile.exists());

		return newFile;
	}

	/**
	 * Writes the inputs in argument order into a freshly truncated output, which is always closed.
	 * An input that cannot be opened stops the run, and the inputs already copied remain in the
	 * output.
	 */
	public static void concatenateFiles(String outputFilePath,
			String... inputFilesPath) throws IOException {
		BufferedOutputStream outStream = new BufferedOutputStream(
				new FileOutputStream(outputFilePath));

		byte[] buffer = new byte[READ_INPUT_STREAM_BUF_SIZE];
		BufferedInputStream bis;
		int bytesRead;

		try {
			for (String fileToConcatenate : inputFilesPath) {
				bis = new BufferedInputStream(new FileInputStream(fileToConcatenate));
				do {
					bytesRead = bis.read(buffer, 0, buffer.length);
					if (bytesRead > 0) {
						outStream.write(buffer, 0, bytesRead);
					}
				} while (bytesRead >= 0);
				bis.close();
			}
		} finally {
			outStream.close();
		}
	}

}
