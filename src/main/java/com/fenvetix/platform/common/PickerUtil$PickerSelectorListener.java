package com.fenvetix.platform.common;

import org.json.JSONObject;

/**
 * Gets the selected JSON object when the picker's confirm button is pressed.
 */
public interface PickerUtil$PickerSelectorListener {
		public void onSelected(JSONObject selectedObject);
	}
