package com.huawei.dsm.mail.mail.store;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Store;

import org.eclipse.angus.mail.pop3.POP3Folder;

import java.util.Collections;
import java.util.List;

/**
 * The account's inbox on a POP3 server, its only folder. A fetch of the BODY loads whole
 * messages, attachments included; the server keeps no flags, and a message flagged DELETED is
 * removed when the folder closes.
 */
public class Pop3Store extends Store {

    public Pop3Store(Account account) {
        super(account);
    }

    @Override
    public Pop3Folder getFolder(String name) {
        return new Pop3Folder(name);
    }

    @Override
    public List<Pop3Folder> getPersonalNamespaces(boolean forceListAll) {
        return Collections.singletonList(new Pop3Folder("INBOX"));
    }

    public class Pop3Folder extends RemoteFolder {

        Pop3Folder(String name) {
            super(Pop3Store.this.mAccount, name);
        }

        @Override
        protected String getUid(jakarta.mail.Message message) throws jakarta.mail.MessagingException {
            return ((POP3Folder) mFolder).getUID(message);
        }

        @Override
        protected boolean fetchesAttachments() {
            return true;
        }

        @Override
        public Flag[] getPermanentFlags() {
            return new Flag[0];
        }
    }
}
