/*
 * Shows a dialog that lists the stored contact groups as radio-button rows, lets the user add a
 * new group by name, and returns the chosen group's id to the caller. onCreate loads the groups
 * through databaseUtil into listGroup and copies them into the groups array that MyAdapter reads.
 * A successful insert sends a message to MyHandler, which reloads that array and re-attaches the
 * adapter. The field temp holds the selected row position and is shared by the row listeners and
 * the OK branch. Both OK and cancel finish with RESULT_OK and report whether any group was added.
 */
package com.huawei.dsm.mail.contacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.contacts.bean.Group;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.contacts.db.DSMMailDatabaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for choosing a contact group or adding a new one.
 */
public class GroupDialogActivity extends Activity implements
		View.OnClickListener {
	private EditText newAddGroupName;
	private Button okButton;
	private Button cancelButton;
	private ImageView  addGroupButton;
	/**
	 * Set once any insert succeeds and never reset, so the caller learns the group list changed
	 * even when the dialog is cancelled.
	 */
	private boolean hasChanged = false;
	private List<ListItems> listGroup = new ArrayList<ListItems>();
	private DSMMailDatabaseUtil databaseUtil = new DSMMailDatabaseUtil(this);
	private ListView listView;
	private MyAdapter adapter;
	private Group[] groups = null;
	/**
	 * Position of the selected row, starting at 0 so the first group is preselected; it also
	 * matches the view id given to that row's radio button.
	 */
	private int temp = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_group);
		
		newAddGroupName = (EditText) findViewById(R.id.new_group_name);
		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		addGroupButton = (ImageView) findViewById(R.id.btn_add_new_group);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		addGroupButton.setOnClickListener(this);

		if (listGroup == null) {
			listGroup = new ArrayList<ListItems>();
		}
		listGroup.clear();
		listGroup.addAll(databaseUtil.queryGroup());
		// Copying into a Group array needs every item returned by queryGroup to be a Group.
		groups = listGroup.toArray(new Group[listGroup.size()]);
		
		listView = (ListView) findViewById(R.id.group_list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_new_group:
			String newGroupName = newAddGroupName.getText().toString();
			if (!TextUtils.isEmpty(newGroupName)) {
				Group insertGroup = new Group();
				insertGroup.setGroupName(newGroupName);
				// A result above 0 counts as success; 0 or a negative value shows the failure
				// toast and leaves the list as it is.
				long result = databaseUtil.insertGroup(insertGroup);
				if (result > 0) {
					newAddGroupName.setText("");
					// The handler is created on the UI thread, so the reload runs there after this
					// click handler returns.
					Handler handler = new MyHandler();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("result", 1);
					msg.setData(bundle);
					handler.sendMessage(msg);
					hasChanged = true;
				} else {
					Toast.makeText(this, R.string.contacts_new_group_failure,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.ok:
			// With no groups, OK does nothing and the dialog stays open.
			if(groups.length > 0) {
				if(!TextUtils.isEmpty(groups[temp].getGroupName())) {
					Intent intent = new Intent();
					intent.putExtra("hasChanged", hasChanged);
					intent.putExtra("groupId", groups[temp].getGroupId());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(this, R.string.contacts_add_group_dialog_select, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.cancel_btn:
			Intent intent = new Intent();
			intent.putExtra("hasChanged", hasChanged);
			// -1 marks "no group chosen"; the result code is still RESULT_OK, so the caller must
			// check groupId.
			intent.putExtra("groupId", -1L);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the activity's groups field on each call, so when MyHandler reassigns that array, the
	 * next layout pass shows the new list.
	 */
	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return groups.length;
		}

		public Object getItem(int position) {
			return groups[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Holder holder = new Holder();
			// A new row is inflated on every call and convertView is ignored, so each row gets
			// fresh listeners.
			convertView = getLayoutInflater().inflate(R.layout.list_item, null,
					false);
			holder.textView = (TextView) convertView
					.findViewById(R.id.dialog_group_name);
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.radioButton);
			holder.textView.setText(groups[position].getGroupName());
			// Only the row at temp is checked; other rows start unchecked.
			if(position == temp) {
				holder.radioButton.setChecked(true);
			}
			// Giving the button its position as id lets the listener find the previous choice with
			// findViewById(temp); for example, checking row 2 while temp is 0 unchecks the button
			// with id 0 and sets temp to 2.
			holder.radioButton.setId(position);
			holder.radioButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// Uncheck the previously selected button, found by its position id
								holder.radioButton = (RadioButton) findViewById(temp);
								// The lookup returns null when no view currently carries that id,
								// for instance when that row is not on screen.
								if(holder.radioButton != null) {
									holder.radioButton.setChecked(false);
								}
								temp = buttonView.getId();
								Log.i("AicoMail",
										"GroupDialogActivity where is checked " + isChecked + " " + temp);
							}
						}
					});
			return convertView;
		}

		private class Holder {
			private TextView textView;
			private RadioButton radioButton;
		}

	}

	/**
	 * Refreshes the list only when the message's "result" value is positive.
	 */
	private class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = msg.getData().getInt("result");
			if (result > 0) {
				if (listGroup == null) {
					listGroup = new ArrayList<ListItems>();
				}
				listGroup.clear();
				listGroup.addAll(databaseUtil.queryGroup());
				groups = listGroup
						.toArray(new Group[listGroup.size()]);
				// Setting the adapter again makes the ListView rebuild all rows from the new
				// groups array.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
