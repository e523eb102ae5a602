/*
 * Shows and edits the signed-in user's sex, height, weight and birthday, and uploads all four
 * together after each change. On every resume, loadUserInfo turns the session user into display
 * strings, and initPickerData then builds the choice lists and finds each current value in them,
 * so it must run second. A row tap opens a SelectDialog, confirmed through SelectDialogDelegate,
 * or a DatePickerDialog, reported through BirthdaySetListener. Either path updates the display
 * string and the user object and then calls submitInfo. The user is saved locally only after the
 * upload succeeds, in UploadRequestEvents.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.common.CommmonSelectData;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.dialog.SelectDialog;

import java.util.ArrayList;
import android.widget.DatePicker;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;

public class PersonBaseInfoActivity extends AppBaseActivity {
	LabelItemView sexItem;

	LabelItemView heightItem;
	LabelItemView weightItem;
	LabelItemView birthdayItem;

	ArrayList sexList;
	ArrayList heightList;
	ArrayList weightList;
	/**
	 * These index into the three choice lists. If the user's value matches no entry, an index
	 * keeps its previous value, which is 0 at first.
	 */
	int sexIndex;
	int heightIndex;
	int weightIndex;
	/**
	 * Date from the date dialog. selectedMonth is zero-based, as DatePicker reports it.
	 */
	int selectedYear;
	int selectedMonth;
	int selectedDay;
	protected User user;

	private String userId = "";
	private String userKey = "";
	String sex = "";
	String height = "";
	String weight = "";
	/**
	 * Birthday as displayed, for example "1990年05月12日". It stays empty while the user has no
	 * stored birthday, and then submitInfo refuses to upload until a date is picked.
	 */
	private String birthDate = "";
	/**
	 * Initial date for the date dialog; birthMonth is zero-based.
	 */
	private int birthYear;
	private int birthMonth;
	private int birthDay;


	@Override
    protected final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.myhome_personbaseinfo);
		navigationBar.setTitle("基础数据");
		ButterKnife.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUserInfo();
		initPickerData();
	}

	@Override
	public void onClick(View temp) {
		switch (temp.getId()) {
			case R.id.lbsex:
				// Sex opens at sexIndex.
				showSelectDialog(sexList, R.string.person_base_info_activity_text_1, sexIndex);
				break;
			case R.id.lbheight:
				showSelectDialog(heightList, R.string.person_base_info_activity_text_2, heightIndex);
				break;
			case R.id.lbweight:
				showSelectDialog(weightList, R.string.person_base_info_activity_text_3, weightIndex);
				break;
			case R.id.lbbirthday:
				// The stored birthday is parsed again on each tap so the dialog opens on the
				// current value. If it is empty, the previous fields are used, which are 0 at
				// first.
				parseBirthday(user.getBirthDay());
				DatePickerDialog.OnDateSetListener builder = new BirthdaySetListener(this);
				DatePickerDialog d = new DatePickerDialog(this, builder, birthYear, birthMonth, birthDay);
				d.show();
				break;
			default:
				break;
		}
	}

	private void loadUserInfo() {
		user = ApplicationEx.getInstance().getSession().getUser();
		userId = user.getMobile();
		userKey = user.getUserId();
		// A stored "0" maps to 男 and any other code to 女. Height and weight get a unit suffix only
		// when it is missing, for example "170" becomes "170cm", so that they match the picker
		// texts.
		sex = user.getSex().equals("0") ? "男" : "女";
		height = user.getHeight().contains("cm") ? user.getHeight() : user.getHeight() + "cm";
		weight = user.getWeight().contains("kg") ? user.getWeight() : user.getWeight() + "kg";
		String b = user.getBirthDay();
		if (StringUtil.isNotEmpty(b)) {
			// Expects eight digits in yyyyMMdd order, for example "19900512" becomes
			// "1990年05月12日".
			birthDate = b.substring(0, 4) + "年" + b.substring(4, 6) + "月" + b.substring(6, 8) + "日";
		}
		sexItem.setContentText(sex);
		heightItem.setContentText(height);
		weightItem.setContentText(weight);
		birthdayItem.setContentText(birthDate);
	}

	private void initPickerData() {
		sexList = new ArrayList();
		for (int i = 0; i <= 1; i++) {
			CommmonSelectData sexItemData = new CommmonSelectData();
			if (i == 0) {
				sexItemData.setText("男");
			} else {
				sexItemData.setText("女");
			}
			sexList.add(sexItemData);
		}
		// Marks the entry whose text equals the displayed sex, so the dialog opens with it chosen.
		for (int i = 0; i < sexList.size(); i++) {
			if (((CommmonSelectData) sexList.get(i)).getText().equals(sex)) {
				sexIndex = i;
				((CommmonSelectData) sexList.get(i)).setSelected(true);
			}
		}

		heightList = new ArrayList();
		// Builds 111 entries from 100cm to 210cm, so 170cm sits at index 70. The weight list below
		// has 81 entries from 30kg to 110kg, so 60kg sits at index 30.
		for (int i = 100; i <= 210; i++) {
			CommmonSelectData heightItemData = new CommmonSelectData();
			heightItemData.setText(i + "cm");
			heightList.add(heightItemData);
		}
		for (int i = 0; i < heightList.size(); i++) {
			if (((CommmonSelectData) heightList.get(i)).getText().equals(height)) {
				heightIndex = i;
				((CommmonSelectData) heightList.get(i)).setSelected(true);
			}
		}

		weightList = new ArrayList();
		for (int i = 30; i <= 110; i++) {
			CommmonSelectData weightItemData = new CommmonSelectData();
			weightItemData.setText(i + "kg");
			weightList.add(weightItemData);
		}
		for (int i = 0; i < weightList.size(); i++) {
			if (((CommmonSelectData) weightList.get(i)).getText().equals(weight)) {
				weightIndex = i;
				((CommmonSelectData) weightList.get(i)).setSelected(true);
			}
		}
	}

	/**
	 * itemType is a string resource id. It serves as the dialog title and also tells the delegate
	 * which list was edited.
	 */
	private void showSelectDialog(final ArrayList list, final int itemType, int indexSelected) {
		final SelectDialog dialog = new SelectDialog(false, list, indexSelected);
		dialog.setTopMessage(getString(itemType));
		SelectDialogDelegate delegate = new SelectDialogDelegate(this, dialog, itemType);
		dialog.setDelegate(delegate);
		dialog.showDialog(getSupportFragmentManager());
	}

	public final void submitInfo() {
		// Returns without uploading if any field is empty, because the four values are always sent
		// together.
		if (StringUtil.isEmpty(sex) || StringUtil.isEmpty(birthDate) || StringUtil.isEmpty(height) || StringUtil.isEmpty(weight)) {
			return;
		} else {
			String sexText = sex.equals("男") ? "0" : "1";
			String heightText = height.replace("cm", "");
			String weightText = weight.replace("kg", "");
			// Each unit character is a single char, so the ranges 0–4, 5–7 and 8–10 pick out year,
			// month and day: "1990年05月12日" gives "19900512".
			String birthdayText = birthDate.substring(0, 4) + birthDate.substring(5, 7) + birthDate.substring(8, 10);
			BusinessRequest req = CommonRequestFactory.uploadUserBase(this, sexText, heightText, weightText, birthdayText, userId, userKey);
			req.setShowToast(false);
			req.setShowProgress(false);
			req.setRequestEvents(new UploadRequestEvents(this));
			req.execute();
		}
	}

	final void saveBirthday() {
		try {
			// DatePicker months are zero-based, so 1 is added before padding. Year 1990, month 4
			// and day 7 give "1990年05月07日".
			birthDate = selectedYear + "年" + ((selectedMonth + 1 < 10) ? ("0" + (selectedMonth + 1)) : (selectedMonth + 1)) + "月" + ((selectedDay < 10) ? ("0" + selectedDay) : selectedDay) + "日";
			birthdayItem.setContentText(birthDate);

			String b = birthDate.substring(0, 4) + birthDate.substring(5, 7) + birthDate.substring(8, 10);
			this.user.setBirthDay(b);
			submitInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void parseBirthday(final String b) {
		if (!StringUtil.isEmpty(b)) {
			// "19900512" gives year 1990, month 4 (zero-based) and day 12. When the first digit is
			// 0, only the second digit is parsed, so "05" is read as "5".
			birthYear = Integer.parseInt(b.substring(0, 4));
			String month = b.substring(4, 6);
			String b1 = month.substring(0, 1);
			String b2 = month.substring(1, 2);
			if (Integer.parseInt(b1) > 0) {
				birthMonth = Integer.parseInt(month) - 1;
			} else {
				birthMonth = Integer.parseInt(b2) - 1;
			}
			String day = b.substring(6, 8);
			String c1 = day.substring(0, 1);
			String c2 = day.substring(1, 2);
			if (Integer.parseInt(c1) > 0) {
				birthDay = Integer.parseInt(day);
			} else {
				birthDay = Integer.parseInt(c2);
			}
		}
	}

	private static final class BirthdaySetListener
	    implements DatePickerDialog.OnDateSetListener
	{
	    final PersonBaseInfoActivity activity;

	    @Override
	    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
	    {
	        // These are stored before saveBirthday runs, because it builds the date from these
	        // fields.
	        activity.selectedYear = year;
	        activity.selectedMonth = month;
	        activity.selectedDay = dayOfMonth;
	        activity.saveBirthday();
	    }

	    BirthdaySetListener(PersonBaseInfoActivity activity)
	    {
	        this.activity = activity;
	    }
	}

	private static final class SelectDialogDelegate extends AlertDialog.AlertDialogDelegate
	{
	    final PersonBaseInfoActivity activity;
	    final SelectDialog dialog;
	    final int itemType;

	    @Override
	    public final void onButtonClick(AlertDialog alertDialog, View view, int buttonIndex)
	    {
	        // Button 0 only dismisses. Button 1 applies the first selected index to the list named
	        // by itemType and then uploads.
	        switch (buttonIndex)
	        {
	        case 0:
	            alertDialog.dismiss();
	            break;

	        case 1:
	            alertDialog.dismiss();
	            int selected = ((Integer)dialog.getSelectedItems().get(0)).intValue();
	            switch (itemType)
	            {
	            case R.string.person_base_info_activity_text_1:
	                activity.sex = ((CommmonSelectData)activity.sexList.get(selected)).getText();
	                activity.sexItem.setContentText(activity.sex);
	                activity.user.setSex(activity.sex.equals("\u7537") ? "0" : "1");
	                ((CommmonSelectData)activity.sexList.get(activity.sexIndex)).setSelected(false);
	                // The selected flag moves from the old entry to the new one, so the next
	                // dialog shows only the new choice marked.
	                activity.sexIndex = selected;
	                ((CommmonSelectData)activity.sexList.get(activity.sexIndex)).setSelected(true);
	                break;

	            case R.string.person_base_info_activity_text_2:
	                activity.height = ((CommmonSelectData)activity.heightList.get(selected)).getText();
	                activity.heightItem.setContentText(activity.height);
	                // The unit is stripped before storing, because the user object holds the bare
	                // number that loadUserInfo later adds "cm" back to.
	                activity.user.setHeight(activity.height.replace("cm", ""));
	                ((CommmonSelectData)activity.heightList.get(activity.heightIndex)).setSelected(false);
	                activity.heightIndex = selected;
	                ((CommmonSelectData)activity.heightList.get(activity.heightIndex)).setSelected(true);
	                break;

	            case R.string.person_base_info_activity_text_3:
	                activity.weight = ((CommmonSelectData)activity.weightList.get(selected)).getText();
	                activity.weightItem.setContentText(activity.weight);
	                activity.user.setWeight(activity.weight.replace("kg", ""));
	                ((CommmonSelectData)activity.weightList.get(activity.weightIndex)).setSelected(false);
	                activity.weightIndex = selected;
	                ((CommmonSelectData)activity.weightList.get(activity.weightIndex)).setSelected(true);
	                break;

	            default:
	                break;
	            }
	            // Runs after any confirmed choice, even when itemType matched no case.
	            activity.submitInfo();
	            break;

	        default:
	            break;
	        }
	    }

	    SelectDialogDelegate(PersonBaseInfoActivity activity, SelectDialog selectDialog, int itemType)
	    {
	        super();
	        this.activity = activity;
	        this.dialog = selectDialog;
	        this.itemType = itemType;
	    }
	}

	private static final class UploadRequestEvents extends IHttpRequestEvents
	{
	    final PersonBaseInfoActivity activity;

	    @Override
	    public final void onSuccess(HttpRequest httprequest)
	    {
	        super.onSuccess(httprequest);
	        // Only a successful upload persists the edited user. On failure, the in-memory user
	        // keeps the new values without saving them.
	        activity.user.save();
	    }

	    @Override
	    public final void onFailure(HttpRequest httprequest, BaseException baseexception)
	    {
	        super.onFailure(httprequest, baseexception);
	    }

	    UploadRequestEvents(PersonBaseInfoActivity activity)
	    {
	        super();
	        this.activity = activity;
	    }
	}
}
