/*
 * Holds one friend's contact profile as a serializable bean, with plain string fields for single
 * values, lists of FriendProfileItem for repeated entries such as phones, addresses, emails,
 * schools and companies, and a starred flag. Each getter returns the stored reference and each
 * setter stores its argument as given, except setBirthday, which shortens what it keeps. A caller
 * that changes a list after passing it in therefore changes this profile too.
 */
package com.huawei.dsm.mail.contacts.pim.syncml;

import java.io.Serializable;
import java.util.List;

public class FriendProfile implements Serializable{
	
	private String resultCode;
	
	private String id;
	
	private String uid;
	
	private String logo;
	
	private String nickname;
	
	private String occupation;
	
	private String name;
	
	private String sex;
	
	/**
	 * Every list field stays null until its setter is called, because the class never creates an
	 * empty list itself, so readers must handle null as well as an empty list.
	 */
	private List<FriendProfileItem> phoneList;
	
	private List<FriendProfileItem> addressList;
	
	private List<FriendProfileItem> emailList;
	
	private List<FriendProfileItem> urlList;
	
	private List<FriendProfileItem> schoolList;
	
	private List<FriendProfileItem> imAccountList;
	
	private List<FriendProfileItem> companyList;
	
	private List<FriendProfileItem> noteList;
	
	private String cardStyle;
	
	/**
	 * The primary phone, email and url are kept apart from phoneList, emailList and urlList, and
	 * nothing here keeps them in step, so setting one does not add to or check the matching list.
	 */
	private String primaryPhone;
	
	private String primaryEmail;
	
	private String primaryUrl;
	
	private String birthday;
	
	private String sign;
	
	private String names;
	
	/**
	 * Defaults to false until setStarred is called.
	 */
	private boolean starred;
	
	/**
	 * The raw vCard text is held beside the parsed fields and the vCardAddress list; neither is
	 * filled from the other in this class.
	 */
	private String vCard;
	
	private List<FriendProfileItem> vCardAddress;
	
	/**
	 * A fixed serial version id lets serialized profiles be read back by this class while its
	 * fields stay compatible, instead of relying on a computed id.
	 */
	private static final long serialVersionUID = 1L;
	
	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public List<FriendProfileItem> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(List<FriendProfileItem> phoneList) {
		this.phoneList = phoneList;
	}

	public List<FriendProfileItem> getAddressList() {
		return addressList;
	}

	public void setAddressList(List<FriendProfileItem> addressList) {
		this.addressList = addressList;
	}

	public List<FriendProfileItem> getEmailList() {
		return emailList;
	}

	public void setEmailList(List<FriendProfileItem> emailList) {
		this.emailList = emailList;
	}

	public List<FriendProfileItem> getUrlList() {
		return urlList;
	}

	public void setUrlList(List<FriendProfileItem> urlList) {
		this.urlList = urlList;
	}
	
	public List<FriendProfileItem> getSchoolList() {
		return schoolList;
	}

	public void setSchoolList(List<FriendProfileItem> schoolList) {
		this.schoolList = schoolList;
	}

	public List<FriendProfileItem> getImAccountList() {
		return imAccountList;
	}

	public void setImAccountList(List<FriendProfileItem> imAccountList) {
		this.imAccountList = imAccountList;
	}

	public List<FriendProfileItem> getCompanyList() {
		return companyList;
	}

	public void setCompanyList(List<FriendProfileItem> companyList) {
		this.companyList = companyList;
	}

	public List<FriendProfileItem> getNoteList() {
		return noteList;
	}

	public void setNoteList(List<FriendProfileItem> noteList) {
		this.noteList = noteList;
	}

	public String getCardStyle() {
		return cardStyle;
	}

	public void setCardStyle(String cardStyle) {
		this.cardStyle = cardStyle;
	}

	public String getPrimaryPhone() {
		return primaryPhone;
	}

	public void setPrimaryPhone(String primaryPhone) {
		this.primaryPhone = primaryPhone;
	}

	public String getPrimaryEmail() {
		return primaryEmail;
	}

	public void setPrimaryEmail(String primaryEmail) {
		this.primaryEmail = primaryEmail;
	}

	public String getPrimaryUrl() {
		return primaryUrl;
	}

	public void setPrimaryUrl(String primaryUrl) {
		this.primaryUrl = primaryUrl;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		// The argument must not be null, since its length is read right after it is stored.
		this.birthday = birthday;
		// Only the first ten characters are kept: a 15-character value is cut to its first 10,
		// while a value of 10 or fewer characters is stored unchanged.
		if(this.birthday.length()>10){
			this.birthday = this.birthday.substring(0,10);
		}
	}

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getvCard() {
		return vCard;
	}

	public void setvCard(String vCard) {
		this.vCard = vCard;
	}

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<FriendProfileItem> getvCardAddress() {
		return vCardAddress;
	}

	public void setvCardAddress(List<FriendProfileItem> vCardAddress) {
		this.vCardAddress = vCardAddress;
	}

}
