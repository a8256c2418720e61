package com.huawei.dsm.mail;

import com.huawei.dsm.mail.mail.Flag;

/**
 * Describes which messages a search should return and across which accounts and folders.
 */
public interface SearchSpecification {
    String getQuery();

    /*
     * Whether the search results should only contain messages where all of the
     * requiredFlags are set and none of the forbiddenFlags are set. If the
     * account does not support a particular flag, this is ignored.
     */
    Flag[] getRequiredFlags();

    /**
     * Messages with any of these flags set are left out of the results.
     */
    Flag[] getForbiddenFlags();

    String[] getAccountUuids();

    String[] getFolderNames();

    boolean isIntegrate();

}
