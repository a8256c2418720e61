package com.huawei.dsm.mail.contacts.pim;

/**
 * @ClassName: ContactInfo
 * @Description: 联系人信息
 */
public class ContactInfo {
    
    /**
     * 描述:名称
     */
    
    public NameObj name;
    /**
     * 描述:主要的电话号码
     */
    public String primaryMobile;
    
    /**
     * 描述:主要的邮件地址
     */
    public String primaryEmail;
    
    /**
     * 描述:其他的电话号码
     */
    public String[] alternateMobiles;
    
    /**
     * 描述:其他的邮件地址
     */
    public String[] alternateEmails;
    /**
     * 描述家庭信息。
     */
    public HomeInfoObj homeInfo;
    /**
     * 描述:备注
     */
    public String notes;
    /**
     * 描述:额外属性。
     */
    public Extra[] extProperties;
    /**
     * 描述：工作信息。
     */
    public WorkInfoObj workInfo;

}
