/*
 * Turns documents into the stored text and back.
 */
package com.ixneren.common.android.documents;

import java.io.IOException;

public interface Serializer<T> {
    String serialize(T document);

    T deserialize(String fileText) throws IOException;
}
