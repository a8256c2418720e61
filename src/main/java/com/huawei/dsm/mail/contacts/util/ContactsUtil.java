/*
 * Copies the local contacts database file between the app's databases directory and an export
 * folder on external storage, and shows an invite-friends prompt. exportContacts copies on an
 * AsyncTask thread. importContacts copies on the caller's thread into a temporary file and then
 * renames it over the database file. Both copy in 1024-byte chunks, only print IOExceptions, and
 * do nothing when the external storage directory does not exist. doNotNeedInviting advances a
 * stored invite flag in the given preferences.
 */
package com.huawei.dsm.mail.contacts.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.contacts.activity.ContactPickActivity;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.util.MailConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ContactsUtil {
    /**
     * Buffer size used by both file copies.
     */
    private static final int BYTE_LENGTH = 1024;
    
    public static void exportContacts() {
        // The result type is unused: doInBackground always returns null and no onPostExecute is
        // defined, so callers get no completion or failure signal.
        new AsyncTask<Void, Void, List<ListItems>>() {
            @Override
            protected List<ListItems> doInBackground(Void... aArg0) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    File sdCardExist = Environment.getExternalStorageDirectory();
                    if (sdCardExist.exists()) {
                        // Creates the export folder if needed; FileOutputStream truncates and
                        // overwrites any earlier exported file.
                        File file = new File(MailConstant.CONTACTS_EXPORT_TO_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        in = new FileInputStream("/data/data/com.huawei.dsm.mail/databases/localcontacts");
                        out = new FileOutputStream(MailConstant.CONTACTS_EXPORT_TO_PATH
                                + "localcontacts");
                        int length;
                        byte[] buffer = new byte[BYTE_LENGTH];
                        // read returns -1 at end of file, which ends the loop; bytes are written
                        // exactly as they were read.
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                        }
                        out.flush();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the output before the input; either stream is still null if opening
                    // it failed.
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    public static void importContacts() {
        InputStream in = null;
        OutputStream out = null;
        // The copy goes into this temporary file first, so a failed copy never writes into the
        // database file itself.
        File temp = new File("/data/data/com.huawei.dsm.mail/databases/localcontacts.tmp");
        try {
            File sdCardExist = Environment.getExternalStorageDirectory();
            if (sdCardExist.exists()) {
                File contacts = new File(MailConstant.CONTACTS_EXPORT_TO_PATH
                        + "localcontacts");
                // With no exported file there is nothing to import, and the method returns without
                // touching the database.
                if (!contacts.exists()) {
                    return;
                }
                File file = new File("/data/data/com.huawei.dsm.mail/databases/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                in = new FileInputStream(MailConstant.CONTACTS_EXPORT_TO_PATH
                        + "localcontacts");
                out = new FileOutputStream(temp);
                int length;
                byte[] buffer = new byte[BYTE_LENGTH];
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.flush();
                // Closed and set to null before the rename so the data is written out, and so the
                // finally block does not close it again.
                out.close();
                out = null;
                // If the rename fails, the temporary copy is deleted and the existing database
                // file is left unchanged.
                if (!temp.renameTo(new File("/data/data/com.huawei.dsm.mail/databases/localcontacts"))) {
                    temp.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partial temporary copy after a read or write error.
            temp.delete();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * OK opens ContactPickActivity with action "invite_friends" and then closes the dialog; Cancel
     * has no listener and only dismisses it.
     */
    public static void inviteContactsDialog(final Context aContext) {
        AlertDialog dialog = new AlertDialog.Builder(aContext)
                .setTitle(R.string.recommend_to_friends_title)
                .setMessage(R.string.recommend_to_friends_message)
                .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        
                        Intent intent = new Intent(aContext,
                                ContactPickActivity.class);
                        intent.putExtra("action",
                                "invite_friends");
                        aContext.startActivity(intent);
                        aDialog.cancel();
                    }
                })
                .setNegativeButton(R.string.cancel_action, null).create();
        dialog.show();
    }
    
    public static void doNotNeedInviting(SharedPreferences aPreferences) {
        // Only a stored value of 1 is moved to 2. A missing key reads as -1 and, like every other
        // value, is left unchanged.
        int flag = aPreferences.getInt("invite_Flag", -1);
        if (flag == 1) {
            flag += 1;
            SharedPreferences.Editor edit = aPreferences.edit();
            edit.putInt("invite_Flag", flag);
            // commit writes the change synchronously on the calling thread.
            edit.commit();
        }
    }
}
