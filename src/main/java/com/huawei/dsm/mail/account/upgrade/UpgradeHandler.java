/*
 * SAX handler that turns an upgrade reply into an UpgradeBean holding a status and a list of
 * UpdateComponent entries. startElement records the lower-cased element name and begins a new
 * component at each component tag. characters collects text and routes it, by that name, to the
 * bean or to the current component. endElement appends each finished component and resets the
 * name, and endDocument attaches the collected list to the bean. getResult returns that bean,
 * whose list holds the parsed components only once endDocument has run.
 */
package com.huawei.dsm.mail.account.upgrade;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.dsm.mail.account.xml.CustomHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpgradeHandler extends CustomHandler {

    private static final String STATUS = "status";

    private static final String NAME = "name";

    private static final String VERSION = "version";

    private static final String VERSIONID = "versionid";

    private static final String DESCRIPTION = "description";

    private static final String URL = "url";

    private static final String COMPONENT = "component";

    private static String TAG = "UpgradeHandler";

    /**
     * This first instance receives any component fields that appear before the first component
     * tag; it is replaced at that tag and is never added to the list.
     */
    private UpdateComponent mUpdateComponent = new UpdateComponent();

    private UpgradeBean mUpgradeBean = new UpgradeBean();

    /**
     * Matching uses the local name only; an empty localName keeps the previous value, which after
     * any end tag is "default" and matches no field.
     */
    private String mLocalName;

    private StringBuilder mText = new StringBuilder();
    
    private List<UpdateComponent> list = new ArrayList<UpdateComponent>();

    /**
     * 当元素开始解析时触发
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        Log.d("AicoMail", TAG + ".startElement()");
        // Clearing the buffer at each start tag means each element's setter sees only the text
        // read since its own tag opened.
        mText.setLength(0);
        if (!TextUtils.isEmpty(localName)) {
            mLocalName = localName.toLowerCase();
        }

        if (COMPONENT.equals(mLocalName)) {
            mUpdateComponent = new UpdateComponent();
        }
    }

    /**
     * 这个方法当元素解析结束的时候被触发
     */
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Compared in lower case like startElement; each closing component tag appends the
        // component begun at the matching start tag.
        if (COMPONENT.equals(localName.toLowerCase())) {
            // 将component信息添加到UpgradeBean中
            list.add(mUpdateComponent);
        }

        // Resetting the name stops text that follows an end tag, such as whitespace before the
        // next sibling, from being routed to the element just closed.
        mLocalName = "default";
        return;

    }
    
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Replaces the bean's initial empty list with the components collected during parsing.
        mUpgradeBean.setList(list);
    }

    //根据各元素名保存解析出来的内容
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        mText.append(ch, start, length);
        String contents = mText.toString();

        // Skips text that is only whitespace. A value that the parser splits across several calls
        // is collected in full, because each setter receives all text read since the start tag.
        if (null != contents && contents.trim().length() != 0) {

            // Example: if <status>OK</status> arrives in two calls, "O" and then "K", setStatus
            // receives "O" and then "OK", so the last call leaves the full value; names are
            // compared in lower case, so <VersionID> matches "versionid".
            if (STATUS.equals(mLocalName)) {
                Log.d("AicoMail", TAG + "status: " + contents);
                mUpgradeBean.setStatus(contents);
            }

            else if (NAME.equals(mLocalName)) {

                Log.d("AicoMail", TAG + "name: " + contents);
                mUpdateComponent.setName(contents);

            } else if (VERSION.equals(mLocalName)) {

                Log.d("AicoMail", TAG + "version: " + contents);
                mUpdateComponent.setVersion(contents);

            } else if (VERSIONID.equals(mLocalName)) {

                Log.d("AicoMail", TAG + "versionID : " + contents);
                mUpdateComponent.setVersionID(contents);

            } else if (DESCRIPTION.equals(mLocalName)) {

                Log.d("AicoMail", TAG + "description: " + contents);
                mUpdateComponent.setDescription(contents);

            } else if (URL.equals(mLocalName)) {

                Log.d("AicoMail", TAG + "url: " + contents);
                mUpdateComponent.setUrl(contents);

            }
        }

    }

    @Override
    public UpgradeBean getResult() {

        // Returns the same bean instance on every call.
        return mUpgradeBean;
    }

}
