package com.huawei.dsm.mail.crypto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.Part;
import com.huawei.dsm.mail.mail.internet.MimeUtility;
import com.huawei.dsm.mail.mail.internet.TextBody;

import java.util.ArrayList;

/**
 * The crypto provider that hands the work to APG, a separate app for OpenPGP: its screens pick the
 * keys, encrypt and decrypt a text and hand the result back to the calling screen, which passes it
 * on to onActivityResult. Without that app installed nothing is started and every request answers
 * false.
 */
public class Apg extends CryptoProvider {

    /**
     * The name getName returns for this provider.
     */
    static final String NAME = "apg";

    /** The package of the APG app. */
    private static final String APG_PACKAGE = "org.thialfihar.android.apg";

    /**
     * Each action is this prefix plus the request's name, such as
     * "org.thialfihar.android.apg.intent.DECRYPT".
     */
    private static final String ACTION_PREFIX = APG_PACKAGE + ".intent.";

    private static final String EXTRA_TEXT = "text";

    private static final String EXTRA_SIGNATURE_KEY_ID = "signatureKeyId";

    private static final String EXTRA_ENCRYPTION_KEY_IDS = "encryptionKeyIds";

    private static final String EXTRA_EMAILS = "emails";

    /**
     * onActivityResult tells the answers apart by these request codes, so they must not clash with
     * other codes the calling screen uses.
     */
    public static final int DECRYPT_MESSAGE = 0x4701;

    public static final int ENCRYPT_MESSAGE = 0x4702;

    public static final int SELECT_SECRET_KEY = 0x4703;

    public static final int SELECT_PUBLIC_KEYS = 0x4704;

    /** OpenPGP's armour lines (RFC 4880) that open an encrypted and a clear-signed text. */
    private static final String PGP_MESSAGE = "-----BEGIN PGP MESSAGE-----";

    private static final String PGP_SIGNED_MESSAGE = "-----BEGIN PGP SIGNED MESSAGE-----";

    public static Apg createInstance() {
        return new Apg();
    }

    @Override
    public boolean isEncrypted(Message message) {
        // Armour anywhere in any text part counts, quoted text included.
        return text(message).contains(PGP_MESSAGE);
    }

    @Override
    public boolean isSigned(Message message) {
        return text(message).contains(PGP_SIGNED_MESSAGE);
    }

    /** The message's shown texts, one after the other. */
    private static String text(Message message) {
        ArrayList<Part> viewables = new ArrayList<Part>();
        // Only the first list is read; the second is thrown away.
        MimeUtility.collectParts(message, viewables, new ArrayList<Part>());
        StringBuilder text = new StringBuilder();
        for (Part part : viewables) {
            // Parts whose body is not text are skipped, so armour inside them is not seen.
            if (part.getBody() instanceof TextBody) {
                text.append(((TextBody) part.getBody()).getText());
            }
        }
        return text.toString();
    }

    @Override
    public boolean decrypt(Activity activity, String data, PgpData pgpData) {
        return start(activity, new Intent(ACTION_PREFIX + "DECRYPT").putExtra(EXTRA_TEXT, data),
                DECRYPT_MESSAGE);
    }

    @Override
    public boolean encrypt(Activity activity, String data, PgpData pgpData) {
        return start(activity, new Intent(ACTION_PREFIX + "ENCRYPT").putExtra(EXTRA_TEXT, data)
                .putExtra(EXTRA_SIGNATURE_KEY_ID, pgpData.getSignatureKeyId())
                .putExtra(EXTRA_ENCRYPTION_KEY_IDS, pgpData.getEncryptionKeys()), ENCRYPT_MESSAGE);
    }

    /** Opens APG's screen for the request; false if APG is not there. */
    private boolean start(Activity activity, Intent intent, int requestCode) {
        // A missing APG gives false without trying; the catch covers an installed APG that lacks
        // the asked-for screen.
        if (!isAvailable(activity)) {
            return false;
        }
        try {
            // The package is set so only APG can take the request, not another app with the same
            // action.
            activity.startActivityForResult(intent.setPackage(APG_PACKAGE), requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean test(Context context) {
        return isAvailable(context);
    }

    /** Takes the keys APG's pickers answer with into the PGP data. */
    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
            PgpData pgpData) {
        // A cancelled or empty answer leaves pgpData unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        switch (requestCode) {
        case SELECT_SECRET_KEY:
            // A missing extra gives 0, which selectSecretKey takes as no key chosen.
            pgpData.setSignatureKeyId(data.getLongExtra(EXTRA_SIGNATURE_KEY_ID, 0));
            return true;
        case SELECT_PUBLIC_KEYS:
            // A missing extra gives null, which clears the keys chosen so far.
            pgpData.setEncryptionKeys(data.getLongArrayExtra(EXTRA_ENCRYPTION_KEY_IDS));
            return true;
        // Answers to DECRYPT_MESSAGE and ENCRYPT_MESSAGE end here too and are not taken into
        // pgpData.
        default:
            return false;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isAvailable(Context context) {
        try {
            // Flag 0 asks for nothing more; only whether the package exists matters.
            context.getPackageManager().getPackageInfo(APG_PACKAGE, 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /*
     * The keys are APG's: this app learns of them only through APG's key pickers
     * (selectSecretKey, selectEncryptionKeys), so it looks none up by itself.
     */

    @Override
    public long[] getSecretKeyIdsFromEmail(Context context, String emailAddress) {
        return null;
    }

    @Override
    public String getUserId(Context context, long keyId) {
        return null;
    }

    @Override
    public boolean hasPublicKeyForEmail(Context context, String emailAddress) {
        return false;
    }

    @Override
    public boolean selectSecretKey(Activity activity, PgpData pgpData) {
        // A key already chosen (nonzero) skips the picker and answers true.
        return pgpData.getSignatureKeyId() != 0
                || start(activity, new Intent(ACTION_PREFIX + "SELECT_SECRET_KEY"), SELECT_SECRET_KEY);
    }

    @Override
    public boolean selectEncryptionKeys(Activity activity, String emails, PgpData pgpData) {
        // The keys chosen so far go along with the addresses.
        return start(activity, new Intent(ACTION_PREFIX + "SELECT_PUBLIC_KEYS").putExtra(EXTRA_EMAILS, emails)
                .putExtra(EXTRA_ENCRYPTION_KEY_IDS, pgpData.getEncryptionKeys()), SELECT_PUBLIC_KEYS);
    }
}
