package com.fenvetix.platform.common;

import android.view.View;

/**
 * Cancel button: closes the dialog without notifying the listener.
 */
class PickerUtil$1 implements View.OnClickListener {
		final com.fenvetix.platform.common.PickerUtil PickerUtil;

		PickerUtil$1(com.fenvetix.platform.common.PickerUtil PickerUtil) {
			this.PickerUtil = PickerUtil;
		}

		@Override
		public void onClick(View v) {
            PickerUtil.dismiss();
		}
	}
