/*
 * Lists country calling codes, filters them as the user types, and returns the chosen country to
 * the caller. The list from LoginLogic feeds the adapter. Each text change reruns a prefix search
 * that replaces both mCountryLists and the adapter's data, so a tapped position indexes the list
 * on screen. Names are shown and matched in Chinese when the app or system language is Chinese,
 * and in English otherwise.
 */
package com.huawei.dsm.mail.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.K9Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectCountryActivity extends K9Activity {

	private static final String TAG = "SelectCountryActivity";
	private ListView mListView;
	private EditText mSearchEdit;
	private ImageView mClearSearchView;
	private List<CountryItem> mCountryLists = new ArrayList<CountryItem>();
	private CountryCodeAdapter mCodeAdapter;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			// mCountryLists is replaced together with the adapter's data on every search, so the
			// position points at the filtered entry.
			CountryItem countryItem = mCountryLists.get(position);

			// An empty app language setting falls back to the system locale's language code.
			String language = DSMMail.getK9Language();
			if (TextUtils.isEmpty(language)) {
				language = DSMMail.app.getResources().getConfiguration().locale
						.getLanguage();
			}

			Intent data = new Intent();
			data.putExtra("CountryCode", countryItem.getCountryCode());
			String mSelectCountryTextCh = "";
			// Matches "zh" (Locale.CHINESE) or "zh_CN" (Locale.CHINA). getLanguage on its own
			// yields only "zh".
			if (Locale.CHINESE.toString().equals(language)
					|| Locale.CHINA.toString().equals(language)) {
				mSelectCountryTextCh = countryItem.getChName();
				Log.v("AicoMail", TAG + "mSelectCountryTextCh = "
						+ mSelectCountryTextCh);
			} else {
				mSelectCountryTextCh = countryItem.getEnName();
				// ChName is filled only on this branch, and it then holds the English name.
				data.putExtra("ChName", countryItem.getEnName());// 英文展示
			}
			data.putExtra("CountryName", mSelectCountryTextCh);
			// Returns RESULT_FIRST_USER rather than RESULT_OK, so the caller has to check for that
			// code.
			setResult(Activity.RESULT_FIRST_USER, data);
			finish();
		}
	};
	private View.OnClickListener mClearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mSearchEdit.setText("");
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_country);
		initContentView();

	}

	/*
	 * 初始化布局
	 */
	private void initContentView() {
		// mCountryLists gets the full list here, and the adapter is built on it before the search
		// listener is attached.
		mListView = (ListView) findViewById(R.id.countrys_list);
		mCountryLists = LoginLogic.getInstance().getCountryCode(DSMMail.app);
		mCodeAdapter = new CountryCodeAdapter(mCountryLists);
		mListView.setAdapter(mCodeAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		mSearchEdit = (EditText) findViewById(R.id.country_et_search);
		mSearchEdit.addTextChangedListener(new SearchTextWatch());
		mClearSearchView = (ImageView) findViewById(R.id.country_clearsearch);
		mClearSearchView.setOnClickListener(mClearListener);
	}

	/**
	 * 显示查询结果
	 * 
	 * @param key
	 *            搜索关键字
	 */
	private void showSearchResult(String key) {
		mCountryLists = searchCountry(key);
		// An empty result shows a toast but still updates the adapter, so the list goes blank.
		if (mCountryLists.size() == 0) {
			Toast.makeText(this, R.string.search_not_found, Toast.LENGTH_SHORT)
					.show();
		}
		mCodeAdapter.updateCountryList(mCountryLists);
	}

	/**
	 * 搜索国家名
	 * 
	 * @param key
	 *            搜索关键字
	 * @return 列表
	 */
	private List<CountryItem> searchCountry(String key) {
		String countryName = null;
		List<CountryItem> resultList = new ArrayList<CountryItem>();

		// An empty key reloads the full list. Otherwise a name in the display language is kept if
		// it starts with the key: " Ch" becomes "ch" and matches "China" but not "Czech Republic".
		key = key.trim().toLowerCase();
		if (key.length() == 0) {
			resultList = LoginLogic.getInstance().getCountryCode(DSMMail.app);
		} else {
			List<CountryItem> countryItems = LoginLogic.getInstance()
					.getCountryCode(DSMMail.app);
			String language = DSMMail.getK9Language();
			if (TextUtils.isEmpty(language)) {
				language = DSMMail.app.getResources().getConfiguration().locale
						.getLanguage();
			}
			for (CountryItem countryItem : countryItems) {
				if (Locale.CHINESE.toString().equals(language)
						|| Locale.CHINA.toString().equals(language)) {
					countryName = countryItem.getChName();
				} else {
					countryName = countryItem.getEnName();
				}
				if (countryName.toLowerCase().startsWith(key)) {
					resultList.add(countryItem);
				}

			}
		}
		return resultList;

	}

	/**
	 * 搜索过滤
	 */
	private class SearchTextWatch implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String key = mSearchEdit.getText().toString();
			// 4 is View.INVISIBLE, so the clear icon keeps its space while hidden and appears only
			// when there is text.
			mClearSearchView.setVisibility((TextUtils.isEmpty(key)) ? 4
					: View.VISIBLE);
			if (key != null) {
				showSearchResult(key);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

}
