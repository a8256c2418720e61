package com.huawei.dsm.mail.mail;

import android.text.TextUtils;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * An e-mail address with an optional display name.
 */
public class Address {

    private final String mAddress;

    private final String mPersonal;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /**
     * The address as a header would carry it, non-ASCII names encoded.
     */
    public InternetAddress toInternetAddress() {
        try {
            // UTF-8 is supported on every Java platform, so this exception is not expected.
            return new InternetAddress(mAddress, mPersonal, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The readable form: "Name <address>", the name quoted where it needs to be, or the bare
     * address.
     */
    @Override
    public String toString() {
        // Without a name, this is the bare address, not "<address>".
        return TextUtils.isEmpty(mPersonal) ? mAddress : toInternetAddress().toUnicodeString();
    }

    /**
     * The addresses in a list as headers write it (readable or encoded); none for null, and
     * what can be read of a malformed list.
     */
    public static Address[] parse(String list) {
        ArrayList<Address> addresses = new ArrayList<Address>();
        if (list != null) {
            try {
                for (InternetAddress address : InternetAddress.parseHeader(list, false)) {
                    addresses.add(new Address(address.getAddress(), address.getPersonal()));
                }
            } catch (AddressException e) {
                // On a parse failure, the whole text becomes a single address, so the result is
                // never empty for a non-null list.
                addresses.add(new Address(list));
            }
        }
        // For null, this gives an empty array, never null.
        return addresses.toArray(new Address[addresses.size()]);
    }

    /**
     * The readable forms of the addresses, separated by commas.
     */
    public static String toString(Address[] addresses) {
        // Unlike parse, null gives null here. An empty array gives "".
        return addresses == null ? null : TextUtils.join(", ", addresses);
    }

    /**
     * The addresses as a header writes them: names outside ASCII encoded, separated by commas.
     */
    public static String toHeader(Address[] addresses) {
        ArrayList<String> encoded = new ArrayList<String>();
        // Addresses must not be null here, or a NullPointerException is thrown.
        for (Address address : addresses) {
            encoded.add(address.toInternetAddress().toString());
        }
        return TextUtils.join(", ", encoded);
    }
}
