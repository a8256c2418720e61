package com.huawei.dsm.mail.contacts.pim;

/**
 * 
 * 描述:恢复联系人
 *  
 */
public class ContactRestoreInfoObj {
	/**
	 * 联系人id
	 */
	public String contactID;
	/**
	 * 联系人信息对象
	 */
	public ContactInfo contactInfo;

}
