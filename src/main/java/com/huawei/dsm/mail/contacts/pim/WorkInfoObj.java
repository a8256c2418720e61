/*
 * Plain data holder whose one public field is read and written directly.
 */
package com.huawei.dsm.mail.contacts.pim;

public class WorkInfoObj {
	/*
	 公司名称
	 */
	public String company;
}
