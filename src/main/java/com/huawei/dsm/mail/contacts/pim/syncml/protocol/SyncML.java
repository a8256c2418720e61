package com.huawei.dsm.mail.contacts.pim.syncml.protocol;

import java.util.List;

/**
 * One SyncML message from the server as the handler read it: its Status commands, the Alert of
 * an init reply, the Sync with the server's changes, Final and the RespURI for the next request.
 */
public class SyncML {
    /**
     * This is null until the handler sets it.
     */
    private List<Status> status;
    private boolean isFinal;
    private Alert alert;
    private Sync sync;
    private String respURI;

    public List<Status> getStatus() {
        return status;
    }

    public void setStatus(List<Status> status) {
        this.status = status;
    }

    /**
     * Final marks the server's last message of the package.
     */
    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public Sync getSync() {
        return sync;
    }

    public void setSync(Sync sync) {
        this.sync = sync;
    }

    public String getRespURI() {
        return respURI;
    }

    public void setRespURI(String respURI) {
        // Trimming keeps the whitespace around the element's text out of the next request's URI. A
        // null value stays null.
        this.respURI = respURI == null ? null : respURI.trim();
    }
}
