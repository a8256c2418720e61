package com.huawei.dsm.mail.remotecontrol;

/**
 * public interface for responsing query.
 */

public interface K9AccountReceptor {

    /**
     * Abstract function for account query.
     * @param uuids uuid.
     * @param descriptions description.
     */
    public abstract void accounts(String[] uuids, String[] descriptions);

}
