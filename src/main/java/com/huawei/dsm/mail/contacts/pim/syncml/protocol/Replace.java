package com.huawei.dsm.mail.contacts.pim.syncml.protocol;

/**
 * The command Replace: a contact changed on the server, with the phone's id of it (LocURI) and
 * its vCard.
 */
public class Replace {
    private String cmdId;
    private String locURI; // the phone's raw contact id
    private StringBuilder data = new StringBuilder(); // the vCard; the parser hands it over in pieces

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public String getLocURI() {
        return locURI;
    }

    public void setLocURI(String locURI) {
        this.locURI = locURI;
    }

    public String getData() {
        // The pieces are joined and then trimmed, so whitespace around the vCard drops off.
        return data.toString().trim();
    }

    public void setData(String data) {
        // This appends rather than replaces, so each piece the parser delivers is added to the
        // vCard.
        this.data.append(data);
    }
}
