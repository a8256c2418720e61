/*
 * Feeds a contacts screen with rows that are either groups or contacts, showing a photo, name,
 * email and a letter header for each contact. changeList swaps in new items, clears groupCount,
 * then calls createSelection, which counts the groups, decodes each contact's photo into
 * photoHashMap and builds alphaIndexer, mapping a letter to the position where a run of that
 * letter starts. getView reuses row views through ViewHolder and hands contacts to
 * bindContactView. The mode and the batch flag decide whether a row shows a checkbox or an action
 * button. The button puts the tapped contact in emailSelected and then calls the listener.
 */
package com.huawei.dsm.mail.contacts.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.contacts.bean.Contact;
import com.huawei.dsm.mail.contacts.bean.Group;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.widget.ChecklistItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * This class implements an adapter for building a list of contacts and
 * groups in the Contacts Activity.
 */
public class ContactsAdapter extends BaseAdapter {

    /**
     * Compared with context.getClass().toString(), which yields "class " plus the full class name,
     * so this tells whether the adapter is hosted by the pick screen.
     */
    private static final String CONTACTS_PICK_CLASS = "class com.huawei.dsm.mail.contacts.activity.ContactPickActivity";

    /**
     * When true, rows show checkboxes instead of the action button, and letter headers stop
     * skipping past the leading groups.
     */
    private boolean isBatchOption = false;

    /**
     * Decoded photos keyed by raw contact id; a null value means the contact has no usable photo
     * and the default drawable is shown.
     */
    private HashMap<Long, Bitmap> photoHashMap = new HashMap<Long, Bitmap>();

    /**
     * Holds the contact whose row button was tapped, read back through getEmailSelected by the
     * listener side.
     */
    private ArrayList<ListItems> emailSelected = new ArrayList<ListItems>();

    private List<ListItems> list = new ArrayList<ListItems>();

    private ContactsListener mListener;

    private boolean mNotifyOnChange = true;

    /**
     * One of CONTACTS_ALL, CONTACTS_SUGGEST or CONTACTS_BLACKLIST; only the two-argument
     * changeList changes it.
     */
    private int mMode = CONTACTS_ALL;

    private static final int CONTACTS_ALL = 1;

    private static final int CONTACTS_SUGGEST = 2;

    private static final int CONTACTS_BLACKLIST = 3;

    /**
     * Letter ("A" to "Z" or "#") to list index, rebuilt as a new map on every createSelection
     * call.
     */
    private HashMap<String, Integer> alphaIndexer;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Count of Group items in list, reset by changeList before createSelection counts them again.
     */
    private int groupCount = 0;

    private boolean isFromContactsPick = false;

    /**
     * The list is still empty here, so createSelection only creates an empty alphaIndexer, which
     * keeps getAlphaIndexer non-null before the first changeList.
     */
    public ContactsAdapter(Context context, ContactsListener listener) {
        super();

        this.context = context;
        this.mListener = listener;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (this.list != null) {
            createSelection(this.list);
        }

        isFromContactsPick = context.getClass().toString()
                .equals(CONTACTS_PICK_CLASS);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;

        // A recycled view with no holder tag is treated like no view at all and a fresh row is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            view = ChecklistItem.create(context, inflater,
                    R.layout.contact_list_item, parent);

            holder = new ViewHolder();
            holder.check = (CheckedTextView) view
                    .findViewById(R.id.list_item_check);
            ((ChecklistItem) view).setCheckable(holder.check);
            holder.photoView = (ImageView) view
                    .findViewById(R.id.list_item_photo);
            holder.alphaLetter = (TextView) view
                    .findViewById(R.id.list_item_alpha);
            holder.nameView = (TextView) view.findViewById(R.id.list_item_name);
            holder.emailAddressView = (TextView) view
                    .findViewById(R.id.list_item_data);
            holder.button = (ImageView) view.findViewById(R.id.button);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        ListItems listItems = (ListItems) getItem(position);

        // If batch option or from the ContactPick screen, show the checkbox
        if (isBatchOption || isFromContactsPick) {
            // Outside batch or pick mode the button's visibility is left to the group branch or to
            // bindContactView.
            holder.button.setVisibility(View.GONE);
            holder.check.setVisibility(View.VISIBLE);

        } else {
            holder.check.setVisibility(View.GONE);

        }

        if (listItems instanceof Group) {
            Group contactsGroup = (Group) listItems;

            // Only the group at position 0 gets the groups header, which assumes groups occupy the
            // leading positions, as the groupCount offsets elsewhere also do.
            if (position == 0) {
                holder.alphaLetter.setVisibility(View.VISIBLE);
                holder.alphaLetter.setText(R.string.contacts_groups);
            } else {
                holder.alphaLetter.setVisibility(View.GONE);
            }

            holder.button.setVisibility(View.GONE);

            holder.photoView.setImageResource(R.drawable.default_group_photo);

            holder.nameView.setText(contactsGroup.getGroupName());
            holder.emailAddressView.setText(contactsGroup.getGroupDesc());

        } else if (listItems instanceof Contact) {

            bindContactView(listItems, holder, position);

        }

        view.setTag(holder);

        return view;
    }

    /**
     * Fills a contact row: photo from the cache, letter header, name, email, and a mode-dependent
     * action button whose click handler captures this contact.
     */
    private void bindContactView(ListItems listItems, ViewHolder holder,
            int position) {
        String alpha;
        final Contact contact = (Contact) listItems;

        // Get contact email address, name, and sort key.
        String emailAddress = contact.getEmails().getEmailAddress();
        String contactName = contact.getContactName();
        String sortkey = contact.getContactSortKey();

        // get photo
        Bitmap photo = photoHashMap.get(contact.getRawContactId());
        // Suggest mode always shows the default photo, even when a decoded one is cached.
        if (mMode == CONTACTS_SUGGEST || photo == null) {
            holder.photoView.setImageResource(R.drawable.default_contact_photo);
        } else {
            holder.photoView.setImageBitmap(photo);
        }
        alpha = getAlpha(sortkey);

        // display the alpha letter.
        String previewStr = " ";
        // The header shows when the previous row is not a contact, or its letter differs. Example
        // in all mode with groupCount 2 and items [G, G, Alice, Adam, Bob]: position 2 sees a
        // group, keeps " " and shows "A"; position 3 sees "A" and hides; position 4 shows "B".
        if (position - 1 >= 0) {
            if (list.get(position - 1) instanceof Contact) {
                // In suggest or blacklist mode, or in batch mode, no leading group rows are
                // skipped, so any previous contact counts.
                int num = mMode == CONTACTS_ALL && !isBatchOption ? groupCount : 0;
                if ((position - 1) >= num) {
                    previewStr = getAlpha(((Contact) list.get(position - 1))
                            .getContactSortKey());
                } else {
                    previewStr = " ";
                }
            }
        }

        // The preview contact item's alpha letter is not the same with current
        // item's alpha letter.
        if (!previewStr.equals(alpha)) {
            holder.alphaLetter.setVisibility(View.VISIBLE);
            holder.alphaLetter.setText(alpha);
        } else {
            holder.alphaLetter.setVisibility(View.GONE);
        }

        // set contact name
        holder.nameView.setText(contactName);

        // set contact email address
        holder.emailAddressView.setText(emailAddress);

        // The button only appears outside batch mode, with a suggest-add icon or a
        // blacklist-delete icon.
        if (CONTACTS_SUGGEST == mMode && !isBatchOption) {
            holder.button.setImageBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.suggest_add));
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing first means the listener always finds exactly this one contact in
                    // emailSelected.
                    emailSelected.clear();
                    emailSelected.add(contact);
                    mListener.addSuggestedContactTo();
                }
            });
        } else if (CONTACTS_BLACKLIST == mMode && !isBatchOption) {
            holder.button.setImageBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.blacklist_delete));
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    emailSelected.clear();
                    emailSelected.add(contact);
                    mListener.deleteFromBlacklist();
                }
            });
        } else {
            holder.button.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

    /**
     * Replaces the items and switches mode. The listener's noContacts is called whatever the size
     * of the new list, and a null list leaves the adapter empty.
     */
    public void changeList(List<ListItems> newList, int mode) {
        mMode = mode;

        this.groupCount = 0;

        list.clear();
        if (newList != null)
            list.addAll(newList);

        mListener.noContacts();

        createSelection(list);

        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Same as the two-argument version but keeps the current mode.
     */
    public void changeList(List<ListItems> newList) {
        this.groupCount = 0;

        list.clear();
        if (newList != null)
            list.addAll(newList);

        mListener.noContacts();

        createSelection(list);

        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Walks the items once, counting groups, refreshing cached photos and recording where each
     * letter run starts among the contacts.
     */
    private void createSelection(List<ListItems> newList) {

        if (newList != null) {

            int listSize = newList.size();

            alphaIndexer = new HashMap<String, Integer>();

            for (int i = 0; i < listSize; i++) {
                ListItems items = newList.get(i);

                if (items instanceof Group) {

                    this.groupCount++;

                } else if (items instanceof Contact) {

                    Contact contact = (Contact) newList.get(i);
                    byte[] photoIn = contact.getContactPhotoIn();

                    Bitmap lastPhoto = photoHashMap
                            .get(contact.getRawContactId());
                    // The old bitmap for this id is recycled before its entry is replaced, so it
                    // must not be displayed after this call.
                    if (lastPhoto != null) {
                        lastPhoto.recycle();
                    }
                    if (photoIn != null) {
                        // decodeByteArray gives null for bytes it cannot decode; that null is
                        // stored, and the row falls back to the default photo.
                        Bitmap photo = BitmapFactory.decodeByteArray(photoIn,
                                0, photoIn.length);

                        photoHashMap.put(contact.getRawContactId(), photo);
                    } else {
                        photoHashMap.put(contact.getRawContactId(), null);
                    }

                    String alpha = getAlpha(contact.getContactSortKey());
                    String previewStr = " ";
                    // Compares with the previous item only when it lies past the groups. Example:
                    // groupCount 1, items [G, Ann, Amy]: i=1 keeps " ", putting "A"→1; i=2 sees
                    // "A" and adds nothing. A later non-adjacent "A" run would overwrite the entry
                    // with its own start.
                    if ((i - 1) >= this.groupCount) {
                        ListItems item = newList.get(i - 1);
                        if (item instanceof Contact) {
                            previewStr = getAlpha(((Contact) item)
                                    .getContactSortKey());
                        }
                    }
                    if (!previewStr.equals(alpha)) {
                        alphaIndexer.put(alpha, i);
                    }

                }
            }

        } else {
            photoHashMap.clear();
            alphaIndexer.clear();
        }
    }

    // get alpha letter from contact sort key; if the key is empty or does not
    // start with a letter, return #.
    private String getAlpha(String sortKey) {
        String alpha;
        if (sortKey == null) {
            alpha = "#";
        } else {
            if (sortKey.trim().length() == 0) {
                alpha = "#";
            } else {
                // Uses the first character of the trimmed key, so " zoe" gives "Z" and "1abc"
                // gives "#".
                char firstchar = sortKey.trim().substring(0, 1).charAt(0);
                // Only ASCII letters qualify; any other first character, including accented
                // letters, maps to "#".
                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                if (pattern.matcher(firstchar + "").matches()) {
                    alpha = (firstchar + "").toUpperCase();
                } else {
                    alpha = "#";
                }
            }
        }
        return alpha;
    }

    /**
     * Recycles every cached bitmap but leaves the entries in the map, so rows bound afterwards
     * could still receive a recycled bitmap.
     */
    public void recycleBitmap() {
        Iterator<Map.Entry<Long, Bitmap>> iter = photoHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, Bitmap> entry = iter.next();
            Bitmap bitmap = entry.getValue();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public boolean isBatchOption() {
        return isBatchOption;
    }

    /**
     * Rows take on the new flag only when they are next bound, and createSelection's index keeps
     * using groupCount either way.
     */
    public void setBatchOption(boolean isBatchOption) {
        this.isBatchOption = isBatchOption;
    }

    public ArrayList<ListItems> getEmailSelected() {
        return emailSelected;
    }

    /**
     * The returned map is the live one and is replaced on the next changeList.
     */
    public HashMap<String, Integer> getAlphaIndexer() {
        return alphaIndexer;
    }

    /**
     * Caches a row's child views so a recycled row skips repeated findViewById lookups.
     */
    private class ViewHolder {
        private CheckedTextView check;

        private ImageView photoView;

        private TextView alphaLetter;

        private TextView nameView;

        private TextView emailAddressView;

        private ImageView button;

    }

}
