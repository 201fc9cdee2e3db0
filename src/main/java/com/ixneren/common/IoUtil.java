package com.ixneren.common;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

	/** Closes the stream, if any, ignoring failures. */
	public static void quietClose(@Nullable Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
