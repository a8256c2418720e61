package com.huawei.dsm.mail.exchange;

import com.huawei.dsm.mail.Account;

public class PingThread extends Thread {

    /**
     * The pause before a failed ping is started again, in milliseconds.
     */
    private static final long PING_RETRY_DELAY = 60 * 1000;

    private Account    mAccount;
    private EasSyncService mEasSyncService;

    public PingThread(Account account) {
        this.mAccount = account;
    }

    @Override
    public void run() {
        SyncManager mSyncManager = SyncManager.getInstance();
        try {
            Thread.currentThread().setName(mAccount.getUuid() + ":PingThread");
            mEasSyncService = new EasSyncService(mSyncManager.getContext(), mAccount);
            mSyncManager.runPing(mEasSyncService);
            mSyncManager.removePingThread(Thread.currentThread().getName());
        } catch (Exception e) {
            // restart pinging for this account in a fresh thread, after a pause so that a failing
            // network or server is not asked again at once, unless the ping was stopped meanwhile
            try {
                Thread.sleep(PING_RETRY_DELAY);
            } catch (InterruptedException interrupted) {
            }
            mSyncManager.removePingThread(this.getName());
            if (mEasSyncService != null && mEasSyncService.mStop) {
                return;
            }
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
        this.mEasSyncService.stop();
    }

    public void reset() {
        this.mEasSyncService.reset();
    }
}
