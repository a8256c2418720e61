package com.huawei.dsm.mail.exchange;

import com.huawei.dsm.mail.Account;

public class PingThread extends Thread {

    private Account    mAccount;
    private EasSyncService mEasSyncService;

    public PingThread(Account account) {
        this.mAccount = account;
    }

    /**
     * Pings for one account until runPing returns. On any exception it drops its map entry and
     * starts a replacement thread registered under account uuid plus ":PingThread".
     */
    @Override
    public void run() {
        SyncManager mSyncManager = SyncManager.getInstance();
        try {
            Thread.currentThread().setName(mAccount.getUuid() + ":PingThread");
            mEasSyncService = new EasSyncService(mSyncManager.getContext(), mAccount);
            mSyncManager.runPing(mEasSyncService);
            mSyncManager.removePingThread(Thread.currentThread().getName());
        } catch (Exception e) {
            // restart pinging for this account in a fresh thread
            mSyncManager.removePingThread(this.getName());
            PingThread pingThread = new PingThread(mAccount);
            pingThread.start();
            String name = mAccount.getUuid() + ":PingThread";
            mSyncManager.addPingThread(name, pingThread);
        }
    }

    /**
     * will call the stop() method of EasSyncService to stop the ping loop
     */
    public void stopPing() {
        // Valid only after run() has created mEasSyncService.
        this.mEasSyncService.stop();
    }

    public void reset() {
        this.mEasSyncService.reset();
    }
}
