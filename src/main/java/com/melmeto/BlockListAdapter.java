/*
 * Backs an ExpandableListView of blocked entries: group 0 lists senders from parallel name and
 * number lists through a name-sorted data array, and group 1 lists series strings. Each row icon
 * opens a yes/no dialog. Confirming removes the entry from the shared lists and undoes its
 * contacts-provider effect, either by deleting a phone row from the contact named "Call Blocker"
 * or by clearing SEND_TO_VOICEMAIL. It then installs a new adapter built on the same lists and
 * overwrites a private text file. Header icons hand adding over to BlockListActivity. The lists
 * are held by reference and changed in place, so the activity and every replacement adapter share
 * them, and data is rebuilt and re-sorted after a sender removal.
 */
package com.melmeto;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Group titles come from the groups list passed in; getChildrenCount gives children to position 0
 * from data and to position 1 from listblockSeries, and every other position has none.
 */
public class BlockListAdapter extends BaseExpandableListAdapter {

    /**
     * Column order matters: checkContactBlockList reads column 0, which is the contact _ID.
     */
    static final String[] CONTACTS_SUMMARY_PROJECTION = new String[]{
            ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.STARRED, ContactsContract.Contacts.TIMES_CONTACTED,
            ContactsContract.Contacts.CONTACT_PRESENCE, ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.HAS_PHONE_NUMBER,};
    /**
     * Replacement adapter created after each removal; once it is installed on lv1, the list no
     * longer uses this instance.
     */
    private BlockListAdapter expListAdapter;
    /**
     * Parallel lists: index i of smslogcontact is a name and the same index of smslognumber is its
     * number, possibly empty; every removal deletes the same index from both so they stay aligned.
     */
    List<String> smslogcontact, smslognumber;
    private ArrayList<String> groups;
    /**
     * Rows of {name, number, index into the parallel lists as a string}, sorted by name; column 2
     * lets a sorted row find its entry again.
     */
    String[][] data;
    List<String> listblockSeries, listblockkeys;
    Context mContext;

    ExpandableListView lv1;
    /**
     * When arr_sort has entries, group 0 child positions are taken as indexes into arr_sort rather
     * than data; arr_sort1 is removed at the same position so the two stay parallel.
     */
    private ArrayList<String> arr_sort = new ArrayList<>();
    private ArrayList<String> arr_sort1 = new ArrayList<>();

    BlockListActivity blockList;
    /**
     * Reassigned each time a dialog is built, so they refer to the buttons of the most recent
     * dialog.
     */
    LinearLayout layoutYes, layoutNo;

    /**
     * Selects the file in WriteBlockItemInFile(String, int); any value other than ALLOW_KEYS
     * writes the block file.
     */
    final int BLOCK_KEYS = 1, ALLOW_KEYS = 2;

    /**
     * The lists and array are kept by reference, so removals made here are visible to the caller
     * and to any adapter built on the same lists.
     */
    public BlockListAdapter(Context context, List<String> list,
                            List<String> list1, ArrayList<String> groups, String[][] mydata, List<String> blockseries,
                            ExpandableListView lv, BlockListActivity blockList) {
        mContext = context;
        this.smslogcontact = list;
        this.smslognumber = list1;
        this.groups = groups;
        this.data = mydata;
        this.listblockSeries = blockseries;
        this.lv1 = lv;
        this.blockList = blockList;
    }

    /**
     * Group 0 returns the name column of the sorted row; groups 1 and 2 return the series string;
     * null comes back for other groups or when the backing source is null.
     */
    public Object getChild(int groupPosition, int childPosition) {

        Object obj = null;
        if (groupPosition == 0) {
            if (data != null)
                obj = data[childPosition][0];
        } else if (groupPosition == 1) {
            if (listblockSeries != null)
                obj = listblockSeries.get(childPosition);
        } else if (groupPosition == 2) {
            if (listblockSeries != null)
                obj = listblockSeries.get(childPosition);
        }
        return obj;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one id, e.g. group 1 child 5 gives 1*1024+5 = 1029.
        return groupPosition * 1024 + childPosition; // Max 1024 children per group
    }

    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Reuses the recycled row when given; texts and click listeners are set again on every
        // bind so a reused view shows the current row.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getApplicationContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layoutblocklistitem, null);
        }
        if (groupPosition == 0) {
            TextView tv = (TextView) v.findViewById(R.id.logsmsContactname);
            tv.setText(data[childPosition][0]);
            TextView iv = (TextView) v.findViewById(R.id.logsmsNumber);
            iv.setText(data[childPosition][1]);
            ImageView image = (ImageView) v.findViewById(R.id.icon);
            // childPosition is captured now, but the row it names is read from data only when the
            // icon is clicked.
            image.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    // Column 2 maps the sorted row back to its index in the parallel lists; e.g.
                    // if rows sorted to [Ann,555,"1"], [Bob,777,"0"], child 0 gives pos 1.
                    final int pos = Integer.parseInt(data[childPosition][2]);
                    LayoutInflater li = (LayoutInflater) mContext
                            .getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.custom_dialog_yes_no, null);
                    TextView txtmessage = (TextView) view
                            .findViewById(R.id.textView1);
                    txtmessage.setText(mContext
                            .getApplicationContext()
                            .getString(R.string.newblocklist_unblock_text)
                            + smslogcontact.get(pos) + "?");

                    final AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setView(view).create();
                    dialog.setInverseBackgroundForced(true);

                    layoutYes = (LinearLayout) view.findViewById(R.id.layoutadd);
                    layoutYes.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();

                            String temstr = "", val = "";
                            // Empty arr_sort means the child position refers to the sorted data
                            // array, so pos found above is used directly.
                            if (arr_sort.size() <= 0) {

                                // Falls back to the name when no number is stored, then strips
                                // dashes, e.g. "555-123" becomes "555123", before the contacts
                                // lookup.
                                val = smslognumber.get(pos);
                                if (val.equals(""))
                                    val = smslogcontact.get(pos);

                                val = val.replace("-", "");
                                // val was read first, since removing the entry shifts later
                                // indexes down by one.
                                smslogcontact.remove(pos);
                                smslognumber.remove(pos);

                                // contacid is the contact whose phone matches val, empty when
                                // none; id is the contact named "Call Blocker", empty when none.
                                String contacid = getContactId(val, mContext);
                                String id = checkContactBlockList(
                                        "Call Blocker", mContext);

                                // A number owned by no other contact, or by the "Call Blocker"
                                // contact itself, is deleted as a phone row of that contact, and
                                // nothing is deleted when that contact does not exist; otherwise
                                // the number's own contact has SEND_TO_VOICEMAIL reset to 0.
                                if (contacid.equals("")
                                        || id.equals(contacid)) {
                                    if (!id.equals("")) {
                                        long cnt_id = Long.parseLong(id);
                                        deletenumber(val, cnt_id);
                                    }
                                } else {
                                    long cnt_id = Long.parseLong(contacid);
                                    remove(mContext, cnt_id);
                                }

                                // Rebuilds data from the shortened lists with each row's fresh
                                // index in column 2, e.g. removing index 0 from [Bob, Ann] leaves
                                // Ann as index "0".
                                data = null;
                                int size = smslogcontact.size();
                                data = new String[size][3];
                                for (int i = 0; i < size; i++) {
                                    data[i][0] = smslogcontact.get(i);
                                    data[i][1] = smslognumber.get(i);
                                    data[i][2] = "" + i;
                                }

                                // Sorts by name with String.compareTo, which is case-sensitive, so
                                // "bob" sorts after "Zed"; column 2 keeps each row's link after
                                // sorting.
                                Arrays.sort(data,
                                        new Comparator<String[]>() {
                                            public int compare(String[] entry1,
                                                               String[] entry2) {
                                                final String time1 = entry1[0];
                                                final String time2 = entry2[0];
                                                return time1.compareTo(time2);
                                            }
                                        });

                                // The list view gets a new adapter built on the same lists;
                                // blockList.data is updated first so the activity holds the same array.
                                ArrayList<String> group = new ArrayList<>();
                                // Only two group titles, so the new adapter reports two groups.
                                group.add(mContext.getString(R.string.sender));
                                group.add(mContext.getString(R.string.series));
                                blockList.data = data;
                                expListAdapter = new BlockListAdapter(mContext,
                                        smslogcontact, smslognumber, group,
                                        data, listblockSeries, lv1, blockList);

                                // Setting a new adapter makes the list rebuild every row from the
                                // updated data.
                                lv1.setAdapter(expListAdapter);

                            } else {

                                // Finds the entry by matching the arr_sort name in smslogcontact;
                                // indexOf returns the first match, so with duplicate names the
                                // first such entry is removed.
                                int currIndex = smslogcontact.indexOf(arr_sort
                                        .get(childPosition));

                                // Unlike the branch above, val is looked up as stored, dashes
                                // included.
                                val = smslognumber.get(currIndex);
                                if (val.equals(""))
                                    val = smslogcontact.get(currIndex);

                                smslogcontact.remove(currIndex);
                                smslognumber.remove(currIndex);
                                arr_sort.remove(childPosition);
                                arr_sort1.remove(childPosition);

                                String contacid = getContactId(val, mContext);

                                // With no contact matching the number, the phone row is deleted
                                // from the "Call Blocker" contact if that contact exists; a
                                // matching contact has SEND_TO_VOICEMAIL cleared instead.
                                if (contacid.equals("")) {
                                    String cnt_id = checkContactBlockList(
                                            "Call Blocker", mContext);

                                    if (!cnt_id.equals("")) {

                                        deletenumber(val, Long.parseLong(cnt_id));

                                    }

                                } else {
                                    long cnt_id = Long.parseLong(contacid);
                                    remove(mContext, cnt_id);
                                }

                                ArrayList<String> group = new ArrayList<>();
                                group.add(mContext.getString(R.string.sender));
                                group.add(mContext.getString(R.string.series));
                                expListAdapter = new BlockListAdapter(mContext,
                                        smslogcontact, smslognumber, group,
                                        data, listblockSeries, lv1, blockList);

                                lv1.setAdapter(expListAdapter);
                            }

                            // Serializes every remaining entry as name,value; with value the
                            // number or, when none is stored, the name, e.g. ("Ann","555") and
                            // ("Bob","") give "Ann,555;Bob,Bob;". An empty list yields an empty
                            // string.
                            String finaldata = "";
                            for (int i = 0; i < smslogcontact.size(); i++) {
                                temstr = smslogcontact.get(i);
                                if (!smslognumber.get(i).equals("")) {
                                    temstr = smslognumber.get(i);
                                }
                                finaldata += smslogcontact.get(i) + "," + temstr
                                        + ";";
                            }

                            // Overwrites blocklist.txt with the full serialized list, so the file
                            // matches the lists after removal.
                            WriteBlockItemInFile(finaldata);
                            // The replacement adapter starts with every group collapsed, so group
                            // 0 is reopened to show the result.
                            lv1.expandGroup(0);

                            Toast.makeText(
                                    mContext.getApplicationContext(),
                                    mContext.getApplicationContext().getString(
                                            R.string.newblocklist_unblock_confirm),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Declining only closes the dialog; no list, file or contact is changed.
                    layoutNo = (LinearLayout) view.findViewById(R.id.layouthelp);
                    layoutNo.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            });

        }

        // Series rows have no number, so the second text line is cleared, which also blanks text
        // left in a recycled view.
        if (groupPosition == 1) {
            TextView tv = (TextView) v.findViewById(R.id.logsmsContactname);
            tv.setText(listblockSeries.get(childPosition));
            TextView iv = (TextView) v.findViewById(R.id.logsmsNumber);
            iv.setText("");
            ImageView image = (ImageView) v.findViewById(R.id.icon);
            image.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    LayoutInflater li = (LayoutInflater) mContext
                            .getApplicationContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.custom_dialog_yes_no, null);
                    TextView txtmessage = (TextView) view
                            .findViewById(R.id.textView1);
                    // The message is the series string placed between two resource strings.
                    txtmessage.setText(mContext
                            .getApplicationContext()
                            .getString(
                                    R.string.newblockseries_delete_key_text1)
                            + listblockSeries.get(childPosition)
                            + mContext
                            .getApplicationContext()
                            .getString(
                                    R.string.newblockseries_delete_key_text2));

                    final AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setView(view).create();
                    dialog.setInverseBackgroundForced(true);

                    layoutYes = (LinearLayout) view.findViewById(R.id.layoutadd);
                    layoutYes.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();

                            ArrayList<String> group = new ArrayList<>();
                            group.add(mContext.getString(R.string.sender));
                            group.add(mContext.getString(R.string.series));
                            // Removes by the position captured at bind time; the new adapter then
                            // shows the shortened list and group 1 is reopened.
                            listblockSeries.remove(childPosition);
                            expListAdapter = new BlockListAdapter(mContext,
                                    smslogcontact, smslognumber, group, data,
                                    listblockSeries, lv1, blockList);
                            lv1.setAdapter(expListAdapter);
                            lv1.expandGroup(1);

                            // Each series is followed by a comma, e.g. ["12","34"] gives "12,34,";
                            // an empty list writes an empty file.
                            String finaldata = "";
                            for (int i = 0; i < listblockSeries.size(); i++) {
                                finaldata += listblockSeries.get(i) + ",";
                            }

                            // Overwrites BlockSeries.txt with the remaining series.
                            WriteBlockSeriesItemInFile(finaldata);

                            Toast.makeText(
                                    mContext.getApplicationContext(),
                                    mContext.getApplicationContext()
                                            .getString(
                                                    R.string.newseries_delete_successful),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                    layoutNo = (LinearLayout) view.findViewById(R.id.layouthelp);
                    layoutNo.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        }

        return v;
    }

    /**
     * Returns the _ID of the first contact whose display name equals name exactly, in localized
     * ascending name order, or "" when there is none; callers parse a non-empty result with
     * Long.parseLong.
     */
    public String checkContactBlockList(String name, Context context) {

        String id = "";
        String select = "(" + ContactsContract.Contacts.DISPLAY_NAME
                + " = ? )";

        Cursor c = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                CONTACTS_SUMMARY_PROJECTION, select, new String[]{name},
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        if (c.moveToNext()) {
            id = c.getString(0);
        }
        c.close();
        return id;
    }

    /**
     * Looks up contacts by phone number through PhoneLookup; the loop keeps the _ID of the last
     * row, so with several matches the last one wins, and "" comes back when nothing matches or
     * the query yields no cursor.
     */
    public String getContactId(String phoneNumber, Context context) {
        String tempid = "";
        ContentResolver cr = context.getContentResolver();

        Uri u = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;

        // Uri.encode escapes characters such as '+' or spaces so the number forms one path
        // segment.
        u = Uri.withAppendedPath(u, Uri.encode(phoneNumber));

        String pro[] = {ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        Cursor cursor = cr
                .query(u, pro, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                tempid = cursor.getString(cursor
                        .getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }
        return tempid;
    }

    /**
     * Deletes TYPE_OTHER phone rows whose CONTACT_ID equals id and whose stored NUMBER equals
     * number exactly. Failures are printed and not reported to the caller.
     */
    public void deletenumber(String number, long id) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        String where;
        String[] params;

        where = ContactsContract.Data.CONTACT_ID + "=? AND "
                + ContactsContract.Data.MIMETYPE
                + "='vnd.android.cursor.item/phone_v2' AND "
                + ContactsContract.CommonDataKinds.Phone.TYPE + "=? AND "
                + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
        // The three parameters fill the placeholders in order: contact id, TYPE_OTHER, number; the
        // MIME type literal limits the delete to phone rows.
        params = new String[]{String.valueOf(id),
                String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER),
                number};

        // A single delete operation in a batch, applied against the contacts authority.
        ops.add(ContentProviderOperation
                .newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, params).build());

        try {
            mContext.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes item to a private file, replacing earlier content; keylist ALLOW_KEYS picks
     * AllowKeywords.txt and any other value BlockKeywords.txt. IOException is swallowed, so the
     * caller gets no sign of a failed write.
     */
    public void WriteBlockItemInFile(String item, int keylist) {

        try {

            String filename = "BlockKeywords.txt";
            if (keylist == ALLOW_KEYS)
                filename = "AllowKeywords.txt";

            FileOutputStream fOut = mContext
                    .getApplicationContext()
                    .openFileOutput(filename,
                            Context.MODE_PRIVATE);
            // Uses the platform default charset.
            OutputStreamWriter osw = new OutputStreamWriter(
                    fOut);
            osw.write(item);
            osw.flush();
            // Closing the writer also closes fOut.
            osw.close();

        } catch (IOException e) {

        }
    }

    /**
     * Same write pattern for BlockSeries.txt; the series handler passes it a comma-terminated
     * list.
     */
    public void WriteBlockSeriesItemInFile(String item) {

        try {

            String filename = "BlockSeries.txt";

            FileOutputStream fOut = mContext
                    .getApplicationContext()
                    .openFileOutput(filename, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(item);
            osw.flush();
            osw.close();

        } catch (IOException e) {

        }
    }

    /**
     * Group 0 counts data rows, 0 when data is null; group 1 counts series; every other group has
     * no children.
     */
    public int getChildrenCount(int groupPosition) {

        if (groupPosition == 0) {
            if (data != null) {
                return data.length;
            }
        } else if (groupPosition == 1) {
            return listblockSeries.size();
        }

        return 0;

    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        // Group ids are multiples of 1024, e.g. group 1 gives 1024.
        return groupPosition * 1024; // To be consistent with getChildId
    }

    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getApplicationContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.group_row, null);
        }
        // The title comes from the groups list; a null entry leaves the text view as it was.
        String groupTitle = (String) getGroup(groupPosition);
        TextView colorGroup = (TextView) v
                .findViewById(R.id.childname);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        // The header icon delegates adding: group 0 calls addCaller, group 1 addSeries, other
        // groups do nothing.
        icon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (groupPosition == 0) {
                    blockList.addCaller();
                }
                if (groupPosition == 1) {
                    blockList.addSeries();
                }
            }
        });

        if (groupTitle != null) {
            colorGroup.setText(groupTitle);
        }
        // Styles the title by state, bold with 0xFF4FC0E9 when expanded and normal with 0xFF4B4B4B
        // when collapsed, both opaque ARGB colors; set on every bind so recycled headers are
        // restyled.
        if (isExpanded) {
            colorGroup.setTextColor(0xFF4FC0E9);
            colorGroup.setTypeface(null, Typeface.BOLD);
        } else {
            colorGroup.setTypeface(null, Typeface.NORMAL);
            colorGroup.setTextColor(0xFF4B4B4B);
        }

        return v;
    }

    /**
     * Resets SEND_TO_VOICEMAIL to 0 on the contact with the given _ID; the long id is concatenated
     * into the selection, and any exception is caught and dropped.
     */
    private static void remove(Context context, long id) {

        String where = ContactsContract.Contacts._ID + " = " + id;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ops.add(ContentProviderOperation
                .newUpdate(ContactsContract.Contacts.CONTENT_URI)
                .withSelection(where, null)
                .withValue(ContactsContract.Contacts.SEND_TO_VOICEMAIL, 0)
                .build());

        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                    ops);
        } catch (Exception e) {
        }

    }

    /**
     * Ids come from getGroupId and getChildId, which depend only on positions.
     */
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child row accepts selection.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Writes the sender list serialized by the unblock handler to blocklist.txt, replacing earlier
     * content; IOException is ignored.
     */
    public void WriteBlockItemInFile(String item) {

        try {

            String filename = "blocklist.txt";

            FileOutputStream fOut = mContext
                    .getApplicationContext()
                    .openFileOutput(filename, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(item);
            osw.flush();
            osw.close();

        } catch (IOException e) {

        }
    }

    /**
     * Collapsing a group triggers no action.
     */
    public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * Shows a no_data toast when the opened group has nothing: group 0 with data null or empty, or
     * group 1 with no series.
     */
    public void onGroupExpanded(int groupPosition) {
        if (groupPosition == 0) {
            if (data != null) {
                if (data.length == 0) {
                    Toast.makeText(
                            mContext.getApplicationContext(),
                            mContext.getApplicationContext().getString(
                                    R.string.no_data),
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(
                        mContext.getApplicationContext(),
                        mContext.getApplicationContext().getString(
                                R.string.no_data),
                        Toast.LENGTH_SHORT).show();
            }

        }

        if (groupPosition == 1) {
            if (listblockSeries.size() == 0) {
                Toast.makeText(
                        mContext.getApplicationContext(),
                        mContext.getApplicationContext().getString(
                                R.string.no_data),
                        Toast.LENGTH_SHORT).show();
            }

        }

    }
}
