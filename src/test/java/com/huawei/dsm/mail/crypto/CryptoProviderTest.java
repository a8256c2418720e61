/*
 * Checks that the "apg" provider started in a bare Robolectric activity returns false from test,
 * encrypt and decrypt and starts no other activity, and that an unknown name such as "pgp" yields
 * a None provider.
 */
package com.huawei.dsm.mail.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.huawei.dsm.mail.mail.internet.MimeMessage;
import com.huawei.dsm.mail.mail.internet.TextBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoProviderTest {

    @Test
    public void apgWithoutTheAppStartsNothingAndOtherNamesGiveNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CryptoProvider apg = CryptoProvider.createInstance("apg");
        // The same activity serves all three calls, so the null check at the end covers all of
        // them.
        assertFalse(apg.test(activity));
        assertFalse(apg.encrypt(activity, "text", new PgpData()));
        assertFalse(apg.decrypt(activity, "text", new PgpData()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        CryptoProvider none = CryptoProvider.createInstance("pgp");
        assertTrue(none instanceof None);
        MimeMessage message = new MimeMessage();
        // The body holds both the signed and the encrypted armour header lines, so None's two
        // false answers cannot come from a missing marker.
        message.setBody(new TextBody("-----BEGIN PGP SIGNED MESSAGE-----\n-----BEGIN PGP MESSAGE-----\n"));
        assertFalse(none.isEncrypted(message));
        assertFalse(none.isSigned(message));
    }
}
