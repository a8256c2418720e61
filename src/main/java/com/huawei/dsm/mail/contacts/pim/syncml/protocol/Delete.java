package com.huawei.dsm.mail.contacts.pim.syncml.protocol;

/**
 *<p>Description: record the information of the command:Delete  </p>
 */
public class Delete {
  /**
   * Both fields stay null until set. This class only holds the command and deletes nothing.
   */
  private String cmdId;
  private String locUri; // to indicate the address where contact need to be deleted

  public String getCmdId() {
    return cmdId;
  }

  public void setCmdId(String cmdId) {
    this.cmdId = cmdId;
  }

  public String getLocUri() {
    return locUri;
  }

  public void setLocUri(String locUri) {
    this.locUri = locUri;
  }

}
