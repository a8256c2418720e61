package com.huawei.dsm.mail;

import android.util.Patterns;

/**
 * Checks that a text is one plain address, local-part@domain.
 */
public class EmailAddressValidator {

    public boolean isValidAddressOnly(CharSequence text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
