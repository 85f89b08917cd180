/*
 * Rebuilds the whole list in loadList on every resume and after each addition: it parses both
 * files, sorts the senders by name and hands everything to a BlockListAdapter. Additions only
 * append one record to the end of a file. addCaller either opens another screen, whose changes
 * show on the next resume, or asks for a typed number that onActivityResult appends. addSeries
 * appends from its own dialog.
 */
package com.melmeto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.melmeto.logic.MainLogic;
import com.melmeto.model.CallBlocking;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The Block tab: the senders of blocklist.txt ("name,number;" records) and the series of
 * BlockSeries.txt (comma-terminated), in two groups of an expandable list.
 */
public class BlockListActivity extends Fragment {

	/**
	 * Request code for the typed-number screen; onActivityResult acts only on results that carry
	 * it.
	 */
	static final int REQUEST_NUMBER = 1;

	/**
	 * Set in onCreateView and used by loadList, so loadList needs the view to exist first;
	 * onResume always comes after onCreateView.
	 */
	ExpandableListView lv1;
	/** Rows {name, number, index into the name and number lists}, sorted by name. */
	String[][] data;
	/**
	 * Rebuilt from the files on every loadList, in file order; the third column of data indexes
	 * into the first two lists.
	 */
	List<String> smslogcontact, smslognumber, listblockSeries;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.layoutblocklist, container, false);
		lv1 = (ExpandableListView) fragView.findViewById(R.id.expandableListView);
		return fragView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadList();
	}

	void loadList() {
		Context context = getActivity();
		smslogcontact = new ArrayList<String>();
		smslognumber = new ArrayList<String>();
		// Records end with ';' and split drops the trailing empty piece. A piece without a comma,
		// such as the single piece of an empty file, is skipped. The limit of 2 keeps any further
		// commas inside the number.
		for (String record : CallBlocking.readFromFile(context, "blocklist.txt").split(";")) {
			String[] fields = record.split(",", 2);
			if (fields.length == 2) {
				smslogcontact.add(fields[0]);
				smslognumber.add(fields[1]);
			}
		}
		data = new String[smslogcontact.size()][3];
		for (int i = 0; i < data.length; i++) {
			data[i][0] = smslogcontact.get(i);
			data[i][1] = smslognumber.get(i);
			// The row's position in file order survives the sort, e.g. "Bob,123;Ann,456;" gives
			// rows {Ann,456,1} and {Bob,123,0}.
			data[i][2] = "" + i;
		}
		// String.compareTo is case-sensitive, so uppercase names sort before lowercase ones, e.g.
		// Zed comes before ann.
		Arrays.sort(data, new Comparator<String[]>() {
			public int compare(String[] entry1, String[] entry2) {
				return entry1[0].compareTo(entry2[0]);
			}
		});
		listblockSeries = new ArrayList<String>();
		// E.g. "*123,98*," gives *123 and 98*; empty pieces from doubled or trailing commas are
		// skipped.
		for (String series : CallBlocking.readFromFile(context, "BlockSeries.txt").split(",")) {
			if (!series.equals(""))
				listblockSeries.add(series);
		}
		// Group 0 holds the senders and group 1 the series, matching the two expandGroup calls
		// below.
		ArrayList<String> groups = new ArrayList<String>();
		groups.add(getString(R.string.sender));
		groups.add(getString(R.string.series));
		lv1.setAdapter(new BlockListAdapter(context, smslogcontact, smslognumber, groups, data, listblockSeries, lv1, this));
		lv1.expandGroup(0);
		lv1.expandGroup(1);
	}

	/** Offers the three ways to add a sender: the SMS inbox, the call log or a typed number. */
	public void addCaller() {
		String[] ways = { getString(R.string.add_from_inbox), getString(R.string.add_from_call_log), getString(R.string.add_by_number) };
		new AlertDialog.Builder(getActivity()).setTitle(R.string.add_sender_title)
				.setItems(ways, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FlurryAgent.onEvent("CallBlocker - CallBlocker Option - Block page - Sender - Add option " + which);
						// which follows the order of ways: 0 is the inbox, 1 the call log and 2 a
						// typed number; the event name above carries the same index.
						if (which == 0) {
							// No result is awaited here; onResume reloads the list when this
							// fragment comes back.
							startActivity(new Intent(getActivity(), NewInboxTab.class).putExtra("activate", "BLOCKLIST"));
						} else if (which == 1) {
							startActivity(new Intent(getActivity(), NewCallLogAcitivity.class));
						} else {
							Intent i = new Intent(getActivity(), Dialog.class);
							i.putExtra("title", getString(R.string.add_sender_title));
							i.putExtra("text", getString(R.string.add_by_number));
							startActivityForResult(i, REQUEST_NUMBER);
						}
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == REQUEST_NUMBER && resultCode == Activity.RESULT_OK) {
			// Separators are stripped so the number cannot break a name,number; record, e.g. "
			// 98-765 43210 " becomes 9876543210.
			String number = result.getStringExtra("sender").trim().replace(";", "").replace(",", "")
					.replace(" ", "").replace("-", "");
			// Semicolons and commas in the name become spaces for the same reason. With no
			// matching contact getContactName gives "", so the number is stored as the name as
			// well.
			String name = new MainLogic(getActivity()).getContactName(number).replace(';', ' ').replace(',', ' ');
			append("blocklist.txt", (name.equals("") ? number : name) + "," + number + ";");
			loadList();
		}
	}

	/** Asks for a series such as *123 or 98*; Help explains the rule. */
	public void addSeries() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layoutaddseries, null);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
		final EditText txtSeries = (EditText) view.findViewById(R.id.editText1);
		view.findViewById(R.id.layoutadd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Commas are removed because a comma ends each series in the file.
				String series = txtSeries.getText().toString().trim().replace(",", "");
				// A blank series leaves the dialog open and only shows a toast.
				if (series.equals("")) {
					Toast.makeText(getActivity(), getString(R.string.series_blank), Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				append("BlockSeries.txt", series + ",");
				loadList();
			}
		});
		view.findViewById(R.id.layouthelp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Help opens on top of the add dialog, which stays open behind it.
				Intent i = new Intent(getActivity(), CustomDialogHelp.class);
				i.putExtra("title", getString(R.string.add_series_title));
				i.putExtra("text", getString(R.string.series_help));
				startActivity(i);
			}
		});
		view.findViewById(R.id.layoutcancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * MODE_APPEND creates the app-private file when it is missing and keeps existing records. An
	 * IOException is caught and ignored, and the callers reload regardless.
	 */
	void append(String filename, String item) {
		try {
			OutputStreamWriter osw = new OutputStreamWriter(getActivity().openFileOutput(filename, Context.MODE_APPEND));
			osw.write(item);
			osw.close();
		} catch (IOException e) {
		}
	}
}
