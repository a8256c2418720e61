/*
 * Describes one mail attachment download. It records where the attachment comes from (account,
 * folder, message id, attachment index and id, content URI), its file and save names, its size and
 * the listener to notify. The first constructor builds it from a live Account and listener. The
 * second rebuilds it from stored values, leaving account, listener and contentUri null and taking
 * the size as text.
 */
package com.huawei.dsm.mail.advanced;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.controller.MessagingListener;
import com.huawei.dsm.mail.download.util.FileInfo;

public class DownloadMessageEntity {
    private String fileName = "";
    private String fileSizeWithUnit = "";
    private String image = "";
    /**
     * Defaults to the attachment placeholder drawable until a caller sets another resource id.
     */
    private int imageId = R.drawable.attached_image_placeholder;
    private Account account;
    private long fileSize;
    private String messageID;
    private String folder;
    private int index;
    private String accountID;
    private MessagingListener listener;
    private String saveFileName;
    private long id;
    private long attachmentID;
    private String contentUri;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSizeWithUnit() {
        return fileSizeWithUnit;
    }

    public void setFileSizeWithUnit(String fileSizeWithUnit) {
        this.fileSizeWithUnit = fileSizeWithUnit;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Sets both size fields, keeping the formatted string derived from the number.
     * setFileSizeWithUnit alone leaves fileSize unchanged.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        this.fileSizeWithUnit = FileInfo.sizeString(fileSize);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public MessagingListener getListener() {
        return listener;
    }

    public void setListener(MessagingListener listener) {
        this.listener = listener;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttachmentID() {
        return attachmentID;
    }

    public void setAttachmentID(long attachmentID) {
        this.attachmentID = attachmentID;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public DownloadMessageEntity(Account account, String fileName, String folder, String messageID, int index, long attachmentID, String contentUri, MessagingListener listener) {
        this.account = account;
        // account must be non-null, since its UUID is read to fill accountID.
        this.accountID = account.getUuid();
        this.fileName = fileName;
        this.folder = folder;
        this.messageID = messageID;
        this.listener = listener;
        this.index = index;
        this.attachmentID = attachmentID;
        this.contentUri = contentUri;
    }

    /**
     * Rebuilds an entry from stored values, identified by accountID rather than an Account object;
     * id is set only here.
     */
    public DownloadMessageEntity(long id, String fileName, String messageID, String accountID, String folder, String strFileSize, int index, long attachmentID) {
        this.id = id;
        this.fileName = fileName;
        this.messageID = messageID;
        this.accountID = accountID;
        this.folder = folder;
        // strFileSize must parse as a long, because Long.valueOf throws NumberFormatException on
        // null, empty or non-numeric text. For example, "2048" gives fileSize 2048 and a unit
        // string from FileInfo.sizeString.
        this.setFileSize(Long.valueOf(strFileSize));
        this.index = index;
        this.attachmentID = attachmentID;
    }
}
