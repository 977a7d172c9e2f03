/*
 * Holds one upload row's values, set and read only through its setters and getters, with no checks
 * and no derived fields; every field is a String or a primitive, so Java serialization of the
 * whole object needs nothing further.
 */
package com.selrara.reporter;

import java.io.Serializable;

/**
 * One upload row as the list and the upload service see it. Serializable, since MainActivity
 * sends it to fileUploadingService in the resume broadcast.
 */
public class mediaItem implements Serializable {

    /**
     * The database row id kept as text; the service test builds a resume request by setting only
     * this field, from the id the database returned.
     */
    private String id;
    private int localFileId;
    private String localFilePath;
    /**
     * Kept apart from localFilePath; nothing here derives one from the other.
     */
    private String fileName;
    private long fileSize;
    private double offset;
    private double totalByte;
    private int progress;
    private String groupId;
    private String status;
    private String title;
    private String metaData;
    private int isMetaData;
    /**
     * Stored as text with no parsing here, so its format is whatever the caller supplies.
     */
    private String createdDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLocalFileId() {
        return localFileId;
    }

    public void setLocalFileId(int localFileId) {
        this.localFileId = localFileId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setTotalByte(double totalByte) {
        this.totalByte = totalByte;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public int getIsMetaData() {
        return isMetaData;
    }

    public void setIsMetaData(int isMetaData) {
        this.isMetaData = isMetaData;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
