/*
 * Puts a single-select or multi-select list under the AlertDialog message, chosen by the
 * constructor flag. onCreate builds the list and hands it to setUnderMessageView, so
 * createMiddleView attaches it when the middle row is built. In single mode a tap selects an item
 * and reports it to the delegate at once. In multi mode taps toggle checkboxes, and
 * getSelectedItems reads the checked positions.
 */
package com.fenvetix.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.CommmonSelectData;
import com.fenvetix.ui.common.CommonSelectListAdapter;
import com.fenvetix.ui.common.ListUtil;
import com.fenvetix.ui.common.MuliSelectAdapter;

import java.util.ArrayList;
import java.util.Map;

public class SelectDialog extends AlertDialog
{
	private ListView listView;
	private ArrayList items;
	private boolean multiSelect;
	/**
	 * Position scrolled to the top of the list when it is set up; 0 by default.
	 */
	private int initialSelection = 0;

	public SelectDialog(boolean multiSelect, ArrayList items) {
		this.items = items;
		this.multiSelect = multiSelect;
	}

	public SelectDialog(boolean multiSelect, ArrayList items, int initialSelection) {
		this.items = items;
		this.multiSelect = multiSelect;
		this.initialSelection = initialSelection;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(multiSelect)
		{
			setupMultiSelectList(items);
		}
		else
		{
			setupSingleSelectList(items);
		}

		// Handing the list over here means createMiddleView adds it under the message.
		setUnderMessageView(listView);
	}

	/**
	 * Returns positions, not items: each checked key in multi mode, or the selected index in
	 * single mode, which yields an empty list when that index is -1.
	 */
	public final ArrayList getSelectedItems() {
		ArrayList<Integer> selectedList = new ArrayList<Integer>();
		if(multiSelect)
		{
			MuliSelectAdapter adapter2 = (MuliSelectAdapter) listView.getAdapter();
			Map<Integer, Boolean> checked = adapter2.getCheckedStates();
			for (Integer key : checked.keySet()) {
				if (checked.get(key)) {
					selectedList.add(key);
				}
			}
		}
		else
		{
			CommonSelectListAdapter adapter = ((CommonSelectListAdapter) listView.getAdapter());
			int index = adapter.getSelectedIndex();
			if(index != -1)
				selectedList.add(index);
		}
		return selectedList;
	}


	private void setupMultiSelectList(final ArrayList list) {

		LinearLayout linearLayout2 = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.ui_select_list_dialog, null);
		listView = (ListView) linearLayout2.findViewById(R.id.id_data_list);
		// Detaches the list from the inflated layout so that it can be added to the dialog, since
		// a view that still has a parent cannot be added elsewhere.
		linearLayout2.removeAllViews();

		final MuliSelectAdapter adapter = new MuliSelectAdapter(getActivity(),list);
		listView.setAdapter(adapter);

		int size = list.size();
		// The height covers at most six rows, e.g. 10 items show 6 and the rest scroll.
		int displaySize = size > 6 ? 6 : size;
		ListUtil.setListViewHeight(listView,displaySize);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

				// The checkbox is toggled first, and its new state is written back for this
				// position after any clearing below.
				CheckBox chx = (CheckBox) view.findViewById(R.id.multiple_checkbox);
				chx.toggle();

				// For items A with status "0" and B, C with "1": tapping A clears B and C and
				// checks A; tapping B afterwards clears A and toggles B.
				CommmonSelectData data = (CommmonSelectData)list.get(position);
				String status = data.getStatus();
				if(status!=null)
				{
					// an item with status "0" excludes all the others
					if(status.equals("0"))
					{
						for (int i =0 ; i < list.size(); i++)
						{
							adapter.getCheckedStates().put(i, false);
						}
					}
					else
					{
						for (int i =0 ; i < list.size(); i++)
						{
							CommmonSelectData itemData = (CommmonSelectData)list.get(i);
							// Items without a status are never exclusive and are left as they are.
							if("0".equals(itemData.getStatus()))
							{
								adapter.getCheckedStates().put(i, false);
							}

						}
					}
				}

				adapter.getCheckedStates().put(position, chx.isChecked());
				adapter.notifyDataSetChanged();
			}
		});

		// Two buttons: cancel at index 0 and confirm at index 1.
		setButtonTextIds(R.string.ui_cancel, R.string.ui_certain);
	}

	private void setupSingleSelectList(final ArrayList list) {
		LinearLayout linearLayout2 = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.ui_select_list_dialog, null);
		listView = (ListView)linearLayout2.findViewById(R.id.id_data_list);
		linearLayout2.removeAllViews();

		final CommonSelectListAdapter adapter2 = new CommonSelectListAdapter(getActivity(), list);
		listView.setAdapter(adapter2);

		int size = list.size();
		int displaySize = size > 6 ? 6 : size;
		ListUtil.setListViewHeight(listView, displaySize);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				adapter2.setSelectedIndex(position);
				// The delegate must be an AlertDialogDelegate here, as it is cast without a check;
				// the pick is reported as index 1, the confirm index, with a null view.
				if (delegate != null) {
					((AlertDialogDelegate) delegate).onButtonClick(SelectDialog.this, null, 1);
				}
			}
		});

		// Only a cancel button, at index 0, is added; picking an item takes the confirm role.
		setButtonTextIds(R.string.ui_cancel);

		// When no child view exists yet at that position, the top offset is 0.
		final View v = listView.getChildAt(initialSelection);
		int top = (v == null) ? 0 : v.getTop();
		listView.setSelectionFromTop(initialSelection, top);
	}
}
