/*
 * Holds the fields of an account registration request and turns them into an XML document with a
 * RegisterCloudAccountReq root. Callers fill the fields through the setters and then read
 * toString. Each of the three private helpers returns either one element string or an empty
 * string, so those optional elements drop out of the document when their field is null. Only the
 * user account and password pass through HTML encoding; the other values are concatenated as they
 * are.
 */
package com.huawei.dsm.mail.account.xml;

import android.text.TextUtils;

public class RegisterRequestXML {
	private String version;
	private String accountType;
	private String userAccount;
	private String password;
	private String nickName;
	private String gender;
	private String email;
	private String mobilePhone;
	private String reqClientType;
	private String registerFrom;
	private String authCode;

	private String osVersion;
	private String plmn;
	private String languageCode;
	private String registerChannel;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nikeName) {
		this.nickName = nikeName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getReqClientType() {
		return reqClientType;
	}

	public void setReqClientType(String reqClientType) {
		this.reqClientType = reqClientType;
	}

	public String getRegisterFrom() {
		return registerFrom;
	}

	public void setRegisterFrom(String registerFrom) {
		this.registerFrom = registerFrom;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getPlmn() {
		return plmn;
	}

	public void setPlmn(String plmn) {
		this.plmn = plmn;
	}
	
	/**
	 * Returns an emailList of size 1 wrapping the single address, or an empty string when email is
	 * null, so toString leaves the whole list out; an empty but non-null email still produces the
	 * list.
	 */
	private String setEmailToString()
	{
		String returnValue = "";
		if (null != email)
		{
			returnValue = "<emailList size=\"1\">\n" + "<email>" + email + "</email>\n" + "</emailList>\n";
		}
		
		return returnValue;
	}
	
	/**
	 * Follows the email helper's pattern: a plmn element when plmn is non-null, otherwise nothing.
	 */
	private String setPlmnToString()
	{
		String returnValue = "";
		if (null != plmn)
		{
			returnValue = "<plmn>" + plmn + "</plmn>\n";
		}
		
		return returnValue;
	}
	
	/**
	 * Follows the same pattern for authCode; leaving it null removes the element from the request.
	 */
	private String setAuthCodeToString()
	{
		String returnValue = "";
		if (null != authCode)
		{
			returnValue = "<authCode>" + authCode + "</authCode>\n";
		}
		
		return returnValue;
	}
	
	

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getRegisterChannel() {
		return registerChannel;
	}

	public void setRegisterChannel(String registerChannel) {
		this.registerChannel = registerChannel;
	}

	/**
	 * Elements appear in exactly this order: version, accountType, userAccount, password, optional
	 * email list, languageCode, optional plmn, osVersion, reqClientType, optional authCode,
	 * registerChannel. Required elements print a null field as the text null, because string
	 * concatenation and String.valueOf both render null that way. For example, an unset
	 * languageCode gives <languageCode>null</languageCode>.
	 */
	public String toString() {
		
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" 
		+ "<RegisterCloudAccountReq>\n" + "<version>" + version
				+ "</version>\n" + "<accountType>" + accountType
				+ "</accountType>\n" + "<userAccount>" + TextUtils.htmlEncode(String.valueOf(userAccount))
				+ "</userAccount>\n" + "<password>" + TextUtils.htmlEncode(String.valueOf(password))
				+ "</password>\n" + setEmailToString()
				+ "<languageCode>" + languageCode
				+ "</languageCode>\n" + setPlmnToString()
				+ "<osVersion>" + osVersion
				+ "</osVersion>\n" + "<reqClientType>" + reqClientType
				+ "</reqClientType>\n" 
				+ setAuthCodeToString()
				+ "<registerChannel>" + registerChannel
				+ "</registerChannel>\n"
				+ "</RegisterCloudAccountReq>\n";
	}

}
