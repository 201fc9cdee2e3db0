package com.ixneren.common.android;

/**
 * A download that failed for a reason of its own (bad checksum, no target directory, interrupted),
 * as against an I/O error. Not an IOException, so verify()'s catch of IOException lets it pass.
 */
public class DownloaderException extends Exception {
  public DownloaderException(String message) {
    super(message);
  }
}
