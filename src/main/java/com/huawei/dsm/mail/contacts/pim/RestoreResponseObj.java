package com.huawei.dsm.mail.contacts.pim;

import javax.xml.transform.Result;

/*
 * 	contactWithIDs: 	联系人列表
	addrBookVersion:	地址薄版本
	result:				响应的result
	totalCount:			全部的联系人数量
 */
public class RestoreResponseObj {

	/**
	 * Fields are public and set directly, with no defaults beyond Java's own.
	 */
	public ContactRestoreInfoObj[] contactWithIDs;
	public String addrBookVersion;
	public Result result;
	public int totalCount;
}
