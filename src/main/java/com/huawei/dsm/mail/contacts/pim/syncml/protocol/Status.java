package com.huawei.dsm.mail.contacts.pim.syncml.protocol;

/**
 * The command Status: the server's answer code (Data) to one command (Cmd) of the client.
 */
public class Status {
    private String cmd;
    /**
     * This is 0 when the code was never set or was not a number.
     */
    private int data;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getData() {
        return data;
    }

    /**
     * @param data the code as text; text that is not a number leaves 0
     */
    public void setData(String data) {
        try {
            // Trimming lets text such as " 200\n" from the XML parse as 200.
            this.data = Integer.parseInt(data.trim());
        } catch (NumberFormatException e) {
            this.data = 0;
        }
    }
}
