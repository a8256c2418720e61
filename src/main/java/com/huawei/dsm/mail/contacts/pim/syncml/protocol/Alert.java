package com.huawei.dsm.mail.contacts.pim.syncml.protocol;

/**
 * this class present the command alert message according to page of syncml protocol.
 */
public class Alert {
    /**
     * Plain holder: every field is null and data is 0 until a setter fills it. Nothing is
     * validated.
     */
    private String cmdId;
    private String targer; // the target address which need to be alerted
    private String source; // the target address which need to be synchronized
    private String next; // uri
    /**
     * Alert code as an int; it stays 0 until setData is called.
     */
    private int data;

    public Alert() {
        super();
    }

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public String getTarger() {
        return targer;
    }

    public void setTarger(String targer) {
        this.targer = targer;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

}
