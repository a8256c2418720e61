/*
 * Encodes a ContactsUtils.DetailContact into the JSON shape the server expects. getOneJson builds
 * a NameObj, getContactBaseInfo fills a ContactBaseInfoObj, and JsonUtils.toJson serializes it.
 * Phone and email entries arrive as "value;type;label". method passes them through
 * appendVCardTelephone or appendVCardEmail, producing prefixed strings such as "TEL:MOBIL:123"
 * that AddressBookDecoder parses back using the same public constants. Byte limits (32 for names
 * and phones, 64 for emails and company, 512 for notes) are enforced by dropping the field. The
 * exception is an oversize company, which rejects the whole record.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.huawei.dsm.mail.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:本地联系人JSON数据转换
 * 
 */
public class ContactJson {
    /**
     * 描述:联系人信息
     */
    private static final String CONTACT_INFO = "ContactInfo";

    /**
     * 描述:联系人列表ID
     */
    private static final String CONTACT_LIST_IDS = "contactListIDs";

    /**
     * 描述:邮箱、公司64个字节限制
     */
    private static final int LENGTH_SISTY_FOUR = 64;
    /**
     * 描述:名字、电话32个字节限制
     */
    private static final int LENGTH_THIRTY_TWO = 32;
    /**
     * 描述:备注512个字节限制
     */
    private static final int LENGTH_FIVE_HUNDRED_AND_TWELEV = 512;

    /**
     * 描述:分割符
     */
    private static final String VCARD_ATTR_SEPARATOR = ";";
    /**
     * 描述:自定义标签名所在位置
     */
    private static final int INDEX_TWO = 2;
    /**
     * 描述:最多处理的条数
     */
    private static final int LENGTH_FIVE = 5;
    /**
     * 描述:星标联系人标示强
     */
    private static final String STAR = "X-star";
    /**
     * 描述:电话其他
     */
    public static final String TEL_OTHER = "TEL:X-ALT:";

    /**
     * 描述:电话工作
     */
    public static final String TEL_WORK = "TEL:WORK:";

    /**
     * 描述:电话家庭
     */
    public static final String TEL_HOME = "TEL:HOME:";

    /**
     * 描述:电话手机
     */
    public static final String TEL_MOBIL = "TEL:MOBIL:";

    /**
     * 描述:电话最基本样式
     */
    public static final String TEL_SELF = "TEL:X-";

    /**
     * 描述:电话手机
     */
    public static final String TEL_CELL = "TEL;CELL:";

    /**
     * 描述:电话手机家庭
     */
    public static final String TEL_CELL_HOME = "TEL;CELL;HOME:";

    /**
     * 描述:电话手机工作
     */
    public static final String TEL_CELL_WORK = "TEL;CELL;WORK:";

    /**
     * 描述:邮件其他
     */
    public static final String EMAIL_OTHER = "EMAIL:X-ALT:";

    /**
     * 描述:邮件工作
     */
    public static final String EMAIL_WORK = "EMAIL:WORK:";

    /**
     * 描述:邮件家庭
     */
    public static final String EAMIL_HOME = "EMAIL:HOME:";

    /**
     * 描述:邮件手机
     */
    public static final String EMAIL_MOBIL = " EMAIL:MOBIL:";

    /**
     * 描述:邮件最基本样式
     */
    public static final String EMAIL_SELF = "EMAIL:X-";

    /**
     * 描述:手机号码
     */
    public static final int PHONE_TYPE_MOBILE = 2;

    /**
     * 描述:工作
     */
    public static final int PHONE_TYPE_WORK = 3;

    /**
     * 描述:home
     */
    public static final int PHONE_TYPE_HOME = 1;

    /**
     * 描述:custom
     */
    public static final int PHONE_TYPE_CUSTOM = 0;

    /**
     * 描述:other
     */
    public static final int PHONE_TYPE_OTHER = 7;

    /**
     * 描述:邮件_home
     */
    public static final int EMAIL_TYPE_HOME = 1;

    /**
     * 描述:邮件_work
     */
    public static final int EMAIL_TYPE_WORK = 2;

    /**
     * 描述:邮件_other
     */
    public static final int EMAIL_TYPE_OTHER = 3;

    /**
     * 描述:邮件_mobile
     */
    public static final int EMAIL_TYPE_MOBILE = 4;

    /**
     * 描述:邮件_custom
     */
    public static final int EMAIL_TYPE_CUSTOM = 0;

    /**
     * 描述:将一个联系人转换为JSON对象
     * 
     * @param contact
     *            联系人
     * @return JSONObject
     * @throws JSONException 转换异常
     */
    public static JSONObject getOneJson(ContactsUtils.DetailContact contact) throws JSONException {
        JSONObject result = null;
        NameObj name = null;
        ContactBaseInfoObj obj = null;
        Object jobj = null;

        name = new NameObj();
        // names is read as [first, last, middle] and needs at least three elements. The single
        // name is the fallback, and with neither set no JSON is produced.
        if (null != contact.names) {
            name.lastName = contact.names[1];
            name.firstName = contact.names[0];
            name.middleName = contact.names[INDEX_TWO];
        } else if (null != contact.name) {
            name.firstName = contact.name;

        } else {
            return result;
        }
        // Each part is checked separately in the platform's default charset, by bytes rather than
        // characters. Under UTF-8, a 12-character CJK name takes 36 bytes and is dropped.
        if (!TextUtils.isEmpty(name.firstName)
                && name.firstName.getBytes().length > LENGTH_THIRTY_TWO) {
            name.firstName = null;
        }
        if (!TextUtils.isEmpty(name.middleName)
                && name.middleName.getBytes().length > LENGTH_THIRTY_TWO) {
            name.middleName = null;
        }
        if (!TextUtils.isEmpty(name.lastName)
                && name.lastName.getBytes().length > LENGTH_THIRTY_TWO) {
            name.lastName = null;
        }
        // If all three parts are empty after the limits are applied, the contact is not encoded
        // and null is returned.
        if (!nameIsEmpty(name)) {
            obj = getContactBaseInfo(contact, name);
            jobj = JsonUtils.toJson(obj);
            if (null != jobj) {
                // The result has the shape {"ContactInfo": ..., "contactListIDs": ""}. Group ids
                // are always sent as an empty string.
                result = new JSONObject();
                result.put(CONTACT_INFO, jobj);
                result.put(CONTACT_LIST_IDS, "");
            }
        }
        return result;
    }

    /**
     * 描述:判断名称是否是空
     * 
     * @param name
     *            姓名对象
     * @return *true *false
     */
    private static boolean nameIsEmpty(NameObj name) {
        return TextUtils.isEmpty(name.lastName) && TextUtils.isEmpty(name.firstName)
                && TextUtils.isEmpty(name.middleName);
    }

    /**
     * 描述:得到联系人基本信息
     * 
     * @param contact
     *            联系人
     * @param name
     *            姓名
     * @return 联系人基本信息
     */
    private static ContactBaseInfoObj getContactBaseInfo(ContactsUtils.DetailContact contact, NameObj name) {
        ContactBaseInfoObj ob = new ContactBaseInfoObj();
        ob.name = name;
        // stripSeparators keeps only dialable characters, so "138-0013-8000" becomes "13800138000"
        // before the 32-byte check.
        ob.primaryMobile = PhoneNumberUtils.stripSeparators(contact.primaryPhone);
        if (!TextUtils.isEmpty(ob.primaryMobile)
                && ob.primaryMobile.getBytes().length > LENGTH_THIRTY_TWO) {
            ob.primaryMobile = null;
        }
        // 0 表示电话号码，其余表示邮件地址
        ob.alternateMobiles = method(0, contact.phones);
        ob.alternateEmails = method(1, contact.emails);
        // The primary email goes through the same conversion and limit as the alternates, and its
        // first converted entry is used only if it is non-empty.
        String[] s = method(1, contact.primaryEmail);
        if (null != s && !TextUtils.isEmpty(s[0])) {
            ob.primaryEmail = s[0];
        } else if (null != ob.alternateEmails && ob.alternateEmails.length > 0) {
            ob.primaryEmail = ob.alternateEmails[0];
            if (ob.alternateEmails.length > 1) {
                String[] tems = new String[ob.alternateEmails.length - 1];
                System.arraycopy(ob.alternateEmails, 1, tems, 0, ob.alternateEmails.length - 1);
                ob.alternateEmails = tems;
            } else {
                ob.alternateEmails = null;
            }
        }
        if (!TextUtils.isEmpty(ob.primaryEmail)
                && ob.primaryEmail.getBytes().length > LENGTH_SISTY_FOUR) {
            ob.primaryEmail = null;
        }
        setNotes(contact, ob);
        // Only the first organization is used. Over 64 bytes, the whole method returns null
        // instead of dropping the field.
        if (null != contact.orgnizations) {
            if (!TextUtils.isEmpty(contact.orgnizations[0])
                    && contact.orgnizations[0].getBytes().length > LENGTH_SISTY_FOUR) {
                return null;
            }
            WorkInfoObj workInfo = new WorkInfoObj();
            workInfo.company = contact.orgnizations[0];
            ob.workInfo = workInfo;
        }
        // The star flag is always sent as the only extended property. AddressBookDecoder reads
        // extProperties[0].value back with Integer.parseInt.
        Extra extra = new Extra();
        extra.name = STAR;
        extra.value = String.valueOf(contact.isStar);
        Extra extras[] = {extra};
        ob.extProperties = extras;
        return ob;
    }

    /**
     * 描述:得到笔记
     * 
     * @param contact
     *            联系人
     * @param ob
     *            联系人基本信息
     */
    private static void setNotes(ContactsUtils.DetailContact contact, ContactBaseInfoObj ob) {
        // Only the first note is sent, and it is dropped if it exceeds 512 bytes.
        if (null != contact.notes) {
            ob.notes = contact.notes[0];
            if (!TextUtils.isEmpty(ob.notes)
                    && ob.notes.getBytes().length > LENGTH_FIVE_HUNDRED_AND_TWELEV) {
                ob.notes = null;
            }
        }
    }

    /**
     * 描述:字符串数组
     * 
     * @param type
     *            类型，0为电话号码，其余为邮件地址
     * @param emails
     *            可变参数
     * @return String[]
     */
    private static String[] method(int type, String... emails) {
        String[] tems = null;
        String tem = null;
        if (null != emails) {
            ArrayList<String> list = new ArrayList<String>();
            if (type == 0) {
                // Only indexes 0 to 4 are examined. Invalid or oversize entries among them are
                // skipped, not replaced by later ones, so fewer than five may come out even when
                // more exist. The limit applies to the prefixed string: "TEL:MOBIL:" takes 10
                // bytes, leaving 22 for the number.
                for (int i = 0; i < emails.length; i++) {
                    if (i < LENGTH_FIVE) {
                        tem = appendVCardTelephone(emails[i]);
                        if (!TextUtils.isEmpty(tem)
                                && tem.getBytes().length <= LENGTH_THIRTY_TWO) {
                            list.add(tem);
                        }
                    }
                }

            } else {
                for (int i = 0; i < emails.length; i++) {
                    if (i < LENGTH_FIVE) {
                        tem = appendVCardEmail(emails[i]);
                        if (!TextUtils.isEmpty(tem)
                                && tem.getBytes().length <= LENGTH_SISTY_FOUR) {
                            list.add(tem);
                        }
                    }
                }
            }
            // No accepted entry yields null rather than an empty array.
            if (!list.isEmpty()) {
                tems = new String[list.size()];
                list.toArray(tems);
            }
        }
        return tems;
    }

    /**
     * Append one VCard Email on VCard String.
     * 
     * @param email
     *            :邮箱
     * @return vcard
     */
    private static String appendVCardEmail(String email) {
        String emailType, customEmailLable, temEmail, realEmail;
        int position;
        StringBuilder tmp = null;

        // Expects "address;type;label" with at least two separators. With only one, the second
        // lastIndexOf gives -1 and substring(-1) throws StringIndexOutOfBoundsException.
        if (TextUtils.isEmpty(email) || !email.contains(VCARD_ATTR_SEPARATOR)) {
            return null;
        }

        position = email.lastIndexOf(VCARD_ATTR_SEPARATOR);
        customEmailLable = email.substring(position + 1); // 自定义类型
        temEmail = email.substring(0, position);
        position = temEmail.lastIndexOf(VCARD_ATTR_SEPARATOR);
        emailType = temEmail.substring(position).replaceAll(VCARD_ATTR_SEPARATOR, "");
        realEmail = temEmail.substring(0, position);
        if (TextUtils.isEmpty(emailType)) {
            return null;
        }
        tmp = new StringBuilder();
        // A non-numeric type throws NumberFormatException, and nothing in method or getOneJson
        // catches it. An unknown code such as 5 returns null, and method then drops the entry.
        switch (Integer.parseInt(emailType)) {
        case ContactJson.EMAIL_TYPE_CUSTOM:
            tmp.append(ContactJson.EMAIL_SELF + customEmailLable + ":");
            tmp.append(realEmail);
            break;
        case ContactJson.EMAIL_TYPE_HOME:
            tmp.append(ContactJson.EAMIL_HOME);
            tmp.append(realEmail);
            break;
        case ContactJson.EMAIL_TYPE_MOBILE:
            // The constant's leading space is written out as well. patternMobilEmail is built from
            // the same constant, so the two agree.
            tmp.append(ContactJson.EMAIL_MOBIL);
            tmp.append(realEmail);
            break;
        case ContactJson.EMAIL_TYPE_OTHER:
            tmp.append(ContactJson.EMAIL_OTHER);
            tmp.append(realEmail);
            break;
        case ContactJson.EMAIL_TYPE_WORK:
            tmp.append(ContactJson.EMAIL_WORK);
            tmp.append(realEmail);
            break;
        default:
            return null;
        }
        realEmail = tmp.toString();
        return realEmail;
    }

    /**
     * 根据电话号码，生成对应的VCARD字符串。
     * 如：TEL:MOBIL:12345678901,HOME:010-1234567,在导导入功能中运用到。
     * 
     * @param phoneNumbers
     *            :用;分割三个字符串。电话号码：类型0-7.自定义标签名。
     * @return mobile:12345678901
     */
    private static String appendVCardTelephone(String phoneNumbers) {
        String phoneType, telephoneNumber;
        String[] items;
        StringBuilder tmp = null;

        // 分割电话号码，类型,自定义标签名。
        if (TextUtils.isEmpty(phoneNumbers)) {
            return null;
        }
        // Input is "number;type[;label]". Trailing empty fields are kept, so "123;0;" gives an
        // empty label.
        items = phoneNumbers.split(VCARD_ATTR_SEPARATOR, -1);
        if (null == items || items.length == 0) {
            return null;
        }

        // items[1] requires at least one separator. A bare "123" throws
        // ArrayIndexOutOfBoundsException.
        telephoneNumber = items[0];
        phoneType = items[1];

        tmp = new StringBuilder();
        // "12345678901;2" becomes "TEL:MOBIL:12345678901". The custom code reads items[2], so
        // "555;0;Gym" gives "TEL:X-Gym:555", while "555;0" throws. An unknown code such as 4
        // returns null.
        switch (Integer.parseInt(phoneType)) {
        case ContactJson.PHONE_TYPE_CUSTOM:
            tmp.append(ContactJson.TEL_SELF + items[INDEX_TWO] + ":");
            tmp.append(telephoneNumber);
            break;
        case ContactJson.PHONE_TYPE_HOME:
            tmp.append(ContactJson.TEL_HOME);
            tmp.append(telephoneNumber);
            break;
        case ContactJson.PHONE_TYPE_MOBILE:
            tmp.append(ContactJson.TEL_MOBIL);
            tmp.append(telephoneNumber);
            break;
        case ContactJson.PHONE_TYPE_OTHER:
            tmp.append(ContactJson.TEL_OTHER);
            tmp.append(telephoneNumber);
            break;
        case ContactJson.PHONE_TYPE_WORK:
            tmp.append(ContactJson.TEL_WORK);
            tmp.append(telephoneNumber);
            break;
        default:
            return null;
        }
        return tmp.toString();
    }
}
