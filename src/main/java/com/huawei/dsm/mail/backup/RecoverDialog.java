/*
 * Shows a dialog listing the mail accounts found in the backup storage, each with a check box. The
 * account list is read once in onCreate, and an inner adapter serves that list to the list view.
 * Both buttons only close the dialog.
 */
package com.huawei.dsm.mail.backup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;

import java.util.ArrayList;

/**
 * Dialog which to chose the recover shared preferences from sdcard
 */
public class RecoverDialog extends Dialog {
	private Context context;
	private PullXMLDB pxd;
	/**
	 * Filled in onCreate from PullXMLDB.getRecoverAccounts, which keeps the values of entries
	 * whose key ends in .email.0. It is empty, not null, when the backup cannot be read, so the
	 * list then has no rows.
	 */
	private ArrayList<String> mEmails;

	public RecoverDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover_dialog);
		mEmails = PullXMLDB.getRecoverAccounts();
		ListView import_accounts = (ListView) findViewById(R.id.import_accounts);
		import_accounts.setAdapter(new AccountAdapter());
		Button buttonYes = (Button) findViewById(R.id.button_yes);
		buttonYes.setHeight(5);
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecoverDialog.this.dismiss();

			}
		});
		Button buttonNo = (Button) findViewById(R.id.button_no);
		buttonNo.setSingleLine(true);
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecoverDialog.this.dismiss();
			}
		});
	}

	/**
	 * Use this adapter only after onCreate has set mEmails, since every method reads that list.
	 */
	class AccountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mEmails.size();
		}

		@Override
		public Object getItem(int position) {
			return mEmails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String email = (String) getItem(position);
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = getLayoutInflater().inflate(R.layout.recover_cell,
						parent, false);
			}
			// A recycled row already carries its AccountCell in the tag, while a new row gets one
			// built and stored here.
			AccountCell holder = (AccountCell) view.getTag();
			if (holder == null) {
				holder = new AccountCell();
				holder.account_name = (TextView) view
						.findViewById(R.id.account_name);
				holder.check = (CheckBox) view.findViewById(R.id.check);
				view.setTag(holder);
			}
			holder.account_name.setText(email);
			// Every bind clears the check box, so a row shows unchecked each time it is rebound.
			holder.check.setChecked(false);

			return view;

		}

		class AccountCell {
			public TextView account_name;

			public CheckBox check;
		}

	}
}
