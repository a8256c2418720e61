package com.huawei.dsm.mail.contacts.pim;

import com.huawei.dsm.mail.contacts.pim.syncml.FriendProfileItem;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Address;

import java.util.List;

/**
 * PimContact Info used to synchronize between syncml module and pim module.
 */
@SuppressWarnings("javadoc")
public class PimContact {

    public String phone;

    /**
     * The list fields sit beside the single-value fields of the same kind; neither is derived from
     * the other here.
     */
    public List<String> phones;

    public List<String> wPhones;

    public List<String> hPhones;

    public List<String> oPhones;

    public List<String> faxs;

    public List<String> homeFaxs;

    public List<String> workFaxs;

    public String fax;

    public String workFax;

    public String homeFax;

    /**
     * Star state held as an int rather than a boolean.
     */
    public int star;

    public String mPhone; // Mobile Phone.

    public String wPhone; // Work Phone.

    public String hPhone; // Home Phone.

    public String oPhone; // Other Phone.

    public String company;

    public String[] email;

    public String mEmail;// Mobile Email.

    public String wEmail;// Work Email.

    public String hEmail;// Home Email.

    public String oEmail;// Other Email;

    public String[] sEmail;

    public String[] sPhone;

    public List<FriendProfileItem> imAccountList;

    public Address homeAddress;

    public Address workAddress;

    public Address otherAddress;

    public String lName; // Last Name.

    public String fName; // First Name.

    public String mName; // Middle Name.

    public String nickname; // Nick Name.

    public String title;

    public String nPrefix; // name prefix

    public String nSuffix; // name suffix

    public String note;

}
