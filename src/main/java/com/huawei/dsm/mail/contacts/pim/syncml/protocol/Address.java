package com.huawei.dsm.mail.contacts.pim.syncml.protocol;

/**
 *<p>Description:save contact's address information </p>
 */
public class Address {
  public String addressLine1; 
  public String postalCode;
  public String province;
  public String city;
  public String street;
  public String country;
  public String building;

  /**
   *  Override the method:toString(),return the String of the Address object
   */
  public String toString() {
    // Only country, province and city appear, each followed by a space; null parts are skipped.
    // Country "A" with city "B" gives "A B ", and all null gives "".
    return (country == null ? "" : (country + " ")) + 
           (province == null ? "" : (province + " ")) + 
           (city == null ? "" : (city + " "));
  }
}
