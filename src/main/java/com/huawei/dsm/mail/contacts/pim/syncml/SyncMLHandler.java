/*
 * Parses a SyncML XML reply into one SyncML object through SAX callbacks. startElement records the
 * open element. For Status, Alert, Sync, Add, Replace or Delete, it also starts a fresh object and
 * makes that object the text target. characters routes the collected text into the target by
 * element name. endElement attaches the finished object to the status list, the root or the
 * current Sync, then clears the target.
 */
package com.huawei.dsm.mail.contacts.pim.syncml;

import android.util.Log;

import com.huawei.dsm.mail.account.xml.CustomHandler;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Add;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Alert;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Delete;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Replace;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Status;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.Sync;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.SyncML;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SyncMLHandler extends CustomHandler {
	private static final String TAG = "SyncMLHandler";

	/**
	 * Innermost element just opened. It is reset to "default" on every close, so whitespace
	 * between elements reaches no setter.
	 */
	private String mLocalName;

	/**
	 * Names the protocol object that receives text, such as "Add". It is set on open and becomes
	 * "default" when that object closes.
	 */
	private String mTargetName;

	/**
	 * Text of the current element. It is cleared on each open and grows across split character
	 * callbacks.
	 */
	private final StringBuilder mText = new StringBuilder();

	private SyncML mSyncML = new SyncML();

	// protocol
	private Status mStatus;
	private Alert mAlert;
	private Sync mSync;
	private Add mAdd;
	private Replace mReplace;
	private Delete mDelete;

	/**
	 * Starts the result with an empty status list, so each closing Status can be appended
	 * directly.
	 */
	public SyncMLHandler() {
		mSyncML.setStatus(new ArrayList<Status>());
	}

	@Override
	public SyncML getResult() {
		return mSyncML;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		mLocalName = localName;
		mText.setLength(0);
		// Status and Final match in any case on open, while the other names must match exactly.
		// Every close matches in any case.
		if ("Status".equalsIgnoreCase(mLocalName)) {
			mTargetName = "Status";
			mStatus = new Status();
		}

		if ("Alert".equals(mLocalName)) {
			mTargetName = "Alert";
			mAlert = new Alert();
		}

		if ("Sync".equals(mLocalName)) {
			mTargetName = "Sync";
			mSync = new Sync();
		}

		if ("Replace".equals(mLocalName)) {
			mTargetName = "Replace";
			mReplace = new Replace();
		}

		if ("Add".equals(mLocalName)) {
			mTargetName = "Add";
			mAdd = new Add();
		}

		if ("Delete".equals(mLocalName)) {
			mTargetName = "Delete";
			mDelete = new Delete();
		}

		// Final has no body of interest: its start alone sets the final flag on the result.
		if ("Final".equalsIgnoreCase(mLocalName)) {
			mSyncML.setFinal(true);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if ("Status".equalsIgnoreCase(localName)) {
			mSyncML.getStatus().add(mStatus);
			mTargetName = "default";
		}

		if ("Alert".equalsIgnoreCase(localName)) {
			mSyncML.setAlert(mAlert);
			mTargetName = "default";
		}

		if ("Sync".equalsIgnoreCase(localName)) {
			mSyncML.setSync(mSync);
			mTargetName = "default";
		}
		// Add, Delete and Replace are appended to the most recently opened Sync, so they rely on
		// sitting inside a Sync element.
		if ("Add".equalsIgnoreCase(localName)) {
			mSync.getAdds().add(mAdd);
			mTargetName = "default";
		}

		if ("Delete".equalsIgnoreCase(localName)) {
			mSync.getDeletes().add(mDelete);
			mTargetName = "default";
		}

		if ("Replace".equalsIgnoreCase(localName)) {
			mSync.getReplaces().add(mReplace);
			mTargetName = "default";
		}

		mLocalName = "default";
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node into several calls; chunks are collected so each call stores
		// the text read so far.
		String value = mText.append(ch, start, length).toString();

		// The target check keeps a Cmd under any other object from being written into the Status.
		if ("cmd".equalsIgnoreCase(mLocalName) && "Status".equalsIgnoreCase(mTargetName)) {
			mStatus.setCmd(value);
		}

		// Data
		if ("Data".equalsIgnoreCase(mLocalName)) {
			setData(value);
		}

		if ("CmdID".equalsIgnoreCase(mLocalName)) {
			setCmdID(value);
		}

		if ("next".equalsIgnoreCase(mLocalName) && "Alert".equalsIgnoreCase(mTargetName)) {
			mAlert.setNext(value);
		}

		if ("NumberOfChanges".equalsIgnoreCase(mLocalName)) {
			// Parses the accumulated text, so "12" gives 12. This call is outside the catch in
			// setData, so non-numeric text throws NumberFormatException out of the parse.
			mSync.setNumberOfChanges(Integer.valueOf(value));
		}

		if ("LocURI".equalsIgnoreCase(mLocalName)) {
			if ("Add".equalsIgnoreCase(mTargetName)) {
				mAdd.setgURI(value);
			} else if ("Replace".equalsIgnoreCase(mTargetName)) {
				mReplace.setLocURI(value);
			} else if ("Delete".equalsIgnoreCase(mTargetName)) {
				mDelete.setLocUri(value);
			}
		}

		if ("RespURI".equalsIgnoreCase(mLocalName)) {
			mSyncML.setRespURI(value);
		}

	}

	/**
	 * Called once per text chunk with the text so far, so the last call leaves the full value. A
	 * failure, such as Alert Data "abc" failing Integer.valueOf, is only logged and parsing goes
	 * on.
	 */
	private void setData(String value) {

		try {
			if ("Status".equalsIgnoreCase(mTargetName)) {
				mStatus.setData(value);
			} else if ("Alert".equalsIgnoreCase(mTargetName)) {
				mAlert.setData(Integer.valueOf(value));
			} else if ("Add".equalsIgnoreCase(mTargetName)) {
				mAdd.setData(value);
			} else if ("Replace".equalsIgnoreCase(mTargetName)) {
				mReplace.setData(value);
			}

		} catch (Exception e) {
			Log.e("AicoMail", TAG + " " + mTargetName + "  " + mLocalName + "  errror" + e.toString());
		}
	}

	/**
	 * Routes CmdID text to the current target. Under Status or "default" it is dropped.
	 */
	private void setCmdID(String value) {
		if ("Alert".equalsIgnoreCase(mTargetName)) {
			mAlert.setCmdId(value);
		} else if ("Sync".equalsIgnoreCase(mTargetName)) {
			mSync.setCmdId(value);
		} else if ("Add".equalsIgnoreCase(mTargetName)) {
			mAdd.setCmdId(value);
		} else if ("Replace".equalsIgnoreCase(mTargetName)) {
			mReplace.setCmdId(value);
		} else if ("Delete".equalsIgnoreCase(mTargetName)) {
			mDelete.setCmdId(value);
		}
	}

}
