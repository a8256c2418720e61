/*
 * Provides login helpers through one lazily created shared instance: a cached country list parsed
 * from a bundled raw XML resource, reading and replacing the app's account in the system
 * AccountManager, deciding whether to offer a client upgrade, and saving an id to private
 * preferences. Account fields travel as AccountManager user data. setSyncAccount always writes the
 * update flag, and getSyncAccount only returns accounts that carry it. The upgrade path runs
 * handleUpgrade, which may call showConfirmDialog. That dialog's positive button opens the
 * download link and then restarts the app's own package.
 */
package com.huawei.dsm.mail.account.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.upgrade.UpdateComponent;
import com.huawei.dsm.mail.account.xml.CustomHandler;
import com.huawei.dsm.mail.account.xml.CustomSAXParserWarpper;
import com.huawei.dsm.mail.util.CustomDialogBuilder;

import java.io.InputStream;
import java.util.List;

import org.json.JSONException;

public class LoginLogic {
    private static final String TAG = "LoginLogic";

    public static final String ACCOUNT_MSDN = "msdn";

    public static final String ACCOUNT_USERNAME = "username";

    public static final String ACCOUNT_PASSWORD = "password";

    public static final String PREFER_LOGIN_INFO = "pref_login";

    public static final String INFO_PHONE = "phone";

    public static final String INFO_MSDN = "msdn";

    public static final String INFO_PASSWORD = "password";

    public static final String INFO_USERID = "userid";

    public final static String ACCOUNT_UPDATE = "updateFlag";

    private static final int SEND_MESSAGE_DELAY = 200;

    private List<CountryItem> mCountryLists;

    /**
     * Created on the first getInstance call and then reused, so mCountryLists acts as a
     * process-wide cache.
     */
    private static LoginLogic instance;

    private static final int UN_FORCE_UPDATE = 0;

    public static LoginLogic getInstance() {
        if (instance == null) {
            instance = new LoginLogic();
        }
        return instance;
    }

    /**
     * Parses the raw XML only when the cache is null or empty, so an empty result is parsed again
     * on the next call. If parsing throws, the error is only logged, and whatever the handler had
     * collected is still cached and returned.
     */
    public List<CountryItem> getCountryCode(Context context) {
        if (mCountryLists == null || mCountryLists.size() < 1) {
            InputStream is = context.getResources().openRawResource(R.raw.login_country_code);
            CustomHandler customHandler = new CountryCodeHandler();
            try {
                CustomSAXParserWarpper.parse(is, customHandler);
            } catch (Exception e) {
                Log.e("AicoMail", "LoginLogic.getCountryCode(): " + e.getMessage());
            }
            // Unchecked cast: the handler's result is taken to be a list of CountryItem.
            mCountryLists = (List<CountryItem>) customHandler.getResult();
        }
        return mCountryLists;
    }

    /**
     * Scans every account of the app's account type and returns the fields of the last one whose
     * update flag equals "true". It returns null when no account qualifies. Accounts whose flag is
     * missing or holds any other value are skipped.
     */
    public ContentValues getSyncAccount(Context context) throws SecurityException {
        ContentValues values = null;
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.huawei.dsm.aicomail");
        for (Account account : accounts) {
            Log.i("AicoMail", "LoginLogic.getSyncAccount(): Account Length = " + accounts.length);
            if (account == null) {
                continue;
            }
            String updateFlag = am.getUserData(account, ACCOUNT_UPDATE);
			if (!Boolean.TRUE.toString().equals(updateFlag)) {
                continue;
			}
            String password = null, dsmid = null, countrycode = null;
            // AccountManager.getPassword throws SecurityException when the caller's uid does not
            // match the authenticator's. The catch lets the loop go on, so the values are still
            // built, with null for fields not yet read.
            try {
                password = am.getPassword(account);
                dsmid = am.getUserData(account, "dsmid");
                countrycode = am.getUserData(account, ACCOUNT_MSDN);
            } catch (Exception e) {
                Log.i("AicoMail", "LoginLogic.getSyncAccount(): " + account.name + " uid \u4e0d\u4e00\u6837"
                        + "  \u53d6\u4e0d\u5230\u5bc6\u7801");
            }
            // Rebuilt for each qualifying account, so with two flagged accounts the later one in
            // the array wins.
            values = new ContentValues();
            values.put(ACCOUNT_USERNAME, account.name);
            values.put(ACCOUNT_PASSWORD, password);
            values.put("dsmid", dsmid);
            values.put(ACCOUNT_MSDN, countrycode);
        }
        return values;
    }

    /**
     * Replaces the app's account. If one exists, the first is removed asynchronously and the new
     * one is added in the removal callback; otherwise it is added at once. The caller's bundle is
     * mutated to carry the update flag, which lets getSyncAccount find the account.
     */
    public void setSyncAccount(final String username, final String password,
            final Bundle bundle, Context context, final Handler handler) throws SecurityException {
        final AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.huawei.dsm.aicomail");
        if (accounts.length > 0) {
            // Only accounts[0] is removed; any further accounts of this type stay. With a null
            // handler the callback runs on the main thread.
            am.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                    if (future.isDone()) {
                        final Account account = new Account(username, "com.huawei.dsm.aicomail");
                        bundle.putString(ACCOUNT_UPDATE, Boolean.TRUE.toString());
                        // The boolean result is only logged; a failed add is not reported to the
                        // caller.
                        boolean bool = am.addAccountExplicitly(account, password, bundle);
                        Log.i("AicoMail", "LoginLogic.setSyncAccount(): " + username + " " + bool);
                    }
                }
            }, null);
        } else {
            final Account account = new Account(username, "com.huawei.dsm.aicomail");
            bundle.putString(ACCOUNT_UPDATE, Boolean.TRUE.toString());
            boolean bool = am.addAccountExplicitly(account, password, bundle);
            Log.i("AicoMail", "LoginLogic.setSyncAccount(): " + username + " " + bool);
        }
        // Queued straight away with what 1010 and a 200 ms delay; it does not wait for the removal
        // callback, so the receiver may run before the new account exists.
        handler.sendEmptyMessageDelayed(1010, SEND_MESSAGE_DELAY);
    }

    /**
     * With auto upgrade on, the dialog appears once per server version, because the version is
     * recorded in the "setting" preferences before showing it. For example, stored "2.0" with
     * server "2.0" returns early, while server "2.1" stores "2.1" and shows the dialog. With auto
     * upgrade off, the dialog shows on every call. The apk file name is appended directly to the
     * server url.
     */
    public void handleUpgrade(UpdateComponent body, Context context) throws JSONException {
        String version = body.getVersion();
        String serverUrl = body.getUrl();
        String url = serverUrl + "Dsm_Mail.apk";
        boolean autoUpgrade = body.isAutoUpgrade();
        if (autoUpgrade) {
            SharedPreferences versionPreferences = context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE);
            String sharedVersion = versionPreferences.getString("upgrade_version", "");
            if (sharedVersion.equals(version)) {
                return;
            } else {
                versionPreferences.edit().putString("upgrade_version", version).commit();
            }
        }
        showConfirmDialog(context, context.getString(R.string.client_update), url,
                UN_FORCE_UPDATE);

    }

    /**
     * Shows the message in a padded TextView inside a non-cancelable dialog, so the back key and
     * outside taps do not close it and only the two buttons respond.
     */
    public void showConfirmDialog(final Context context, String showValue,
            final String updateUrl, int type) {
        View.OnClickListener positiveOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the update url with whichever app handles ACTION_VIEW, then restarts this
                // app's package.
                Uri uri = Uri.parse(updateUrl);
                Intent web = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(web);
                killAppStoreProcess(context);
            }

        };

        View.OnClickListener negativeOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        TextView textView = new TextView(context);
        textView.setText(showValue);
        textView.setTextColor(context.getResources().getColor(R.color.common_text_color));
        textView.setTextSize(18);
        textView.setPadding(10, 10, 10, 10);
        Dialog dialog = new CustomDialogBuilder(context).setView(textView)
                .setPositiveButton(R.string.upgrade_now, positiveOnClickListener)
                .setNegativeButton(R.string.upgrade_later, negativeOnClickListener)
                .setTitle(R.string.scan_warn).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Restarts the package returned by getPackageName, which is this app itself.
     */
    private void killAppStoreProcess(Context context) {
        String name = context.getPackageName();
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        manager.restartPackage(name);
    }

    /**
     * Stores the id under "dsmid" in the login preferences; commit writes synchronously before
     * returning.
     */
    public void savedsmID(Context context, String dsmID) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(PREFER_LOGIN_INFO, Context.MODE_PRIVATE).edit();
        editor.putString("dsmid", dsmID);
        editor.commit();
    }
}
