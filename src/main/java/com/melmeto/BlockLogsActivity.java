/*
 * Lists logged blocked calls loaded through CallHelper, lets the user tick rows and delete either
 * the ticked rows or every row after a yes/no dialog, and shows a total blocked count read from a
 * text file in the app's files directory. onCreateView builds the cursor, the parallel state array
 * and the list adapter together. Row taps flip flags in state, and the delete handlers read row
 * ids from the cursor at the ticked positions, delete them, then reload the cursor, the flag array
 * and the adapter as one set. CustomListAdapter3 reads state by position each time it draws a row,
 * so those three must always be replaced together. The ad view is hidden when a shared preference
 * marks a purchase, and an analytics session is opened in onStart and closed in onStop.
 */
package com.melmeto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melmeto.data.CallHelper;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class BlockLogsActivity extends Fragment {

    /**
     * Column names shared by the fragment and its adapters; the list rows read PERSON and DATE
     * from each cursor row, and the delete path also reads "_id".
     */
    public static final String PERSON = "person";
    public static final String ADDRESS = "address";
    public static final String DATE = "date";
    public static final String READ = "read";
    public static final String BODY = "body";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_SENT = 2;
    /**
     * Created in onCreateView and reused by both delete handlers to reload the cursor; onDestroy
     * closes its database and clears the reference.
     */
    CallHelper callData;
    /**
     * Current rows of the log; a row's cursor position, its list position and its index in state
     * are the same number.
     */
    Cursor cursorCalls;
    TextView txtMessage, txtcount;
    TextView txtTitle;
    /**
     * Holds one checked flag per cursor row, indexed by list position. It must be rebuilt whenever
     * cursorCalls is replaced, or positions and flags drift apart.
     */
    boolean[] state;
    private ListView lv1;
    private String DIALOG_MESSAGE = "";
    private String DIALOG_NUMBER = "";
    /**
     * Holds the "_id" of the row most recently deleted by the selected-delete loop.
     */
    private String ID = "";
    LinearLayout layoutselectall, layoutdelete, layoutMoveToInbox;
    Handler h = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    break;
                case 2:

                    break;
                case 3:

                    break;
                default:
                    break;
            }
        }

    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.layoutshowblockednew, container, false);

        // The ad is stopped and removed only when IsPaidVersionInstalled finds the stored status
        // "purchased"; otherwise it stays visible.
        AdView addview = (AdView) fragView.findViewById(R.id.adView);
        if (IsPaidVersionInstalled(getActivity().getApplicationContext()))
        {
            addview.stopLoading();
            addview.setVisibility(View.GONE);
        }
        callData = new CallHelper(getActivity().getApplicationContext());
        // Fragment fields outlive its view, so a cursor from an earlier onCreateView on the same
        // instance can still be open here and is closed before it is replaced.
        if (cursorCalls != null)
        {
            cursorCalls.close();
        }
        // Both adapters and the delete loop read PERSON, DATE and "_id" from this cursor, so the
        // rows getAllCalls returns must carry those columns.
        cursorCalls = callData.getAllCalls(new String[]{
                PERSON, BODY});
        // For an empty log this is a zero-length array, and the list then shows its empty view.
        state = new boolean[cursorCalls.getCount()];
        // The from/to arrays map PERSON and DATE to the two text views of R.layout.smsitem.
        CustomListAdapter3 adapter = new CustomListAdapter3(
                getActivity().getApplicationContext(), R.layout.smsitem,
                cursorCalls, new String[]{"person", "date"}, new int[]{
                R.id.toptext, R.id.toptext1});

        lv1 = (ListView) fragView.findViewById(R.id.ListView01);
        // When the adapter has no rows, the list hides itself and shows R.id.empty.
        lv1.setEmptyView(fragView.findViewById(R.id.empty));
        lv1.setCacheColorHint(Color.TRANSPARENT);

        lv1.setAdapter(adapter);
        // A tap flips the flag at the tapped position and mirrors it into that row's checkbox, so
        // tapping row 2 twice takes state[2] from false to true and back. The position is used as
        // the state index directly, which holds only while the list has no header rows.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CheckBox markedItem = (CheckBox) view.findViewById(R.id.CheckBox01);
                if (state[position] == true) {
                    state[position] = false;
                    markedItem.setChecked(state[position]);
                } else {
                    state[position] = true;
                    markedItem.setChecked(state[position]);
                }
            }
        });

        txtcount = (TextView) fragView.findViewById(R.id.titleshowblocked);
        // The count comes from count.txt and is 0 when the file is missing, empty or not a number;
        // it is appended straight after the label text.
        int count = getTotalCallsBlockedCount();
        txtcount.setText(getString(R.string.newlogsactivity_total_call_blocked) + count);

        layoutselectall = (LinearLayout) fragView.findViewById(R.id.layoutSelectAll);
        // Delete-all first asks a fresh CallHelper for the row count; at zero it shows a toast and
        // never opens the dialog.
        layoutselectall.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("CallBlocker - CallBlocker Option - History page - Delete all button click");
                CallHelper helper = new CallHelper(getActivity().getApplicationContext());
                long countCalls = helper.countCalls();
                if (countCalls == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.newlogsactivity_no_logs_found), Toast.LENGTH_SHORT).show();
                } else {
                    //Show Alert dialog box
                    LayoutInflater myInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = myInflater.inflate(R.layout.custom_dialog_yes_no, null);
                    TextView txtmessage = (TextView) view.findViewById(R.id.textView1);
                    txtmessage.setText(getString(R.string.newlogsactivity_clear_log_query));
                    // The dialog is built from the custom yes/no layout, and touches outside it
                    // don't close it, so the two buttons are the way the choice is made.
                    final AlertDialog d = new AlertDialog.Builder(getActivity()).create();
                    d.setView(view, 0, 0, 0, 0);
                    d.setInverseBackgroundForced(true);
                    d.setCanceledOnTouchOutside(false);
                    LinearLayout layoutYes = (LinearLayout) view.findViewById(R.id.layoutadd);
                    layoutYes.setOnClickListener(new LinearLayout.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlurryAgent.onEvent("CallBlocker - CallBlocker Option - History page - Delete all Popup - Yes button click");
                            d.dismiss();
                            CallHelper callHelper = new CallHelper(getActivity().getApplicationContext());
                            // After every row is deleted, the old cursor is closed and a new one
                            // is queried, state is resized to the new row count and a new adapter
                            // is set, so getView reads the fresh cursor and array.
                            callHelper.DeleteAllCalls();
                            if (cursorCalls != null)
                            {
                                cursorCalls.close();
                            }
                            cursorCalls = callData.getAllCalls(new String[]{PERSON, BODY});
                            state = new boolean[cursorCalls.getCount()];
                            CustomListAdapter3 adapter = new CustomListAdapter3(getActivity().getApplicationContext(), R.layout.smsitem, cursorCalls, new String[]{PERSON, DATE}, new int[]{R.id.toptext, R.id.toptext1});
                            lv1.setAdapter(adapter);
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.newlogsactivity_logs_delete_successful), Toast.LENGTH_SHORT).show();
                        }
                    });
                    LinearLayout layoutNo = (LinearLayout) view.findViewById(R.id.layouthelp);
                    layoutNo.setOnClickListener(new LinearLayout.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlurryAgent.onEvent("CallBlocker - CallBlocker Option - History page - Delete all Popup - No button click");
                            d.dismiss();
                        }
                    });

                    d.show();
                }
            }
        });
        layoutdelete = (LinearLayout) fragView.findViewById(R.id.layoutDelete);
        // Delete-selected needs a non-empty log and at least one ticked row before the confirm
        // dialog opens.
        layoutdelete.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.onEvent("CallBlocker - CallBlocker Option - History page - Delete button click");

                CallHelper helper = new CallHelper(getActivity().getApplicationContext());
                long countCalls = helper.countCalls();
                if (countCalls == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.newlogsactivity_no_logs_found), Toast.LENGTH_SHORT).show();
                } else {

                    // The scan stops at the first ticked row, because only whether any row is
                    // ticked matters here.
                    boolean checkedstatus = false;
                    for (int i = 0; i < state.length; i++) {
                        if (state[i] == true) {
                            checkedstatus = true;
                            break;
                        }
                    }

                    if (checkedstatus) {
                        //Show Alert dialog box
                        LayoutInflater myInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = myInflater.inflate(R.layout.custom_dialog_yes_no, null);
                        TextView txtmessage = (TextView) view.findViewById(R.id.textView1);
                        txtmessage.setText(getString(R.string.newlogsactivity_clear_log_query_selected));
                        final AlertDialog d = new AlertDialog.Builder(getActivity()).create();
                        d.setView(view, 0, 0, 0, 0);
                        d.setInverseBackgroundForced(true);
                        d.setCanceledOnTouchOutside(false);
                        LinearLayout layoutYes = (LinearLayout) view.findViewById(R.id.layoutadd);
                        layoutYes.setOnClickListener(new LinearLayout.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlurryAgent.onEvent("CallBlocker - CallBlocker Option - History page - Delete Popup - Yes button click");
                                d.dismiss();
                                CallHelper callHelper = new CallHelper(getActivity().getApplicationContext());
                                // The cursor is not reloaded until this loop ends, so each ticked
                                // index i still names the row it named when loaded; ticks at 0 and
                                // 3 delete the "_id" values found at positions 0 and 3. A position
                                // that moveToPosition rejects is skipped.
                                for (int i = 0; i < state.length; i++) {
                                    if (state[i] == true) {
                                        if (cursorCalls.moveToPosition(i)) {
                                            ID = cursorCalls.getString(cursorCalls.getColumnIndex("_id"));
                                            callHelper.DeleteCall(ID);
                                        }
                                    }
                                }
                                // Reloading here resets state to all false at the new row count,
                                // so no tick carries over to a row that shifted into a deleted
                                // row's position.
                                if (cursorCalls != null)
                                {
                                    cursorCalls.close();
                                }
                                cursorCalls = callData.getAllCalls(new String[]{PERSON, BODY});

                                state = new boolean[cursorCalls.getCount()];
                                CustomListAdapter3 adapter = new CustomListAdapter3(getActivity().getApplicationContext(), R.layout.smsitem, cursorCalls, new String[]{PERSON, DATE}, new int[]{R.id.toptext, R.id.toptext1});
                                lv1.setAdapter(adapter);
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.newlogsactivity_logs_delete_successful), Toast.LENGTH_SHORT).show();
                            }
                        });
                        LinearLayout layoutNo = (LinearLayout) view.findViewById(R.id.layouthelp);
                        layoutNo.setOnClickListener(new LinearLayout.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlurryAgent.onEvent("CallBlocker - CallBlocker Option - History page - Delete Popup - No button click");
                                d.dismiss();
                            }
                        });

                        d.show();
                    } else {
                        // With nothing ticked, a toast asks the user to select entries and no
                        // dialog is shown.
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.please_select_entries_first), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        return fragView;
    }

    /**
     * Caches a row's two text views and checkbox; CustomListAdapter2 stores one as each row view's
     * tag in newView and fills it in bindView.
     */
    public class ViewHolder {
        public View base;
        private TextView textView;
        private TextView textView1;
        private CheckBox checkBox;

        public ViewHolder(View base) {
            this.base = base;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView t) {
            textView = t;
        }

        public TextView getTextView1() {
            return textView1;
        }

        public void setTextView1(TextView t1) {
            textView1 = t1;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(CheckBox cb) {
            checkBox = cb;
        }
    }

    //To check whether the premium version is purchased or not
    public static final boolean IsPaidVersionInstalled(Context ctx) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String userState = settings.getString("premiumstatus", "trial");
        if (userState.equals("purchased")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the cursor and the helper's database and nulls both, so the null checks elsewhere
     * skip objects that are already closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursorCalls != null) {
            cursorCalls.close();
            cursorCalls = null;
        }
        if (callData != null) {
            callData.closeDB();
            callData = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session begun here is paired with onEndSession in onStop, so each start of
        // the fragment opens exactly one session.
        FlurryAgent.onStartSession(getActivity().getApplicationContext(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity().getApplicationContext());
    }

    /**
     * Closes the helper's database each time the fragment pauses; the callData reference itself is
     * kept.
     */
    @Override
    public void onPause() {

        super.onPause();
        if (callData != null) {
            callData.closeDB();
        }
    }

    /**
     * Holds one two-line row: two strings and a checked flag that setCb1 can change later.
     */
    public class ItemTwoLine {

        private String texte1;
        private String texte2;
        private boolean cb1;

        public ItemTwoLine(String string1, String string2, boolean checkbox1) {
            texte1 = string1;
            texte2 = string2;
            cb1 = checkbox1;
        }

        public String getTexte1() {
            return texte1;
        }

        public String getTexte2() {
            return texte2;
        }

        public boolean getCb1() {
            return cb1;
        }

        public void setCb1(boolean state) {
            cb1 = state;
        }

    }

    /**
     * Cursor adapter that formats the date and keeps the fragment's state array in step with
     * checkbox changes.
     */
    public class CustomListAdapter1 extends CursorAdapter {

        public CustomListAdapter1(Context context, Cursor c) {
            super(context, c);
            // Building this adapter replaces the fragment's state array with a fresh all-false one
            // sized to the cursor, dropping any existing ticks.
            state = new boolean[c.getCount()];

        }

        @Override
        public void bindView(View v, Context context, Cursor cursorCall) {

            int columnperson = cursorCall.getColumnIndex(PERSON);
            int columndate = cursorCall.getColumnIndex(DATE);
            TextView tv = (TextView) v.findViewById(R.id.toptext);
            tv.setText(cursorCall.getString(columnperson));


            String createDate = cursorCall.getString(columndate);
            // DATE is parsed as epoch milliseconds; a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            long value = Long.parseLong(createDate);
            TextView txtdate = (TextView) v.findViewById(R.id.toptext1);
            txtdate.setText(getDate(value, "MMM dd, hh:mm aaa"));

            int position = cursorCall.getPosition();
            CheckBox cb = (CheckBox) v.findViewById(R.id.CheckBox01);
            cb.setChecked(state[position]);
            // The tag carries the row position into the listener, which writes the checkbox's new
            // value into state at that index.
            cb.setTag(position);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    state[(Integer) buttonView.getTag()] = isChecked;
                }
            });


        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.smsitem, parent, false);

            return view;
        }
    }

    /**
     * Cursor adapter that draws rows through ViewHolder and keeps its own flag array, separate
     * from the fragment's state field.
     */
    public class CustomListAdapter2 extends CursorAdapter {
        Cursor cursor;
        boolean[] state;
        private LayoutInflater mInflater;
        private Context mContext;


        public CustomListAdapter2(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);
            mContext = context;
            this.cursor = c;
            state = new boolean[cursor.getCount()];
        }

        @Override
        public void bindView(View v, Context context, Cursor cursorCall) {
            int columnperson = cursorCall.getColumnIndex(PERSON);
            int columndate = cursorCall.getColumnIndex(DATE);

            // The cast relies on newView having stored a ViewHolder as the tag; a view inflated
            // elsewhere without one would make holder null here.
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.setTextView((TextView) v.findViewById(R.id.toptext));
            holder.setTextView1((TextView) v.findViewById(R.id.toptext1));
            holder.setCheckBox((CheckBox) v.findViewById(R.id.CheckBox01));
            holder.getCheckBox();

            holder.getTextView().setText(cursorCall.getString(columnperson));
            // The date is shown as the raw stored string, not formatted through getDate.
            holder.getTextView1().setText(cursorCall.getString(columndate));

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View convertView = mInflater.inflate(R.layout.smsitem, parent, false);

            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            return convertView;
        }
    }

    /**
     * The adapter the list actually uses; getView draws every row itself from the shared cursor
     * and the fragment's state array.
     */
    public class CustomListAdapter3 extends SimpleCursorAdapter {

        private String url;
        private TextView bUrl;
        private Cursor c;

        private Context context;
        ArrayList<Boolean> checkedStates;

        public CustomListAdapter3(Context context, int layout, Cursor c,
                                  String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.c = c;

            this.context = context;
            checkedStates = new ArrayList<Boolean>();
        }


        // Reuses the recycled row view when one is given
        @Override
        public View getView(int pos, View inView, ViewGroup parent) {
            View v = inView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.smsitem, null);

            }
            // This moves the cursor that the delete loop also reads, so code using cursorCalls
            // must position it explicitly first, as that loop does with moveToPosition.
            this.c.moveToPosition(pos);
            String person = c.getString(c.getColumnIndex(PERSON));
            String createDate = c.getString(c.getColumnIndex(DATE));

            TextView tv = (TextView) v.findViewById(R.id.toptext);
            tv.setText(person);

            // DATE is treated as epoch milliseconds and shown as month abbreviation, day, 12-hour
            // hour, minutes and an AM/PM marker.
            long value = Long.parseLong(createDate);
            TextView txtdate = (TextView) v.findViewById(R.id.toptext1);
            txtdate.setText(getDate(value, "MMM dd, hh:mm aaa"));

            CheckBox cb = (CheckBox) v.findViewById(R.id.CheckBox01);
            // The box only shows the stored flag and gets no listener here, so flags change
            // through the list's item-click handler.
            cb.setChecked(state[pos]);
            cb.setTag(pos);

            return v;
        }
    }

    /**
     * A new SimpleDateFormat and Calendar are made on every call, using the default locale and
     * time zone, so no formatter instance is shared between calls.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        DateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Example: a file holding "12" gives 12; an empty result, meaning the file is missing or
     * empty, gives 0, and text like "abc" throws inside the try and also gives 0.
     */
    private int getTotalCallsBlockedCount() {
        int retValue = 0;
        String filename = "count.txt";
        try {
            String readdata = ReadSettings(getActivity().getApplicationContext(), filename);
            if (!readdata.equals("")) {
                retValue = Integer.parseInt(readdata);
            }

        } catch (Exception e) {
            retValue = 0;
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Reads a file from the app's private files directory and joins its lines with no separator,
     * so lines "1" and "2" come back as "12". An IOException, including a missing file, is
     * swallowed, and whatever was read so far is returned, which is empty when the file is absent.
     */
    public static String ReadSettings(Context context, String fileName) {
        String path = context.getFilesDir().getAbsolutePath();
        File file = new File(path, fileName);
        StringBuilder text = new StringBuilder();
        //Read text from file
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        } catch (IOException e) {
        }
        return text.toString();
    }
}
