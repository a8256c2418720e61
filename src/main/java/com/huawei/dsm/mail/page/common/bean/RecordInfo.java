package com.huawei.dsm.mail.page.common.bean;

/**
 * One row of the records table: a voice recording, its file and when and how long it was made.
 */
public class RecordInfo {
    /**
     * Only path and name have setters; id, time length and record date stay as given to the
     * constructor.
     */
    private int id;

    private String path;

    private String name;

    /**
     * Length and date are kept as strings, and nothing here parses them.
     */
    private String timeLength;

    private String recordDate;

    public RecordInfo(int id, String path, String name, String timeLength, String recordDate) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.timeLength = timeLength;
        this.recordDate = recordDate;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeLength() {
        return timeLength;
    }

    public String getRecordDate() {
        return recordDate;
    }
}
