/*
 * Stores and reads int, string and string-list settings in one private SharedPreferences file,
 * named at construction and opened through the context given then. Each getter opens the file
 * afresh and falls back to a default when the key is blank or absent. Each setter opens an editor
 * and commits at once. Lists are kept as one comma-joined string, and on reading only the parts
 * made of dot-separated numbers in 0–255 are returned.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PreferencesFileRWImpl extends PreferencesFileRW {
	private static final String TAG_LOG = PreferencesFileRWImpl.class
			.getSimpleName();

	public static final String SETTING = "setting";

	public static final String NOTIFY_CONFIG = "notifyConfig";

	public static final String NOTIFY_FRIENDREQ_KEY = "friendReq";

	/**
	 * Fields are set before the null check, so a null context still ends in a NullPointerException
	 * rather than a usable object.
	 */
	public PreferencesFileRWImpl(String preferencesFile, Context context) {
		this.setPreferencesFile(preferencesFile);
		this.setContext(context);
		if (context == null) {
			throw new NullPointerException(
					"The context can not be null, please check here");
		}
	}

	@Override
	public int getIntValue(String key) {
		// Returns 0 both for a blank key and for a key never stored, so callers can't tell the two
		// apart.
		int value = 0;
		if (key == null || "".equals(key.trim())) {
			Log.e("AicoMail",
					TAG_LOG + ".getIntValue(), the key is null");
		} else {
			SharedPreferences preference = this.getContext()
					.getSharedPreferences(getPreferencesFile(), Context.MODE_PRIVATE);
			value = preference.getInt(key, 0);
		}
		return value;
	}

	@Override
	public String getStringValue(String key) {
		// A blank key yields null, while an unknown key yields the empty string.
		String value = "";
		if (key == null || "".equals(key.trim())) {
			Log.e("AicoMail",
					TAG_LOG + ".getStringValue(), the key is null");
			value = null;
		} else {
			SharedPreferences preference = this.getContext()
					.getSharedPreferences(getPreferencesFile(), Context.MODE_PRIVATE);
			value = preference.getString(key, "");
		}
		return value;
	}

	@Override
	public List<String> getListValue(String key) {
		List<String> valueList = null;
		if (key == null || "".equals(key.trim())) {
			Log.e("AicoMail",
					TAG_LOG + ".getValueList(), the key is null");
		} else {
			SharedPreferences preference = this.getContext()
					.getSharedPreferences(getPreferencesFile(), Context.MODE_PRIVATE);
			String value = preference.getString(key, "");
			// Null is returned when nothing is stored; a stored value may still give an empty list
			// if every part fails the filter.
			if (value == null || "".equals(value.trim())) {
				Log.e("AicoMail",
						TAG_LOG + ".getValueList(), the value is null");
			} else {
				valueList = stringConvertList(value);
			}
		}
		return valueList;
	}

	@Override
	public void setIntValue(String key, int value) {
		// commit writes synchronously on the calling thread, and the key is not checked here.
		SharedPreferences.Editor editor = this.getSharedPreferencesEditor();
		editor.putInt(key, value);
		editor.commit();
	}

	@Override
	public void setStringValue(String key, String value) {
		SharedPreferences.Editor editor = this.getSharedPreferencesEditor();
		editor.putString(key, value);
		editor.commit();
	}

	@Override
	public void setListValue(String key, List<String> values) {
		SharedPreferences.Editor editor = this.getSharedPreferencesEditor();
		String value = listConvertString(values);
		editor.putString(key, value);
		editor.commit();
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		SharedPreferences preference = this.getContext()
				.getSharedPreferences(getPreferencesFile(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		return editor;
	}

	/*
	 * 将字符串转换成列表输出
	 */
	private List<String> stringConvertList(String value) {
		String[] valuesTemp = value.split(",");
		List<String> values = new ArrayList<String>();
		for (String valueTemp : valuesTemp) {
			if (validateIp(valueTemp)){
				values.add(valueTemp);
			}
		}
		return values;
	}

	/*
	 * 验证IP是否有效
	 */
	private boolean validateIp(String valueTemp) {
		// Checks only that each dot-separated token parses as an int in 0–255, not how many tokens
		// there are, so "7" also passes.
		StringTokenizer st = new StringTokenizer(valueTemp, ".");
		while (st.hasMoreTokens()) {
			String mTemp = st.nextToken();
			int mIp;
			try {
				mIp = Integer.valueOf(mTemp);
			} catch (NumberFormatException e) {
				Log.e("AicoMail",
						TAG_LOG + ".validateIp(), chang Ip to intValue error , mTemp = " + mTemp);
				return Boolean.FALSE;
			}
			if(mIp < 0 || mIp > 255){
				Log.e("AicoMail",
						TAG_LOG + ".validateIp(), mIp is invalid ,mIp=" + mIp);
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	/*
	 * 将列表转换成字符串
	 */
	private String listConvertString(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String valueTmp : values) {
			sb.append(valueTmp).append(',');
		}
		// An empty list gives the empty string; otherwise the trailing comma is cut, so ["a","b"]
		// becomes "a,b".
		if (sb.length() == 0) {
			return "";
		}
		String value = sb.substring(0, sb.lastIndexOf(","));
		return value;
	}

}
