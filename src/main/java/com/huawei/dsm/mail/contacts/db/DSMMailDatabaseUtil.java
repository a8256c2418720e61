/*
 * Stores and queries the mail app's own contacts in a local database reached through a
 * DSMMailDBHelper: contacts rows, emails rows that point at a contact and carry an integer
 * contact_tag, contact groups, and group membership rows keyed by e-mail address. Most public
 * methods hold the static MSYNOBJ lock for their whole body, and Java monitors are reentrant, so
 * helpers that take it again still work when called from inside. Batch methods open a writable
 * database into the helper's shared db field, begin a transaction, loop over the single-row
 * methods, mark success only if no exception escapes, and end the transaction and close the
 * database in finally. Tag 3 is the value isInBlacklist treats as blacklisted; updating an address
 * to it removes the address from every group, and deleteContactsByType keeps contacts owning it.
 * Two methods read the platform contacts provider instead of the local database.
 */
package com.huawei.dsm.mail.contacts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.dsm.mail.contacts.bean.Contact;
import com.huawei.dsm.mail.contacts.bean.Emails;
import com.huawei.dsm.mail.contacts.bean.Group;
import com.huawei.dsm.mail.contacts.bean.GroupContacts;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.contacts.util.PinyinHelper;
import com.huawei.dsm.mail.mail.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Database access functions for mail contacts, e-mail addresses and contact groups */
public class DSMMailDatabaseUtil {
	/**
	 * Used only as a prefix inside the error messages logged by the batch methods; the log calls
	 * themselves pass a separate fixed tag.
	 */
	private static final String TAG = "ContactsService";
	/**
	 * Column names listed in the order given by the index comments, so a cursor built with this
	 * projection can be read by position 0 to 5.
	 */
	public static final String[] EMAIL_PROJECTION = {
	        "_id",           // 0
	        "email_address", // 1
	        "contact_name",  // 2
	        "contact_id",    // 3
	        "contact_photo", // 4
	        "sort_key"       // 5
		};
	/**
	 * Static, so every instance shares it; batch methods reassign the helper's db field and run a
	 * transaction on it, and holding this lock keeps another caller from doing the same meanwhile.
	 */
	private static final Object MSYNOBJ = new Object();
	
	/**
	 * Runs every local query, insert, update and delete; its db field holds the writable database
	 * while a batch transaction is open.
	 */
	private DSMMailDBHelper mHelper;
	/**
	 * Needed only for the two queries against the platform contacts provider.
	 */
	private Context mContext;

	/**
	 * DataBaseUtil Constructor
	 * @param context
	 */
	public DSMMailDatabaseUtil(Context context){
    	mContext = context;
		mHelper = new DSMMailDBHelper(context);
	}

	/**
	 * Get the local contact ID for a raw contact ID
	 * @param long rawId 	raw contact ID
	 * @return 　Success: Returns the local contact ID, fail : Returns -1.
	 */
	public long getContactIdByRawId(long rawId){
    	Cursor cursor = null;
    	long contactId = -1;
    	
    	// Leaves the database open, unlike most public methods; insertContact, update and
    	// deleteContactByRawId call it in the middle of their own work and close afterwards.
    	synchronized (MSYNOBJ){
    		try {
        	    // Finds the contacts row whose raw_contact_id matches and takes its _contact_id;
        	    // if several rows match, the first one wins, and no match leaves the result at -1.
        	    cursor = mHelper.query("contacts",
        	    		new String[]{"_contact_id"}, 
        	    		"raw_contact_id=?",
        	    		new String[]{String.valueOf(rawId)}, 
        	    		null);
        	    
        	    if(cursor != null && cursor.moveToFirst()){
        	        contactId = cursor.getLong(0);
        	    }
        	} catch (Exception e) {
        		// A failure is printed only, so callers see -1 and treat it as not found.
        		e.printStackTrace();
        	} finally {
        		if(cursor != null){
        			cursor.close();
        		}
        	}

        	return contactId;
    	}
    }

	/**
	 * Query all E-mail addresses of a local contact
	 * @param long contactId 	Mail contact id
	 * @return 　Cursor over the matching rows of the emails table
	 */
	private Cursor getEmailsByContactId(long contactId){
    	// No lock and no close here; the caller owns the returned cursor and must close it, as
    	// deleteEmail does.
    	Cursor cursor = mHelper.query("emails",
				null, 
				"contact_id=?",
				new String[] {new StringBuilder(String.valueOf(contactId)).toString()}, 
				null);
    	return cursor;
    }

	/**
	 * Query to display in the list of contacts and contact email when
	 * required tabs for filters with,to CC BCC  Contacts
     * @param tag 	tag=1 or tag=2
	 * @return	List<ListItems>　Returns a list of contacts
	 */
	public List<ListItems> queryContacts(int tag){
        List<ListItems> contactsList = new ArrayList<ListItems>();
        synchronized (MSYNOBJ){
             Cursor cursor = null;

             try { // Query the data
            	 // Reads rows that carry both address and contact columns, as getList expects,
            	 // keeps only the given tag and sorts by sort_key with the localized collation.
            	 cursor = mHelper.query("email_contact",
                         null, 
                         "contact_tag=?", 
                         new String[]{String.valueOf(tag)}, 
                         "sort_key COLLATE LOCALIZED ASC"); 
                // getList closes the cursor; if it throws, addAll never runs and the list is
                // returned empty.
                contactsList.addAll(getList(cursor));
             } catch (Exception e) {
                 e.printStackTrace();
             } finally {
            	 // Runs even after an exception, so the helper's database is closed after every
            	 // call.
            	 mHelper.closeDatabase();
             }
        }
         return contactsList;
	}

	/**
	 * Batch update the contactTag of the contacts' E-mail addresses
	 * @param List<ListItems>	Contact list
	 * @param int contactTag	to contactTag 
	 * @return	true for success; false for failure.This determines whether  updating E-mail
	 */
	public boolean updateContactTagOfEmails(List<ListItems> addressList, int contactTag){
    	boolean isModifySuc = false;

    	synchronized (MSYNOBJ){
	    	// An empty or null list returns false before any database is opened.
	    	if(addressList == null || addressList.size() <= 0){
	    		return false;
	    	}
	    	// The per-item updates below all run between beginTransaction and
	    	// setTransactionSuccessful, so they commit together or, on an exception, are rolled
	    	// back together.
	    	mHelper.db = mHelper.getWritableDatabase();
			mHelper.db.beginTransaction();
	    	try{
	    		for(ListItems contacts : addressList){
		    		if(contacts instanceof Contact){
		        		Contact contact = (Contact)contacts;
		        		// The flag is overwritten for each Contact, so the result reflects only
		        		// the last one: results [true, false] return false, [false, true] return
		        		// true; items that are not Contact are skipped and leave it unchanged.
		        		isModifySuc = updateContactTagOfEmail(contact.getEmails(),contactTag);
		    		}
		    	}
	    		
				// Reached only when no exception was thrown; an item that returned false does not
				// roll back the others.
				mHelper.db.setTransactionSuccessful();
			}catch (Exception e) {
				// An exception leaves the transaction unmarked, so endTransaction discards every
				// update made in this call.
				isModifySuc = false;
				Log.e("AicoMail", TAG + ".updateContactTagOfEmails() exception: " + e);
			}finally{
				mHelper.db.endTransaction();
				mHelper.closeDatabase();
			}
	    	
	    	return isModifySuc;
    	}
    }

	/**
	 * Update the contactTag of an E-mail address; tag 3 also removes it from all groups
	 * @param Emails	Mail contact
	 * @param int contactTag	contactTag
	 * @return	true for success; false for failure.This determines whether  updating E-mail
	 */
	private boolean updateContactTagOfEmail(Emails emails,int contactTag){
    	boolean isModifySuc = false;
    	
    	// A null address returns false without touching the database.
    	if(emails == null){
    		return isModifySuc;
    	}
     
    	synchronized (MSYNOBJ){
	    	ContentValues values = new ContentValues();
			values.put("contact_tag", contactTag);	
			// Matches by the emails row id, not by address; ret is the number of rows changed, so
			// 0 means no row has that id.
			int ret = mHelper.update("emails", values, "_id=?",new String[]{String.valueOf(emails.getEmailId())});
			if(ret > 0){
                // Tag 3 also deletes every group membership row for this address, in all groups;
                // when no row was updated, this cleanup is skipped and false is returned.
                if(contactTag == 3){
					mHelper.delete("group_contacts", 
						"group_emial_address=?",
						new String[]{emails.getEmailAddress()});
                }

				isModifySuc = true;
			}
			
			return isModifySuc;
    	}
    }

	/**
	 * According to the key words of the contact list information
	 * @param filter 			key word
	 * @param contactTag			Contact label
	 * @return List<ListItem>			This is the contact list information
	 */
	public List<ListItems> filter(String filter, int contactTag){
        List<ListItems> screenList = new ArrayList<ListItems>();
        
        synchronized (MSYNOBJ){
        	try {
        		Cursor cursor = null;
        		// filterMail returns null on failure, which getList turns into an empty list;
        		// otherwise getList reads and closes the cursor.
        		cursor = filterMail(filter,contactTag);
    		    screenList.addAll(getList(cursor));
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		// Closed here rather than in filterMail, because filterMail's cursor is still
        		// being read until getList finishes.
        		mHelper.closeDatabase();
        	}

        	return screenList;
    	}
    }

	/**
	 * According to the key words of the contact list information
	 * @param filter 			key word
	 * @param contactTag			Contact label
	 * @return Cursor			Cursor over the matching contacts
	 */
    public Cursor filterMail(String filter,int contactTag) {
        // Returns an open cursor that the caller must close; the database is left open for it. A
        // null filter throws inside the try and the method returns null.
        Cursor cursor = null;
        StringBuffer selectionBuffer;
        
        synchronized (MSYNOBJ){
        	try {
				// For filter "jd" the loop builds "%j%d%", which matches the characters in order
				// with anything between, as in "John Doe"; an empty filter leaves the pattern
				// empty.
				int len = filter.length();
				selectionBuffer = new StringBuffer();
				// Build a "%c1%c2%...%" pattern so the characters match in order
				if (len > 0) {
					selectionBuffer.append("%");
					for(int i = 0; i < len; i++)
				    {
						selectionBuffer.append(filter.charAt(i) + "%");
				    }
				}
				
				// The address is matched as one contiguous substring ("%jd%"), while name and sort
				// key use the in-order pattern; with an empty filter the address pattern "%%"
				// matches every non-null address, so every row with the tag is returned.
				cursor = mHelper.query("email_contact",
		                   null, 
		                   "contact_tag=? and (email_address like ? or contact_name like ? or sort_key like ?)", 
		                   new String[]{String.valueOf(contactTag), "%" + filter + "%", selectionBuffer.toString(), selectionBuffer.toString()}, 
		                   "sort_key COLLATE LOCALIZED ASC"); 
            } catch (Exception e) {
            	e.printStackTrace();
            }

           return cursor;
    	}
    }

	/**
	 * Insert into the contact information
	 * @param Contact 			Contact information
	 * @return				Is  true for success; false for failure
	 */
	public boolean insertContact(Contact contact){
    	// Leaves the database open and takes no transaction of its own, so insertContacts and
    	// addToBlack can call it inside their own work.
    	long insertResult = -1L;
        long rawId = -1 ;
        long contactId = -1;
        
        synchronized (MSYNOBJ){
        	// A null contact or a contact without an Emails object returns false before any query.
        	if(contact == null){
                return false;
            }
            
            Emails emails = contact.getEmails();

            if(emails == null){
                return false;
            }

            String emailAddress = emails.getEmailAddress();

          	Cursor cursor = null;

          	try{
          	    cursor = mHelper.query("emails",
          			   new String[] {"_id", "contact_tag"},
                       "email_address like ?",
                       new String[]{ emailAddress }, 
                       null);

          	    // Proceeds only when the address is absent; an address already stored, or a null
          	    // cursor, falls through to return false.
          	    if(cursor != null && !cursor.moveToFirst()){
          	    	// Type 0 first tries to reuse an existing local contact: the value from
          	    	// getContactIdByRawId goes into both rawId and contactId, and stays -1 when
          	    	// none is found.
          	    	if(contact.getContactType() == 0){
              	    	rawId = getContactIdByRawId(contact.getRawContactId());
              			contactId = rawId;
                  	}
             		
                  	// A new contacts row is written for every type other than 0, and for type 0
                  	// when no local contact matched; the photo column is set only when bytes are
                  	// present.
                  	if(rawId == -1){
                  		ContentValues values = new ContentValues();
                  		values.put("raw_contact_id", contact.getRawContactId());
                  		byte[] bt = contact.getContactPhotoIn();
                  	    if(bt != null){
                  	    	values.put("contact_photo", bt);
                  	    }
                  	    values.put("contact_name", contact.getContactName());
                  	    values.put("sort_key", PinyinHelper.getSortKey(contact.getContactName()).getLetters());
                  	    values.put("contact_type", contact.getContactType());
                        
                        insertResult = mHelper.insert("contacts", values);
                  	}
                  	
                  	// Continues when a new row was inserted or an existing contact was found,
                  	// using the existing id if positive and the new row id otherwise.
                  	if(insertResult > 0 || contactId > 0){
                  		contactId = contactId > 0 ? contactId : insertResult;
                  	
                  		ContentValues values = new ContentValues();
                        values.put("contact_id", contactId);
                        values.put("email_address", emailAddress);
            			// The stored tag comes from the Emails object, unlike
            			// insertSuggestContact, which takes it as an argument.
            			values.put("contact_tag", emails.getContactTag());
            			
                        insertResult = mHelper.insert("emails", values);
                        
            			if(insertResult > 0){
                           return true;
                        }else{
                           // Removes the contacts row only when this call created it, so a reused
                           // type-0 contact stays in place when the address insert fails.
                           if(rawId == -1){
                        	   mHelper.delete("contacts",
                                    "_contact_id=?",
                                    new String[]{String.valueOf(contactId)});
                           }
        			    }
                     }
          	    }
          	} catch (Exception e) {
                e.printStackTrace();
          	} finally {
          		if(cursor != null){
                    cursor.close();
          		}        		
          	}

            // Every failing path ends here, including exceptions, which are printed only.
            return false;
    	}
    }
    
	/**
	 * Get all stored E-mail addresses
	 * @return List<Emails>			 Return to the collection of all E-mail address
	 */
	public List<Emails> getAllEmails(){
    	List<Emails> emailsList = new ArrayList<Emails>();

    	synchronized (MSYNOBJ){
    		Cursor cursor = null;
        	try{
        	    // Reads every emails row; each Emails gets only its id and address, and the tag
        	    // column is not read.
        	    cursor = mHelper.query("emails", null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
            	    do{
                        int emailId = cursor.getInt(cursor.getColumnIndex("_id"));
                	    String emailAddress = cursor.getString(cursor.getColumnIndex("email_address"));     	

                	    Emails emails = new Emails(emailId,emailAddress);
                	    emailsList.add(emails);
            	    } while (cursor.moveToNext());
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		if(cursor != null){
        			cursor.close();
        		}

        		// Runs after the cursor is closed, even when the query failed.
        		mHelper.closeDatabase();
        	}

            return emailsList;
    	}
    }


	/**
	 * Batch insert suggested contacts into the database
	 * @param List<ListItems>			Suggested contacts
	 * @param contactTag			Tag for the inserted E-mail addresses
	 * @return					Is  true for success; false for failure
	 */
	public boolean insertSuggestContacts(List<ListItems> addressList, int contactTag){
    	boolean complete = false;

    	synchronized (MSYNOBJ){
	    	// An empty or null list returns false before any database is opened.
	    	if(addressList == null || addressList.size() <= 0){
	    		return false;
	    	}
	    	mHelper.db = mHelper.getWritableDatabase();
			mHelper.db.beginTransaction();
			
	    	try {
		    	for(ListItems contacts : addressList){
		    		if(contacts instanceof Contact){
		        		Contact contact = (Contact)contacts;
		        		// The flag is overwritten for each Contact, so only the last one decides
		        		// the result: [true, false] returns false.
		        		complete = insertSuggestContact(contact,contactTag);
		    		}
		    	}
		    	
				// Items that returned false, such as addresses already stored, do not undo the
				// items that were inserted.
				mHelper.db.setTransactionSuccessful();
			}catch (Exception e) {
				complete = false;
				Log.e("AicoMail", TAG + ".insertSuggestContacts() exception: " + e);
			}finally{
				mHelper.db.endTransaction();
				mHelper.closeDatabase();
			}
			
	    	return complete;
    	}
    }
    
	/**
	 * Insert a suggested contact into the database
	 * @param contact			Suggested contact
	 * @param contactTag			Tag for the inserted E-mail address
	 * @return					Is  true for success; false for failure
	 */
	public boolean insertSuggestContact(Contact contact, int contactTag){
    	long insertResult = -1L;
        long contactId = -1;
        
        synchronized (MSYNOBJ){
        	// Leaves the database open and takes no transaction of its own, so
        	// insertSuggestContacts can call it inside its transaction.
        	if(contact == null){
                return false;
            }
            
        	// Runs before the try, so a Contact with no Emails throws NullPointerException to the
        	// caller; inside insertSuggestContacts that aborts the loop and rolls the whole batch
        	// back.
        	String emailAddress = contact.getEmails().getEmailAddress();
            if(TextUtils.isEmpty(emailAddress)){
               return false;
            }
            
          	Cursor cursor = null;

          	try{
          	    cursor = mHelper.query("emails",
 	            		   new String[] {"_id", "contact_tag"},
                           "email_address like ?",
                           new String[]{ emailAddress }, 
                           null);

          	    // Only a new address is inserted; unlike insertContact, a fresh contacts row is
          	    // always created, with no raw contact id and no photo.
          	    if(cursor != null && !cursor.moveToFirst()){
              		ContentValues cValues = new ContentValues();
              		cValues.put("contact_name", contact.getContactName());
              	    cValues.put("sort_key", PinyinHelper.getSortKey(contact.getContactName()).getLetters());
              	    cValues.put("contact_type", contact.getContactType());
                    
              	    contactId = mHelper.insert("contacts", cValues);
                  	
      	        	if(contactId > 0){
                  		ContentValues values = new ContentValues();
                        values.put("contact_id", contactId);
                        values.put("email_address", emailAddress);
            			// The tag comes from the argument, not from the contact's Emails object.
            			values.put("contact_tag", contactTag);
            			
                        insertResult = mHelper.insert("emails", values);
                        
            			if(insertResult > 0){
                           return true;
                        }else{
                           // Removes the contacts row just created, so a failed address insert
                           // leaves no contact behind.
                           mHelper.delete("contacts",
                                    "_contact_id=?",
                                    new String[]{String.valueOf(contactId)});
        			    }
                    }
          	    }
          	} catch (Exception e) {
                e.printStackTrace();
          	} finally {
          		if(cursor != null){
                    cursor.close();
          		}
          	}

            return false;
    	}
    }
 
	/**
	 * Batch import address book information into the database
	 * @param List<ListItems>			Phone contacts
	 * @return					Is  true for success; false for failure
	 */
	public boolean insertContacts(List<ListItems> addressList){
    	boolean complete = false;

    	synchronized (MSYNOBJ){
	    	// An empty or null list returns false before any database is opened.
	    	if(addressList == null || addressList.size() <= 0){
	    		return false;
	    	}
	    	mHelper.db = mHelper.getWritableDatabase();
			mHelper.db.beginTransaction();
			
	    	try {
		    	for(ListItems contacts : addressList){
		    		if(contacts instanceof Contact){
		        		Contact contact = (Contact)contacts;
		        		// Each item goes through insertContact, which skips addresses already
		        		// stored.
		        		boolean isSuc = insertContact(contact);
		        		// Once set, the flag stays true, so the result is true when at least one
		        		// contact was inserted: [duplicate, new] returns true.
		        		if(isSuc){
		        			complete = isSuc;
		        		}
		    		}
		    	}
		    	
				// Duplicates that returned false do not roll back the contacts that were inserted.
				mHelper.db.setTransactionSuccessful();
			}catch (Exception e) {
				complete = false;
				Log.e("AicoMail", TAG + ".insertContacts() exception: " + e);
			}finally{
				mHelper.db.endTransaction();
				mHelper.closeDatabase();
			}
			
	    	return complete;
    	}
    }

	/**
	 * Delete E-mail address
	 * @param long localId 	local ID
	 * @param int contactTag	contactTag; values <= 0 delete regardless of tag
	 * @return	true for success; false for failure
	 */
	private boolean deleteEmails(long localId, int contactTag){
    	// Private, unlocked and leaves the database open; update and deleteContactByRawId call it
    	// from inside their own work.
    	Cursor cursor = null;
    	// Starts true, so a contact with no matching rows, or a null cursor, counts as success; it
    	// turns false only when one of the deletes removes nothing.
    	boolean isDel = true;
    	
    	try{
    		// A positive tag restricts the delete to that tag; any value of 0 or below, such as
    		// the -1 passed by deleteContactByRawId, removes every address of the contact.
    		if(contactTag > 0){
        	    cursor = mHelper.query("emails",
  	            		   null,
                           "contact_id=? and contact_tag=?",
                           new String[]{ String.valueOf(localId),String.valueOf(contactTag)}, 
                           null);
    		} else{
    			cursor = mHelper.query("emails",
       	            		   null,
                               "contact_id=?",
                               new String[]{ String.valueOf(localId)}, 
                               null);
    		}
    		
            if(cursor != null){
                if(cursor.moveToFirst()){
                	int emailId;
            	    do{
            		    // Rows are deleted one at a time by their _id while the query cursor is
            		    // still being read.
            		    emailId = cursor.getInt(cursor.getColumnIndex("_id"));
            		
            		    long result = mHelper.delete("emails", 
                            "_id=?",
                            new String[]{String.valueOf(emailId)});

            		    if(result <= 0){
            			   isDel = false;
            		    }
            	    } while (cursor.moveToNext());
                }
                
                cursor.close();
            }
    	} catch (Exception e) {
    		// An exception is printed and the flag is returned as it stood.
    		e.printStackTrace();
    	}
    		
    	return isDel;
    }
	
	/**
	 * update the constant information to the database
	 * @param List<ListItems> 		
	 * @return				true for success; false for failure
	 */
	public boolean update(List<ListItems> contactsList){   
    	// Contact fields come from the first list item only; the addresses come from every Contact
    	// in the list.
    	boolean isUpdateSuc = false;

    	synchronized (MSYNOBJ){
    		if(contactsList == null || contactsList.size() <= 0){
    			return isUpdateSuc;
    		}
    		
    		// If the first item is not a Contact, nothing is updated, even when later items are.
    		ListItems contacts = contactsList.get(0);
    		if(!(contacts instanceof Contact)){
        		return isUpdateSuc;
    		}
    		
    		Contact contact = (Contact)contacts;
    	    if(contact == null){
    	    	return isUpdateSuc;
    	    }

    	    ContentValues values = new ContentValues();
            // This is the raw contact id, used to find the local contact; values below 1 return
            // false.
            long localId = contact.getRawContactId();
            
            if(localId < 1){
               return isUpdateSuc; 
            }
            
            String contactName = contact.getContactName();
            int contactType = contact.getContactType();
            byte[] contactPhotoIn = contact.getContactPhotoIn();
            
    	    // Name and sort key are changed only when a name is given, but the photo column is
    	    // always written, so a null photo clears the stored one.
    	    if(contactName != null){
     	    	values.put("contact_name", contact.getContactName());
          	    values.put("sort_key", PinyinHelper.getSortKey(contact.getContactName()).getLetters());
            }
    	    
            values.put("contact_photo", contactPhotoIn);
            
            values.put("contact_type", contactType);
    	    values.put("raw_contact_id", contact.getRawContactId());
            
	        // When no local contact matches the raw id, nothing is changed and false is returned.
	        long contactId = getContactIdByRawId(localId);
	        if(contactId > 0){
	           mHelper.update("contacts",
	        		   values,
	        		   "_contact_id=?",
	        		   new String[]{String.valueOf(contactId)});

	           // Only addresses with tag 1 are removed before re-adding; addresses with other
	           // tags, for example tag 3, are kept.
	           deleteEmails(contactId, 1);
	           
           	   // Each Contact in the list adds its address through insertEmail, which skips any
           	   // address already stored, including the ones kept above.
           	   for(ListItems listItems : contactsList){
           		   contact = null;
		    	   if(listItems instanceof Contact){
		    		   contact = (Contact)listItems;
		    	   
		    		   if(contact != null){
		    			   Emails emails = contact.getEmails();
		    			   insertEmail(emails, contactId);
		    		   }
		    	   }
		    	}
		    	                  	    
               isUpdateSuc = true;
	        }

            // The method has no transaction of its own; the database is closed only on the paths
            // that reach this line.
            mHelper.closeDatabase();
            return isUpdateSuc;
    	}
    }
    
	/**
	 * Insert mail information
	 * @param Emails
	 * @param long contactId	local contact ID
	 */
	private void insertEmail(Emails emails, long contactId){
   	    // Private and unlocked; emails must not be null, and an empty address is skipped.
   	    String emailAddress = emails.getEmailAddress();
   	    if(TextUtils.isEmpty(emailAddress)){
   	    	return ;
   		}
   	    
        Cursor cursor = null;
 
		try {
		  // Looks for the address across every contact with a case-insensitive LIKE, so an address
		  // already owned by another contact is not added again.
		  cursor = mHelper.query("emails",
	          new String[] {"email_address"},
	          "email_address like ?",
	          new String[]{ emailAddress }, 
	          null);

		  if (cursor != null && !cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("contact_id", contactId);
	        values.put("email_address", emailAddress);	        
			// The tag comes from the Emails object being inserted.
			values.put("contact_tag", emails.getContactTag());
	        mHelper.insert("emails", values);
		  }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
		        cursor.close();
			}
		}
   }

	/**
	 * Delete E-mail address
	 * @param emailsList
	 * @return	true for success; false for failure
	 */
	public boolean deleteEmails(List<ListItems> emailsList){
		boolean isDel = false;

    	synchronized (MSYNOBJ){
	    	// An empty or null list returns false before any database is opened.
	    	if(emailsList == null || emailsList.size() <= 0){
	    		return false;
	    	}
	    	
	    	mHelper.db = mHelper.getWritableDatabase();
			mHelper.db.beginTransaction();
			
	    	try {
		    	for(ListItems contacts : emailsList){
		    		if(contacts instanceof Contact){
		        		Contact contact = (Contact)contacts;
		        		// deleteEmail also deletes the owning contact once its last address is
		        		// gone; a Contact with no Emails throws here, and the whole batch is
		        		// rolled back.
		        		boolean isSuc = deleteEmail(contact.getEmails().getEmailId());
		        		// Once set, the flag stays true, so the result is true if at least one row
		        		// was deleted.
		        		if(isSuc){
		        			isDel = true;
		        		}
		    		}
		    	}

				mHelper.db.setTransactionSuccessful();
			}catch (Exception e) {
				isDel = false;
				Log.e("AicoMail", TAG + ".deleteEmails() exception: " + e);
			}finally{
				mHelper.db.endTransaction();
				mHelper.closeDatabase();
			}
			
	    	return isDel;
    	}		
	}
	
	/**
	 * Delete E-mail address; the contact is removed too when it has no E-mail address left
	 * @param emailId
	 * @return	true for success; false for failure
	 */
	public boolean deleteEmail(long emailId){
    	boolean isDel = false;

    	synchronized (MSYNOBJ){
    		// The owner is looked up before the delete, because once the row is gone its
    		// contact_id can no longer be read.
    		long localId = getContactIdByEmailId(emailId);   	    
            long result = mHelper.delete("emails",
            		"_id=?",
            		new String[]{String.valueOf(emailId)});
    
            if(result > 0){
                isDel = true;
            }
    	  
            Cursor cursor = null;
               
          	try {
          	   // If the owning contact has no addresses left, its contacts row is deleted too.
          	   cursor = getEmailsByContactId(localId);
          	     
          	   if(cursor != null && !cursor.moveToFirst()){
          		   mHelper.delete("contacts",
         			        "_contact_id=?",
         			        new String[]{String.valueOf(localId)});
         		 }
          	} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
          	
            // The result reflects only the emails row delete, not the contact cleanup; the
            // database is left open so batch callers can continue.
            return isDel;
    	}
    }
    
	/**
	 * Delete all Contact Information
	 */
	public void deleteAllContacts(){
		synchronized (MSYNOBJ){
	         // Addresses are removed before contacts; groups and group membership rows are not
	         // touched.
	         mHelper.delete("emails", null, null);
	         mHelper.delete("contacts", null, null);
             
             mHelper.closeDatabase();
		}
    }
	
	/**
	 * Delete contact information by raw contact ID
	 * @param long rawId
	 */
	public void deleteContactByRawId(long rawId){   
		
    	synchronized (MSYNOBJ){
	    	mHelper.db = mHelper.getWritableDatabase();
			mHelper.db.beginTransaction();
	    	boolean isDel = false;
	    	
	    	try{
	    		// An unknown raw id gives -1, for which deleteEmails finds no rows and returns
	    		// true.
	    		long localId = getContactIdByRawId(rawId);
	    		// -1 removes every address of the contact, whatever its tag, blacklisted ones
	    		// included.
	    		isDel = deleteEmails(localId, -1);
	    		// The contacts row is deleted only when each address delete removed a row.
	    		if(isDel){
    	            mHelper.delete("contacts",
    	            "_contact_id=?",
    	            new String[]{String.valueOf(localId)});
                }
	    		
	    		// Reached unless an exception was thrown; in that case endTransaction discards
	    		// both deletes.
	    		mHelper.db.setTransactionSuccessful();
			}catch (Exception e) {
				Log.e("AicoMail", TAG + ".deleteContactByRawId() exception: " + e);
			}finally{
				mHelper.db.endTransaction();
				mHelper.closeDatabase();
			}
    	}
    }

	/**
	 * Batch delete contacts of a contact type, keeping contacts with blacklisted addresses
	 * @param contactType
	 */
	public void deleteContactsByType(int contactType){
		synchronized (MSYNOBJ){
	    	mHelper.db = mHelper.getWritableDatabase();
			mHelper.db.beginTransaction();
	    	
	    	try{
			   // Removes only tag-1 addresses of contacts with this type; addresses with tag 2 or
			   // 3 stay.
			   mHelper.delete("emails",
					"contact_id in(select _contact_id from contacts where contact_type=" + contactType + ") and contact_tag=? ",
					new String[]{String.valueOf(1)});
				
    	    	// Deletes contacts of this type unless they still own a tag-3 address; the emails
    	    	// delete above runs first within the same transaction.
    	    	mHelper.delete("contacts", 
                       "contact_type=" + contactType + " and _contact_id not in(select contact_id from emails where contact_tag=3)",
		   	           null);
                
    	    	mHelper.db.setTransactionSuccessful();
	    	}catch (Exception e) {
				Log.e("AicoMail", TAG + ".deleteContactsByType() exception: " + e);
			}finally{
				mHelper.db.endTransaction();
				mHelper.closeDatabase();
			}
		}
    }
	
	/**
	 * Get the local contact ID of an E-mail address
	 * @param long emailId
	 * @return　 Success: Returns the local contact ID, fail : Returns -1.
	 */
	private long getContactIdByEmailId(long emailId){
    	// Private and unlocked; returns the contact_id of the first matching row, or -1 when the
    	// id is unknown or the query fails.
    	Cursor contactIdCursor = null;
        long localId = -1;

        try {
    		contactIdCursor = mHelper.query("emails",
		    		new String[]{"contact_id"}, 
		    		"_id=?",
		    		new String[]{String.valueOf(emailId)}, 
		    		null);
    		
    		if(contactIdCursor != null && contactIdCursor.moveToFirst()){
    			localId = contactIdCursor.getLong(0);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(contactIdCursor != null){
    			contactIdCursor.close();
    		}
    	}

    	return localId;
    }

	/**
	 * Query whether an E-mail address is in the blacklist
	 * @param email
	 * @return true if blacklisted; false otherwise
	 */
	public boolean isInBlacklist(String email) {
		boolean isBlack = false;
		
    	synchronized (MSYNOBJ){
    		Cursor cursor = null;
   	        
         	try {
         	    // LIKE compares case-insensitively for ASCII letters, and only the first matching
         	    // row's tag is checked.
         	    cursor = mHelper.query("emails",
         	    		new String[] {"contact_tag"},
                        "email_address like ?",
                        new String[]{ email }, 
                        null);
         	    
         	    if(cursor != null && cursor.moveToFirst()){
         	        int flag = cursor.getInt(0);
         	        // 3 is the only tag treated as blacklisted.
         	        if(3 == flag){
         	    	   isBlack = true;
         	        }
         	    }    	    
         	} catch (Exception e) {
         		e.printStackTrace();
         	} finally {
         		if(cursor != null){
                    cursor.close();
         		}
         		
         		// Closes the database even when the address was not found.
         		mHelper.closeDatabase();
         	}
         	
    	    return isBlack;
    	}
    }

	/**
	 * To add or set to the blacklist
	 * @param address (Address Object)
	 * @return Is  true for success; false for failure
	 */
	public boolean addToBlack(Address address){
    	boolean isSuc = false;
    	
    	synchronized (MSYNOBJ){
    		// A null address returns false before the database is touched.
    		if(address == null){
    			return isSuc;
    		}

    		Cursor cursor = null;
        	try {
        	   // An exact, case-sensitive comparison, unlike the LIKE checks used by insertContact
        	   // and isInBlacklist.
        	   cursor = mHelper.query("emails",
        			  null,
                      "email_address=?",
                      new String[]{ address.getAddress()}, 
                      null);

        	   if(cursor != null){
        		  if(!cursor.moveToFirst()){
        			 String contactName = null;
        			 String emailAddress = address.getAddress();
     				 // An address with no "@", or with "@" as its first character, is not inserted
     				 // and false is returned.
     				 int index = emailAddress.indexOf("@");
         	         if(index > 0){
          		        if(TextUtils.isEmpty(address.getPersonal())){
          		    	   contactName = address.getAddress().substring(0, address.getAddress().lastIndexOf("@"));
                	    } else{
                	       contactName = address.getPersonal();
                	    }

                        Emails emails = new Emails(address.getAddress());
                        emails.setContactTag(3);
                        
						// The contact gets raw id 0, type 14 as given and no photo; since the type
						// is not 0, insertContact always creates a new contacts row for it.
						Contact contact = new Contact(0L,contactName, 14,null, emails);

						// The Emails object already carries tag 3, so the new address is stored as
						// blacklisted.
						isSuc = insertContact(contact);
      		          }
        		   }  else {
        			  // An existing address keeps its row and contact; only its tag is changed to
        			  // 3, which also removes it from every group.
        			  int emailId = cursor.getInt(cursor.getColumnIndex("_id"));
        		   
           			  Emails emails = new Emails(emailId,address.getAddress());
           			  isSuc = updateContactTagOfEmail(emails, 3);
        		   }
        	    }
        	} catch (Exception e) {
        		e.printStackTrace();
    	    } finally {
    		  if(cursor != null){
    		    cursor.close();
    		  }
    		  
    		  // Runs after the cursor is closed, including after insertContact or
    		  // updateContactTagOfEmail, which leave the database open.
    		  mHelper.closeDatabase();
        	}

        	return isSuc;
    	}
    }

	/**
	 * Get the raw contact ID of a local contact
	 * @param long contactId local contact ID
	 * @return　 Success: Returns the raw contact ID, fail : Returns -1.
	 */
	public long getRawContactIdByLocalId(long contactId){
    	// Returns -1 when no contacts row has this local id or the query fails.
    	long rawId = -1;
    	
    	synchronized (MSYNOBJ){
        	Cursor cursor = null;
        	
        	try{
        		cursor = mHelper.query("contacts",
     	    		   new String[] {"raw_contact_id"},
                       "_contact_id=?",
                       new String[]{ String.valueOf(contactId)}, 
                       null);

        		if(cursor != null && cursor.moveToFirst()){
                	rawId = cursor.getInt(0);
        		}   		
        	}catch(Exception e){
        		e.printStackTrace();
        	}finally{
        		if(cursor != null){
        			cursor.close();
        		}
        		
        		mHelper.closeDatabase();
        	}

        	return rawId;
    	}
    }

	/**
	 * Close the database
	 */
	public void closeDatabase(){
		// Taken under the lock, so the database is not closed while another locked method is using
		// it.
		synchronized (MSYNOBJ){
			mHelper.closeDatabase();
		}
	}

	/**
	 * E-mail address already exists to determine
	 * @param address E-mail address
	 * @return true if it exists; false otherwise
	 */
	public boolean isMailAddressAlreadyExist(String address){
    	boolean isSuc = false;

    	synchronized (MSYNOBJ){
        	Cursor cursor = null;

        	try {
        	   // LIKE without wildcards, so an address differing only in ASCII letter case counts
        	   // as existing.
        	   cursor = mHelper.query("emails",
		    	     new String[] {"email_address"},
                     "email_address like ?",
                     new String[]{ address }, 
                     null);

        	    if(cursor != null && cursor.moveToFirst()){
        		   isSuc = true;
        	    }    		
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		if(cursor != null){
        			cursor.close();
        		}
        		
        		mHelper.closeDatabase();
        	}

            return isSuc;
    	}
    }

	/**
	 * According to the labels on the access to E-mail address
	 * @param	 contactTag
	 * @return	return the number
	 */
	public int getEmailCountByTag(int contactTag){
		int num;
    	synchronized (MSYNOBJ){
    		// The counting is done by the helper; the lock keeps it from running while another
    		// method closes the database.
    		num = mHelper.getEmailCountByTag(contactTag);
    		mHelper.closeDatabase();
    	}
	    return num;
    }

	/**
	 * Get the total number of contacts
	 * @param				tag
	 * @return				int
	 */
	public int getContactsCount(int contactTag){
    	
    	synchronized (MSYNOBJ){
    		// The database is closed before the lock is released, so the next call starts with it
    		// closed.
    		int num = mHelper.getContactsCount(contactTag);
        	mHelper.closeDatabase();
             
    	    return num;
    	}
    }

  //////////////////////////////////contacts group/////////////////

	/**
	 * Establishment of the contact group
	 * @param				ContactsGroup
	 * @return				long	ID of the new group, -1 on failure
	 */	
	public long insertGroup(Group contactsGroup){
		// Returns the new group row id, or -1 when nothing was inserted.
		long insertResult = -1L;

        synchronized(MSYNOBJ){
        	if(contactsGroup == null){
        		return insertResult;
        	}
        	
            // A group with a null name throws here, outside the try; a name that is blank after
            // trimming returns -1.
            String groupName = contactsGroup.getGroupName().trim();
            if(TextUtils.isEmpty(groupName)){
                return insertResult;
            }
             
         	Cursor cursor = null;

         	try{
         		// Group names are matched exactly; an existing name means nothing is inserted and
         		// -1 is returned.
         		cursor = mHelper.query("contactsgroup",
          			   new String[] {"_id"},
                       "group_name=?",
                       new String[]{ groupName }, 
                       null);

         		if(cursor != null && !cursor.moveToFirst()){
         			ContentValues values = new ContentValues();
              		if(contactsGroup.getGroupName() != null)
              		{
          	            values.put("group_name", groupName);
               	        values.put("group_description", contactsGroup.getGroupDesc());
               	        // The sort key is derived from the trimmed name, so queryGroup sorts by
               	        // it.
               	        values.put("group_sortkey", PinyinHelper.getSortKey(groupName).getLetters());
               	        insertResult = mHelper.insert("contactsgroup", values);
              		}
         		}
         	} catch (Exception e) {
                e.printStackTrace();
         	} finally {
        		if(cursor != null){
                    cursor.close();
        		}

        		// Closes the database on every path after the lookup, including when the name
        		// already exists.
        		mHelper.closeDatabase();
         	}

        	return insertResult;
    	}
    }
    
	/**
	 * Query for all groups
	 * @return				List<ListItems>
	 */
    public List<ListItems> queryGroup(){
        List<ListItems> contactsList = new ArrayList<ListItems>();

        synchronized (MSYNOBJ){
        	Cursor cursor = null;

            try {
            	// Sorted by group_sortkey with the localized collation; the groups are built
            	// without their member lists.
            	cursor = mHelper.query("contactsgroup",
            			           null, 
            			           null, 
            			           null, 
            			           "group_sortkey COLLATE LOCALIZED ASC");
            	 if (cursor != null && cursor.moveToFirst()) {
            		  do{
        	      	    long groupId = cursor.getLong(cursor.getColumnIndex("_id"));
        	      	    String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        	      	    String groupDesc = cursor.getString(cursor.getColumnIndex("group_description"));
        	      	    String sortKey = cursor.getString(cursor.getColumnIndex("group_sortkey"));
        	      	    
            		    Group group = new Group(groupId, groupName, groupDesc, sortKey);

            		    contactsList.add(group);
            		  } while (cursor.moveToNext());
                  }
            } catch (Exception e) {
                 e.printStackTrace();
            } finally {
            	 if(cursor != null){
            		cursor.close();
            	 }
            	 
            	 mHelper.closeDatabase();
            }

            return contactsList;
        }
    }
    
	/**
	 * Delete a group contact
	 * @param				long groupId
	 * @return				boolean
	 */	
	public boolean deleteGroupById(long groupId){
		boolean isDeleteSuc = false;

        synchronized (MSYNOBJ){
        	// Deleted by row id; membership rows are removed only when the group row actually
        	// existed.
        	long result = mHelper.delete("contactsgroup", 
            		"_id=?", new String[]{String.valueOf(groupId)});

            if(result > 0){
               isDeleteSuc = true;

               mHelper.delete("group_contacts", 
            		 "group_id=?", new String[]{String.valueOf(groupId)});
            }

            // The database is left open here.
            return isDeleteSuc;
        }
	}

	/**
	 * Update the group contact
	 * @param				ContactsGroup
	 * @return				boolean
	 */	   
	public boolean updateGroup(Group contactsGroup){
        boolean isUpdateSuc = false;
        long updateResult = -1L;
        
        synchronized(MSYNOBJ){
        	 ContentValues values = new ContentValues();
        	 // contactsGroup and its name must not be null; a name that is blank after trimming
        	 // skips the update and returns false.
        	 String groupName = contactsGroup.getGroupName().trim();
             
         	 if(!TextUtils.isEmpty(groupName)){
         		 Cursor cursor = null;

         		 try{
         			 // Another group with the same name already exists
         			 cursor = mHelper.query("contactsgroup",
            			 null,
                    	 "group_name=? and _id!=?",
                    	 new String[]{ groupName, String.valueOf(contactsGroup.getGroupId())}, 
                    	 null);

         			 if(cursor != null && cursor.moveToFirst()){
        		        // Returning from inside the try still runs the finally, which closes the
        		        // cursor and the database.
        		        return false;
         			 }
         		 }catch(Exception e){
        		   e.printStackTrace();
         		 }finally{
        	   	   if(cursor != null){
                      cursor.close();
        	   	   }
        		
        	   	   mHelper.closeDatabase();
        		 }
          	     
          	     values.put("group_name", groupName);
          	     values.put("group_description", contactsGroup.getGroupDesc());
          	     // The sort key is taken from the Group as given, not derived from the new name as
          	     // insertGroup does.
          	     values.put("group_sortkey", contactsGroup.getGroupSortKey());

                 updateResult = mHelper.update("contactsgroup",
                   values,
        	       "_id=?",
        	       new String[]{ String.valueOf(contactsGroup.getGroupId())});
         	} 
         		 
         	// False when no row has the group's id.
         	if(updateResult > 0){
         		isUpdateSuc = true;
         	}

         	mHelper.closeDatabase();
         	return isUpdateSuc;
        }    
    }
    
	/**
	 * Querying the group cursor
	 * @return				cursor
	 */
	public Cursor queryGroups() {
        // The caller owns the returned cursor and must close it; the database is left open for it.
        Cursor cursor = null;

        synchronized(MSYNOBJ){
        	cursor = mHelper.query("contactsgroup",
        			               null, 
        			               null, 
        			               null, 
        			               "group_sortkey COLLATE LOCALIZED ASC");

            return cursor;
        }
    }

	/**
	 * Querying all contact groups
	 * @return				List<Group>
	 */
	public List<Group> queryAllGroup(){
    	// Unlike queryGroup, the groups are returned unsorted, each with the addresses of its
    	// members.
    	List<Group> contactsGroupList = new ArrayList<Group>();

    	synchronized (MSYNOBJ){
			Cursor cursor = null;

			try {
				cursor = mHelper.query(
						"contactsgroup", 
						null, 
						null, 
						null, 
						null);
				
				if (cursor != null && cursor.moveToFirst()) {
					do {
						Cursor memberCursor = null;

						int id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						String name = cursor.getString(cursor
								.getColumnIndex("group_name"));
						String desc = cursor.getString(cursor.getColumnIndex(
								"group_description"));
						List<String> emailAddressList = new ArrayList<String>();
						
						try {
							// A failure here is printed only, so that group is still added with an
							// empty or partial address list.
							memberCursor = mHelper.query(
									"group_contacts",
									new String[] { "group_emial_address" },
									"group_id=?",
									new String[] { String.valueOf(id) }, null);
							
							if (memberCursor != null && memberCursor.moveToFirst()) {
								do {
									String emailAddress = memberCursor.getString(memberCursor.getColumnIndex("group_emial_address"));
										
									emailAddressList.add(emailAddress);
								} while (memberCursor.moveToNext());
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if(memberCursor != null){
								memberCursor.close();
							}
						}
						
						contactsGroupList.add(new Group(id, name, desc,emailAddressList));
					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}

				// Closed once, after every group's member query has run.
				mHelper.closeDatabase();
			}

			return contactsGroupList;
    	}
    }
    
	/**
	 * Batch write group
	 * @param				List<ListItems>
	 * @return				boolean
	 */	
	public boolean insertAllGroup(List<ListItems> groupList){
        // No transaction of its own; insertGroup and insertGroupContacts each open and close the
        // database.
        boolean isSuc = false;

        synchronized (MSYNOBJ){
        	if(groupList == null || groupList.size() <= 0){
        		return isSuc;
        	}

        	for(ListItems listItems : groupList){
        		if(listItems instanceof Group){
		    		Group group = (Group)listItems;
                    // A name that already exists yields -1, and insertContactGroup rejects ids of
                    // 0 or below, so that group's members are skipped.
                    long groupId = insertGroup(group);

                    boolean returnValue = insertGroupContacts(new GroupContacts(new Group(groupId), 
                    		group.getEmailAddressList()));
                    // True when any group received at least one member.
                    if(returnValue){
                    	isSuc = true;
                    }
        		}
        	}

   		    return isSuc;
        }    
    }
 
	/**
	 * Batch to the contact group
	 * @param				GroupContacts
	 * @return				boolean
	 */	   
	public boolean insertGroupContacts(GroupContacts groupContacts){
    	boolean isSuc = false;

    	synchronized (MSYNOBJ){
    		// A null argument returns false before any database is opened.
    		if(groupContacts == null){
	    		return isSuc;
	    	}
	    	mHelper.db = mHelper.getWritableDatabase();
			mHelper.db.beginTransaction();
			
	    	try {
	    		// Both the group and the address list must be non-null; otherwise the exception is
	    		// caught, the transaction rolls back and false is returned.
	    		long groupId = groupContacts.getGroup().getGroupId();

                List<String> emailAddresslist = groupContacts.getEmailAddresslist();
                if(groupContacts != null && emailAddresslist.size() > 0){
        	       for(String emailAddress : emailAddresslist){
        		      // Once set, the flag stays true, so the result is true if at least one
        		      // membership row was inserted.
        		      boolean result = insertContactGroup(groupId, emailAddress);
        		      if(result){
     		             isSuc = true;
        		      }
                   }
                }
		    	
				// Addresses that were already members return false but do not undo the others.
				mHelper.db.setTransactionSuccessful();
			}catch (Exception e) {
				isSuc = false;
				Log.e("AicoMail", TAG + ".insertGroupContacts() exception: " + e);
			}finally{
				mHelper.db.endTransaction();
				mHelper.closeDatabase();
			}
			
	    	return isSuc;
    	}
    }
    
	/**
	 * Add an E-mail address to a group
	 * @param				groupId,emailAddress
	 * @return				boolean
	 */	  
    public boolean insertContactGroup(long groupId, String emailAddress){
        // Unlocked and leaves the database open, so insertGroupContacts can call it inside its
        // transaction.
        boolean isSuc = false;

        // An id of 0 or below, or an empty address, returns false; a null address throws.
        if(groupId <= 0 || emailAddress.length() <= 0){
        	return isSuc;
        }
        
        Cursor cursor = null;

     	try {
     		// Skips the insert when this exact group and address pair already exists, so
     		// membership rows are not duplicated.
     		cursor = mHelper.query("group_contacts",
     			   new String[] {"_id"},
                   "group_id=? and group_emial_address=?",
                   new String[]{String.valueOf(groupId), String.valueOf(emailAddress)}, 
                   null);

     		if(cursor != null && !cursor.moveToFirst()){
                 ContentValues values = new ContentValues();
           	     values.put("group_id", groupId);
           	     values.put("group_emial_address", emailAddress);
           	     
           	     long insertResult = mHelper.insert("group_contacts", values);
           	     if(insertResult > 0){
           	    	 isSuc = true;
                 }
     		}
     	} catch (Exception e) {
            e.printStackTrace();
     	} finally {
    		if(cursor != null){
                cursor.close();
    		}
     	}

    	return isSuc;
    }
    
	/**
	 * Query the contacts of a contact group
	 * @param				long groupId
	 * @return				List<ListItems>
	 */	  
	public List<ListItems> queryContactsByGroupId(long groupId){
        List<ListItems> contactsList = new ArrayList<ListItems>();

        synchronized (MSYNOBJ){
            // The reads run inside a transaction held until every member has been looked up.
            mHelper.db = mHelper.getWritableDatabase();
			mHelper.db.beginTransaction();
            Cursor cursor = null;

            try {
          	   Cursor contactCursor = null;
        	   List<String> emailAddressList = new ArrayList<String>();
        	   // Membership rows are read first, then each address is looked up separately.
        	   cursor = mHelper.query("group_contacts",
       	               null, 
        	    	   "group_id=?", 
        	    	   new String[]{String.valueOf(groupId)}, 
        	    	   null);
          	   
        	   if (cursor != null && cursor.moveToFirst()) {
            	   do{   
       		           String emailAddress = cursor.getString(cursor.getColumnIndex("group_emial_address"));
       		           emailAddressList.add(emailAddress);
            		   
         		       try {
         		    		// Query the data
         		    	    contactCursor = mHelper.query("email_contact",
         		                  null, 
         		                  "email_address=?", 
         		                  new String[]{String.valueOf(emailAddress)}, 
         		                  "sort_key COLLATE LOCALIZED ASC"); 
                         
         		    	    if (contactCursor != null && contactCursor.moveToFirst()) {
         		    	       do{
        		              		int contactId = contactCursor.getInt(contactCursor.getColumnIndex("contact_id"));
        		              		int rawContactId = contactCursor.getInt(contactCursor.getColumnIndex("raw_contact_id"));
        		              		byte[] contactPhotoIn = contactCursor.getBlob(contactCursor.getColumnIndex("contact_photo"));
        		              		String contactName = contactCursor.getString(contactCursor.getColumnIndex("contact_name"));
        		              		int contactType = contactCursor.getInt(contactCursor.getColumnIndex("contact_type"));
        		              		String contactSortKey = contactCursor.getString(contactCursor.getColumnIndex("sort_key"));
                        
        		              		int emailId = contactCursor.getInt(contactCursor.getColumnIndex("_id"));
            	                    int emailTag = contactCursor.getInt(contactCursor.getColumnIndex("contact_tag"));
   
            	                    Emails email = new Emails();
            	                    email.setEmailId(emailId);
            	                    // The address stored on the Emails object is the one from the
            	                    // group row, not from the contact row.
            	                    email.setEmailAddress(emailAddress);
            	                    email.setContactTag(emailTag);

            	                    // This constructor takes the raw contact id first; the local
            	                    // contact id and sort key are set afterwards.
            	                    Contact contact = new Contact(rawContactId, contactName, contactType, contactPhotoIn,email);                	                 		 
            		              		                         		       
            	                    contact.setContactId(contactId);
            	                    contact.setContactSortKey(contactSortKey);
            			   
            		                contactsList.add(contact);
         		    	        }while (contactCursor.moveToNext());
         		    	    }
         		    	} catch (Exception e) {
         		    		// A failed lookup for one member is printed only, and the loop moves
         		    		// on to the next address.
         		    		e.printStackTrace();
         		    	} finally {
         		    		if(contactCursor != null){
                                contactCursor.close();
         		    		}
         		    	}
          		   } while (cursor.moveToNext());
       		   }

    	       mHelper.db.setTransactionSuccessful();
    		} catch (Exception e) {
    			Log.e("AicoMail", TAG + ".queryContactsByGroupId() exception: " + e);
    		} finally {
    		    if(cursor != null){
                   cursor.close();
    		    }
    		  
    		    mHelper.db.endTransaction();
  	            mHelper.closeDatabase();
    		}
    	
    	    } 
    	
    	    // Sorted with the items' natural ordering after the lock is released; the list is
    	    // local, so no lock is needed for it.
    	    Collections.sort(contactsList);
        	return contactsList;
        
    }
	
	/**
	 * According to the contact address and id removed from the contact group
	 * @param				long groupId,List<ListItems>
	 * @return				boolean
	 */	  
	public boolean removeContactsFromGroup(long groupId, List<ListItems> removeConcactsList){
        boolean isRemove = false;

        synchronized (MSYNOBJ){
        	// An empty or null list returns false before any database is opened.
        	if(removeConcactsList == null || removeConcactsList.size() <= 0){
    			return isRemove;
    		}
        	
        	mHelper.db = mHelper.getWritableDatabase();
			mHelper.db.beginTransaction();
			
    		try {
        	   for(ListItems listItems : removeConcactsList){
        		   if(listItems instanceof Contact){
        			  Contact contact = (Contact)listItems;
        			  // Matches the membership row exactly by group id and address; a Contact with
        			  // no Emails throws, and the whole batch is rolled back.
        			  long result = mHelper.delete("group_contacts",
                               "group_id=? and group_emial_address=?",
                               new String[]{String.valueOf(groupId), String.valueOf(contact.getEmails().getEmailAddress())});

        			  // Once set, the flag stays true, so the result is true if at least one row
        			  // was removed.
        			  if(result > 0){
                          isRemove = true;
        			  }
        		   }
        	   }
        	   
               mHelper.db.setTransactionSuccessful();
    		} catch (Exception e) {
    			isRemove = false;
    			Log.e("AicoMail", TAG + ".removeContactsFromGroup() exception: " + e);
    		} finally {
        	    mHelper.db.endTransaction();
    	        mHelper.closeDatabase();
    		}

    		return isRemove;
        }
    }
    
	/**
	 * Obtain the raw contact IDs of a system contact
	 * @param				long contactId
	 * @return				ArrayList<Long>
	 */	  
    public ArrayList<Long> queryForRawContactIds(long contactId){
        // Reads the platform contacts provider, not the local database, and takes no lock; no
        // match or a failure gives an empty list.
        Cursor rawContactIdCursor = null;
        ArrayList<Long> rawContactId = new ArrayList<Long>();

        try{
        	rawContactIdCursor = mContext.getContentResolver().query(
        	ContactsContract.RawContacts.CONTENT_URI,
        	new String[]{ContactsContract.RawContacts._ID},
        	ContactsContract.RawContacts.CONTACT_ID + "=" + contactId,
        	null,
        	null
        	);

        	if (rawContactIdCursor != null && rawContactIdCursor.moveToFirst()) {
             	do{
             	   // Collects each raw contact id that belongs to the given system contact.
             	   rawContactId.add(rawContactIdCursor.getLong(0));
          	    } while (rawContactIdCursor.moveToNext());
        	}
        	
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
            if (rawContactIdCursor != null) {
        	    rawContactIdCursor.close();
            }
        }

        return rawContactId;
    }
    
	/**
	 * Access to the system Contact ID of a raw contact
	 * @param				long rawContactId
	 * @return				long
	 */	  
    public long queryForContactId(long rawContactId){
        // Reads the platform contacts provider without the lock; returns -1 when the raw contact
        // is unknown or the query fails.
        Cursor contactIdCursor = null;
        long contactId = -1;

        try
        {
        	contactIdCursor = mContext.getContentResolver().query(
        	ContactsContract.RawContacts.CONTENT_URI,
        	new String[]{ContactsContract.RawContacts.CONTACT_ID},
        	ContactsContract.RawContacts._ID + "=" + rawContactId,
        	null,
        	null
        	);

        	if (contactIdCursor != null && contactIdCursor.moveToFirst())
        	{
        		contactId = contactIdCursor.getLong(0);
        	}
        }
        catch (Exception e)
        {
                e.printStackTrace();
        }
        finally
        {
            if (contactIdCursor != null)
            {
        	    contactIdCursor.close();
            }
        }

        return contactId;
    }

	/**
	 * Build the contact list from a cursor and close the cursor
	 * @param				Cursor cursor
	 * @return				List<ListItems>
	 */	  
    public List<ListItems> getList(Cursor cursor){
    	// Exceptions are not caught here, so they reach the caller, but the finally always closes
    	// the cursor passed in.
    	List<ListItems> contactsList = new ArrayList<ListItems>();

		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Each column is located by name, so the cursor must come from a source that
					// carries all the columns read below.
					int emailId = cursor.getInt(cursor.getColumnIndex("_id"));
					// Get address information
					String emailAddress = cursor.getString(cursor.getColumnIndex("email_address"));
					// Acquisition of people's information
					String contactName = cursor.getString(cursor.getColumnIndex("contact_name"));
					long contactId = cursor.getInt(cursor.getColumnIndex("contact_id"));
					long rawContactId = cursor.getLong(cursor.getColumnIndex("raw_contact_id"));
					byte[] contactPhotoIn = cursor.getBlob(cursor.getColumnIndex("contact_photo"));
					String sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
					int contactType = cursor.getInt(cursor.getColumnIndex("contact_type"));

					// Only id and address are set, so the Emails tag is left at its default.
					Emails emails = new Emails();
					emails.setEmailId(emailId);
					emails.setEmailAddress(emailAddress);

					// Each row becomes one Contact holding a single address, so a contact with two
					// addresses appears twice in the list.
					Contact contact = new Contact(contactId, rawContactId,contactName, contactPhotoIn, sortKey, contactType, emails);

					contactsList.add(contact);
				} while (cursor.moveToNext());
			} 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contactsList;
	}

	/**
	 * Access to the Contact Name and Address Collection
	 * @return				HashMap<String, String>
	 */
	public HashMap<String, String> getContactNameAddressMap(){
		// Each key is an address; when the same address occurs in several rows, the last row read
		// wins.
		HashMap<String, String> map = new HashMap<String, String>();

		Cursor cursor = null;

		synchronized (MSYNOBJ){

    		try {
    		 // Reads only the address and name columns, with no filter and no order.
    		 cursor = mHelper.query("email_contact",
    			 new String[] {
                "email_address",
                "contact_name"
                },
                   null, 
                   null, 
                   null);
    		
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Get address information
					String emailAddress = cursor.getString(cursor.getColumnIndex("email_address"));
					// Acquisition of people's information
					String contactName = cursor.getString(cursor.getColumnIndex("contact_name"));

					map.put(emailAddress, contactName);
				} while (cursor.moveToNext());
			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    		  if(cursor != null){
    		     cursor.close();
    	      }
    		  // Closes the database after the map is built, even when the query failed and the map
    		  // is empty.
    		  mHelper.closeDatabase();
    		}

			return map;
		}
   }
}
