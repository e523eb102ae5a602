/*
 * Binds to a FragmentActivity and looks up the fragment container view by a fixed layout id. It
 * keeps two SparseArrays, both starting empty, for fragments and their tags.
 */
package com.fenvetix.cardwatch.activity;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.ViewGroup;
import com.fenvetix.cardwatch.R;

public class FragmentController
{
	private ViewGroup container;
	private int containerId;
	private FragmentActivity activity;
	private SparseArray fragments = new SparseArray();
	private SparseArray fragmentTags = new SparseArray();
	public FragmentController(FragmentActivity fragmentActivity)
	{
		this.activity = fragmentActivity;
		this.containerId = R.id.fragment_controller_id_1;
		// findViewById returns null unless the activity's content view already contains this id,
		// so the activity must call setContentView first.
		this.container = (ViewGroup)fragmentActivity.findViewById(R.id.fragment_controller_id_1);
	}
}
