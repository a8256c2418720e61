package com.huawei.dsm.mail.contacts.pim;

/**
 * 
 * 描述:联系人基本信息
 *  
 */
public class ContactBaseInfoObj{
	/**
	 * 姓名对象
	 */
	public NameObj name;
	/**
	 * 优先的电话号码
	 */
	public String primaryMobile;
	/**
	 * 首选邮箱
	 */
	public String primaryEmail;
	/**
	 * 可选电话号码
	 */
	public String[] alternateMobiles;
	/**
	 * 可选邮箱
	 */
	public String[] alternateEmails;
	
	/**
	 * 联系人笔记
	 */
	public String notes;
	/**
	 * 在哪些联系人组中，每个联系人组的id
	 */
	public String[] contactListIDs;
	/**
	 * 额外属性集合
	 */
	public Extra[] extProperties;
	/**
	 * 工作信息对象
	 */
	public WorkInfoObj workInfo;
	/**
	 * 用于保存接口调用返回 的id，然后与ID相对应联系人进行保存
	 */
	public static class ContactBaseWithIDObj {
		/**
		 * 联系人id
		 */
        public String contactId;
        /**
         * 联系人基本信息对象
         */
        public ContactBaseInfoObj contactBaseInfo;
	}
	/**
	 * 用于保存接口调用返回 的id，然后与ID相对应联系人和联系人列表进行保存
	 */
	public static class ContactBaseWithBothIDObj {
		/**
		 * 联系人id
		 */
        public String contactId;
        /**
         * 联系人id列表
         */
        public String[] contactListIds;
        /**
         * 联系人基本信息对象
         */
        public ContactBaseInfoObj contactBaseInfo;
        
	}
	/**
	 * 扩展属性，用于存放与服务交互返回的某些参数
	 */
	public static class ExtPropertyObj {
		/**
		 * 名称
		 */
        public String name;
        /**
         * 值
         */
        public String value;
	}
	/**
	 * 学校信息标识
	 */
	public static class SchoolInfoObj {
		/**
		 * 学校信息
		 */
        public String school;
        /**
         * 入学年份
         */
        public String batch;
        /**
         * 路线
         */
        public String course;
	}
}
