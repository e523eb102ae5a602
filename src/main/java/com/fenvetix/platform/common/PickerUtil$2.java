package com.fenvetix.platform.common;

import android.view.View;

import com.fenvetix.library.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PickerUtil$2 implements View.OnClickListener {
		final com.fenvetix.platform.common.PickerUtil PickerUtil;

		PickerUtil$2(com.fenvetix.platform.common.PickerUtil PickerUtil) {
			this.PickerUtil = PickerUtil;
		}

		@Override
		public void onClick(View v) {
			// The switch throws NullPointerException if confirm is pressed before any data was
			// set.
			switch (PickerUtil.pickerType) {
			case SINGLE:
				try {
					// SINGLE selects by secondIndex, the middle-wheel position.
					JSONObject selectedObject = PickerUtil.singleList.getJSONObject(PickerUtil.secondIndex);
					PickerUtil.selectorListener.onSelected(selectedObject);
				} catch (JSONException e) {
					e.getMessage();
					LogUtil.log();
				}
				break;
			case TWICE: {
				// TWICE returns both levels under their own keys, e.g. {"p":{...},"c":{...}}.
				JSONObject firstObject = PickerUtil.dataJson.optJSONArray(PickerUtil.firstKey).optJSONObject(
						PickerUtil.firstIndex);

				JSONObject secondObject = firstObject.optJSONArray(PickerUtil.secondKey).optJSONObject(
						PickerUtil.secondIndex);

				JSONObject selectedObject = new JSONObject();

				try {
					selectedObject.put(PickerUtil.firstKey, firstObject);
					selectedObject.put(PickerUtil.secondKey, secondObject);
					// The listener must be set before confirm, or this line throws; the dialog is
					// left open.
					PickerUtil.selectorListener.onSelected(selectedObject);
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
