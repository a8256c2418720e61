package com.huawei.dsm.mail.helper;

/**
 * Small text helpers for mail headers.
 */
public class Utility {

    /** The characters an RFC 822 atom may hold besides letters and digits. */
    private static final String ATOM_SPECIALS = "!#$%&'*+-/=?^_`{|}~";

    /**
     * A display name as it can stand before an address: as is when it is made of atoms (words
     * separated by spaces), else in double quotes with its quotes and backslashes escaped.
     */
    public static String quoteAtoms(String text) {
        // An empty name is never taken as atoms, so "" comes back as a pair of quotes. "Ann Lee"
        // stays as it is, and "Lee, Ann" becomes "\"Lee, Ann\"".
        boolean atoms = text.length() > 0;
        // Limit -1 keeps empty words, so a leading, trailing or doubled space forces quotes.
        for (String word : text.split(" ", -1)) {
            atoms &= isAtom(word);
        }
        if (atoms) {
            return text;
        }
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static boolean isAtom(String word) {
        if (word.length() == 0) {
            return false;
        }
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            // Without c < 128, letters outside ASCII would pass isLetterOrDigit.
            if (!(c < 128 && (Character.isLetterOrDigit(c) || ATOM_SPECIALS.indexOf(c) >= 0))) {
                return false;
            }
        }
        return true;
    }
}
