/*
 * Base for stored documents: an id, a type and a last-modification time. DocumentStorage assigns
 * the id on creation and stamps the time before each save. It sorts listings newest first and
 * deletes documents of type DELETED during cleanup.
 */
package com.ixneren.common.android.documents;

import com.ixneren.common.Proguard;

public abstract class Document implements Proguard.Keep {

    public enum DocumentType implements Proguard.Keep {
        USER_GENERATED, PHOTOSHOOT, DELETED
    }

    private String documentId;
    private DocumentType documentType;
    private long lastModificationTime;

    protected Document(String documentId, DocumentType documentType) {
        this.documentId = documentId;
        this.documentType = documentType;
    }

    public String getDocumentId() {
        return documentId;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType){
        this.documentType = documentType;
    }

    public void setLastModificationTime() {
        // Wall-clock milliseconds since the epoch; stays zero until first called.
        this.lastModificationTime = System.currentTimeMillis();
    }

    public long getLastModificationTime() {
        return lastModificationTime;
    }

    public void setDocumentId(String documentId){
        this.documentId = documentId ;
    }
}
