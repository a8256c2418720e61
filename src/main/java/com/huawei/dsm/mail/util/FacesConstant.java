/*
 * Builds two read-only lookup tables from text to a drawable resource id, once at class load:
 * FACE_MAP from the numbered tags and SEQ_MAP from emoticons. faceTag is the one place that turns
 * a panel position into its tag, and it is used to fill FACE_MAP, so a tag built from a position
 * is found in the map. Both maps are wrapped with Collections.unmodifiableMap, so a put on either
 * throws UnsupportedOperationException.
 */
package com.huawei.dsm.mail.util;

import com.huawei.dsm.mail.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The faces a mail text can hold: each is written as its tag "[face_N]" (N from 1, the place in
 * FACES_ID) or as an emoticon of SEQ_MAP, and shown as its picture.
 */
public final class FacesConstant {

    /** The face pictures, in the order of the faces panel. */
    public static final int[] FACES_ID = { R.drawable.face_001, R.drawable.face_002,
            R.drawable.face_003, R.drawable.face_004, R.drawable.face_005, R.drawable.face_006,
            R.drawable.face_007, R.drawable.face_008, R.drawable.face_009, R.drawable.face_010,
            R.drawable.face_011, R.drawable.face_012, R.drawable.face_013, R.drawable.face_014,
            R.drawable.face_015, R.drawable.face_016, R.drawable.face_017, R.drawable.face_018,
            R.drawable.face_019, R.drawable.face_020, R.drawable.face_021, R.drawable.face_022,
            R.drawable.face_023, R.drawable.face_024, R.drawable.face_025, R.drawable.face_026,
            R.drawable.face_027, R.drawable.face_028, R.drawable.face_029, R.drawable.face_030,
            R.drawable.face_031, R.drawable.face_032, R.drawable.face_033, R.drawable.face_034,
            R.drawable.face_035, R.drawable.face_036, R.drawable.face_037, R.drawable.face_038,
            R.drawable.face_039, R.drawable.face_040, R.drawable.face_041, R.drawable.face_042,
            R.drawable.face_043, R.drawable.face_044, R.drawable.face_045, R.drawable.face_046,
            R.drawable.face_047, R.drawable.face_048, R.drawable.face_049, R.drawable.face_050,
            R.drawable.face_051, R.drawable.face_052, R.drawable.face_053, R.drawable.face_054,
            R.drawable.face_055, R.drawable.face_056, R.drawable.face_057, R.drawable.face_058,
            R.drawable.face_059, R.drawable.face_060, R.drawable.face_061, R.drawable.face_062,
            R.drawable.face_063, R.drawable.face_064, R.drawable.face_065, R.drawable.face_066,
            R.drawable.face_067, R.drawable.face_068 };

    /** "[face_N]" to its picture. */
    public static final Map<String, Integer> FACE_MAP;

    /** Emoticons to their pictures. */
    public static final Map<String, Integer> SEQ_MAP;

    static {
        Map<String, Integer> faces = new HashMap<String, Integer>();
        for (int i = 0; i < FACES_ID.length; i++) {
            // Example: i = 0 maps "[face_1]" to face_001, and the last, i = 67, maps "[face_68]"
            // to face_068.
            faces.put(faceTag(i), FACES_ID[i]);
        }
        FACE_MAP = Collections.unmodifiableMap(faces);
        // LinkedHashMap keeps the insertion order, so iteration meets each long form such as ":-)"
        // before its short form ":)".
        Map<String, Integer> seqs = new LinkedHashMap<String, Integer>();
        // Both spellings of each emoticon map to the same picture.
        seqs.put(":-)", R.drawable.face_001);
        seqs.put(":)", R.drawable.face_001);
        seqs.put(":-(", R.drawable.face_002);
        seqs.put(":(", R.drawable.face_002);
        seqs.put(":-D", R.drawable.face_003);
        seqs.put(":D", R.drawable.face_003);
        seqs.put(";-)", R.drawable.face_004);
        seqs.put(";)", R.drawable.face_004);
        seqs.put(":-P", R.drawable.face_005);
        seqs.put(":P", R.drawable.face_005);
        SEQ_MAP = Collections.unmodifiableMap(seqs);
    }

    private FacesConstant() {
    }

    /** The tag of the face at this place of FACES_ID. */
    public static String faceTag(int position) {
        // The +1 turns the zero-based position into the one-based tag number; there is no range
        // check, so position 68 gives "[face_69]", which FACE_MAP lacks.
        return "[face_" + (position + 1) + "]";
    }
}
