/*
 * Saves and restores account settings and contacts as XML files through PullXMLDB and FileManager.
 * toBackup copies the stored preference keys, except sync keys, protocol versions and passwords,
 * into storageDB.xml, or deletes that file when no account is configured. toBackupContacts writes
 * contactsDB.xml. toRecover reads the storage backup back, keeps only the accounts whose first
 * email is among those given, and rewrites the preferences from it. It then syncs the folders and
 * inbox of each kept account. The public methods are synchronized on the instance, so backup and
 * restore calls on one object do not interleave.
 */
package com.huawei.dsm.mail.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.contacts.bean.Contact;
import com.huawei.dsm.mail.contacts.bean.Group;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.page.common.bean.StorageDB;
import com.huawei.dsm.mail.preferences.Storage;
import com.huawei.dsm.mail.util.MailConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Backup and recover class
 */
public class BackupRecover {
	/**
	 * File names handed to FileManager.saveDBFile; toBackup deletes the storage file under
	 * aico_mail/mailBackup on external storage.
	 */
	private static final String STORGE_DB_FILE = "storageDB.xml";
	private static final String CONTACTS_DB_FILE = "contactsDB.xml";
	private Context context;

	public BackupRecover(Context context) {
		this.context = context;
	}

	/**
	 * backup data of mailing-list
	 * 
	 */
	public synchronized void toBackup() {
		Storage mStorage = Preferences.getPreferences(context).getStorage();
		// accountUuids is a comma list; a missing or empty value splits to a single empty string,
		// meaning no accounts, so the old backup is removed instead of written.
		if (mStorage.getString("accountUuids", "").split(",")[0].equals("")) {
			FileManager.deleteFile(Environment.getExternalStorageDirectory()
					+ "/aico_mail/mailBackup/" + STORGE_DB_FILE);
		} else {
			Set<String> keys = mStorage.getStorageKeys();
			ArrayList<StorageDB> mStorageDBs = new ArrayList<StorageDB>();

			for (String key : keys) {
				// the key of "storageDB.xml" which not save
				if (key.endsWith("syncKey")
						|| key.endsWith("protocolVersion")
						|| key.endsWith("settingPassword")
						|| key.endsWith("cryptoPassword")) {
					continue;
				}
				StorageDB mStorageDB = new StorageDB();
				mStorageDB.setPrimkey(key);
				mStorageDB.setValue(mStorage.getString(key, ""));
				mStorageDBs.add(mStorageDB);
			}
			FileManager.saveDBFile(PullXMLDB.exportDBToSDcard(mStorageDBs),
					STORGE_DB_FILE);
		}
	}

	/**
	 * backup contact relative information
	 * 
	 */
	public synchronized void toBackupContacts(List<Contact> contactsList,
			List<Group> groupList) {
		FileManager.saveDBFile(
				PullXMLDB.exportContactsToSDcard(contactsList, groupList),
				CONTACTS_DB_FILE);
	}

	/**
	 * recover the SharedPreferences include relative folder and file
	 * 
	 * @param emails the addresses of the backed-up accounts to bring back
	 */
	public synchronized void toRecover(List<String> emails) {
		ArrayList<StorageDB> mStorageDBs = PullXMLDB.importDBFromSDcard(FileManager
				.getStorageIs());
		// Null when the backup cannot be read or has no accountUuids key, in which case nothing is
		// changed.
		String[] uuids = accountUuids(mStorageDBs);
		if (uuids == null) {
			return;
		}
		ArrayList<String> chosen = new ArrayList<String>();
		// Keeps a uuid when its key uuid.email.0 holds one of the wanted addresses. For example,
		// with backup uuids u1,u2 where only u1.email.0 is in emails, chosen becomes [u1].
		for (String uuid : uuids) {
			for (StorageDB storageDB : mStorageDBs) {
				if (storageDB.getPrimkey().equals(uuid + ".email.0") && emails.contains(storageDB.getValue())) {
					chosen.add(uuid);
				}
			}
		}
		uuids = chosen.toArray(new String[chosen.size()]);
		// Current accounts are dropped and the whole preference file is cleared first, so settings
		// absent from the backup are lost. Every backed-up key is written back, including those of
		// accounts not chosen, but accountUuids lists only the chosen ones.
		Preferences.getPreferences(context).clearAccounts();
		SharedPreferences.Editor editor = Preferences.getPreferences(context).getPreferences()
				.edit();
		editor.clear();
		// set back to SharedPreferences of StorageDB.xml
		for (int i = 0; i < mStorageDBs.size(); i++) {
			editor.putString(mStorageDBs.get(i).getPrimkey(), mStorageDBs
					.get(i).getValue());
		}
		editor.putString("accountUuids", TextUtils.join(",", uuids));
		// Committed before the loop below, which looks up each kept uuid as an account.
		editor.commit();

		for (int i = 0; i < uuids.length; i++) {
			Account mAccount = Preferences.getPreferences(context).getAccount(
					uuids[i]);
			// The folder list is fetched synchronously before the inbox sync is requested.
			MessagingController.getInstance(DSMMail.app).listFoldersSynchronous(
					mAccount, true, null); // get folder
			MessagingController.getInstance(DSMMail.app).synchronizeMailbox(mAccount,
					mAccount.getInboxFolderName(), null, null);
			File parentDirectory = new File(
					String.valueOf(MailConstant.PARENT_DIRECTORY));
			File wordsFile = new File(
					MailConstant.PARENT_DIRECTORY
							+ uuids[i] + "/signature" + "/words/"
							+ "words.png");
			File signatureFile = new File(
					MailConstant.PARENT_DIRECTORY
							+ uuids[i] + "/signature" + "/words/"
							+ mAccount.getEmail().toString() + "signature.png");
			// The words.png image is renamed to the email-based signature name only when it exists
			// and both paths resolve inside PARENT_DIRECTORY, so a uuid or email with ".." cannot
			// move the file out of that tree.
			if (wordsFile.exists()
					&& isInsideDirectory(parentDirectory, wordsFile)
					&& isInsideDirectory(parentDirectory, signatureFile)) {
				wordsFile.renameTo(signatureFile);
			}
		}
		DSMMail.setServicesEnabled(context, null);

	}

	/**
	 * The account uuids that the backup lists, or null when the backup is missing or lists none.
	 */
	private static String[] accountUuids(ArrayList<StorageDB> storageDBs) {
		String[] uuids = null;
		if (storageDBs == null) {
			return uuids;
		}
		// If accountUuids appears more than once, the last entry wins.
		for (int i = 0; i < storageDBs.size(); i++) {
			if (storageDBs.get(i).getPrimkey().equals("accountUuids")) {
				uuids = storageDBs.get(i).getValue().split(",");
			}
		}
		return uuids;
	}

	/**
	 * just delete the account folder in sdcard
	 * 
	 */
	public synchronized void deleteAccountInSdcard() {
		String[] uuids = accountUuids(PullXMLDB.importDBFromSDcard(FileManager
				.getStorageIs()));
		if (uuids == null) {
			return;
		}
		File mailDirectory = new File(
				Environment.getExternalStorageDirectory(), "aico_mail");
		// Each backed-up uuid names a directory under aico_mail; one that resolves outside it,
		// such as "../x", is skipped rather than deleted.
		for (int i = 0; i < uuids.length; i++) {
			File accountDirectory = new File(Environment
					.getExternalStorageDirectory() + "/aico_mail/" + uuids[i]);
			if (!isInsideDirectory(mailDirectory, accountDirectory)) {
				continue;
			}
			FileManager.deleteDirectory(Environment
					.getExternalStorageDirectory() + "/aico_mail/" + uuids[i]);
		}
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved before checking. The separator
	 * suffix keeps /a/mail2 from counting as inside /a/mail, while a path equal to base counts as
	 * inside. Any IOException gives false, which makes callers skip that file.
	 */
	private static boolean isInsideDirectory(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Parses the contacts backup stream into nested item lists.
	 */
	public synchronized List<List<ListItems>> getSDContacts() {
		return PullXMLDB.importContactsFromSDcard(FileManager.getContactsIs());
	}

}
