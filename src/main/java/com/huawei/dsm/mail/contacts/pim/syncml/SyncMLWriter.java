/*
 * Builds SyncML 1.1 client messages for contact synchronization as XML strings and passes server
 * responses on to a SyncManager. createSyncData chooses a body by message type and always puts a
 * freshly numbered header in front of it. Because of that order, every message built advances the
 * message ID, and the body's Status MsgRef points back from it. The init body records a time
 * anchor that the sync body later echoes. The sync body resumes from the manager's contact index,
 * stops adding items at a size limit, and reports through isFinal whether all items went out;
 * parseRes replaces the target URI used by later headers.
 */
package com.huawei.dsm.mail.contacts.pim.syncml;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.account.login.DeviceInfo;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.SyncML;
import com.huawei.dsm.mail.util.FusionField;
import com.huawei.termcloud.uniaccount.crypt.CryptUtil;

import java.util.Vector;

public class SyncMLWriter
{
    private static final String TAG = "SyncMLWriter";
    
    /**
     * Used only for the device ID that fills the IMEI TargetRef in the request and map Status
     * elements.
     */
    private TelephonyManager mTelephonyManager;
    
    /**
     * Sent in every SyncHdr. It is set from the current time in milliseconds at construction and
     * can be replaced through setSessionID.
     */
    private String mSessionID;
    
    /**
     * Last message ID handed out. getNextMsgID pre-increments it, so after the constructor's reset
     * the first header carries 1, and bodies use iMsgID - 1 as MsgRef: a header with MsgID 3 gives
     * MsgRef 2.
     */
    private int iMsgID;
    
    /**
     * Target LocURI of each header and SourceRef of each Status. parseRes overwrites it with the
     * URI the manager reads from the latest response.
     */
    private String strRespURI = "http://203.0.113.10:80/sync";
    
    
    /**
     * Whether the last sync body built ended with Final. It is assigned only while a sync body is
     * built and is read through isFinal().
     */
    private boolean isFinal;
    
    /**
     * False until the first header is built. Nothing in this class clears it again, so a writer
     * sends its Cred block a single time.
     */
    private boolean flag;
    
    /**
     * Sync mode code that picks the alert Data in the init body and the item path in the sync
     * body. 201, 203 and 205 use the Replace loop and 200 goes to fastSync; any other value adds
     * neither alert Data nor items.
     */
    private int mAlerCode;
    
    /**
     * Holds contact data, command IDs, the contact index and response parsing; this class mirrors
     * message IDs and the current anchor time into it.
     */
    private SyncManager mSyncManager;
    
    public SyncMLWriter()
    {
        iMsgID = 0;
        resetMsgID();
        // DSMMail.app must already be set, since its application context supplies the telephony
        // service here.
        mTelephonyManager = (TelephonyManager) DSMMail.app.getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);
        
        mSyncManager = new SyncManager();
        mSessionID = new StringBuilder(
            String.valueOf(System.currentTimeMillis())).toString();
    }
    
    /**
     * Type is matched exactly against init, sync, request and map; any other value, null included,
     * yields an empty string. Each branch builds the header before the body. The header increments
     * iMsgID, and the body's MsgRef and the measured header length both rely on that having
     * happened.
     */
    public String createSyncData(String type)
    {
        StringBuilder strSyncML = new StringBuilder();
        
        if ("init".equals(type))
        {
            strSyncML.append("<SyncML>")
                .append(createSyncHdr())
                .append(createSyncInitBody())
                .append("</SyncML>");
        }
        else if ("sync".equals(type))
        {
            strSyncML.append("<SyncML>")
                .append(createSyncHdr())
                .append(createSyncDataBody())
                .append("</SyncML>");
        }
        else if ("request".equals(type))
        {
            strSyncML.append("<SyncML>")
                .append(createSyncHdr())
                .append(createRequestSyncData())
                .append("</SyncML>");
        }
        else
        {
            if ("map".equals(type))
            {
                strSyncML.append("<SyncML>")
                    .append(createSyncHdr())
                    .append(createSyncMapBody())
                    .append("</SyncML>");
            }
        }
        
        return strSyncML.toString();
    }
    
    /**
     * Each call uses up a new message ID and tells the manager. Building a header only to inspect
     * it therefore shifts the numbering, unless the ID is restored as measureSyncHdrLength does.
     * MaxMsgSize 32767 is also the budget that the sync body builders measure against.
     */
    public String createSyncHdr()
    {
        StringBuilder strSyncHdr = new StringBuilder();
        strSyncHdr.append("<SyncHdr>");
        strSyncHdr.append("<VerDTD>1.1</VerDTD>")
            .append("<VerProto>SyncML/1.1</VerProto>");
        strSyncHdr.append("<SessionID>").append(mSessionID)
            .append("</SessionID>");
        strSyncHdr.append("<MsgID>").append(getNextMsgID()).append("</MsgID>");
        
        strSyncHdr.append("<Target>")
            .append("<LocURI>").append(strRespURI).append("</LocURI>")
            .append("</Target>");
        strSyncHdr.append("<Source>")
            .append("<LocURI>")
            .append("111111111111111")
            .append("</LocURI>")
            .append("</Source>");
        strSyncHdr.append("<Meta>")
            .append("<MaxMsgSize>")
            .append(String.valueOf(32767))
            .append("</MaxMsgSize>")
            .append("</Meta>");
        
        // Credentials are only sent with the first header
        if (flag == false)
        {
            strSyncHdr.append("<Cred>");
            strSyncHdr.append("<Meta><Type>syncml:auth-basic</Type><Format>b64</Format></Meta>");
            // setToken runs only for the first header, so the FusionField values must be filled
            // before the first message is built.
            strSyncHdr.append("<Data>" + setToken() + "</Data>");
            strSyncHdr.append("</Cred>");
            flag = true;
        }
        
        strSyncHdr.append("</SyncHdr>");
        return strSyncHdr.toString();
    }
    
    /**
     * Builds the basic-auth payload from dsmID, a colon, then serviceToken, DeviceType and
     * DeviceID as query-style pairs. It Base64-encodes the result to match the b64 Format declared
     * in the Cred Meta; DeviceType is always 0.
     */
    private String setToken()
    {
        StringBuffer token = new StringBuffer();
        token.append(FusionField.dsmID)
            .append(":serviceToken=")
            .append(FusionField.serviceToken)
            .append("&DeviceType=")
            .append(0)
            .append("&DeviceID=")
            .append(DeviceInfo.getDeviceId());
        Log.d("AicoMail", "SyncMLWriter.setToken()");
        return CryptUtil.encodeToBase64(token.toString());
    }
    
    /**
     * Builds the first body: a Put with device info, a Get for the server's device info, and an
     * Alert with the sync mode and time anchors, using fixed CmdIDs 1, 2 and 3. As a side effect,
     * the new anchor is saved as last in the sync preferences and handed to the manager when the
     * body is built, so building it twice moves the stored anchor twice.
     */
    public String createSyncInitBody()
    {
        StringBuilder strInitBody = new StringBuilder();
        
        strInitBody.append("<SyncBody>");
        strInitBody.append("<Put>");
        strInitBody.append("<CmdID>").append("1").append("</CmdID>");
        strInitBody.append("<Meta><Type>application/vnd.syncml+xml</Type></Meta>");
        strInitBody.append("<Item>");
        strInitBody.append("<Source><LocURI>./devinf11</LocURI></Source>");
        
        strInitBody.append("<Data><DevInf xmlns='syncml:devinf'>");
        strInitBody.append("<DevID>")
            .append("111111111111111")
            .append("</DevID>");
        strInitBody.append("<DevTyp>")
            .append("phone")
            .append("</DevTyp>");
        strInitBody.append("<SupportNumberOfChanges />");
        strInitBody.append("<Man>Acme</Man>");
        strInitBody.append("<Mod>")
            .append("Android2.2").append("</Mod>");
        strInitBody.append("<DataStore>");
        strInitBody.append("<SourceRef>")
            .append("contacts")
            .append("</SourceRef>");
        strInitBody.append("<Rx-Pref><CTType>text/vcard</CTType><VerCT>2.1</VerCT></Rx-Pref>");
        strInitBody.append("<Tx-Pref><CTType>text/vcard</CTType><VerCT>2.1</VerCT></Tx-Pref>");
        strInitBody.append("<Rx><CTType>text/x-vcard</CTType><VerCT>2.1</VerCT></Rx>");
        strInitBody.append("<Tx><CTType>text/x-vcard</CTType><VerCT>2.1</VerCT></Tx>");
        strInitBody.append("<SyncCap><SyncType>4</SyncType><SyncType>6</SyncType></SyncCap>");
        strInitBody.append("</DataStore>");
        strInitBody.append("<CTCap>");
        strInitBody.append("<CTType>text/x-vcard</CTType>");
        strInitBody.append("<PropName>BEGIN</PropName>");
        strInitBody.append("<ValEnum>VCARD</ValEnum>");
        strInitBody.append("<PropName>END</PropName>");
        strInitBody.append("<ValEnum>VCARD</ValEnum>");
        strInitBody.append("<PropName>VERSION</PropName>");
        strInitBody.append("<ValEnum>2.1</ValEnum>");
        strInitBody.append("<PropName>N</PropName>");
        strInitBody.append("<PropName>BDAY</PropName>");
        strInitBody.append("<PropName>TEL;FAX;HOME</PropName>");
        strInitBody.append("<PropName>TEL;FAX;WORK</PropName>");
        strInitBody.append("<PropName>TEL;CELL;HOME</PropName>");
        strInitBody.append("<PropName>TEL;CELL;MOBILE</PropName>");
        strInitBody.append("<PropName>TEL;CELL;OTHER</PropName>");
        strInitBody.append("<PropName>TEL;CELL;PAGER</PropName>");
        strInitBody.append("<PropName>TEL;CELL;WORK</PropName>");
        strInitBody.append("<PropName>EMAIL;HOME</PropName>");
        strInitBody.append("<PropName>EMAIL;OTHER</PropName>");
        strInitBody.append("<PropName>EMAIL;WORK</PropName>");
        strInitBody.append("<PropName>ADR;HOME</PropName>");
        strInitBody.append("<PropName>ADR;OTHER</PropName>");
        strInitBody.append("<PropName>ADR;WORK</PropName>");
        strInitBody.append("<PropName>ORG;WORK</PropName>");
        strInitBody.append("<PropName>TITLE;WORK</PropName>");
        strInitBody.append("<PropName>ORG;OTHER</PropName>");
        strInitBody.append("<PropName>TITLE;OTHER</PropName>");
        strInitBody.append("</CTCap>");
        strInitBody.append("</DevInf></Data></Item></Put>");
        strInitBody.append("<Get>");
        strInitBody.append("<CmdID>").append("2").append("</CmdID>");
        strInitBody.append("<Meta><Type>application/vnd.syncml+xml</Type></Meta>");
        strInitBody.append("<Item>");
        strInitBody.append("<Target><LocURI>./devinf11</LocURI></Target>");
        strInitBody.append("</Item>");
        strInitBody.append("</Get>");
        
        strInitBody.append("<Alert>");
        strInitBody.append("<CmdID>").append("3").append("</CmdID>");
        
        // Only the four handled modes produce an alert Data element; any other mAlerCode leaves
        // the Alert without one.
        if (200 == mAlerCode)
        {
            strInitBody.append("<Data>").append("200").append("</Data>");
        }
        else if (201 == mAlerCode)
        {
            strInitBody.append("<Data>").append("201").append("</Data>");
        }
        else if (203 == mAlerCode)
        {
            strInitBody.append("<Data>").append("203").append("</Data>");
        }
        else if (205 == mAlerCode)
        {
            strInitBody.append("<Data>").append("205").append("</Data>");
        }
        
        strInitBody.append("<Item>");
        strInitBody.append("<Target><LocURI>")
            .append("./contact")
            .append("</LocURI></Target>");
        strInitBody.append("<Source><LocURI>")
            .append("./contact")
            .append("</LocURI></Source>");
        // The Next anchor is the current time in milliseconds. Last is whatever the previous init
        // stored, or "0" when nothing was stored.
        String strDate = String.valueOf(System.currentTimeMillis());
        SharedPreferences sPre = DSMMail.app.getApplicationContext()
            .getSharedPreferences("sync", Context.MODE_PRIVATE);
        strInitBody.append("<Meta><Anchor>");
        strInitBody.append("<Last>")
            .append(sPre.getString("last", "0"))
            .append("</Last>");
        strInitBody.append("<Next>").append(strDate).append("</Next>");
        strInitBody.append("</Anchor></Meta></Item></Alert>");
        
        strInitBody.append("<Final/>");
        strInitBody.append("</SyncBody>");
        // commit writes synchronously, so the new anchor is persisted by the time this method
        // returns.
        SharedPreferences.Editor editor = sPre.edit();
        editor.putString("last", strDate).commit();
        // createSyncDataBody reads this value back as the Next anchor in its header Status, so
        // both messages carry the same anchor.
        mSyncManager.setStrCurTime(strDate);
        return strInitBody.toString();
    }
    
    /**
     * Builds a body that holds only a Status 200 for the server's header and no Final element.
     * CmdID is 2 and MsgRef is one below the ID just given to this message's header; for example,
     * header MsgID 4 gives MsgRef 3.
     */
    private String createRequestSyncData()
    {
        StringBuilder strReqSyncData = new StringBuilder();
        strReqSyncData.append("<SyncBody>");
        
        strReqSyncData.append("<Status>");
        strReqSyncData.append("<CmdID>").append("2").append("</CmdID>");
        strReqSyncData.append("<MsgRef>")
            .append(iMsgID -1)
            .append("</MsgRef>");
        strReqSyncData.append("<CmdRef>").append("0").append("</CmdRef>");
        strReqSyncData.append("<Cmd>").append("SyncHdr").append("</Cmd>");
        // Unlike the Status in the sync body, the target here is the telephony device ID prefixed
        // with IMEI:, taken from the TelephonyManager obtained in the constructor.
        strReqSyncData.append("<TargetRef>")
            .append("IMEI:")
            .append(mTelephonyManager.getDeviceId())
            .append("</TargetRef>");
        strReqSyncData.append("<SourceRef>")
            .append(strRespURI)
            .append("</SourceRef>");
        strReqSyncData.append("<Data>").append("200").append("</Data>");
        strReqSyncData.append("</Status>");
        
        strReqSyncData.append("</SyncBody>");
        return strReqSyncData.toString();
    }
    
    
    
    /**
     * Acknowledges the server's header with Status 200 under CmdID 1, then hands the manager a
     * command counter of 2 before it writes its statuses and Map. The body closes with Final.
     */
    public String createSyncMapBody()
    {
        StringBuilder strMapBody = new StringBuilder();
        
        strMapBody.append("<SyncBody>");
        
        strMapBody.append("<Status>");
        strMapBody.append("<CmdID>").append("1").append("</CmdID>");
        strMapBody.append("<MsgRef>")
            .append(iMsgID -1)
            .append("</MsgRef>");
        strMapBody.append("<CmdRef>").append("0").append("</CmdRef>");
        strMapBody.append("<Cmd>").append("SyncHdr").append("</Cmd>");
        strMapBody.append("<TargetRef>")
            .append("IMEI:")
            .append(mTelephonyManager.getDeviceId())
            .append("</TargetRef>");
        strMapBody.append("<SourceRef>")
            .append(strRespURI)
            .append("</SourceRef>");
        strMapBody.append("<Data>").append("200").append("</Data>");
        strMapBody.append("</Status>");
        
        // The counter is set before the manager writes its part, following on from the CmdID 1
        // used above.
        mSyncManager.setICmdID(2);
        strMapBody.append(mSyncManager.createStatus());
        strMapBody.append(mSyncManager.createMap());
        strMapBody.append("<Final/>");
        strMapBody.append("</SyncBody>");
        return strMapBody.toString();
    }
    
    
    /**
     * Builds one client sync message: a Status for the server's header with the Next anchor from
     * the init body, then the manager's statuses, then a Sync whose items depend on mAlerCode.
     * Items are taken from the manager's contact index onward, and the index moves only past items
     * actually written, so repeated calls page through the contacts until isFinal turns true. Any
     * exception is logged and the partly built string is returned.
     */
    public String createSyncDataBody()
    {
        StringBuilder strSyncDataBody = new StringBuilder();
        
        try
        {
            strSyncDataBody.append("<SyncBody>");
            
            strSyncDataBody.append("<Status>");
            strSyncDataBody.append("<CmdID>").append("1").append("</CmdID>");
            strSyncDataBody.append("<MsgRef>")
                .append(iMsgID -1).append("</MsgRef>");
            strSyncDataBody.append("<CmdRef>").append("0").append("</CmdRef>");
            strSyncDataBody.append("<Cmd>").append("SyncHdr").append("</Cmd>");
            // Here the target is the fixed device string used in the header, not the IMEI form
            // used by the request and map bodies.
            strSyncDataBody.append("<TargetRef>")
                .append("111111111111111")
                .append("</TargetRef>");
            strSyncDataBody.append("<SourceRef>")
                .append(strRespURI)
                .append("</SourceRef>");
            
            strSyncDataBody.append("<Data>").append("200").append("</Data>");
            strSyncDataBody.append("<Item>");
            
            strSyncDataBody.append("<Data>");
            strSyncDataBody.append("<Anchor>");
            // getStrCurTime returns the anchor that createSyncInitBody passed to the manager, so
            // the init body must be built first for this to match the Alert's Next.
            strSyncDataBody.append("<Next>")
                .append(mSyncManager.getStrCurTime())
                .append("</Next>");
            strSyncDataBody.append("</Anchor>");
            strSyncDataBody.append("</Data>");
            strSyncDataBody.append("</Item>");
            strSyncDataBody.append("</Status>");
            
            mSyncManager.setICmdID(2);
            strSyncDataBody.append(mSyncManager.createStatus());
            strSyncDataBody.append("<Sync>");
            // Modes 201, 203 and 205 all send local contacts as Replace commands; only the source
            // vector differs.
            if (201 == mAlerCode || 203 == mAlerCode || 205 == mAlerCode)
            {
                int iLocalItemNum = mSyncManager.getClientItemsNumber();
                
                // With no local items, the Sync carries just its CmdID, Target and Source, and the
                // message is marked final at once.
                if (0 == iLocalItemNum)
                {
                    isFinal = true;
                    strSyncDataBody.append("<CmdID>")
                        .append(mSyncManager.getICmdID())
                        .append("</CmdID>");
                    strSyncDataBody.append("<Target><LocURI>")
                        .append("./contact")
                        .append("</LocURI></Target>");
                    strSyncDataBody.append("<Source>")
                        .append("<LocURI>")
                        .append("./contact")
                        .append("</LocURI>")
                        .append("</Source>");
                }
                else
                {
                    int iCmdID = mSyncManager.getICmdID();
                    strSyncDataBody.append("<CmdID>")
                        .append(iCmdID)
                        .append("</CmdID>");
                    strSyncDataBody.append("<Target><LocURI>")
                        .append("./contact")
                        .append("</LocURI></Target>");
                    strSyncDataBody.append("<Source>")
                        .append("<LocURI>")
                        .append("./contact")
                        .append("</LocURI>")
                        .append("</Source>");
                    strSyncDataBody.append("<Meta><MaxObjSize>")
                        .append("65535")
                        .append("</MaxObjSize></Meta>");
                    // The Sync element has taken iCmdID, so the Replace commands start at the next
                    // value.
                    iCmdID++;
                    Vector<FriendProfile> allContactInfo = null;
                    // Slow sync (201) reads the paged slow list; 203 and 205 read the manager's
                    // full contact vector.
                    if (201 == mAlerCode)
                    {
                        allContactInfo = mSyncManager.getSlowContactInfo();
                    }
                    else
                    {
                        allContactInfo = mSyncManager.getVContactsInfo();
                    }
                    
                    // Fixed overhead outside the Sync items: the XML declaration and SyncML open
                    // tag, one full header, the closing tags and an empty Replace skeleton.
                    // measureSyncHdrLength builds that header without using up a message ID.
                    int syncMLHdrLen = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SyncML>"
                        .length()
                        + measureSyncHdrLength()
                        + "</Sync><Final/></SyncBody></SyncML><Replace><CmdID></CmdID><Meta><Type>text/x-vcard</Type></Meta><Item><Source><LocURI></LocURI></Source><Data></Data></Item></Replace>"
                            .length();
                    
                    // no contact gave a vCard: nothing to send, this is the last message
                    isFinal = allContactInfo.isEmpty();
                    // Each pass adds the length built so far to the next contact's vCard, its ID
                    // and the digits of CmdID before writing anything. For example, with
                    // syncMLHdrLen 767 the limit is (32767 - 767) / 2 = 16000. With 15000
                    // characters built, a 900-character vCard, a 3-character ID and CmdID 12 (2
                    // digits), k is 15905 and the item is written. A 1000-character vCard would
                    // give 16005, ending the loop with isFinal still false.
                    while (!isFinal)
                    {
                        int CmdID = iCmdID + 1;
                        
                        int k = strSyncDataBody.toString().length()
                            + allContactInfo.elementAt(
                                mSyncManager.getContactIndex()).getvCard()
                                .length()
                            + String.valueOf(CmdID).length()
                            + allContactInfo.elementAt(
                                mSyncManager.getContactIndex()).getId()
                                .length();
                        
                        // Stop before the next item would exceed half of the remaining message size
                        if (k > (32767 - syncMLHdrLen) / 2)
                        {
                            break;
                        }
                        
                        // The index comes from the manager because it persists across calls; the
                        // item written is the one at that index.
                        int i = mSyncManager.getContactIndex();
                        
                        strSyncDataBody.append("<Replace>");
                        strSyncDataBody.append("<CmdID>")
                            .append(iCmdID)
                            .append("</CmdID>");
                        strSyncDataBody.append("<Meta><Type>text/x-vcard</Type></Meta>");
                        FriendProfile fProfile = allContactInfo.elementAt(i);
                        strSyncDataBody.append("<Item><Source><LocURI>")
                            .append(fProfile.getId())
                            .append("</LocURI></Source>");
                        strSyncDataBody.append("<Data>");
                        strSyncDataBody.append("<![CDATA[");
                        strSyncDataBody.append(fProfile.getvCard());
                        strSyncDataBody.append("]]>");
                        strSyncDataBody.append("</Data></Item>");
                        strSyncDataBody.append("</Replace>");
                        
                        iCmdID++;
                        i++;
                        
                        // Slow sync loads contacts in pages of 300
                        if (201 == mAlerCode
                            && i >= (mSyncManager.getSlowCount() * 300))
                        {
                            Log.d("AicoMail",
                                "SyncMLWriter.createSyncDataBody() getSlowCount ");
                            // The reload happens before the end check below, so i is compared
                            // against the new list's size. For example, with getSlowCount 1,
                            // writing the item at index 299 gives i = 300, which calls
                            // setSlowContacts and then getSlowContactInfo again.
                            mSyncManager.setSlowContacts();
                            allContactInfo = mSyncManager.getSlowContactInfo();
                        }
                        
                        // Reaching the list's end marks the message final without storing the
                        // index. Otherwise the index advances, so the next pass or the next call
                        // resumes at the following contact.
                        if (i == allContactInfo.size())
                        {
                            Log.d(
                                "sync",
                                "send local final :"
                                    + allContactInfo.size());
                            isFinal = true;
                            break;
                        }
                        else
                        {
                            mSyncManager.setContactIndex(i);
                        }
                    }
                    
                    Log.d(TAG,
                        "SyncMLWriter.createSyncDataBody() contactIndex: "
                            + mSyncManager.getContactIndex());
                }
            }
            else if (200 == mAlerCode)
            {
                // Mode 200 sends only changed contacts through fastSync, which writes into the
                // same builder and sets isFinal itself.
                fastSync(strSyncDataBody);
            }
            
            strSyncDataBody.append("</Sync>");
            // Final is added only once all items were sent; a message cut off by the size limit
            // leaves it out.
            if (isFinal)
            {
                strSyncDataBody.append("<Final/>");
            }
            
            strSyncDataBody.append("</SyncBody>");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("AicoMail",
                "SyncMLWriter.createSyncDataBody() error:" + e.toString());
        }
        return strSyncDataBody.toString();
    }
    
    /**
     * Writes the Sync contents for mode 200 from the manager's change list, where each entry's tag
     * chooses Add, Replace or Delete. Like the slow path, it resumes at the manager's contact
     * index and stores the next index after each item, but its limit is the whole remaining budget
     * rather than half. An empty list writes only the Sync's CmdID, Target and Source and marks
     * the message final.
     */
    private void fastSync(StringBuilder strSyncDataBody)
    {
        Vector<Contact> vFastAllcontact = mSyncManager.getVFastData();
        if (vFastAllcontact.size() == 0)
        {
            isFinal = true;
            strSyncDataBody.append("<CmdID>")
                .append(mSyncManager.getICmdID())
                .append("</CmdID>");
            strSyncDataBody.append("<Target><LocURI>")
                .append("./contact")
                .append("</LocURI></Target>");
            strSyncDataBody.append("<Source>")
                .append("<LocURI>")
                .append("./contact")
                .append("</LocURI>")
                .append("</Source>");
        }
        else
        {
            
            int iCmdID = mSyncManager.getICmdID();
            strSyncDataBody.append("<CmdID>").append(iCmdID).append("</CmdID>");
            strSyncDataBody.append("<Target><LocURI>")
                .append("./contact")
                .append("</LocURI></Target>");
            strSyncDataBody.append("<Source>")
                .append("<LocURI>")
                .append("./contact")
                .append("</LocURI>")
                .append("</Source>");
            strSyncDataBody.append("<Meta><MaxObjSize>")
                .append("65535")
                .append("</MaxObjSize></Meta>");
            iCmdID++;
            int syncMLHdrLen = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SyncML>"
                .length()
                + measureSyncHdrLength()
                + "</Sync><Final/></SyncBody></SyncML><Replace><CmdID></CmdID><Meta><Type>text/x-vcard</Type></Meta><Item><Source><LocURI></LocURI></Source><Data></Data></Item></Replace>"
                    .length();
            // For example, with syncMLHdrLen 767 the limit is 32767 - 767 = 32000, twice the
            // slow-path limit for the same header.
            while (true)
            {
                
                int CmdID = iCmdID + 1;
                int k = strSyncDataBody.toString().length()
                    + vFastAllcontact.elementAt(mSyncManager.getContactIndex())
                        .getContact().getvCard().length()
                    + String.valueOf(CmdID).length()
                    + vFastAllcontact.elementAt(mSyncManager.getContactIndex())
                        .getContact().getId().length();
                // Stop before the next item would exceed the maximum message size
                if (k > (32767 - syncMLHdrLen))
                {
                    // Returning here leaves the index at the entry not yet sent, so the next sync
                    // message starts with it.
                    return;
                }
                
                int fastLen = mSyncManager.getContactIndex();
                
                Contact contacts = vFastAllcontact.elementAt(fastLen);
                
                String ADDTAG = "Add";
                String REPLACETAG = "Replace";
                String DELETETAG = "Delete";
                // Tags are compared case-sensitively. An entry with any other tag writes nothing
                // but still uses up a CmdID and advances the index.
                if (ADDTAG.equals(contacts.getTag()))
                {
                    strSyncDataBody.append("<Add>");
                    strSyncDataBody.append("<CmdID>")
                        .append(iCmdID)
                        .append("</CmdID>");
                    strSyncDataBody.append("<Meta><Type>text/x-vcard</Type></Meta>");
                    strSyncDataBody.append("<Item><Source><LocURI>")
                        .append(contacts.getContact().getId())
                        .append("</LocURI></Source>");
                    strSyncDataBody.append("<Data>");
                    strSyncDataBody.append("<![CDATA[");
                    strSyncDataBody.append(contacts.getContact().getvCard());
                    strSyncDataBody.append("]]>");
                    strSyncDataBody.append("</Data></Item>");
                    strSyncDataBody.append("</Add>");
                }
                else
                    if (REPLACETAG.equals(contacts.getTag()))
                    {
                        strSyncDataBody.append("<Replace>");
                        strSyncDataBody.append("<CmdID>")
                            .append(iCmdID)
                            .append("</CmdID>");
                        strSyncDataBody.append("<Meta><Type>text/x-vcard</Type></Meta>");
                        strSyncDataBody.append("<Item><Source><LocURI>")
                            .append(contacts.getContact().getId())
                            .append("</LocURI></Source>");
                        strSyncDataBody.append("<Data>");
                        strSyncDataBody.append("<![CDATA[");
                        strSyncDataBody.append(contacts.getContact().getvCard());
                        strSyncDataBody.append("]]>");
                        strSyncDataBody.append("</Data></Item>");
                        strSyncDataBody.append("</Replace>");
                    }
                    else
                        if (DELETETAG.equals(contacts.getTag()))
                        {
                            // Delete names only the item's ID; no vCard data is sent.
                            strSyncDataBody.append("<Delete>");
                            strSyncDataBody.append("<CmdID>")
                                .append(iCmdID)
                                .append("</CmdID>");
                            strSyncDataBody.append("<Meta><Type>text/x-vcard</Type></Meta>");
                            strSyncDataBody.append("<Item><Source><LocURI>")
                                .append(contacts.getContact().getId())
                                .append("</LocURI></Source>");
                            strSyncDataBody.append("</Item>");
                            strSyncDataBody.append("</Delete>");
                        }
                
                iCmdID++;
                fastLen++;
                
                // Final is set when the entry just written was the last one; in that case the
                // index is not stored.
                if (fastLen == vFastAllcontact.size())
                {
                    isFinal = true;
                    return;
                }
                else
                    mSyncManager.setContactIndex(fastLen);
                
            }
        }
    }
    
    /**
     * Passes the current mode to the manager, so chekAlertCode or setAlerCode should run first.
     * Any exception is printed and swallowed, and the caller gets no return value to show a
     * failure.
     */
    public void beginSync()
    {
        try
        {
            mSyncManager.begin(mAlerCode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    public void chekAlertCode()
    {
        // Copies the manager's sync mode into mAlerCode, which drives both the init Alert and the
        // sync body path.
        mAlerCode = mSyncManager.getSyncMode();
    }
    
    /**
     * A null response returns false without touching the manager. Otherwise the manager parses it
     * with the given Handler, and strRespURI is refreshed before the result is returned, so the
     * next header targets the URI from this response.
     */
    public boolean parseRes(SyncML resSyncML, Handler hander)
    {
        if (null == resSyncML)
        {
            return false;
        }
        boolean bParseResult = mSyncManager.parseResponse(resSyncML, hander);
        strRespURI = mSyncManager.getRespURI();
        return bParseResult;
    }
    
    /**
     * Pre-increments so IDs run 1, 2, 3 from a new writer, and mirrors each one into the manager.
     */
    private String getNextMsgID()
    {
        mSyncManager.setMsgId(++iMsgID);
        return String.valueOf(iMsgID);
    }
    
    /**
     * Builds a header only to measure it, then restores iMsgID and the manager's copy so the size
     * estimate does not skip a message number. The measured header has no Cred block once flag is
     * true, which is the case inside createSyncData because the real header is built before the
     * body.
     */
    private int measureSyncHdrLength()
    {
        int savedMsgID = iMsgID;
        int len = createSyncHdr().length();
        iMsgID = savedMsgID;
        mSyncManager.setMsgId(savedMsgID);
        return len;
    }
    
    private void resetMsgID()
    {
        // Only the constructor calls this.
        iMsgID = 0;
    }
    
    public void setAlerCode(int alercode)
    {
        // Sets the mode directly, without reading the manager's getSyncMode as chekAlertCode does.
        mAlerCode = alercode;
    }
    
    public void setSessionID(String sessionID)
    {
        mSessionID = sessionID;
    }
    
    public boolean isFinal()
    {
        // Reflects the most recent sync body built: true means that message carried Final.
        return this.isFinal;
    }
    
    public void endSync()
    {
        mSyncManager.end();
    }
    
    public String getStrRespURI()
    {
        return strRespURI;
    }
    
    public int getClientItemsNumber()
    {
        // The same count that the 201/203/205 path checks for zero before writing any Replace
        // commands.
        return mSyncManager.getClientItemsNumber();
    }
    
}
