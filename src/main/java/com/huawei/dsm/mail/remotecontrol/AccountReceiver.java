package com.huawei.dsm.mail.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Receives the result broadcast of an account request.
 */
class AccountReceiver extends BroadcastReceiver {
	/**
	 * Receptor notified with the returned accounts.
	 */
	K9AccountReceptor receptor = null;

	/**
	 * @param nReceptor receptor notified with the returned accounts.
	 */
	protected AccountReceiver(final K9AccountReceptor nReceptor) {
		receptor = nReceptor;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Broadcasts with any other action are ignored.
		if ("com.huawei.dsm.mail.K9RemoteControl.requestAccounts".equals(intent.getAction())) {
			// With false no empty bundle is made, so missing result extras give null.
			Bundle bundle = this.getResultExtras(false);
			if (bundle == null) {
				Log.w("AicoMail", "AccountReceiver Response bundle is empty");

			} else {
				// Either array is null if its key is absent.
				receptor.accounts(bundle
						.getStringArray("com.huawei.dsm.mail.K9RemoteControl.accountUuids"),
						bundle
								.getStringArray("com.huawei.dsm.mail.K9RemoteControl.accountDescriptions"));
			}
		}
	}
}
