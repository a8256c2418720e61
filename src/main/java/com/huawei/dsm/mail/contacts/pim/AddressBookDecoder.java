/*
 * Turns a server restore response for contacts into PimContact objects. json2Obj parses the JSON
 * text into a RestoreResponseObj. prepareInsert walks its contactWithIDs list, and getPimContact
 * copies the company, star flag, names, notes and numbers into each PimContact. Typed strings such
 * as "EMAIL:WORK:addr" or "TEL:X-label:num" are split by regexes built from ContactJson's
 * prefixes; these are the strings ContactJson produces when encoding. jsonStr2Obj separately
 * parses a list of ContactBaseInfoObj together with their group ids. The compiled patterns are
 * static and shared, and no other state is kept.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.text.TextUtils;

import com.huawei.dsm.mail.util.JsonUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述:存储地址簿之间的接口实现
 * 
 */
public class AddressBookDecoder {

    /**
     * 表示电话号码的正则表达式(其他) 具体例子如下:TEL:X-ALT:12345678901
     */
    private static Pattern patternOtherPhone = Pattern
            .compile(ContactJson.TEL_OTHER + "(.*)");

    /**
     * 描述:
     * 表示电话号码的正则表达式(工作) 具体例子如下:TEL:WORK:12345678901
     */
    private static Pattern patternWorkPhone = Pattern
            .compile(ContactJson.TEL_WORK + "(.*)");

    /**
     * 描述:
     * 表示电话号码的正则表达式(家庭) (.*)具体例子如下:TEL:HOME:12345678901
     */
    private static Pattern patternHomePhone = Pattern
            .compile(ContactJson.TEL_HOME + "(.*)");

    /**
     * 描述:
     * 表示电话号码的正则表达式(手机) (.*)具体例子如下:TEL:MOBIL:12345678901
     */
    private static Pattern patternMobilPhone = Pattern
            .compile(ContactJson.TEL_MOBIL + "(.*)");

    /**
     * 描述:
     * 表示电话号码的正则表达式(自定义) (.*)具体例子如下:TEL:X-(name):12345678901
     */
    private static Pattern patternSelfPhone = Pattern
            .compile(ContactJson.TEL_SELF + "(.*):(.*)");

    /**
     * 描述:
     * 表示电子邮件的正则表达式(其他) (.*)具体例子如下:EMAIL:X-ALT:user@mail.example
     */
    private static Pattern patternOtherEmail = Pattern
            .compile(ContactJson.EMAIL_OTHER + "(.*)");

    /**
     * 描述:
     * 表示电子邮件的正则表达式(工作) (.*)具体例子如下:EMAIL:WORK:user@mail.example
     */
    private static Pattern patternWorkEmail = Pattern
            .compile(ContactJson.EMAIL_WORK + "(.*)");

    /**
     * 描述:
     * 表示电子邮件的正则表达式(家庭) (.*)具体例子如下:EMAIL:HOME:user@mail.example
     */
    private static Pattern patternHomeEmail = Pattern
            .compile(ContactJson.EAMIL_HOME + "(.*)");

    /**
     * 描述:
     * 表示电子邮件的正则表达式(手机) (.*)具体例子如下: EMAIL:MOBIL:user@mail.example
     */
    private static Pattern patternMobilEmail = Pattern
            .compile(ContactJson.EMAIL_MOBIL + "(.*)");

    /**
     * 描述:
     * 表示电子邮件的正则表达式(自定义) (.*)具体例子如下:EMAIL:X-(name):user@mail.example
     */
    private static Pattern patternSelfEmail = Pattern
            .compile(ContactJson.EMAIL_SELF + "(.*):(.*)");

    /**
     * 描述：解析联系人分页备份JSON字符串
     * 
     * @param restoreResponse
     *            联系人信息列表，格式为二个，一个是联系人信息，另一个是联系人组信息
     * @return 联系人列表
     * @throws InterruptedException
     *             中断异常
     */
    public static ArrayList<PimContact> prepareInsert(
            RestoreResponseObj restoreResponse) throws InterruptedException {
        // A null response or a null list yields null, not an empty list. Callers must check for
        // null.
        ArrayList<PimContact> contacts = null;// 联系人集合
        if (null == restoreResponse || restoreResponse.contactWithIDs == null) {
            return contacts;
        }
        // An empty server is reported by throwing, which is distinct from the null return above.
        if (restoreResponse.totalCount < 1) {
            throw new InterruptedException("There is no contact in server.");
        }
        contacts = new ArrayList<PimContact>();
        PimContact contact = null;// 联系人
        // Entries whose contactInfo is null are skipped. The others keep their server order.
        for (ContactRestoreInfoObj info : restoreResponse.contactWithIDs) {
            contact = getPimContact(info);
            if (null != contact) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * 描述：获取联系人信息。
     * 
     * @param info
     *            需要恢复联系人信息
     * @return 转化之后联系人信息
     */
    private static PimContact getPimContact(ContactRestoreInfoObj info) {
        PimContact contact = new PimContact();
        // A null contactInfo makes the whole entry unusable, so null tells prepareInsert to skip
        // it.
        if (null == info.contactInfo) {
            contact = null;
            return contact;
        }
        if (null != info.contactInfo.workInfo) {
            contact.company = info.contactInfo.workInfo.company;
        }
        // 星标联系人。
        if (null != info.contactInfo.extProperties) {
            if (info.contactInfo.extProperties.length > 0) {
                // Only the first extended property is read, whatever its name. A value that is not
                // an integer throws NumberFormatException, which nothing here catches, so it
                // propagates out of prepareInsert.
                contact.star = Integer.parseInt(info.contactInfo.extProperties[0].value);
            }
        }
        // 主E-mail邮箱。
        parserPrimaryEmailVcard(contact, info.contactInfo.primaryEmail);
        if (null != info.contactInfo.name) {
            contact.fName = info.contactInfo.name.firstName;
            contact.lName = info.contactInfo.name.lastName;
            contact.mName = info.contactInfo.name.middleName;

        }
        // The primary mobile is copied as is, without the prefix parsing that the alternate
        // numbers get.
        contact.note = info.contactInfo.notes;
        contact.phone = info.contactInfo.primaryMobile;
        if (null != info.contactInfo.alternateMobiles) {
            // Each alternate fills one typed field. A later entry of the same type overwrites an
            // earlier one; for example, two TEL:WORK entries leave the second in wPhone.
            for (String vCardNum : info.contactInfo.alternateMobiles) {
                parserNumVcard(contact, vCardNum);
            }
        }
        if (null != info.contactInfo.alternateEmails) {
            for (String email : info.contactInfo.alternateEmails) {
                parserEmailVcard(contact, email);
            }
        }
        // This runs after the alternates, so the first home number replaces any hPhone already set
        // from a TEL:HOME entry.
        if (null != info.contactInfo.homeInfo) {
            String[] homePhoneNums = info.contactInfo.homeInfo.phoneNums;
            if (homePhoneNums != null && homePhoneNums.length > 0) {
                contact.hPhone = homePhoneNums[0];
            }
        }
        return contact;
    }

    /**
     * 描述：正则解析电子邮件。
     * 
     * @param pc
     *            保存解析成功联系人
     * @param vCard
     *            VCard格式电子邮件字符串，例如EMAIL:HOME:user@mail.example
     */
    private static void parserPrimaryEmailVcard(PimContact pc, String vCard) {
        String[] tems = null;
        // 格式为 EMAIL:X-ALT:user@mail.example
        if (TextUtils.isEmpty(vCard)) {
            // An empty value leaves pc.email as it was.
            return;
        }
        // The order of checks matters: "EMAIL:X-ALT:..." would also match the custom pattern
        // "EMAIL:X-(.*):(.*)", so the X-ALT pattern is tried first. The stored array is {address,
        // type code}, and 3 equals ContactJson.EMAIL_TYPE_OTHER.
        String email = find(patternOtherEmail, vCard);
        if (!TextUtils.isEmpty(email)) {
            tems = new String[] { email, String.valueOf(3) };
            pc.email = tems;

        } else {
            // 格式为 EMAIL:WORK:user@mail.example
            email = find(patternWorkEmail, vCard);
            if (!TextUtils.isEmpty(email)) {
                tems = new String[] {email, String.valueOf(ContactJson.EMAIL_TYPE_WORK)};
                pc.email = tems;

            } else {
                // 格式为 EMAIL:HOME:user@mail.example
                email = find(patternHomeEmail, vCard);
                if (!TextUtils.isEmpty(email)) {
                    tems = new String[] {email, String.valueOf(ContactJson.EMAIL_TYPE_HOME)};
                    pc.email = tems;
                } else {
                    email = find(patternMobilEmail, vCard);
                    // 格式为 EMAIL:MOBIL:user@mail.example
                    if (!TextUtils.isEmpty(email)) {
                        tems = new String[] {email, String.valueOf(ContactJson.EMAIL_TYPE_MOBILE)};
                        pc.email = tems;
                    } else {
                        // 格式为 EMAIL:X-(name):user@mail.example
                        Matcher m = patternSelfEmail.matcher(vCard);
                        if (m.find()) {
                            tems = new String[] { m.group(2),
                                    String.valueOf(ContactJson.EMAIL_TYPE_CUSTOM), m.group(1) };
                            pc.email = tems;

                        }
                    }
                }
            }
        }
    }

    /**
     * 描述：正则解析电子邮件
     * 
     * @param pc
     *            保存解析成功联系人
     * @param vCard
     *            VCard格式电子邮件字符串
     */
    private static void parserEmailVcard(PimContact pc, String vCard) {
        // Uses the same ordered checks as the primary email, but each type writes its own field
        // instead of pc.email. A later entry of a type replaces an earlier one.
        String email = find(patternOtherEmail, vCard);
        // 格式为 EMAIL:X-ALT:user@mail.example
        if (!TextUtils.isEmpty(email)) {
            pc.oEmail = email;
        } else {
            // 格式为 EMAIL:WORK:user@mail.example
            email = find(patternWorkEmail, vCard);
            if (!TextUtils.isEmpty(email)) {
                pc.wEmail = email;
            } else {
                // 格式为 EMAIL:HOME:user@mail.example
                email = find(patternHomeEmail, vCard);
                if (!TextUtils.isEmpty(email)) {
                    pc.hEmail = email;
                } else {
                    // 格式为 EMAIL:MOBIL:user@mail.example
                    email = find(patternMobilEmail, vCard);
                    if (!TextUtils.isEmpty(email)) {
                        pc.mEmail = email;
                    } else {
                        // 格式为 EMAIL:X-(name):user@mail.example
                        Matcher m = patternSelfEmail.matcher(vCard);
                        if (m.find()) {
                            // The custom entry is stored as {address, label}, with no type code,
                            // unlike the three-element primary array.
                            pc.sEmail = new String[2];
                            pc.sEmail[0] = m.group(2);
                            pc.sEmail[1] = m.group(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 描述：正则解析电话号码VCARD
     * 
     * @param pc
     *            保存解析成功联系人
     * @param vCard
     *            VCard格式电话号码字符串，例如TEL:MOBIL:12345678901
     */
    private static void parserNumVcard(PimContact pc, String vCard) {
        // The "TEL:X-ALT:" check must come before the custom "TEL:X-(.*):(.*)" pattern, which
        // would also match it.
        String phoneNumber = find(patternOtherPhone, vCard);
        if (!TextUtils.isEmpty(phoneNumber)) {
            // 格式为 TEL:X-ALT:12345678901
            pc.oPhone = phoneNumber;
        } else {
            // 格式为 TEL:WORK:12345678901
            phoneNumber = find(patternWorkPhone, vCard);
            if (!TextUtils.isEmpty(phoneNumber)) {
                pc.wPhone = phoneNumber;
            } else {
                // 格式为 TEL:HOME:12345678901
                phoneNumber = find(patternHomePhone, vCard);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    pc.hPhone = phoneNumber;
                } else {
                    // 格式为 TEL:MOBIL:12345678901
                    phoneNumber = find(patternMobilPhone, vCard);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        pc.mPhone = phoneNumber;
                    } else {
                        // 格式为 TEL:X-(name):12345678901
                        Matcher m = patternSelfPhone.matcher(vCard);
                        if (m.find()) {
                            // "TEL:X-Gym:555" gives sPhone {"555", "Gym"}.
                            pc.sPhone = new String[2];
                            pc.sPhone[0] = m.group(2);
                            pc.sPhone[1] = m.group(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 正则匹配，并取出正则范围内的字符串
     * 
     * @param pattern
     *            正则表达式
     * @param src
     *            原字符串
     * @return 匹配之后的字符串
     */
    private static String find(Pattern pattern, String src) {
        String ret = null;
        // find, not matches, is used, so the prefix may appear after other text. Group 1 runs to
        // the end of the line because "." stops at line terminators. A miss returns null, which
        // the callers' isEmpty checks treat like an empty value.
        Matcher m = pattern.matcher(src);
        if (m.find()) {
            ret = m.group(1);
        }
        return ret;
    }

    /**
     * 描述：将联系人分页信息转化为班级联系人实体
     * 
     * @param json
     *            分页查询JSON信息。
     * @return 转化为班级联系人列表对象<br>
     *         <li>restoreRespObj-表示联系人集合
     *         <li>totalCount-表示联系人的总数目
     *         <li>status-表示恢复的状态
     */
    public static RestoreResponseObj json2Obj(String json) {
        RestoreResponseObj restoreRespObj = null;
        try {
            // Null or empty input returns null without parsing.
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObj = new JSONObject(json);
                Object obj = JsonUtils.toObject(jsonObj, RestoreResponseObj.class);
                // Conversion is delegated to JsonUtils.toObject, and a null from it is passed
                // straight through.
                if (null == obj) {
                    return null;
                }
                restoreRespObj = (RestoreResponseObj) obj;
            }
        } catch (Exception e) {
            // Any parse or conversion failure also ends as null, so callers cannot tell bad JSON
            // from empty input.
            e.printStackTrace();
            restoreRespObj = null;
        }
        return restoreRespObj;
    }

    /**
     * 描述:json字符串转换成ContactBaseInfoObj数组对象
     * 
     * @param jsonStr
     *            :String
     * @return ContactBaseInfoObj[]
     */
    public static ContactBaseInfoObj[] jsonStr2Obj(String jsonStr) {
        ContactBaseInfoObj[] contactBaseObj = null;
        try {
            // Only null is skipped here. An empty string reaches the JSONObject constructor, which
            // throws, and the catch returns null.
            if (null != jsonStr) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray jsonArr = jsonObj.optJSONArray("contactWithListIDs");
                // A missing or empty "contactWithListIDs" array gives null rather than a
                // zero-length array.
                if (null == jsonArr || jsonArr.length() <= 0) {
                    return contactBaseObj;
                }
                int i = 0;
                contactBaseObj = new ContactBaseInfoObj[jsonArr.length()];
                for (i = 0; i < jsonArr.length(); i++) {
                    JSONObject tmpObj = jsonArr.optJSONObject(i);
                    // Group ids are read separately from tmpObj below. A non-object array element
                    // makes optJSONObject return null; the toString call then throws, and the
                    // whole result becomes null.
                    contactBaseObj[i] = (ContactBaseInfoObj) JsonUtils.toObject(tmpObj.toString(),
                            ContactBaseInfoObj.class, "contactInfo");
                    JSONArray tmpIds = tmpObj.optJSONArray("contactListIDs");
                    // An element that toObject turned into null stays null in the array. Ids are
                    // copied only when a non-empty "contactListIDs" array exists.
                    if (null != contactBaseObj[i] && null != tmpIds && tmpIds.length() > 0) {
                        contactBaseObj[i].contactListIDs = new String[tmpIds.length()];
                        for (int j = 0; j < tmpIds.length(); j++) {
                            contactBaseObj[i].contactListIDs[j] = tmpIds.getString(j);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // One failing element discards every element already converted.
            contactBaseObj = null;
        }
        return contactBaseObj;
    }
}
