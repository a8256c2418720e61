package com.huawei.dsm.mail.backup;

import android.util.Xml;

import com.huawei.dsm.mail.contacts.bean.Contact;
import com.huawei.dsm.mail.contacts.bean.Emails;
import com.huawei.dsm.mail.contacts.bean.Group;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.page.common.bean.StorageDB;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Backup and recovery of mailing-list, using the xml storage DB
 *
 */
public class PullXMLDB {
	/**
	 * Minimum text length for a group's address list. Text of 2 chars or fewer, such as "[]",
	 * gives an empty list.
	 */
	private static final int INDEX_SECOND = 2;

	/**
	 * backup DB to XML
	 * 
	 * @param mStorageDBs 
	 * @return XML String 
	 */
	public static String exportDBToSDcard(ArrayList<StorageDB> mStorageDBs) {
		// Writes flat alternating <primkey>/<value> pairs under <storageDB>, with no element per
		// entry. importDBFromSDcard pairs them by this order. Serializer errors are rethrown
		// unchecked.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "storageDB"); //start first level

			for (int i = 0; i < mStorageDBs.size(); i++) {
				serializer.startTag("", "primkey"); //start second level

				serializer.text(mStorageDBs.get(i).getPrimkey());

				serializer.endTag("", "primkey"); //end second level

				serializer.startTag("", "value"); //start second level

				serializer.text(mStorageDBs.get(i).getValue());

				serializer.endTag("", "value"); //end second level
			}

			serializer.endTag("", "storageDB"); //end first level

			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * backup contacts and groups to XML
	 * 
	 * @param mContacts 
	 * @param mGroups 
	 * @return XML String 
	 */
	public static String exportContactsToSDcard(List<Contact> mContacts,
			List<Group> mGroups) {
		// Layout: both > contacts > contact (rawContactId, contactName, contactType, emailAddress,
		// emailTag), then groups > group (groupId, groupName, groupDesc, emailAddressList). The
		// import adds each entry when it reads its last field, so this order must be kept.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "both"); //start first level

			serializer.startTag("", "contacts"); //start second level

			for (int i = 0; i < mContacts.size(); i++) {
				serializer.startTag("", "contact"); //start third level
				{
					serializer.startTag("", "rawContactId"); //start fourth level

					serializer.text(String.valueOf(mContacts.get(i)
							.getRawContactId()));

					serializer.endTag("", "rawContactId"); //end fourth level
				}
				{
					serializer.startTag("", "contactName"); //start fourth level

					serializer.text(mContacts.get(i).getContactName());

					serializer.endTag("", "contactName"); //end fourth level
				}
				{
					serializer.startTag("", "contactType"); //start fourth level

					serializer.text(String.valueOf(mContacts.get(i)
							.getContactType()));

					serializer.endTag("", "contactType"); //end fourth level
				}

				{
					serializer.startTag("", "emailAddress"); //start fourth level

					serializer.text(mContacts.get(i).getEmails()
							.getEmailAddress());

					serializer.endTag("", "emailAddress"); //end fourth level
				}
				{
					serializer.startTag("", "emailTag"); //start fourth level

					serializer.text(String.valueOf(mContacts.get(i).getEmails()
							.getContactTag()));

					serializer.endTag("", "emailTag"); //end fourth level
				}
				serializer.endTag("", "contact"); //end third level
			}
			serializer.endTag("", "contacts"); //end second level

			serializer.startTag("", "groups"); //start second level
			for (int i = 0; i < mGroups.size(); i++) {
				serializer.startTag("", "group"); //start third level
				{
					serializer.startTag("", "groupId"); //start fourth level

					serializer.text(String.valueOf(mGroups.get(i).getGroupId()));

					serializer.endTag("", "groupId"); //end fourth level
				}
				{
					serializer.startTag("", "groupName"); //start fourth level

					serializer.text(mGroups.get(i).getGroupName());

					serializer.endTag("", "groupName"); //end fourth level
				}
				{
					serializer.startTag("", "groupDesc"); //start fourth level

					// A null description is written as an empty element, so it reads back as "".
					serializer
							.text(mGroups.get(i).getGroupDesc() == null ? ""
									: mGroups.get(i).getGroupDesc());

					serializer.endTag("", "groupDesc"); //end fourth level
				}
				{
					serializer.startTag("", "emailAddressList"); //start fourth level

					// The list is written as its String.valueOf text. For example, [a@x, b@y]
					// becomes "[a@x, b@y]", which getGroupEmailsAddress splits apart again.
					serializer.text(String.valueOf(mGroups.get(i)
							.getEmailAddressList()));

					serializer.endTag("", "emailAddressList"); //end fourth level
				}
				serializer.endTag("", "group"); //end third level
			}
			serializer.endTag("", "groups"); //end second level

			serializer.endTag("", "both"); //end first level

			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * import DB from XML
	 * 
	 * @param is
	 *            input
	 * @return mStorageDBs
	 */
	public static ArrayList<StorageDB> importDBFromSDcard(InputStream is) {
		// Returns null when the stream is null or the XML cannot be read or parsed. Otherwise it
		// returns one entry per primkey/value pair.
		if (is != null) {
			try {
				ArrayList<StorageDB> mStorageDBs = new ArrayList<StorageDB>();
				StorageDB mStorageDB = null;
				XmlPullParserFactory pullFactory = XmlPullParserFactory
						.newInstance();
				XmlPullParser xmlPullParser = pullFactory.newPullParser();
				xmlPullParser.setInput(is, "UTF-8");
				int eventCode = xmlPullParser.getEventType();

				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						String name = xmlPullParser.getName();
						// A primkey starts a new entry and the value after it completes and stores
						// it. nextText consumes through the end tag, so next() moves on past the
						// element.
						if (name.equals("primkey")) {
							mStorageDB = new StorageDB();
							mStorageDB.setPrimkey(xmlPullParser
									.nextText());

						} else if (name.equals("value")) {
							mStorageDB.setValue(
									xmlPullParser.nextText());

							mStorageDBs.add(mStorageDB);
							mStorageDB = null;
						}
						break;
					}
					eventCode = xmlPullParser.next();
				}
				return mStorageDBs;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * import contacts from XML
	 * 
	 * @param is
	 *            input
	 * @return lists
	 */
	public static List<List<ListItems>> importContactsFromSDcard(InputStream is) {
		try {
			// The result is [contacts, groups]. An element is null if its section tag never
			// appears. Read and parse errors return null, but a NumberFormatException from an
			// integer field propagates.
			List<List<ListItems>> list = new ArrayList<List<ListItems>>();
			List<ListItems> mContacts = null;
			Contact mContact = null;
			Emails emails = null;
			List<ListItems> mGroups = null;
			Group mGroup = null;
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(is, "UTF-8");
			int eventCode = xmlPullParser.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName();
					// the objects being read are kept here, across the tags
					if (name.equals("contacts")) {
						mContacts = new ArrayList<ListItems>();
					} else if (name.equals("contact")) {
						mContact = new Contact();
						emails = new Emails();
					} else if (name.equals("groups")) {
						mGroups = new ArrayList<ListItems>();
					} else if (name.equals("group")) {
						mGroup = new Group();
					}

					// The contact, group and lists are created in this method because
					// getContactsInfo receives copies of the references. Reassigning a parameter
					// there does not reach these variables.
					getContactsInfo(xmlPullParser, name, mContacts, mContact,
							emails, mGroups, mGroup);

					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			list.add(mContacts);
			list.add(mGroups);
			return list;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * gives the contacts information
	 * 
	 * @param xmlPullParser
	 *            xml parser
	 * @param name
	 *            tag name
	 * @param mContacts
	 *            contacts lists
	 * @param contact
	 *            contact
	 * @param email
	 *            emails
	 * @param mGroups
	 *            group lists
	 * @param mGroup
	 *            group
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static void getContactsInfo(XmlPullParser xmlPullParser,
			String name, List<ListItems> mContacts, Contact contact,
			Emails email, List<ListItems> mGroups, Group mGroup)
			throws XmlPullParserException, IOException {
		Contact mContact;
		Group mgroup;
		Emails emails;
		List<String> emailIdList;
		// Only the passed-in objects are filled. A contact is added to the list on emailTag and a
		// group on emailAddressList, so those tags must come last in each entry.
		if (name.equals("contact")) {
			mContact = new Contact();
		} else if (name.equals("rawContactId")) {
			// rawContactId, contactType, emailTag and groupId must be integer text, or
			// Integer.parseInt throws.
			contact.setRawContactId(Integer.parseInt(xmlPullParser
					.nextText()));
		} else if (name.equals("contactPhotoIn")) {
			// contactPhotoIn is not written by the export. When present, its text is converted
			// with the platform default charset.
			contact.setContactPhotoIn(xmlPullParser.nextText()
					.getBytes());
		} else if (name.equals("contactName")) {
			contact.setContactName(xmlPullParser.nextText());
		} else if (name.equals("contactType")) {
			contact.setContactType(Integer.parseInt(xmlPullParser
					.nextText()));

		} else if (name.equals("emailAddress")) {
			email.setEmailAddress(xmlPullParser.nextText());
		} else if (name.equals("emailTag")) {
			email.setContactTag(Integer.parseInt(xmlPullParser.nextText()));
			contact.setEmails(email);

			mContacts.add(contact);
		} else if (name.equals("groups")) {
			mGroups = new ArrayList<ListItems>();
		} else if (name.equals("group")) {
			mgroup = new Group();
		} else if (name.equals("groupId")) {
			mGroup.setGroupId(Integer.parseInt(xmlPullParser.nextText()));
		} else if (name.equals("groupName")) {
			mGroup.setGroupName(xmlPullParser.nextText());
		} else if (name.equals("groupDesc")) {
			mGroup.setGroupDesc(xmlPullParser.nextText());
		} else if (name.equals("emailAddressList")) {
			emailIdList = getGroupEmailsAddress(xmlPullParser);

			mGroup.setEmailAddressList(emailIdList);
			mGroups.add(mGroup);
		}
	}

	/**
	 * get groups' email address
	 * 
	 * @param xmlPullParser
	 *            xml parser
	 * @return emailIdList
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static List<String> getGroupEmailsAddress(
			XmlPullParser xmlPullParser) throws XmlPullParserException,
			IOException {
		List<String> emailIdList = new ArrayList<String>();
		String s = xmlPullParser.nextText();
		// Example: "[a@x, b@y]" is trimmed of its brackets to "a@x, b@y", split into "a@x" and "
		// b@y", then trimmed. Parts that are exactly one space are dropped.
		if (s != null && s.length() > INDEX_SECOND) {
			// strip the surrounding brackets of the list text
			String strings[] = s.substring(1, s.length() - 1)
					.split(",");
			for (int i = 0; i < strings.length; i++) {
				if (!strings[i].equals(" ")) {
					emailIdList.add(strings[i].trim());
				}
			}
		}
		return emailIdList;
	}

	/**
	 * get recover accounts
	 * 
	 * @return mEmails
	 */
	public static ArrayList<String> getRecoverAccounts() {
		// Emails of the backed-up accounts, from keys ending in ".email.0". Never null: an
		// unreadable backup gives an empty list.
		ArrayList<StorageDB> mStorages = PullXMLDB
				.importDBFromSDcard(FileManager.getStorageIs());
		ArrayList<String> mEmails = new ArrayList<String>();
		for (int i = 0; mStorages != null && i < mStorages.size(); i++) {
			if (mStorages.get(i).getPrimkey().endsWith(".email.0")) {
				mEmails.add(mStorages.get(i).getValue());
			}
		}
		return mEmails;
	}
}
