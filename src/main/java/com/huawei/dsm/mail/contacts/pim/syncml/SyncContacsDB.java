package com.huawei.dsm.mail.contacts.pim.syncml;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The sync tracker: each raw contact id with its VERSION at the end of the last sync, kept in a
 * file of the app. A new id is an add, a changed VERSION a replace, a vanished id a delete.
 */
public class SyncContacsDB {
    private static final String FILE_NAME = "sync_contacts.properties";

    private final File mFile;

    private Properties mStatus = new Properties();

    private boolean mInTransaction;

    public SyncContacsDB(Context context) {
        mFile = new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Reads the stored status.
     *
     * @throws IOException when nothing is stored yet or it can't be read
     */
    public void load() throws IOException {
        // A missing file is reported as FileNotFoundException, meaning no earlier sync is stored.
        if (!mFile.exists()) {
            throw new FileNotFoundException(mFile.getPath());
        }
        Properties status = new Properties();
        FileInputStream in = new FileInputStream(mFile);
        try {
            status.load(in);
        } finally {
            in.close();
        }
        // The status is replaced only after a full read, so a failed read keeps the previous one
        // in memory.
        mStatus = status;
    }

    public void save() throws IOException {
        // Creates the app's files directory if it does not exist yet.
        mFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(mFile);
        try {
            // Rewrites the whole file from the in-memory status. Properties also writes a date
            // comment line.
            mStatus.store(out, null);
        } finally {
            out.close();
        }
    }

    /**
     * Empties the status and stores the empty one.
     */
    public void reset() throws IOException {
        mStatus.clear();
        save();
    }

    public String get(String key) {
        return mStatus.getProperty(key);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Enumeration<String> keys() {
        // The cast holds because only setProperty and load fill the status, and both store String
        // keys.
        return (Enumeration) mStatus.keys();
    }

    /**
     * Adds or replaces one id; inside a transaction the store is written by the save() that
     * follows its end.
     */
    public void add(String key, String value) {
        mStatus.setProperty(key, value);
        // Outside a transaction, each add rewrites the whole file. Inside one, nothing is written
        // until save() is called, since endTransaction does not save. A failed save is only
        // printed, and the value stays in memory.
        if (!mInTransaction) {
            try {
                save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void beginTransaction() {
        // One flag, no nesting: the first endTransaction ends it.
        mInTransaction = true;
    }

    public void endTransaction() {
        mInTransaction = false;
    }
}
