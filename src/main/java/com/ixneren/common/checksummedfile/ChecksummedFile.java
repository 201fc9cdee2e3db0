/*
 * Stores a payload in a file behind a fixed-length MD5 header and checks it later. Creation writes
 * placeholder header bytes, streams the payload through FileUtil.copyAndCalculateMd5, closes the
 * output, then reopens the file and overwrites the header in place. verifyIntegrity recomputes the
 * checksum over everything after the header, and getInputStream skips the header so readers see
 * only the payload.
 */
package com.ixneren.common.checksummedfile;

import com.ixneren.common.FileUtil;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;

public class ChecksummedFile {
	
	private static final int MD5_BYTE_COUNT = 32; // hex encoded md5: 16 bytes * 2
	private static Header EMPTY_MD5_HEADER = new Header(new String(new char[MD5_BYTE_COUNT]));
	
	
	public static class ChecksumException extends IOException {
		public ChecksumException(String expectedChecksum, String calculatedChecksum) {
			super("Checksum mismatch. Expected [" + expectedChecksum + "]. Actual ["+calculatedChecksum + "].");
		}
	}
	
	private static class Header {
		private String md5;
		Header(String md5) {
			this.md5 = md5;
		}
		
		void write(OutputStream out) throws IOException {
			out.write(md5.getBytes());
		}
		
		static Header read(DataInputStream in) throws IOException {
			byte[] dataBytes = new byte[MD5_BYTE_COUNT];
			in.readFully(dataBytes);
			return new Header(new String(dataBytes));
		}
		
		String getMd5() {
			return md5;
		}
		
		int getLength() {
			return MD5_BYTE_COUNT;
		}
	}
	
	
	private String path;

	public ChecksummedFile(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public static ChecksummedFile createChecksummedFile(final String sourcePath, final String destPath) throws IOException {
		// This overload opens the stream and closes it; the InputStream overload leaves closing to
		// its caller.
		FileInputStream in = new FileInputStream(sourcePath);
		try {
			createChecksummedFile(in, destPath);
		} finally {
			in.close();
		}
		return new ChecksummedFile(destPath);
	}
	
	public static ChecksummedFile createChecksummedFile(final InputStream in, final String destPath) throws IOException {
		FileOutputStream out = new FileOutputStream(destPath);
		RandomAccessFile randomAccessFile = null;
		
		try {
			EMPTY_MD5_HEADER.write(out);
			String md5;
			try {
				md5 = FileUtil.copyAndCalculateMd5(in, out);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
			// The stream must be closed, flushing the payload, before the file is reopened for the
			// header rewrite; nulling it keeps the finally block from closing it twice.
			out.close();
			out = null;
			
			Header header = new Header(md5);		
			randomAccessFile = new RandomAccessFile(destPath, "rw");
			// The checksum must encode to exactly MD5_BYTE_COUNT bytes, or it would spill into the
			// payload or leave placeholder bytes behind.
			randomAccessFile.write(header.getMd5().getBytes()); // sets the header to the top of file
		} finally {
			if (out != null) {
				out.close();
			}
			
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}
		
		return new ChecksummedFile(destPath);
	}
	
	public void verifyIntegrity() throws IOException, ChecksumException, NoSuchAlgorithmException {
		FileInputStream fileInputStream = new FileInputStream(path);
		DataInputStream in = new DataInputStream(fileInputStream);
		try {
			Header header = Header.read(in);
			String expectedMd5 =  header.getMd5();
			
			String actualMd5 = FileUtil.getInputStreamMd5Checksum(in);
			
			if (!expectedMd5.equalsIgnoreCase(actualMd5)) {
				throw new ChecksumException(expectedMd5, actualMd5);
			}	
		} finally {
			try {
				in.close();	
			} catch (IOException ignored) {
			}
		}
	}
	
	public InputStream getInputStream() throws IOException {
		FileInputStream in = new FileInputStream(path);
		// Skips the header one byte at a time so the returned stream starts at the payload;
		// closing it is the caller's job.
		for (int i=0; i<MD5_BYTE_COUNT; i++) {
			in.read();
		}
		return in;
	}
}
