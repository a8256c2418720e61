/*
 * Stand-in for the device's charset lookup. On a device a charset name is matched the lenient
 * way (case, '-' and '_' ignored), so "UTF_8" (the name Xml.Encoding.UTF_8.toString() gives)
 * means UTF-8; the JDK knows no such name. Registered for the tests through
 * META-INF/services/java.nio.charset.spi.CharsetProvider.
 */
package com.huawei.dsm.mail.stubs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class DeviceCharsets extends CharsetProvider {

    private static final Charset[] STANDARD = { StandardCharsets.UTF_8, StandardCharsets.US_ASCII,
            StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE,
            StandardCharsets.UTF_16LE };

    @Override
    public Charset charsetForName(String name) {
        String key = lenient(name);
        for (Charset charset : STANDARD) {
            if (lenient(charset.name()).equals(key)) {
                return charset;
            }
        }
        return null;
    }

    @Override
    public Iterator<Charset> charsets() {
        // Lists nothing, so the lenient names appear in no Charset.availableCharsets() key.
        return Collections.emptyIterator();
    }

    private static String lenient(String name) {
        return name.replaceAll("[-_]", "").toUpperCase(Locale.ROOT);
    }
}
