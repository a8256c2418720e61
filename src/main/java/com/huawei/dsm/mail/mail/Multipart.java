/*
 * Keeps body parts in the order they were added; getBodyPart indexes that list and throws, as
 * ArrayList does, for an index outside 0 to getCount() - 1.
 */
package com.huawei.dsm.mail.mail;

import java.util.ArrayList;

/**
 * A body made of parts, in order.
 */
public abstract class Multipart implements Body {

    private final ArrayList<BodyPart> mParts = new ArrayList<BodyPart>();

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
    }

    public BodyPart getBodyPart(int index) {
        return mParts.get(index);
    }

    public int getCount() {
        return mParts.size();
    }
}
