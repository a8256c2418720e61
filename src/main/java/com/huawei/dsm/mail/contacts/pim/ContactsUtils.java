/*
 * Reads and updates device contacts through the platform contacts provider and turns them into
 * simple, detailed or vCard-ready forms. getWorker picks one worker per process by SDK level: one
 * for the ContactsContract provider, or one for the older android.provider.Contacts provider.
 * Callers reach every query through the IContactWorker it returns. Each worker queries the
 * provider, walks the cursor row by row, and sorts rows by MIME type or kind into lists and maps.
 * It then copies them into DetailContact, SimpleContact, GroupInfo, IdStar or FriendProfile
 * holders; the newer worker can also assemble a vCard 2.1 body from the FriendProfile it builds.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.Contacts.Organizations;
import android.provider.Contacts.Phones;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.contacts.pim.syncml.FriendProfile;
import com.huawei.dsm.mail.contacts.pim.syncml.FriendProfileItem;
import com.huawei.dsm.mail.contacts.pim.syncml.QuotedPrintableCodec;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContactsUtils {
    private static final int MAX_PARAMETER_SIZE = 5;

    /**
     * Worker shared by every caller of getWorker. It is created lazily under the class lock and
     * never replaced, so the application context obtained on the first call is the one every later
     * query uses for the life of the process.
     */
    private static IContactWorker mWorker = null;
    private static final String OTHER_PHONE_TYPE = "7";
    
    private ContactsUtils(){
    }
    
    /**
     * Returns the shared worker, creating it on the first call. The synchronized block makes
     * concurrent first calls see one instance. Only the application context is stored, so the
     * cached worker does not keep a reference to the caller's activity or service.
     */
    public static IContactWorker getWorker(Context context){
        synchronized(ContactsUtils.class){
            if(mWorker==null){
                // Build.VERSION.SDK holds the API level as text, so it is parsed before the
                // comparison. A device reporting "4" is below ECLAIR and gets the People/Phones
                // based worker; "5" or higher gets the ContactsContract based worker.
                if(Integer.valueOf(Build.VERSION.SDK)<Build.VERSION_CODES.ECLAIR){
                    mWorker = new DBOldWorker(context.getApplicationContext());
                } else {
                    mWorker = new DBNewWorker(context.getApplicationContext());
                }
            }
        }
        return mWorker;
    }
    /**
     * 替换null为空串
     */
    public static String nullToEmpty(String string){
    	// Used when optional provider columns are glued into one string, so a missing company or
    	// title shows up as an empty part instead of the word "null", e.g. null title gives
    	// "Acme," in getDetailContact.
    	return (string==null)?"":string;
    }
    
    /**
     * 得到所有rawContact的ID
     */
    public static ArrayList<Long> getRawContactId(Context context){
        ArrayList<Long> list = null;
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.android.contacts/raw_contacts"),
                new String[]{ContactsContract.Data._ID},
                null,
                null,null);
        if(cursor.moveToFirst()){
            list = new ArrayList<Long>();
            do{
                list.add(cursor.getLong(0));
            }while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Worker for the ContactsContract provider. Most methods query the generic data table, where
     * each row holds one item of a contact (a phone, an email, a name and so on) whose meaning
     * depends on its MIME type. Many values are read by position, so a projection and the
     * getString/getShort indices that read it must be changed together.
     */
    private static class DBNewWorker implements IContactWorker {
        private static final String TAG = "DBNewWorker";
        private Context mContext;
        public DBNewWorker(Context context) {
            mContext = context;
        }

        /**
         * 得到联系人姓名和手机号
         * 
         * @return 联系人列表
         */
        public ArrayList<SimpleContact> getSimpleContacts(boolean isStar) {
            ArrayList<SimpleContact> list = new ArrayList<SimpleContact>();
            Cursor cursor = mContext.getContentResolver().query(
                            Uri.parse("content://com.android.contacts/data/phones"), new String[] {
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.STARRED, },
                            (isStar ? "starred=1" : null), null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SimpleContact sc = new SimpleContact();
                    sc.id = cursor.getLong(0);
                    sc.mPrimaryPhone = cursor.getString(1);
                    sc.name = cursor.getString(2);
                    sc.starred = (cursor.getShort(3) == 1);
                    list.add(sc);
                }
                cursor.close();
            }
            return list;
        }
        /**
         * Collects every item of one aggregated contact into a FriendProfile. A single data-table
         * query returns rows of nine MIME types ordered by DATA2, the loop hands each row to a
         * fill helper or inline branch by MIME type, and the per-kind lists are attached after the
         * cursor closes. setContactVcard builds its vCard from this result. The method never
         * returns null; with a null cursor the profile comes back with no lists set.
         */
        public FriendProfile getContactDetails(long id) {
            FriendProfile friendProfile = new FriendProfile();
            // Projection positions are relied on below: 1 is DATA1, 2 is data4 (requested as
            // Organization.TITLE), 4 IS_PRIMARY, 5 data2 (the type), 6 to 8 city, region and
            // postcode. The contact id is concatenated into the selection, while the nine MIME
            // types are bound to the nine placeholders in the same order.
            Cursor cursor = mContext
                    .getContentResolver()
                    .query(Uri.parse("content://com.android.contacts/data"), new String[] {
                                    ContactsContract.CommonDataKinds.Contactables.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Contactables.DATA1,
                                    ContactsContract.CommonDataKinds.Organization.TITLE,
                                    ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Contactables.IS_PRIMARY,
                                    ContactsContract.CommonDataKinds.Organization.TYPE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                    ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                                    ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
                                    ContactsContract.Contacts.STARRED,
                                    ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
                                    ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY },
                            ContactsContract.Data.MIMETYPE + " in("
                                    + "?,?,?,?,?,?,?,?,?) and "+ ContactsContract.Data.CONTACT_ID+"="+id,
                            new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                                    ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE }, ContactsContract.Data.DATA2 + " asc");

            if (cursor != null) {
                List<FriendProfileItem> phoneList = new ArrayList<FriendProfileItem>();
                List<FriendProfileItem> emailList = new ArrayList<FriendProfileItem>();
                List<FriendProfileItem> webSitList = new ArrayList<FriendProfileItem>();
                List<FriendProfileItem> noteList = new ArrayList<FriendProfileItem>();
                List<FriendProfileItem> companyList = new ArrayList<FriendProfileItem>();
                List<FriendProfileItem> iMList = new ArrayList<FriendProfileItem>();
                List<FriendProfileItem> addressList = new ArrayList<FriendProfileItem>();
                List<FriendProfileItem> vCardAddressList = new ArrayList<FriendProfileItem>();
                // An exception on any row, such as a column missing for getColumnIndexOrThrow,
                // stops the loop and is only logged. Rows read before it stay in the lists, which
                // are still attached below, so a caller can receive a partial profile without any
                // error signal.
                try {
                    while (cursor.moveToNext()) {
                        String mime = cursor.getString(cursor
                                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.MIMETYPE));
                        // A name row sets both the display form from DATA1 and the structured N
                        // value via fillNames; if a contact had several name rows, the last one
                        // processed wins for both.
                        if (mime
                                .equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                            friendProfile
                                    .setName(cursor
                                            .getString(cursor
                                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DATA1)));
                            fillNames(cursor, friendProfile);
                        } else if (mime
                                .equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            fillPhones(cursor, friendProfile, phoneList);
                        } else if (mime
                                .equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                            fillEmails(cursor, friendProfile, emailList);
                        } else if (mime
                                .equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                            // Website items carry no type label. The row flagged IS_PRIMARY in
                            // column 4 also becomes the profile's primary URL, while still being
                            // added to the list.
                            FriendProfileItem vi = new FriendProfileItem();
                            vi.setItemType(null);
                            vi.setItem(cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DATA1)));
                            webSitList.add(vi);
                            if (cursor.getShort(4) == 1) {
                                friendProfile
                                        .setPrimaryUrl(cursor
                                                .getString(cursor
                                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DATA1)));

                            }
                        } else if (mime
                                .equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                            fillNotes(cursor, noteList);
                        } else if (mime
                                .equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                            // Company (DATA1) and title are joined with strcat, e.g. "Acme" and
                            // "Engineer" give "Acme-Engineer", and a null company with title
                            // "Engineer" gives "-Engineer". setContactVcard later splits this on
                            // "-" in parseArray to build the ORG value.
                            FriendProfileItem vi = new FriendProfileItem();
                            String org = cursor.getString(1);// 公司

                            String temp = cursor.getString(2);// 职位
                            org = strcat(org, temp);

                            // A custom label wins; without one, the localized label for the
                            // numeric type is looked up through the platform's label resource.
                            // Unlike phones, emails and addresses, no vCard type is recorded for
                            // organizations.
                            String lable = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.LABEL));
                            if (lable == null) {
                                lable = mContext
                                        .getString(ContactsContract.CommonDataKinds.Organization.getTypeLabelResource(cursor
                                                .getInt(cursor
                                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TYPE))));
                            }
                            vi.setItemType(lable);
                            vi.setItem(org);
                            companyList.add(vi);
                        } else if (mime
                                .equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                            // IM items are labeled with the custom protocol name when present,
                            // otherwise with the localized name of the standard protocol.
                            // setContactVcard compares this label with the Yahoo label to pick the
                            // X-CHAT field name, and item holds the account from column 1.
                            FriendProfileItem vi = new FriendProfileItem();
                            String label = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));
                            if (label == null) {
                                label = mContext
                                        .getString(ContactsContract.CommonDataKinds.Im
                                                .getProtocolLabelResource(cursor.getInt(cursor
                                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.PROTOCOL))));
                            }
                            vi.setItemType(label);
                            vi.setItem(cursor.getString(1));
                            iMList.add(vi);

                        } else if (mime
                                .equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                            fillAddress(cursor, addressList, vCardAddressList);
                        } else if (mime
                                .equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                            // Only one nickname is kept on the profile; each later nickname row
                            // overwrites the earlier one.
                            friendProfile.setNickname(cursor.getString(1));
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "get contacts:" + e.toString());
                } finally {
                    cursor.close();
                }
                // Every list is attached even when empty, so with a non-null cursor callers can
                // iterate the lists without null checks.
                friendProfile.setPhoneList(phoneList);
                friendProfile.setEmailList(emailList);
                friendProfile.setUrlList(webSitList);
                friendProfile.setNoteList(noteList);
                friendProfile.setCompanyList(companyList);
                friendProfile.setImAccountList(iMList);
                friendProfile.setAddressList(addressList);
                friendProfile.setvCardAddress(vCardAddressList);
            }
            return friendProfile;
        }
        /**
         * Skips null or empty note text, so setContactVcard never receives a blank note item;
         * DATA1 holds the note body for note rows.
         */
        private void fillNotes(Cursor cursor, List<FriendProfileItem> noteList) {
            if(TextUtils.isEmpty(cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DATA1)))){
                return;
            }else{
                FriendProfileItem vi = new FriendProfileItem();
                vi.setItemType(null);
                vi.setItem(cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DATA1)));
                noteList.add(vi);
            }
            
        }
        /**
         * Adds one email item to the list. When IS_PRIMARY (column 4) is 1 the address is also
         * stored as the profile's primary email, and it still goes into the list. The vCard type
         * is recorded only when the row has no custom label, and setContactVcard switches on that
         * type.
         */
        private void fillEmails(Cursor cursor, FriendProfile friendProfile, List<FriendProfileItem> emailList) {
            if (cursor.getShort(4) == 1) {
                friendProfile
                        .setPrimaryEmail(cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DATA1)));
            }
            FriendProfileItem vi = new FriendProfileItem();
            String label = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.LABEL));
            if (label == null) {
                label = mContext
                        .getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(cursor
                                .getInt(cursor
                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE))));
                vi.setVCardType(cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE)));
            }
            vi.setItemType(label);
            vi.setItem(cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA1)));
            emailList.add(vi);
        }
        /**
         * Encodes the given text with QuotedPrintableCodec. Returns null for null input and also
         * when encode throws, after printing the stack trace, so callers must handle null either
         * way.
         */
        private String encodeName(String subject) {
            String output = null;
            if (subject != null) {
                QuotedPrintableCodec quoted = new QuotedPrintableCodec();
                try {
                    output = quoted.encode(subject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return output;
        }
        
        /**
         * Caps a value at a byte budget for vCard fields. The size is measured with getBytes() in
         * the platform default charset; when it reaches length, the first length bytes are decoded
         * back into a String. E.g. "Springfield" (11 bytes) with length 6 gives "Spring"; a 4-byte
         * value with length 6 is returned unchanged; null or "" gives "".
         */
        public String  checkLength(String item,int length){
            String stringOfNew;
            if(TextUtils.isEmpty(item)){
                stringOfNew="";
            }else{
                if(item.getBytes().length>=length){
                    stringOfNew=new String(item.getBytes(),0,length);
                }else{
                    stringOfNew=item;
                }
            }
            return stringOfNew;
        }
        /**
         * Builds the semicolon N value of the vCard. getName appends exactly one entry per call,
         * so nameList always has five entries with blanks as "". A blank becomes a lone ";", a
         * value is capped (prefix and suffix at 6 bytes, the rest at 30) and followed by ";", and
         * the final ";" is dropped. E.g. family "Li", given "Lei" gives "Li;Lei;;;;" then
         * "Li;Lei;;;". An all-blank name gives ";;;;;", length 5, which fails the > 5 test, so
         * names stays unset and setContactVcard falls back to the display name.
         */
        private void fillNames(Cursor cursor, FriendProfile friendProfile) {
            ArrayList<String> nameList = new ArrayList<String>();
            // sn;gn;mn;nx;ns
            getName(cursor.getColumnIndex(StructuredName.FAMILY_NAME), nameList, cursor);
            getName(cursor.getColumnIndex(StructuredName.GIVEN_NAME), nameList, cursor);
            getName(cursor.getColumnIndex(StructuredName.MIDDLE_NAME), nameList, cursor);
            getName(cursor.getColumnIndex(StructuredName.PREFIX), nameList, cursor);
            getName(cursor.getColumnIndex(StructuredName.SUFFIX), nameList, cursor);
            StringBuffer sb = new StringBuffer();
            for (int index = 0; index < nameList.size(); index++) {
                if (TextUtils.isEmpty(nameList.get(index))) {

                    sb.append(";");
                } else {
                    String stringOfNew="";
                    if(3==index || 4==index){
                        stringOfNew = checkLength(nameList.get(index),6);
                    }else{
                        stringOfNew = checkLength(nameList.get(index),30);
                        Log.d(TAG, "length:"+stringOfNew.getBytes().length);
                    }
                    sb.append(stringOfNew).append(";");
                }
            }
            if (sb.length() > 5) {
                friendProfile.setNames(sb.toString().substring(0, sb.length() - 1)); 
            }
        }
        /**
         * All rows of one contact carry the same STARRED value, so setting the flag on every phone
         * row gives the same result. The primary number (IS_PRIMARY in column 4) is stored as raw
         * DATA1, while the list item below is the normalized form.
         */
        private void fillPhones(Cursor cursor, FriendProfile friendProfile, List<FriendProfileItem> phoneList) {
            friendProfile
                    .setStarred((cursor.getShort(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1) ? true
                            : false);
            if (cursor.getShort(4) == 1) {
                friendProfile
                        .setPrimaryPhone(cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DATA1)));
            }

            FriendProfileItem vi = new FriendProfileItem();
            String label = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
            if (label == null) {
                label = mContext
                        .getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(cursor
                                .getInt(cursor
                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE))));
                vi.setVCardType(cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)));
            }
            vi.setItemType(label);
            
            String phone = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DATA1));
            
            // Separators are stripped with PhoneNumberUtils before the country code step. If the
            // normalized result is empty while the raw number was not, the raw number is kept, so
            // a phone row never turns into an empty item here.
            String item = PhoneNumberUtils.stripSeparators(phone);
            //Remove Country Code
            item = CountryCodeUtil.removeCountryCode(item);
            if(TextUtils.isEmpty(item) && !TextUtils.isEmpty(phone)){
                item = phone;
            }
            
            vi.setItem(item);
            phoneList.add(vi);
        }
        /**
         * Produces two items per postal row: a display string for addressList in the UI language,
         * and a vCard ADR value for vCardAddressList. Positions come from getContactDetails: 2 is
         * data4, which holds the street on postal rows, 6 is CITY, 7 REGION and 8 POSTCODE. By
         * these positions rigion holds the city and locality the region.
         */
        private void fillAddress(Cursor cursor, List<FriendProfileItem> addressList,
                List<FriendProfileItem> vCardAddressList) {
            
            String language=this.mContext.getResources().getConfiguration().locale.getLanguage().trim();
            FriendProfileItem vi = new FriendProfileItem();
            FriendProfileItem vCardVi=new FriendProfileItem();

            //得到地址
            String street=cursor.getString(2);//street
            String rigion=cursor.getString(6);//city
            String locality=cursor.getString(7);//state
            String postalCode=cursor.getString(8);//postal code
            String country = cursor.getString(cursor
                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
            String neighborhood = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
            String poBox = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
          
            // strcat prefixes every non-blank part with "-", and cutting at the first "-" removes
            // the leading one. E.g. country "US", region "IL", city "Springfield", street "1 Main
            // St", postcode "62701" gives chinaAddress "US-IL-Springfield-1 Main St(62701)" and
            // enAddress "1 Main St-Springfield-IL-US(62701)". With only a postcode, indexOf
            // returns -1, substring(0) keeps "(62701)" whole.
            String chinaAddress="";
            chinaAddress=strcat(chinaAddress, country);
            chinaAddress=strcat(chinaAddress, locality);
            chinaAddress=strcat(chinaAddress, rigion);
            chinaAddress=strcat(chinaAddress, neighborhood);
            chinaAddress=strcat(chinaAddress, street);
            chinaAddress=strcat(chinaAddress, poBox);
            if(!TextUtils.isEmpty(postalCode)){
                chinaAddress+="("+postalCode+")";
            }
            chinaAddress=chinaAddress.substring(chinaAddress.indexOf("-")+1);
            
            String enAddress="";
            enAddress=strcat(enAddress, street);
            enAddress=strcat(enAddress, poBox);
            enAddress=strcat(enAddress, neighborhood);
            enAddress=strcat(enAddress, rigion);
            enAddress=strcat(enAddress, locality);
            enAddress=strcat(enAddress, country);
            if(!TextUtils.isEmpty(postalCode)){
                enAddress+="("+postalCode+")";
            }
            
            enAddress=enAddress.substring(enAddress.indexOf("-")+1);
            
            // A Chinese UI language gets the largest-to-smallest order; every other language gets
            // the street-first order.
            if("zh".equalsIgnoreCase(language)){
                vi.setItem(chinaAddress);
            }else{
                vi.setItem(enAddress);
            }
            //得到地址类型
            String addressType = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
            // The custom label wins; otherwise the localized type label is used, and only then is
            // the numeric vCard type recorded on both the display item and the vCard item.
            if (addressType == null) {

                addressType = mContext
                        .getString(ContactsContract.CommonDataKinds.StructuredPostal
                                .getTypeLabelResource(cursor.getInt(cursor
                                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE))));
                vi.setVCardType(cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
                vCardVi.setVCardType(cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
            }
            vi.setItemType(addressType);
            vCardVi.setItemType(addressType);
            addressList.add(vi);
            // The leading ";" leaves the vCard 2.1 post office box component empty, then
            // neighborhood, street, city, region, postcode and country follow, each capped in
            // bytes. E.g. street "1 Main St", city "Springfield", country "US" gives ";;1 Main
            // St;Springfield;;;US". The poBox value does not appear in this ADR value.
            StringBuffer sb=new StringBuffer();
            sb.append(";");
            if(TextUtils.isEmpty(neighborhood)){
                sb.append(";");
            }else{
                sb.append(checkLength(neighborhood,126)).append(";");
            }
            if(TextUtils.isEmpty(street)){
                sb.append(";");
            }else{
                sb.append(checkLength(street,63)).append(";");
            }
            if(TextUtils.isEmpty(rigion)){
                sb.append(";");
            }else{
                sb.append(checkLength(rigion,30)).append(";");
            }
            if(TextUtils.isEmpty(locality)){
                sb.append(";");
            }else{
                sb.append(checkLength(locality,30)).append(";");
            }
            if(TextUtils.isEmpty(postalCode)){
                sb.append(";");
            }else{
                sb.append(checkLength(postalCode,15)).append(";");
            }
            if(TextUtils.isEmpty(country)){
                sb.append(";");
            }else{
                sb.append(checkLength(country,30));
            }
            vCardVi.setItem(sb.toString());
            vCardAddressList.add(vCardVi);

        }

        /**
         * Fills a DetailContact from data rows of eight MIME types ordered by DATA2 descending.
         * Besides arrays, it keeps TreeMaps keyed by column 5 (the type, as text), or column 9
         * (the IM protocol) for IM rows. Two items of the same type therefore leave only the later
         * one in the map, while the list keeps both. With a null cursor only the id is set.
         */
        public DetailContact getDetailContact(long id) {
            DetailContact dc = new DetailContact();
            dc.id = id;
			Cursor cursor = mContext
					.getContentResolver()
					.query(Uri
							.parse("content://com.android.contacts/data"),
							new String[] {
									ContactsContract.CommonDataKinds.Contactables.MIMETYPE,
									ContactsContract.CommonDataKinds.Contactables.DATA1,
									ContactsContract.CommonDataKinds.Organization.TITLE,
									ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Contactables.IS_PRIMARY,
									ContactsContract.CommonDataKinds.Organization.TYPE,
									ContactsContract.CommonDataKinds.StructuredPostal.CITY,
									ContactsContract.CommonDataKinds.StructuredPostal.REGION,
									ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
									ContactsContract.CommonDataKinds.Im.PROTOCOL },
							"mimetype in(?,?,?,?,?,?,?,?) and contact_id="+id,
							new String[] {
									ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
									ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
									ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
									ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
									ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
									ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
									ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE },
							ContactsContract.Data.DATA2 + " desc");
			
            ArrayList<String> emails = new ArrayList<String>();
            Map<String, String> emailsMaps = new TreeMap<String, String>();
            ArrayList<String> notes = new ArrayList<String>();
            ArrayList<String> orgnizations = new ArrayList<String>();
            Map<String, String> orgMaps = new TreeMap<String, String>();
            ArrayList<String> phones = new ArrayList<String>();
            Map<String, String> phoneMaps = new TreeMap<String, String>();
            ArrayList<String> websites = new ArrayList<String>();
            ArrayList<String> imAccounts = new ArrayList<String>();
            Map<String, String> imAccountsMaps = new TreeMap<String, String>();
            ArrayList<String> addresses = new ArrayList<String>();
            Map<String, Map<String, String>> addressMaps = new TreeMap<String, Map<String, String>>();
            ArrayList<String> nicknames = new ArrayList<String>();
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // DISPLAY_NAME carries the contact's name on every data row, so taking it from
                    // the first row is enough.
                    if(dc.name==null){
                        dc.name = cursor.getString(3);
                    }
					String mime = cursor.getString(0);
					if (mime
							.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
						fillPhones(cursor, dc, phoneMaps, phones);
					}
					/**
					 * If the mime is EMail
					 * 
					 */
					 else if (mime
							.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
						fillEmails(dc, cursor, emails, emailsMaps);
					}
					/**
					 * If the mime is Website
					 */
					 else if (mime
							.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
						websites.add(cursor.getString(1));
					}
					/**
					 * If the mime is Note
					 */
					 else if (mime
							.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
						notes.add(cursor.getString(1));
					}
					/**
					 * If the mime is Organization
					 * 
					 */
					 else if (mime
							.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
						// The map keeps the dash-joined form ("Acme-Engineer") under the
						// organization type, while the list keeps "company,title" with nulls
						// turned into empty parts, e.g. "Acme,".
						String org = cursor.getString(1);// 公司
						String temp = cursor.getString(2);// 职位
						org = strcat(org, temp);
						orgMaps.put(cursor.getString(5), org);
						orgnizations
								.add(nullToEmpty(cursor.getString(1))
										+ ","
										+ nullToEmpty(cursor.getString(2)));
					}
					/**
					 * If the mime is IM
					 */
					 else if (mime
							.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {

						// IM accounts are keyed by protocol (column 9) in the map and also listed
						// in row order.
						imAccountsMaps.put(cursor.getString(9),
								cursor.getString(1));
						imAccounts.add(cursor.getString(1));
					}
					/**
					 * If the mime is Address
					 */
					 else if (mime
							.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
						fillAddress(cursor, addresses, addressMaps);
					} else if (mime
							.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
						nicknames.add(cursor.getString(1));
					}
				}
                // The cursor is closed before mergeData because every value has already been
                // copied out. The built maps replace the empty TreeMaps the DetailContact was
                // created with.
                cursor.close();
                dc.orgMaps = orgMaps;
                dc.imAccountsMaps = imAccountsMaps;
                dc.addressMaps = addressMaps;
                dc.phoneMaps = phoneMaps;
                dc.emailMaps = emailsMaps;
                mergeData(dc,phones,emails,notes,websites,orgnizations,imAccounts,addresses,nicknames);
            }
            return dc;
        }
        /**
         * A primary phone goes only to dc.primaryPhone and is kept out of the map and the list; if
         * several rows are flagged primary, the last one wins. Others are mapped by type and
         * listed.
         */
        private void fillPhones(Cursor cursor, DetailContact dc, Map<String, String> phoneMaps,
        		ArrayList<String> phones) {
			if (cursor.getShort(4) == 1) {
			    dc.primaryPhone = cursor.getString(1);
			} else {
			    phoneMaps.put(cursor.getString(5), cursor.getString(1));
			    phones.add(cursor.getString(1));
			}
		}
		/**
		 * Same split as fillPhones: the IS_PRIMARY address becomes dc.primaryEmail only, and every
		 * other address is mapped by its type and listed.
		 */
		private void fillEmails(DetailContact dc, Cursor cursor,
				ArrayList<String> emails, Map<String, String> emailsMaps) {
			if (cursor.getShort(4) == 1) {
			    dc.primaryEmail = cursor.getString(1);
			} else {
			    emailsMaps.put(cursor.getString(5), cursor.getString(1));
			    emails.add(cursor.getString(1));
			}
		}
		/**
		 * A shorter display form than the FriendProfile variant: only region, city, street and
		 * postcode. The address is mapped under its type to a map with a "zh" form and an "en"
		 * form, while the list gets DATA1. E.g. street "1 Main St", city "Springfield", region
		 * "IL", postcode "62701" gives zh "IL-Springfield-1 Main St(62701)" and en "1 Main
		 * St-Springfield-IL(62701)". A whitespace-only postcode is left out because it is trimmed
		 * before the test.
		 */
		private void fillAddress(Cursor cursor,
				ArrayList<String> addresses,
				Map<String, Map<String, String>> addressMaps) {
			// 得到地址
			String street = cursor.getString(2);// street
			String rigion = cursor.getString(6);// city
			String locality = cursor.getString(7);// state
			String postalCode = cursor.getString(8);// postal code

			String chinaAddress = "";
			chinaAddress = strcat(chinaAddress, locality);
			chinaAddress = strcat(chinaAddress, rigion);
			chinaAddress = strcat(chinaAddress, street);
			if (postalCode != null && !"".equals(postalCode.trim())) {
			    chinaAddress += "(" + postalCode + ")";
			}
			chinaAddress = chinaAddress.substring(chinaAddress
			         .indexOf("-") + 1);
		    String enAddress = "";
			enAddress = strcat(enAddress, street);
			enAddress = strcat(enAddress, rigion);
			enAddress = strcat(enAddress, locality);
			if (postalCode != null && !"".equals(postalCode.trim())) {
			    enAddress += "(" + postalCode + ")";
			}
			enAddress = enAddress
			        .substring(enAddress.indexOf("-") + 1);
			
			// The "zh" and "en" keys let a caller choose the form by language without rebuilding
			// the address.
			Map<String, String> addrs = new TreeMap<String, String>();
			addrs.put("zh", chinaAddress);
			addrs.put("en", enAddress);
			
			addressMaps.put(cursor.getString(5), addrs);
			addresses.add(cursor.getString(1));
		}
        /**
         * 合并数据DetailContact
         * 
         * @param dc
         * @param phones
         * @param emails
         * @param notes
         * @param websites
         * @param orgnizations
         * @param imAccounts
         * @param addresses
         * @param nicknames
         */
        private void mergeData(DetailContact dc, ArrayList<String> phones, ArrayList<String> emails,
                ArrayList<String> notes, ArrayList<String> websites,
                ArrayList<String> orgnizations, ArrayList<String> imAccounts,
                ArrayList<String> addresses, ArrayList<String> nicknames) {
            // Copies each list into its array field, leaving the field null when the list is
            // empty, so readers of DetailContact must test for null rather than for length 0. The
            // six common kinds go through the shortest overload.
            mergeData(dc, phones, emails, notes, websites, orgnizations);
            if (!imAccounts.isEmpty()) {
                dc.imAccounts = new String[imAccounts.size()];
                imAccounts.toArray(dc.imAccounts);
            }
            if (!addresses.isEmpty()) {
                dc.addresses = new String[addresses.size()];
                addresses.toArray(dc.addresses);
            }
            if (!nicknames.isEmpty()) {
                dc.nicknames = new String[nicknames.size()];
                nicknames.toArray(dc.nicknames);
            }
        }

        /**
         * Appends "-" and strEnd, skipping a null or blank strEnd. An empty or null strBegin
         * yields "-" plus strEnd, so built strings start with "-", which callers cut off with
         * indexOf("-"). E.g. strcat(null,"A") gives "-A", strcat("-A","B") gives "-A-B",
         * strcat("-A","  ") gives "-A", and strcat(null,null) returns null.
         */
        private String strcat(String strBegin, String strEnd) {

            if (strEnd == null || "".equals(strEnd.trim())) {

                return strBegin;
            }
            if (TextUtils.isEmpty(strBegin)) {
                strBegin = "-" + strEnd;
            } else {
                strBegin += "-" + strEnd;
            }
            return strBegin;
        }

        /**
         * 获取联系人
         * @param isStar 是否只得到带星标的联系人
         */
        public ArrayList<SimpleContact> getContacts(boolean isStar) {

            
            // Builds one SimpleContact per aggregated contact in three passes: a phone per contact
            // id, an email per contact id for contacts without a phone, then the contacts table
            // itself. isStar applies to all three queries. A contact with neither phone nor email
            // is left out of the result.
            Cursor cursor = mContext
                    .getContentResolver()
                    .query(Uri.parse("content://com.android.contacts/data/phones"), new String[] {
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, },
                            (isStar ? "starred=1" : null),
                            null, " "+ContactsContract.CommonDataKinds.Phone.IS_PRIMARY +" desc");
            // A primary row always overwrites and a non-primary row fills only an empty slot, so
            // each contact ends with its primary number if it has one, otherwise the first number
            // seen. E.g. rows (7,"A",0) then (7,"B",1) leave 7 mapped to "B".
            Map<Long,String> phones = new HashMap<Long,String>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id =cursor.getLong(0); 
                    String primaryPhone = cursor.getString(1);
                    
                    boolean  isPrimary=cursor.getShort(2) == 1;
                    
                    if(isPrimary){
                        phones.put(id, primaryPhone);
                    }else{
                        if(phones.get(id)==null){
                            phones.put(id, primaryPhone);
                        }
                    }
                }
                cursor.close();
            }
            
            // The email URI is queried with Phone column constants; they name the same generic
            // columns (contact id, data1, is_primary), so column 1 here is the email address.
            cursor = mContext
                    .getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] {
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, },
                            (isStar ? "starred=1" : null),
                            null, " "+ContactsContract.CommonDataKinds.Phone.IS_PRIMARY +" desc");
            Map<Long,String> mails = new HashMap<Long,String>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id =cursor.getLong(0); 
                    
                    // Emails are only gathered for contacts without a phone, because a phone
                    // already supplies the key; the same primary-overwrites rule as for phones
                    // picks the address.
                    if(phones.get(id)==null){

                        String mailDisplay = cursor.getString(1);
                        boolean  isPrimary=cursor.getShort(2) == 1;
                        
                        if(isPrimary){
                            mails.put(id, mailDisplay);
                        }else{
                            if(mails.get(id)==null){
                                mails.put(id, mailDisplay);
                            }
                        }
                    }
                }
                cursor.close();
            }
            
            ArrayList<SimpleContact> list = new ArrayList<SimpleContact>();
            cursor = mContext.getContentResolver().query(
                            Uri.parse("content://com.android.contacts/contacts"), new String[] {
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.Contacts._ID,
                                    ContactsContract.Contacts.STARRED },
                            (isStar ? "starred=1" : null), null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SimpleContact sc = new SimpleContact();

                    sc.id = cursor.getLong(1);
                    sc.name = cursor.getString(0); //Name
                    sc.mPrimaryPhone = phones.get(sc.id);
                    sc.mPrimaryMail = mails.get(sc.id);
                    sc.starred = (cursor.getShort(2) == 1);
                    
                    // mFriendKey is the phone passed through CountryCodeUtil.addCountryCode when a
                    // phone exists, otherwise the email address; the entry is only added when one
                    // of the two is non-empty.
                    if(TextUtils.isEmpty(sc.mPrimaryPhone)){
                        if(!TextUtils.isEmpty(sc.mPrimaryMail)){
                            sc.mFriendKey = sc.mPrimaryMail;
                            list.add(sc);
                        }
                    }else{
                        sc.mFriendKey =CountryCodeUtil.addCountryCode(sc.mPrimaryPhone);
                        list.add(sc);
                    }
                }
                cursor.close();
            }

            phones.clear();
            mails.clear();
            return list;
        }

        /**
         * 得到地址集合
         * 
         * @param id
         * @return
         */
        public String[] getEmails(long id) {
            // Returns the email addresses of one contact in cursor order. The array is sized from
            // getCount, so indices stay in range. A null cursor gives null, while a contact with
            // no emails gives an empty array.
            String[] emails = null;
            Cursor cursor = mContext.getContentResolver().query(
                    Uri.parse("content://com.android.contacts/data/emails"), new String[] {
                        ContactsContract.CommonDataKinds.Email.DATA1}, 
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID+"=" + id, null, null);
            if (cursor != null) {
                emails = new String[cursor.getCount()];
                int i = 0;
                try {

                    while (cursor.moveToNext()) {
                        emails[i++] = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return emails;
        }

        /**
         * 获取联系人的电话号码
         * 
         * @param id
         * @return
         */
        public String[] getPhones(long id) {
            // The array named emails holds phone numbers here. Null cursor gives null, no rows
            // gives an empty array.
            String[] emails = null;
            Cursor cursor = mContext.getContentResolver().query(
                    Uri.parse("content://com.android.contacts/data/phones"), new String[] { 
                            ContactsContract.CommonDataKinds.Phone.DATA1 }, 
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"=" + id, null,null);
            if (cursor != null) {
                emails = new String[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    emails[i] = cursor.getString(0);
                    i ++;
                }
                cursor.close();
            }
            return emails;
        }

        /**
         * Finds ContactsContract.Contacts.openContactPhotoInputStream(ContentResolver, Uri) by
         * reflection and invokes it for the contact's URI. The method is static, so the receiver
         * passed to invoke is ignored. Returns null when there is no photo stream or when any step
         * throws, including a missing method.
         */
        @Override
        public Drawable getPhoto(long id) {
            BitmapDrawable res = null;
            try {
                Class mClass = Class.forName("android.provider.ContactsContract$Contacts");
                Method method = mClass
                        .getDeclaredMethod("openContactPhotoInputStream",
                                ContentResolver.class, Uri.class);
        		InputStream is = (InputStream) method.invoke(mClass,
        				mContext.getContentResolver(),ContentUris.withAppendedId(
								Uri.parse("content://com.android.contacts/contacts"), id));
        		if (is != null) {
        		    res = new BitmapDrawable(is);
        		}
        	} catch (Exception e) {
        	    e.printStackTrace();
        	    Log.e("abc", "change to bitmap error");
        		res = null;
        	}
            return res;
        }

        /**
         * Sets the starred column of one row in the contacts table; the StructuredPostal constant
         * is used only for its column name. isStar true writes 1, false writes 0, and the updated
         * row count is discarded.
         */
        public void markStar(long id, boolean isStar){
            final ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.STARRED, isStar?1:0);
            mContext.getContentResolver().update(
                    Uri.parse("content://com.android.contacts/contacts"),
                    values, ContactsContract.Contacts._ID+"=" + id, null);
        }

        /**
         * The returned object is never null: if contactId matches no contact, id stays -1 and name
         * stays null, but the phone query still runs.
         */
        public SimpleContact getASimpleContact(long contactId) {
            SimpleContact sc = new SimpleContact();
            Cursor cursor = mContext
                    .getContentResolver()
                    .query(Uri
                            .parse("content://com.android.contacts/contacts"), new String[] {
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.Contacts._ID,
                                    ContactsContract.Contacts.STARRED },
                            (ContactsContract.Contacts._ID + "=" + contactId), null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sc = new SimpleContact();
                    sc.name = cursor.getString(0);
                    sc.id = cursor.getLong(1);
                    sc.starred = (cursor.getShort(2) == 1);
                }
                cursor.close();
            }

            cursor = mContext.getContentResolver().query(
                    Uri.parse("content://com.android.contacts/data/phones"), 
                    new String[] { ContactsContract.CommonDataKinds.Phone.DATA1, 
                            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, }, 
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                    null, ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " desc");
            if (cursor != null) {
                // Rows come primary first. A non-empty primary number ends the loop; otherwise
                // each row overwrites the field. E.g. ("A",1),("B",0) gives "A"; ("B",0),("C",0)
                // gives "C"; (null,1),("B",0) gives "B".
                while (cursor.moveToNext()) {
                    String phone = cursor.getString(0);
                    boolean  isPrimary=cursor.getShort(1) == 1;
                    if(!TextUtils.isEmpty(phone) && isPrimary){
                        sc.mPrimaryPhone = phone;
                        break;
                    }else{
                    	sc.mPrimaryPhone = phone;
                    }
                }
                cursor.close();
            }
            return sc;
        }
        /**
         * Always asks forDetails for typed phone and email strings.
         */
        public DetailContact getDetailsWithTypes(long id) {
            return forDetails(true,id);
        }
        
        /**
         * Builds a DetailContact whose phones and emails are "value;type[;label]" strings, with
         * the contact id bound as the seventh query argument. Positions: 5 is data2 and 6 is data3
         * (type and label on phone and email rows), 7 is data5, 2 is data4 and 8 is data6.
         * Organizations keep only the company from DATA1.
         */
        private DetailContact forDetails(boolean withTyps, long id) {
            DetailContact dc = new DetailContact();
            dc.id = id;
            Cursor cursor = mContext
                    .getContentResolver()
                    .query(Uri.parse("content://com.android.contacts/data"), 
                            new String[] { 
                                    ContactsContract.CommonDataKinds.Contactables.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Contactables.DATA1,
                                    ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                                    ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Contactables.IS_PRIMARY, 
                                    ContactsContract.CommonDataKinds.Phone.TYPE, 
                                    ContactsContract.CommonDataKinds.Phone.LABEL,
                                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.SUFFIX },
                            ContactsContract.Data.MIMETYPE + " in(?,?,?,?,?,?) and " + 
                                    ContactsContract.Data.CONTACT_ID + "=?",
                                    new String[] { 
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE ,
                                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE ,
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                    String.valueOf(id) }, null);
            ArrayList<String> emails = new ArrayList<String>();
            ArrayList<String> notes = new ArrayList<String>();
            ArrayList<String> orgnizations = new ArrayList<String>();
            ArrayList<String> phones = new ArrayList<String>();
            ArrayList<String> websites = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            String mime;
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        if(dc.name==null){
                            dc.name = cursor.getString(3);
                        }
                        mime = cursor.getString(0);
                        if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            fillPhones(cursor, dc, phones, withTyps);
                        } else if (mime.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                            fillEmails(cursor, dc, emails, withTyps);
                        } else if (mime.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                            websites.add(cursor.getString(1));
                        } else if (mime.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                            notes.add(cursor.getString(1));
                        } else if (mime.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                            orgnizations.add(cursor.getString(1));
                        } else if (mime.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) 
                                && names.isEmpty()) {
                            // Only the first name row is used. Positions 5, 6, 7, 2 and 8 read
                            // data2, data3, data5, data4 and data6, which on a name row hold
                            // given, family, middle, prefix and suffix, so names is filled in that
                            // order.
                            getName(5, names, cursor);
                            getName(6, names, cursor);
                            getName(7, names, cursor);
                            getName(2, names, cursor);
                            getName(8, names, cursor);
                        }
                    }
                } finally {
                    cursor.close();
                }
                 mergeData(dc, phones, emails, notes, websites, orgnizations, names);
            }
            return dc;
        }

        /**
         * Adds the names array, null when no name row was seen, on top of the six common kinds.
         */
        private void mergeData(DetailContact dc, ArrayList<String> phones,
                ArrayList<String> emails, ArrayList<String> notes,
                ArrayList<String> websites, ArrayList<String> orgnizations,  ArrayList<String> names) {
            mergeData(dc, phones, emails, notes, websites, orgnizations);
            if (!names.isEmpty()) {
                dc.names = new String[names.size()];
                names.toArray(dc.names);
            }
        }

        /**
         * Base overload shared by the other two: each array is set only when its list has items,
         * otherwise the field keeps its null default.
         */
        private void mergeData(DetailContact dc, ArrayList<String> phones, ArrayList<String> emails,
                ArrayList<String> notes, ArrayList<String> websites, ArrayList<String> orgnizations) {
            if (!phones.isEmpty()) {
                dc.phones = new String[phones.size()];
                phones.toArray(dc.phones);
            }
            if (!emails.isEmpty()) {
                dc.emails = new String[emails.size()];
                emails.toArray(dc.emails);
            }
            if (!notes.isEmpty()) {
                dc.notes = new String[notes.size()];
                notes.toArray(dc.notes);
            }
            if (!websites.isEmpty()) {
                dc.websites = new String[websites.size()];
                websites.toArray(dc.websites);
            }
            if (!orgnizations.isEmpty()) {
                dc.orgnizations = new String[orgnizations.size()];
                orgnizations.toArray(dc.orgnizations);
            }
        }

       
       private void fillEmails(Cursor cursor, DetailContact dc,
                ArrayList<String> emails, boolean withTyps) {
            if (cursor.getShort(4) == 1) {
                dc.primaryEmail = cursor.getString(1);
                if(dc.primaryEmail!=null && withTyps){
                    dc.primaryEmail += ";" + (cursor.getString(5)==null?"":cursor.getString(5));
                    dc.primaryEmail += ";" + (cursor.getString(6)==null?"":cursor.getString(6));
                }
            } else {
                String item = cursor.getString(1);
                if(item!=null && withTyps){
                    item += ";" + (cursor.getString(5)==null?"":cursor.getString(5));
                    item += ";" + (cursor.getString(6)==null?"":cursor.getString(6));
                    emails.add(item);
                }
            }
        }

        /**
         * Type 2 (Phone.TYPE_MOBILE), not IS_PRIMARY, selects dc.primaryPhone, so a later mobile
         * row replaces an earlier one and mobiles never reach the list. Other numbers become
         * "number;type", with OTHER_PHONE_TYPE when the type is null, plus ";label" for custom
         * type 0. E.g. "5551234" type 3 gives "5551234;3"; type 0 with label "Cabin" gives
         * "5551234;0;Cabin".
         */
        private void fillPhones(Cursor cursor, DetailContact dc,
                ArrayList<String> output, boolean withTyps) {
            if (cursor.getShort(5) == 2) {
                dc.primaryPhone = cursor.getString(1);
            } else {
                String item = cursor.getString(1);
                if(item!=null && withTyps){
                    item += ";" + (cursor.getString(5)==null?OTHER_PHONE_TYPE:cursor.getString(5));
                    if(cursor.getShort(5)==0){
                        item += ";" + (cursor.getString(6)==null?"":cursor.getString(6));
                    }
                    output.add(item);
                }
            }
        }

        /**
         * Appends the column text or "" when it is null, so each call adds exactly one entry and
         * positional name parts stay aligned.
         */
        private void getName(int columnIndex, ArrayList<String> nameList,
				Cursor cursor) {
			if (cursor.getString(columnIndex) != null) {
			    nameList.add(cursor.getString(columnIndex));
			} else {
			    nameList.add("");
			}
		}
        /**
         * Works in two steps: group membership rows give group row ids in DATA1, deduplicated in a
         * HashSet, then groups_summary is queried for those ids. Returns null when the contact has
         * no memberships or no matching groups; array order follows the second cursor.
         */
        public GroupInfo[] getGroupsByUid(long uid) {
            GroupInfo[] gis = null;
            Cursor cursor = null;
            cursor = mContext.getContentResolver().query(
                    Uri.parse("content://com.android.contacts/data"), new String[] { ContactsContract.Data.DATA1 },
                    " mimetype='vnd.android.cursor.item/group_membership' "
                    +"and "+ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID+"=" +uid,
                    null, null);
            
            HashSet<Long> ids = new HashSet<Long>();
            while(cursor.moveToNext()){
                ids.add(cursor.getLong(0));
            }
            cursor.close();
            
            // The id list is built with a trailing comma that deleteCharAt removes, e.g. ids 3 and
            // 8 give "_id in(3,8," and then "_id in(3,8)".
            if(!ids.isEmpty()){
                StringBuilder sb = new StringBuilder(ContactsContract.Groups._ID+ " in(");
                for(long id:ids){
                    sb.append(id).append(',');
                }
                sb.deleteCharAt(sb.length()-1).append(')');

                cursor = mContext.getContentResolver().query(
                        Uri.parse("content://com.android.contacts/groups_summary"), new String[] {
                        		ContactsContract.Groups._ID, ContactsContract.Groups.TITLE },
                        sb.toString(), null, null);
                
                int i = 0;
                if (cursor != null) {
                    if (cursor.getCount() != 0) {
                        gis = new GroupInfo[cursor.getCount()];
                        while (cursor.moveToNext()) {
                            gis[i] = new GroupInfo();
                            gis[i].id = cursor.getLong(0);
                            gis[i].groupName = cursor.getString(1);
                            i ++;
                        }
                    }
                    cursor.close();
                }
            }
            return gis;
        }

        
        /**
         * Exact text match on NUMBER, bound as an argument, so formatting must match the stored
         * number. Returns the first row's contact id, or -1 for empty input, no match or a null
         * cursor.
         */
        public long getContactIdByPhone(String phone){
            long cid = -1;
            if(!TextUtils.isEmpty(phone)){
                Cursor cursor = mContext.getContentResolver().query(
                        Uri.parse("content://com.android.contacts/data/phones"), 
                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                        ContactsContract.CommonDataKinds.Phone.NUMBER+"=?", 
                        new String[]{phone}, null);
                if(cursor!=null){
                    if(cursor.moveToFirst()){
                        cid = cursor.getLong(0);
                    }else{
                        cid = -1;
                    }
                    cursor.close();
                }
            }
            return cid;
        }
        /**
         * 得到rawContact ID
         * @param contactId 联系人ID
         * @return
         */
        public long getRawContactIdByContactId(long contactId){
            // Returns the first raw contact aggregated into contactId, or -1 when the id is
            // negative, nothing matches or the cursor is null. Phone._ID is used only for its
            // column name.
            long id = -1;
            if(contactId>=0){
                Cursor cursor = mContext.getContentResolver().query(
                        Uri.parse("content://com.android.contacts/raw_contacts"), 
                        new String[]{ContactsContract.CommonDataKinds.Phone._ID},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=?", 
                        new String[]{String.valueOf(contactId)}, null);
                if(cursor!=null){
                    if(cursor.moveToFirst()){
                        id = cursor.getLong(0);
                    }
                    cursor.close();
                }
            }
            return id;
        }
        /**
         * Always returns an object carrying the queried phone; when nothing matches, id stays -1
         * and name stays null, so callers test id to know whether the number belongs to a contact.
         */
        public SimpleContact getContactByPhone(String phone){
            SimpleContact sc = new SimpleContact();
            sc.mPrimaryPhone = phone;
            if(!TextUtils.isEmpty(phone)){
                Cursor cursor = mContext.getContentResolver().query(
                        Uri.parse("content://com.android.contacts/data/phones"), 
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.STARRED}, 
                        ContactsContract.CommonDataKinds.Phone.NUMBER+"=?", new String[]{phone}, null);
                if(cursor!=null){
                    if(cursor.moveToFirst()){
                        sc.id = cursor.getLong(0);
                        sc.name = cursor.getString(1);
                        sc.starred = cursor.getShort(2)==1;
                    }
                    cursor.close();
                }
            }
            return sc;
        }

        /**
         * The id is appended to raw_contacts, so it is treated as a raw contact id.
         * CALLER_IS_SYNCADAPTER=true makes the provider remove the row outright instead of only
         * marking it deleted for a later sync. Returns the number of rows removed.
         */
        public int delContactById(long contactId) {
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://com.android.contacts/raw_contacts"),contactId);
            uri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
            int result = mContext.getContentResolver().delete(uri, null, null);
            return result;
        }

        /**
         * Lists every aggregated contact with its raw starred value. Returns null rather than an
         * empty list when there are no contacts.
         */
        public ArrayList<IdStar> getContactIdList() {
            ArrayList<IdStar> list = null;
            
            Cursor cursor = mContext.getContentResolver().query(
                    Uri.parse("content://com.android.contacts/contacts"),
                    new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.STARRED}, null, null, null);
            if(cursor.moveToFirst()){
                list = new ArrayList<IdStar>();
                do{
                    IdStar is = new IdStar(cursor.getLong(0),cursor.getInt(1));
                    list.add(is);
                }while(cursor.moveToNext());
            }
            cursor.close();
            return list;
        }

        /**
         * The name is matched against the DISPLAY_NAME column of the phone rows.
         */
        public long getContactByDisplayName(String name){
            // Returns the first matching contact id, or -1 for an empty name, no match or a null
            // cursor.
            long id = -1;
            if(!TextUtils.isEmpty(name)){
                Cursor cursor = mContext.getContentResolver().query(
                        Uri.parse("content://com.android.contacts/data/phones"), 
                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+"=?", 
                        new String[]{name}, null);
                if(cursor!=null){
                    if(cursor.moveToFirst()){
                        id = cursor.getLong(0);
                    }else{
                        id = -1;
                    }
                    cursor.close();
                }
            }
            return id;
        }
        /**
         * Splits a dash-joined value and rejoins the pieces with ";", each capped at 63 bytes.
         * "Acme-Engineer" gives "Acme;Engineer" and "-Engineer" gives ";Engineer". String.split
         * drops trailing empty pieces, so "Acme-" gives "Acme".
         */
        private String parseArray(String string) {
            String[] place=string.split("-");
            StringBuffer sb=new StringBuffer();
            for(int i=0;i<place.length;i++){
                if(TextUtils.isEmpty(place[i])){
                    sb.append(";");
                }else{
                    sb.append(checkLength(place[i],63)).append(";");
                }
            }
            return sb.toString().substring(0,sb.length()-1);
        }
        /**
         * Builds a vCard 2.1 body from getContactDetails and stores it on the returned profile
         * with setvCard. A negative id returns null, as does a contact with neither structured nor
         * display name. Lines end with "\t\n". Phone and email items are truncated in place, so
         * the returned profile carries the capped values.
         */
        public FriendProfile setContactVcard(long contactId) {
            FriendProfile fp;
            StringBuffer vCardBody;
            if (contactId < 0) {
                return null;
            }
            fp = getContactDetails(contactId);
            if (fp == null) {
                return null;
            }

            vCardBody = new StringBuffer();

            vCardBody.append("BEGIN:VCARD").append("\t\n").append("VERSION:2.1").append("\t\n");
            // 编码名字
            if (fp.getNames() != null) {
                vCardBody.append("N:").append(fp.getNames()).append("\t\n");
            } else {
                String name = getDisplayName(contactId);
                if(TextUtils.isEmpty(name)){
                    Log.e("DBNewWorker","---name null");
                    return null;
                }else{
                    vCardBody.append("N:").append(checkLength(name,30)).append(';')
                    .append(';').append(';').append(';').append("\t\n");
                }
            }
            // One counter per vCard phone category; each category is capped at five lines and
            // surplus numbers are skipped without notice.
            int sum = 0;
            int sumMobile = 0;
            int sumWork = 0;
            int sumFax = 0;
            int sumHomeFax = 0;
            int sumWorkFax = 0;
            int sumOther = 0;
            int sumWorkMobile = 0;
            if (fp.getPhoneList() != null) {
                List<FriendProfileItem> phoneList = fp.getPhoneList();

                // 编码电话
                for (int i = 0; i < phoneList.size(); i++) {
                    // Empty numbers are skipped; the rest are capped at 30 bytes and written back
                    // into the item before the type switch.
                    if (!TextUtils.isEmpty(phoneList.get(i).getItem())) {
                        phoneList.get(i).setItem(checkLength(phoneList.get(i).getItem(),30));
                        switch (phoneList.get(i).getVCardType()) {
                            case Phone.TYPE_CUSTOM:
                                if(sumOther<5){
                                    vCardBody.append("TEL;CELL;X-ALT:").append(phoneList.get(i).getItem())
                                            .append("\t\n");
                                    sumOther++;
                                }
                                break;
                            case Phone.TYPE_FAX_HOME:
                                if (sumHomeFax < 5) {
                                    vCardBody.append("TEL;FAX;HOME:")
                                            .append(phoneList.get(i).getItem())
                                            .append("\t\n");
                                    sumHomeFax++;
                                }
                                break;
                            case Phone.TYPE_FAX_WORK:
                                if (sumWorkFax < 5) {
                                    vCardBody.append("TEL;FAX;WORK:")
                                            .append(phoneList.get(i).getItem())
                                            .append("\t\n");
                                    sumWorkFax++;
                                }
                                break;
                            case Phone.TYPE_PAGER:
                                if (sumFax < 5) {
                                    vCardBody.append("TEL;FAX:").append(phoneList.get(i).getItem())
                                            .append("\t\n");
                                    sumFax++;
                                }
                                break;
                            case Phone.TYPE_HOME:
                                if (sum < 5) {
                                    vCardBody.append("TEL;HOME:").append(phoneList.get(i).getItem())
                                            .append("\t\n");
                                    sum++;
                                }
                                break;
                            case Phone.TYPE_WORK:
                                if (sumWork < 5) {
                                    vCardBody.append("TEL;WORK:").append(phoneList.get(i).getItem())
                                            .append("\t\n");
                                    sumWork++;
                                }
                                break;
                            case Phone.TYPE_MOBILE:
                                // Only the first mobile becomes TEL;CELL. Later mobiles share the
                                // X-ALT quota with custom and unmapped types, e.g. three mobiles
                                // give one TEL;CELL line and two TEL;CELL;X-ALT lines.
                                if (sumMobile == 0) {
                                    vCardBody.append("TEL;CELL:").append(phoneList.get(i).getItem())
                                            .append("\t\n");
                                    sumMobile++;
                                } else {
                                    if(sumOther<5){
                                        vCardBody.append("TEL;CELL;X-ALT:").append(phoneList.get(i).getItem())
                                                .append("\t\n");
                                        sumOther++;
                                    }
                                }
                                break;
                            case Phone.TYPE_WORK_MOBILE:
                                if (sumWorkMobile < 5) {
                                    vCardBody.append("TEL;CELL;WORK:")
                                            .append(phoneList.get(i).getItem())
                                            .append("\t\n");
                                    sumWorkMobile++;
                                }
                                break;
                            // Types with no case of their own, including numbers whose vCard type
                            // was never set, fall into the shared X-ALT quota.
                            default:
                                if(sumOther<5){
                                    vCardBody.append("TEL;CELL;X-ALT:").append(phoneList.get(i).getItem())
                                            .append("\t\n");
                                    sumOther++;
                                }
                        }

                    }
                }
            }
            // 编码邮箱
            sum = 0;
            sumWork = 0;
            int sumMobileEmail = 0;
            sumOther = 0;
            // Email counters restart at zero; sum is reused for home addresses and sumOther for
            // custom and unmapped types, each capped at five lines, and addresses are capped at 30
            // bytes in place.
            if (fp.getEmailList() != null) {
                List<FriendProfileItem> emailList = fp.getEmailList();
                for (int i = 0; i < emailList.size(); i++) {
                    if (!TextUtils.isEmpty(emailList.get(i).getItem())) {
                        emailList.get(i).setItem(checkLength(emailList.get(i).getItem(),30));
                        switch (emailList.get(i).getVCardType()) {
                            case Email.TYPE_CUSTOM:
                                if(sumOther<5){
                                    vCardBody.append("EMAIL;X-ALT:").append(emailList.get(i).getItem())
                                            .append("\t\n");
                                    sumOther++;
                                }
                                
                                break;
                            case Email.TYPE_HOME:
                                if (sum < 5) {
                                    vCardBody.append("EMAIL;HOME:").append(emailList.get(i).getItem())
                                            .append("\t\n");
                                    sum++;
                                }
                                break;
                            case Email.TYPE_WORK:
                                if (sumWork < 5) {
                                    vCardBody.append("EMAIL;WORK:").append(emailList.get(i).getItem())
                                            .append("\t\n");
                                    sumWork++;
                                }
                                break;
                            case Email.TYPE_MOBILE:
                                if (sumMobileEmail < 5) {
                                    vCardBody.append("EMAIL;CELL:").append(emailList.get(i).getItem())
                                            .append("\t\n");
                                    sumMobileEmail++;
                                }
                                break;
                            default:
                                if(sumOther<5){
                                    vCardBody.append("EMAIL;X-ALT:").append(emailList.get(i).getItem())
                                        .append("\t\n");
                                    sumOther++;
                                }
                                
                        }

                    }
                }
            }

            // 公司部分

            if (fp.getCompanyList() != null) {
                List<FriendProfileItem> coFriendProfiles = fp.getCompanyList();
                // Each company item yields one ORG line whose components come from parseArray,
                // e.g. "Acme-Engineer" gives "ORG:Acme;Engineer".
                for (FriendProfileItem vi : coFriendProfiles) {
                    if(vi.getItem()!=null){
                        vCardBody.append("ORG:").append(parseArray(vi.getItem())).append("\t\n");
                    }
                    
                }
            }

            // 网址
            if (fp.getUrlList() != null) {
                List<FriendProfileItem> urls = fp.getUrlList();
                for (FriendProfileItem vi : urls) {
                    if(vi.getItem()!=null){
                        vCardBody.append("URL:").append(vi.getItem()).append("\t\n");
                    }
                    
                }
            }
            //地址
            if(fp.getvCardAddress()!=null){
                // Only home, work and other types produce lines: home and other both become plain
                // ADR, work becomes ADR;WORK, and items of any other type are written nowhere.
                List<FriendProfileItem> addressFriendProfiles =fp.getvCardAddress();
                for (FriendProfileItem vi : addressFriendProfiles) {
                    if(vi.getItem()!=null){
                        switch(vi.getVCardType()){
                            case StructuredPostal.TYPE_HOME:
                                vCardBody.append("ADR:").append(vi.getItem()).append("\t\n");
                                break;
                            case StructuredPostal.TYPE_WORK:
                                vCardBody.append("ADR;WORK:").append(vi.getItem()).append("\t\n");
                                break;
                            case StructuredPostal.TYPE_OTHER:
                                vCardBody.append("ADR:").append(vi.getItem()).append("\t\n");
                                break;
                        }
                        
                    }
                }
            }
            // The nickname is capped at 255 bytes; each note below gets its own NOTE line capped
            // at 510 bytes.
            if(fp.getNickname()!=null){
                vCardBody.append("X-NICKNAME:").append(checkLength(fp.getNickname(),255)).append("\t\n");
            }
            if(fp.getNoteList()!=null){
                for (int i = 0; i < fp.getNoteList().size();i++){
                    vCardBody.append("NOTE:").append(checkLength(fp.getNoteList().get(i).getItem(),510)).append("\t\n");
                }
            }
            //im
            if(fp.getImAccountList()!=null){
                sum=0;
                // sum rises on every pass, so at most five IM accounts are written. A label equal
                // to the localized Yahoo label gives the fixed field X-CHAT-ALT-Yahoo; any other
                // label is capped at 20 bytes and appended, e.g. label "MyChat" and account
                // "sam.w" give "X-CHAT-ALT-MyChat:sam.w".
                for (int i = 0; i < fp.getImAccountList().size() && sum<5; i++,sum++){
                    if(fp.getImAccountList().get(i).getItemType().equals(DSMMail.app.getString(Im.getProtocolLabelResource(Im.PROTOCOL_YAHOO)))){
                        vCardBody.append("X-CHAT-ALT-Yahoo");
                    }else{
                        vCardBody.append("X-CHAT-ALT-").append(checkLength(fp.getImAccountList().get(i).getItemType(),20));
                    }
                    vCardBody.append(":").append(checkLength(fp.getImAccountList().get(i).getItem(),255)).append("\t\n");
                }
            }
            // The END line has no trailing separator, unlike every other line of the body.
            vCardBody.append("END:VCARD");
            fp.setvCard(vCardBody.toString());
            return fp;
        }
        
        /**
         * Resolves the first raw contact of the aggregated contact and reads its primary display
         * name. Returns null when no raw contact exists or the raw contact query yields no row.
         */
        private String getDisplayName(long id) {
            long rawId = getRawContactIdByContactId(id);
            if(rawId<0){
                return null;
            }else{
              Uri uri = Uri.withAppendedPath(RawContacts.CONTENT_URI, String.valueOf(rawId));
              Cursor cursor = mContext.getContentResolver().query(uri, new String[]{RawContacts.DISPLAY_NAME_PRIMARY}, null, null, null);
              if(cursor!=null && cursor.moveToFirst()){
                  String name = cursor.getString(cursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
                  cursor.close();
                  return name;
              }else{
                  return null;
              }
            }
        }
    }

    /**
     * Worker for the older android.provider.Contacts provider. Data is reached through People and
     * its phone, contact-method and organization directories. Several queries sort by ISPRIMARY
     * descending, and the code then treats element 0 as the primary value. Here getContactDetails
     * and setContactVcard return null and getRawContactIdByContactId returns 0.
     */
    private static class DBOldWorker implements IContactWorker {
        private Context mContext;
        public DBOldWorker(Context context) {
            mContext = context;
        }

        /**
         * 得到联系人姓名和手机号
         * 
         * @return 联系人列表
         */
        public ArrayList<SimpleContact> getSimpleContacts(boolean isStar) {
            // One entry per phone row, as in the newer worker, but a null cursor gives a null list
            // instead of an empty one.
            ArrayList<SimpleContact> list = null;
            Cursor cursor = mContext.getContentResolver().query(Contacts.Phones.CONTENT_URI, 
                    new String[] { Phones.NAME, Phones.NUMBER, Phones.PERSON_ID, Phones.STARRED },
                    (isStar ? "starred=1" : null), null, null);
            if (cursor != null) {
                list = new ArrayList<SimpleContact>();
                try {
                    while (cursor.moveToNext()) {
                        SimpleContact sc = new SimpleContact();
                        sc.name = cursor.getString(0);
                        sc.mPrimaryPhone = cursor.getString(1);
                        sc.id = cursor.getLong(2);
                        sc.starred = (cursor.getShort(3) == 1);
                        list.add(sc);
                    }
                } finally {
                    cursor.close();
                }
            }
            return list;
        }

        /**
         * Combines three helper queries with organization and people queries. Phones and emails
         * arrive primary first, so element 0 becomes the primary value. Organizations become
         * "company,title" strings with nulls as empty parts. notes is always a one-element array
         * whose entry stays null when the person row is missing or has no note.
         */
        public DetailContact getDetailContact(long id) {
            DetailContact dc = new DetailContact();
            dc.id = id;
            String[] phones = getPhones(id);
            String[] emails = getEmails(id);
            String[] imAccounts = getImAccounts(id);
            mergeData(dc, phones, emails, imAccounts);
            Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
            uri = Uri.withAppendedPath(uri, Organizations.CONTENT_DIRECTORY);
            Cursor cursor = mContext.getContentResolver().query(uri, 
                    new String[] { Organizations.COMPANY, Organizations.TITLE },
                    null, null, Organizations.ISPRIMARY + " desc");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    dc.orgnizations = new String[cursor.getCount()];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        dc.orgnizations[i++] = nullToEmpty(cursor.getString(0)) 
                                + ","
                                + nullToEmpty(cursor.getString(1));
                    }
                }
                cursor.close();
            }
            dc.notes = new String[1];
            cursor = mContext.getContentResolver().query(Contacts.People.CONTENT_URI,
                    new String[] { Contacts.People.NAME, Contacts.People.NOTES },
                    "people._id=" + id, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dc.name = cursor.getString(0);
                    dc.notes[0] = cursor.getString(1);
                }
                cursor.close();
            }

            return dc;
        }

        /**
         * Element 0 becomes the primary value and the rest are copied shifted down by one. E.g.
         * phones ["A","B","C"] give primaryPhone "A" and phones ["B","C"]; a single phone leaves
         * dc.phones null. IM accounts are copied whole, none treated as primary.
         */
        private void mergeData(DetailContact dc, String[] phones,
                String[] emails, String[] imAccounts) {
            int i;
            if (phones != null && phones.length > 0) {
                dc.primaryPhone = phones[0];
                if (phones.length > 1) {
                    dc.phones = new String[phones.length - 1];
                    for (i = 1; i < phones.length; i ++) {
                        dc.phones[i - 1] = phones[i];
                    }
                }
            }
            if (emails != null && emails.length > 0) {
                dc.primaryEmail = emails[0];
                if (emails.length > 1) {
                    dc.emails = new String[emails.length - 1];
                    for (i = 1; i < emails.length; i ++) {
                        dc.emails[i - 1] = emails[i];
                    }
                }
            }
            if (imAccounts != null) {
                int len = imAccounts.length;
                if (len > 0) {
                    dc.imAccounts = new String[len];
                    for (i = 0; i < len; i ++) {
                        dc.imAccounts[i] = imAccounts[i];
                    }
                }
            }
        }

        /**
         * 获取联系人
         * @param isStar 是否只得到带星标的联系人
         */
        public ArrayList<SimpleContact> getContacts(boolean isStar) {
            // Reads People.NUMBER, the person's primary number, so each person appears once and
            // people without a phone are included with a null number. mPrimaryMail and mFriendKey
            // are not filled here. A null cursor gives a null list.
            ArrayList<SimpleContact> list = null;
            Cursor cursor = mContext.getContentResolver().query(
                    Contacts.People.CONTENT_URI, 
                    new String[] { Contacts.People._ID, 
                            Contacts.People.NAME, 
                            Contacts.People.NUMBER, 
                            Contacts.People.STARRED },
                    (isStar ? "starred=1" : null), null, null);
            if (cursor != null) {
                list = new ArrayList<SimpleContact>();
                while (cursor.moveToNext()) {
                    SimpleContact sc = new SimpleContact();
                    sc.id = cursor.getLong(0);
                    sc.name = cursor.getString(1);
                    sc.mPrimaryPhone = cursor.getString(2);
                    sc.starred = (cursor.getShort(3) == 1);
                    list.add(sc);
                }
                cursor.close();
            }
            return list;
        }

        /**
         * 得到地址集合
         * 
         * @param id
         * @return
         */
        public String[] getEmails(long id) {
            // Returns plain addresses without type suffixes, primary first; null when the person
            // has none.
            return forEmails(false, id);
        }
        public String[] getImAccounts(long id){
            return forImAccounts(false, id);
        }
        /**
         * 获取联系人的电话号码
         * 
         * @param id
         * @return
         */
        public String[] getPhones(long id) {
            return forPhones(false,id);
        }
        
        /**
         * Reads the legacy person photo stream; null when there is no photo, or when building the
         * drawable throws.
         */
        public Drawable getPhoto(long id){
            BitmapDrawable res = null;
            InputStream photoDataStream = Contacts.People.openContactPhotoInputStream(
                    mContext.getContentResolver(), 
                    ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id));
            if (photoDataStream != null) {
                try {
                    res = new BitmapDrawable(photoDataStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return res;
        }
        
        /**
         * Updates the starred column on the person's own URI, so no selection is needed; isStar
         * true writes 1, false writes 0.
         */
        public void markStar(long id, boolean isStar){
            final ContentValues values = new ContentValues();
            values.put(Contacts.People.STARRED, isStar?1:0);
            Uri url = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
            mContext.getContentResolver().update(url, values, null, null);
        }

        /**
         * Unlike the newer worker, returns null when no person row matches the id.
         */
        public SimpleContact getASimpleContact(long contactId) {
            SimpleContact sc  = null;
            Cursor cursor = mContext.getContentResolver().query(
                    Contacts.People.CONTENT_URI, 
                    new String[]{
                            Contacts.People._ID,
                            Contacts.People.NAME, 
                            Contacts.People.NUMBER,
                            Contacts.People.STARRED}, 
                    ("people._id="+ contactId), null, null);
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    sc = new SimpleContact();
                    sc.id = cursor.getLong(0);
                    sc.name = cursor.getString(1);
                    sc.mPrimaryPhone = cursor.getString(2);
                    sc.starred = (cursor.getShort(3) == 1);
                }
                cursor.close();
            }
            return sc;
        }

        public DetailContact getDetailsWithTypes(long id) {
            return forDetails(true,id);
        }
        
        /**
         * Reads the person's contact methods of kind email, primary first. Returns null when there
         * are no rows or no cursor; otherwise the array size equals the row count.
         */
        private String[] forEmails(boolean withTypes, long id) {
            Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
            uri = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
            Cursor cursor = mContext.getContentResolver().query(uri, 
                    new String[] { Contacts.ContactMethods.DATA, Contacts.ContactMethods.TYPE, Contacts.ContactMethods.LABEL },
                    Contacts.ContactMethods.KIND + "=" +
                            Contacts.KIND_EMAIL, null, 
                            Contacts.ContactMethods.ISPRIMARY+ " desc");
            String[] emails = null;
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        emails = new String[cursor.getCount()];
                        fillEmails(emails, cursor, withTypes);
                    }
                } finally {
                    cursor.close();
                }
            }
            return emails;
        }
        
        private void fillEmails(String[] emails, Cursor cursor,
                boolean withTypes) {
            int i = 0;
            String item;
            while(cursor.moveToNext()){
                item = cursor.getString(0);
                if(item!=null && withTypes){
                    item += ";" + (cursor.getString(1)==null?"":cursor.getString(1));
                    if(cursor.getShort(1)==0){
                        item += ";" + (cursor.getString(2)==null?"":cursor.getString(2));
                    }
                }
                emails[i ++] = item;
            }
        }

        /**
         * Reads the person's contact methods of kind IM, primary first, storing only the raw DATA
         * value; null when there are none.
         */
        private String[] forImAccounts(boolean withTypes, long id) {
            Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
            uri = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
            Cursor cursor = mContext.getContentResolver().query(uri, 
                    new String[] {Contacts.ContactMethods.DATA, Contacts.ContactMethods.TYPE, Contacts.ContactMethods.LABEL },
                    Contacts.ContactMethods.KIND + "=" +
                            Contacts.KIND_IM, 
                            null, Contacts.ContactMethods.ISPRIMARY+ " desc"); 
            String[] imAccounts = null;
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    imAccounts = new String[cursor.getCount()];
                    String item;
                    int i = 0;
                    while (cursor.moveToNext()) {
                        item = cursor.getString(0);
                        imAccounts[i ++] = item;
                    }
                }
                cursor.close();
            }
            return imAccounts;
        }
        /**
         * Reads the person's phones directory, primary first, so element 0 is the primary number;
         * null when the person has no phones.
         */
        private String[] forPhones(boolean withTypes, long id) {
            Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
            uri = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
            Cursor cursor = mContext.getContentResolver().query(uri, 
                    new String[] { Phones.NUMBER, Phones.TYPE, Phones.LABEL },
                    null, null, 
                    Phones.ISPRIMARY + " desc");
            String[] phones = null;
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    phones = new String[cursor.getCount()];
                    fillPhones(cursor, phones, withTypes);
                }
                cursor.close();
            }   
            return phones;
        }

        /**
         * i > 0 keeps the first, primary number bare so callers can use it directly as
         * primaryPhone; later numbers get ";type" and, for type 0, ";label". E.g. "A" (primary)
         * then "B" of type 1 give ["A","B;1"].
         */
        private void fillPhones(Cursor cursor, String[] phones,
                boolean withTypes) {
            int i = 0;
            String item;
            while(cursor.moveToNext()){
                item = cursor.getString(0);
                if(item!=null && withTypes && i>0){
                    item += ";" + (cursor.getString(1)==null?"":cursor.getString(1));
                    if(cursor.getShort(1)==0){
                        item += ";" + (cursor.getString(2)==null?"":cursor.getString(2));
                    }
                }
                phones[i ++] = item;
            }
        }
        
        /**
         * Same shape as getDetailContact but with typed phone and email strings and without IM
         * accounts; organizations hold only the company column.
         */
        private DetailContact forDetails(boolean withTypes,long id) {
            DetailContact dc = new DetailContact();
            dc.id = id;
            String[] phones = forPhones(withTypes, id);
            String[] emails = forEmails(withTypes, id);
            int i;
            if (phones != null && phones.length > 0) {
                dc.primaryPhone = phones[0];
                if (phones.length > 1) {
                    dc.phones = new String[phones.length - 1];
                    for (i = 1; i < phones.length; i ++) {
                        dc.phones[i - 1] = phones[i];
                    }
                }
            }
            if (emails != null && emails.length > 0) {
                dc.primaryEmail = emails[0];
                if (emails.length > 1) {
                    dc.emails = new String[emails.length - 1];
                    for (i = 1; i < emails.length; i ++) {
                        dc.emails[i - 1] = emails[i];
                    }
                }
            }
            Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
            uri = Uri.withAppendedPath(uri, Organizations.CONTENT_DIRECTORY);
            Cursor cursor = mContext.getContentResolver().query(uri, 
                    new String[] { Organizations.COMPANY, Organizations.TITLE },
                    null, null, Organizations.ISPRIMARY + " desc");
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    dc.orgnizations = new String[cursor.getCount()];
                    int i1 = 0;
                    while (cursor.moveToNext()) {
                        dc.orgnizations[i1++] = cursor.getString(0);
                    }
                }
                cursor.close();
            }
            dc.notes = new String[1];
            cursor = mContext.getContentResolver().query(Contacts.People.CONTENT_URI,
                    new String[] { Contacts.People.NAME, Contacts.People.NOTES },
                    "people._id=" + id, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dc.name = cursor.getString(0);
                    dc.notes[0] = cursor.getString(1);
                }
                cursor.close();
            }
            return dc;
        }
        /**
         * Membership rows for the person already carry the group name, so one query is enough.
         * Returns null when the person belongs to no group or the cursor is null.
         */
        public GroupInfo[] getGroupsByUid(long uid) {
            GroupInfo[] gis = null;
            Cursor cursor = mContext.getContentResolver().query(
                    Contacts.GroupMembership.CONTENT_URI,
                    new String[] { 
                            Contacts.GroupMembership.GROUP_ID, 
                            Contacts.GroupMembership.PERSON_ID, 
                            Contacts.GroupMembership.NAME }, 
                            Contacts.GroupMembership.PERSON_ID +"=" + uid, null, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    gis = new GroupInfo[cursor.getCount()];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        gis[i] = new GroupInfo();
                        gis[i].id = cursor.getLong(0);
                        // Column 2 is NAME, the group name.
                        gis[i].groupName = cursor.getString(2);
                        i ++;
                    }
                }
                cursor.close();
            }
            return gis;
        }

        
        /**
         * Exact text match on the number, bound as an argument; returns the first PERSON_ID, or -1
         * for empty input, no match or a null cursor.
         */
        public long getContactIdByPhone(String phone){
            long cid = -1;
            if(!TextUtils.isEmpty(phone)){
                Cursor cursor = mContext.getContentResolver().query(
                        Contacts.Phones.CONTENT_URI, 
                        new String[]{Contacts.Phones.PERSON_ID},
                        Contacts.Phones.NUMBER+"=?", new String[]{phone}, null);
                if(cursor!=null){
                    if(cursor.moveToFirst()){
                        cid = cursor.getLong(0);
                    }else{
                        cid = -1;
                    }
                    cursor.close();
                }
            }
            return cid;
        }

        /**
         * Returns 0 for every id.
         */
        public long getRawContactIdByContactId(long cid) {
            return 0;
        }

        /**
         * Always returns an object carrying the queried phone; id stays -1 and name null when no
         * phone row matches.
         */
        public SimpleContact getContactByPhone(String phone){
            SimpleContact sc = new SimpleContact();
            sc.mPrimaryPhone = phone;
            if(!TextUtils.isEmpty(phone)){
                Cursor cursor = mContext.getContentResolver().query(
                        Contacts.Phones.CONTENT_URI, 
                        new String[]{
                                Contacts.Phones.PERSON_ID, 
                                Contacts.Phones.DISPLAY_NAME,
                                Contacts.Phones.STARRED}, 
                        Contacts.Phones.NUMBER+"=?", new String[]{phone}, null);
                if(cursor!=null){
                    if(cursor.moveToFirst()){
                        sc.id = cursor.getLong(0);
                        sc.name = cursor.getString(1);
                        sc.starred = cursor.getShort(2)==1;
                    }
                    cursor.close();
                }
            }
            return sc;
        }

        public int delContactById(long contactId) {
            Uri url = ContentUris.withAppendedId(Uri.parse("content://contacts/people"), contactId);
            int result = mContext.getContentResolver().delete(url, null, null);
            return result;
        }

        /**
         * Lists every person with the raw starred value. Returns null rather than an empty list
         * when there are no people.
         */
        public ArrayList<IdStar> getContactIdList() {
            ArrayList<IdStar> list = null;
            
            Cursor cursor = mContext.getContentResolver().query(
                    Contacts.People.CONTENT_URI, 
                    new String[]{Contacts.People._ID,Contacts.People.STARRED},null,null,null);
            if(cursor.moveToFirst()){
                list = new ArrayList<IdStar>();
                do{
                    IdStar is = new IdStar(cursor.getLong(0),cursor.getInt(1));
                    list.add(is);
                }while(cursor.moveToNext());
            }
            cursor.close();
            
            return list;
        }

        /**
         * Matches the People display name exactly and returns the first id, or -1 for an empty
         * name, no match or a null cursor.
         */
        public long getContactByDisplayName(String name) {
            long id = -1;
            if(!TextUtils.isEmpty(name)){
                Cursor cursor = mContext.getContentResolver().query(
                        Contacts.People.CONTENT_URI, 
                        new String[]{Contacts.Phones.PERSON_ID},
                        Contacts.People.DISPLAY_NAME+"=?", new String[]{name}, null);
                if(cursor!=null){
                    if(cursor.moveToFirst()){
                        id = cursor.getLong(0);
                    }else{
                        id = -1;
                    }
                    cursor.close();
                }
            }
            return id;
        }

        /**
         * This worker builds no FriendProfile, so callers must handle null.
         */
        public FriendProfile getContactDetails(long id) {
            return  null;
        }

        /**
         * No vCard is built by this worker; callers always receive null.
         */
        public FriendProfile setContactVcard(long id) {
            return null;
        }

      
    }

    /**
     * Holder filled by the workers' detail methods. An array field stays null when the source had
     * no items of that kind, and the primary phone and email are kept outside the arrays. The map
     * fields start as empty TreeMaps and are replaced by the newer worker's getDetailContact with
     * maps keyed by type or protocol text.
     */
    public static class DetailContact {
        /** ID联系人 */
        public long id;
        /** 姓名 */
        public String name;
        /**
         * Five entries in the order given, family, middle, prefix, suffix; set only by the newer
         * worker's forDetails.
         */
        public String[] names;
        /** 主要的邮件 */
        public String primaryEmail;
        /** 其余的邮件*/
        public String[] emails;
        /**
         * Maps the type text of each non-primary email to its address; one entry per type, the
         * last row of that type wins.
         */
        public Map<String,String> emailMaps = new TreeMap<String, String>();
        /** 主要的电话*/
        public String primaryPhone;
        /** 其余的电话*/
        public String[] phones;
        public Map<String,String> phoneMaps = new TreeMap<String, String>();
        /**备注*/
        public String[] notes;
        /**公司*/
        public String[] orgnizations;
        public Map<String,String> orgMaps = new TreeMap<String, String>();
        /** 网站*/
        public String[] websites;
        public String[] imAccounts;
        public Map<String,String> imAccountsMaps = new TreeMap<String, String>();
        
        public String[] addresses;
        /**
         * Maps an address type to a map with keys "zh" and "en", holding the two display forms
         * built by the newer worker.
         */
        public Map<String,Map<String,String>> addressMaps = new TreeMap<String, Map<String,String>>();
        public String[] nicknames;
        /**星标*/
        public int isStar;
    }

    /**
     * Group row id and title, from groups_summary in the newer worker or the membership name in
     * the older one.
     */
    public static class GroupInfo {
        public long id;
        public String groupName;
    }
    
    
    /**
     * id -1 means no contact matched, as getContactByPhone and the newer getASimpleContact leave
     * it.
     */
    public static class SimpleContact{
        public long id = -1;//ID联系人
        public String name; // 姓名
        public String mPrimaryPhone;//主要手机号
        public String mPrimaryMail;
        /**
         * Set only by the newer getContacts: the phone passed through
         * CountryCodeUtil.addCountryCode, or the email when the contact has no phone.
         */
        public String mFriendKey;
        public boolean starred;// 是否带星标
    }
    
    /**
     * Pairs a contact id with the starred column read as an int, as produced by getContactIdList.
     */
    public static class IdStar{
        public long id;
        public int star;
        public IdStar(long id, int star){
            this.id = id;
            this.star = star;
        }
    }
}
