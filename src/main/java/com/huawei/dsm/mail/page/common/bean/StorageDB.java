/*
 * Plain holder for a string key and its string value, with getters and setters and no checks.
 */
package com.huawei.dsm.mail.page.common.bean;

public class StorageDB {
	private String primkey;
	private String value;

	public String getPrimkey() {
		return primkey;
	}

	public void setPrimkey(String primkey) {
		this.primkey = primkey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
