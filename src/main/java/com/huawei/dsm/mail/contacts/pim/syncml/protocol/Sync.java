package com.huawei.dsm.mail.contacts.pim.syncml.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The command Sync: the server's Add, Replace and Delete commands of one message and the number
 * of changes it announces.
 */
public class Sync {
    private String cmdId;
    /**
     * The count the server announces is kept as given and never compared with the list sizes.
     */
    private int numberOfChanges;
    /**
     * The lists are never null. The parser adds commands to them directly through the getters.
     */
    private List<Add> adds = new ArrayList<Add>();
    private List<Replace> replaces = new ArrayList<Replace>();
    private List<Delete> deletes = new ArrayList<Delete>();

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public int getNumberOfChanges() {
        return numberOfChanges;
    }

    public void setNumberOfChanges(int numberOfChanges) {
        this.numberOfChanges = numberOfChanges;
    }

    public List<Add> getAdds() {
        return adds;
    }

    public List<Replace> getReplaces() {
        return replaces;
    }

    public List<Delete> getDeletes() {
        return deletes;
    }
}
