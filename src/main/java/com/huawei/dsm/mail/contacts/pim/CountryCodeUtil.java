/*
 * Normalizes phone numbers against the configured country prefix in FusionField.countryNum:
 * addCountryCode strips separators and prefixes local numbers, while removeCountryCode trims a
 * leading country prefix.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.huawei.dsm.mail.util.FusionField;

public class CountryCodeUtil {

    @SuppressWarnings("javadoc")
    public static String addCountryCode(String number) {
        String friendNumberTemp;
        if (TextUtils.isEmpty(number)) {
            friendNumberTemp = number;
        } else {
            friendNumberTemp = PhoneNumberUtils.stripSeparators(number.trim());
            // Only numbers that pass isGlobalPhoneNumber and carry no international form ("00",
            // "+" or the full country prefix) are changed; all others come back with separators
            // stripped.
            if (PhoneNumberUtils.isGlobalPhoneNumber(friendNumberTemp) && !friendNumberTemp.startsWith("00")
                    && !friendNumberTemp.startsWith("+") && !friendNumberTemp.startsWith(FusionField.countryNum)) {
                // msdn is the prefix after its "+", or the whole prefix if it has none; with a
                // prefix "+86", "8613..." becomes "+8613..." and "13..." becomes "+8613...".
                String msdn = FusionField.countryNum.substring(FusionField.countryNum.indexOf("+") + 1,
                        FusionField.countryNum.length());
                if (friendNumberTemp.startsWith(msdn)) {
                    friendNumberTemp = "+" + friendNumberTemp;
                } else {
                    friendNumberTemp = FusionField.countryNum + friendNumberTemp;
                }
            }
        }
        return friendNumberTemp;
    }

    @SuppressWarnings("javadoc")
    public static String removeCountryCode(String number) {
        String friendNumberTemp;
        if (TextUtils.isEmpty(number)) {
            // Empty or null input returns null here, whereas addCountryCode returns it unchanged.
            friendNumberTemp = null;
        } else {
            friendNumberTemp = number.trim();
            // Only a prefix at position 0 is removed, and separators and a "00" form are left
            // untouched.
            if (friendNumberTemp.indexOf(FusionField.countryNum) == 0) {
                int index = friendNumberTemp.indexOf(FusionField.countryNum) + FusionField.countryNum.length();
                friendNumberTemp = friendNumberTemp.substring(index);
            }
        }
        return friendNumberTemp;
    }
}
