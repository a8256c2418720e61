/*
 * Plain holder for one home contact record: email and URL strings, arrays of phone, mobile, video
 * phone and fax numbers, and an Address, all public.
 */
package com.huawei.dsm.mail.contacts.pim;

import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Address;

@SuppressWarnings("javadoc")
public class HomeInfoObj {
    public String email;
    
    /**
     * Phone numbers
     */
    public String phoneNums[];
    
    /**
     * mobiles Phone
     */
    public String mobiles[];
    
    /**
     * Video Phone
     */
    public String videoPhoneNums[];
    
    /**
     * Fax
     */
    public String faxes[];
    public String url;
    
    public Address address;

}
