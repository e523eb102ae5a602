/*
 * Shows a two-level wheel picker in an ActionDialog, built from nested JSON. setTwiceData fills
 * the left wheel from one array and the middle wheel from the first entry's child array. Wheel
 * changes update firstIndex and secondIndex, and turning the left wheel rebuilds the middle one.
 * Confirm passes the picked objects to the PickerSelectorListener, so the listener must be set
 * before the user confirms; cancel only closes the dialog.
 */
package com.fenvetix.platform.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.R;
import com.fenvetix.ui.dialog.ActionDialog;
import com.fenvetix.ui.picker.OnWheelChangedListener;
import com.fenvetix.ui.picker.WheelView;
import com.fenvetix.ui.picker.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickerUtil implements OnWheelChangedListener {

	private WheelView leftWheel;
	private WheelView middleWheel;
	private WheelView rightWheel;

	private TextView titleView;
	private Button cancelButton;
	private Button confirmButton;

	private Context context;

	private ActionDialog dialog;

	private String[] firstItems;
	private String[] secondItems;

	/**
	 * Current positions of the left and middle wheels, read by the confirm listener; in SINGLE
	 * mode secondIndex also indexes singleList.
	 */
	int firstIndex = 0;
	int secondIndex = 0;
	private int thirdIndex = 0;
	
	PickerType pickerType;
	PickerSelectorListener selectorListener;
	
	JSONArray singleList;

	/**
	 * TWICE state: dataJson holds the whole tree, firstKey and secondKey name the nested arrays,
	 * and the display keys name the field each wheel shows.
	 */
	JSONObject dataJson;
	String firstKey;
	String secondKey;
	private String firstDisplayKey;
	private String secondDisplayKey;

	public PickerUtil(Context context) {
		this.context = context;
		initViews();
	}

	/**
	 * All three wheels report to onChanged on this object, which tells them apart by reference.
	 */
	private void initViews() {
		View pickerSelectorView = LayoutInflater.from(context).inflate(R.layout.ui_picker_selector_layout, null);
		
		dialog = new ActionDialog(context, pickerSelectorView);

		leftWheel = (WheelView) pickerSelectorView.findViewById(R.id.id_leftWheel);
		leftWheel.addChangedListener(this);
		middleWheel = (WheelView) pickerSelectorView.findViewById(R.id.id_middleWheel);
		middleWheel.addChangedListener(this);
		rightWheel = (WheelView) pickerSelectorView.findViewById(R.id.id_rightWheel);
		rightWheel.addChangedListener(this);

		titleView = (TextView) pickerSelectorView.findViewById(R.id.picker_title);

		cancelButton = (Button) pickerSelectorView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		confirmButton = (Button) pickerSelectorView.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}

	/**
	 * Expected shape, e.g. keys ["p","c"], displayKey ["n","n"] and data
	 * {"p":[{"n":"A","c":[{"n":"a1"},{"n":"a2"}]}]}: the left wheel shows A and the middle wheel
	 * a1, a2. Entries missing from keys or displayKey become "" through optString.
	 */
	public final void setTwiceData(String title, JSONObject data, JSONArray keys,
			JSONArray displayKey) {
		try {
			pickerType = PickerType.TWICE;
			leftWheel.setVisibility(View.VISIBLE);

			this.dataJson = data;

			this.firstKey = keys.optString(0);
			this.secondKey = keys.optString(1);

			this.firstDisplayKey = displayKey.optString(0);
			this.secondDisplayKey = displayKey.optString(1);

			// If firstKey is absent this is null, and the exception from length() is caught below,
			// leaving the wheels and the title unset.
			JSONArray firstJsonArray = data.optJSONArray(firstKey);

			firstItems = new String[firstJsonArray.length()];

			for (int i = 0; i < firstJsonArray.length(); i++) {

				JSONObject firstJsonObject = firstJsonArray.optJSONObject(i);

				firstItems[i] = firstJsonObject.optString(firstDisplayKey);
			}

			leftWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, firstItems));

			// The middle wheel is filled from the first first-level item whenever there is at
			// least one.
			if (firstJsonArray.length() > 0) {
				JSONArray secondJsonArray = firstJsonArray.optJSONObject(0).optJSONArray(
						secondKey);
				secondItems = new String[secondJsonArray.length()];

				for (int i = 0; i < secondJsonArray.length(); i++) {

					JSONObject secondJsonObject = secondJsonArray.optJSONObject(i);
					secondItems[i] = secondJsonObject.optString(secondDisplayKey);
				}

				middleWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, secondItems));
			}

			titleView.setText(title);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the middle wheel from the child array of the left item at firstIndex and moves it
	 * back to its first entry; on an error, such as a missing child array, the exception is logged
	 * and the old items stay.
	 */
	private void updateSecondWheel() {
		try {

			JSONArray secondJsonArray = dataJson.optJSONArray(firstKey).optJSONObject(firstIndex)
					.optJSONArray(secondKey);

			secondItems = new String[secondJsonArray.length()];

			for (int i = 0; i < secondJsonArray.length(); i++) {

				JSONObject secondJsonObject = secondJsonArray.optJSONObject(i);
				secondItems[i] = secondJsonObject.optString(secondDisplayKey);
			}

			middleWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, secondItems));
			middleWheel.setCurrentItem(0, true);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only a left-wheel change rebuilds another wheel; a middle-wheel change just records its
	 * index.
	 */
	@Override
	public final void onChanged(WheelView wheel, int index) {
		if (wheel == leftWheel) {
			firstIndex = index;

			updateSecondWheel();
		}
		if (wheel == middleWheel) {
			secondIndex = index;
		}
	}

	public final void setSelectorListener(PickerSelectorListener selectorListener) {
		this.selectorListener = selectorListener;
	}

	public final void show() {
		dialog.show();
	}

	public final void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Cancel only dismisses the dialog; the listener is not told.
	 */
	private static final class CancelClickListener implements View.OnClickListener {
		final PickerUtil picker;

		CancelClickListener(PickerUtil picker) {
			this.picker = picker;
		}

		@Override
		public void onClick(View v) {
			picker.dismiss();
		}
	}

	private static final class ConfirmClickListener implements View.OnClickListener {
		final PickerUtil picker;

		ConfirmClickListener(PickerUtil picker) {
			this.picker = picker;
		}

		@Override
		public void onClick(View v) {
			// SINGLE takes the singleList entry at secondIndex; TWICE builds a new object; any
			// other type does nothing.
			switch (picker.pickerType) {
			case SINGLE:
				try {
					JSONObject selectedObject = picker.singleList.getJSONObject(picker.secondIndex);
					picker.selectorListener.onSelected(selectedObject);
				} catch (JSONException e) {
					e.getMessage();
					LogUtil.log();
				}
				break;
			case TWICE: {
				JSONObject firstObject = picker.dataJson.optJSONArray(picker.firstKey).optJSONObject(
						picker.firstIndex);

				JSONObject secondObject = firstObject.optJSONArray(picker.secondKey).optJSONObject(
						picker.secondIndex);

				// Pairs the two picked objects under their own keys; with the setTwiceData example
				// and both indexes at 0, the result is {"p":{A's object},"c":{"n":"a1"}}.
				JSONObject selectedObject = new JSONObject();

				try {
					selectedObject.put(picker.firstKey, firstObject);
					selectedObject.put(picker.secondKey, secondObject);
					picker.selectorListener.onSelected(selectedObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
				break;
			default:
				break;
			}

		}
	}

	public interface PickerSelectorListener {
		public void onSelected(JSONObject selectedObject);
	}

	public enum PickerType {
		SINGLE, TWICE, THIRD
	}
}
