package com.huawei.dsm.mail.contacts.pim.syncml.protocol;

/**
 * The command Add: a contact the server holds (its GUID) with its vCard.
 */
public class Add {
    private String cmdId;
    private String gURI; // the server's id of the contact
    private StringBuilder data = new StringBuilder(); // the vCard; the parser hands it over in pieces

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public String getgURI() {
        return gURI;
    }

    public void setgURI(String gURI) {
        this.gURI = gURI;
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
