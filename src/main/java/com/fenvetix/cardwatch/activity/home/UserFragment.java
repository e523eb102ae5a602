/*
 * Shows the signed-in user's profile as label rows and lets each value be edited. onCreateView
 * binds the rows. loadUserInfo turns the session user's values into display strings with units and
 * Chinese date marks, and initSelectOptions builds the option lists and marks the current value in
 * each. Photo and name edits are launched as separate features by key, while sex, height, weight
 * and birthday are changed here through a select dialog or a date picker. Each change here updates
 * the fields and the session user, then submitUserInfo uploads all four values and saves the user
 * once the server reports success.
 */
package com.fenvetix.cardwatch.activity.home;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.fenvetix.cardwatch.R;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.common.CommmonSelectData;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.SelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserFragment extends Fragment implements View.OnClickListener {

    protected LabelItemView photoItem, nameItem, phoneItem, sexItem, heightItem, weightItem, birthdayItem;

    protected HomeActivity activity;
    protected User user;
    protected float density;

    private String mobile = "", userId = "";
    /**
     * Display forms of the profile values, such as "女", "170cm", "60kg" or "1990年02月15日";
     * submitUserInfo turns them back into server form by stripping units and date marks.
     */
    String gender = "", height = "", weight = "", birthday = "";
    /**
     * year, month and day hold the picker date, with month zero-based as DatePicker reports it;
     * the three indexes point at the option currently marked selected in each list.
     */
    int year, month, day, genderIndex, heightIndex, weightIndex;

    /**
     * Lists of CommmonSelectData passed directly to SelectDialog, so their selected flags carry
     * over from one dialog opening to the next.
     */
    ArrayList genderOptions, heightOptions, weightOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The host must be a HomeActivity, otherwise this cast throws ClassCastException.
        activity = (HomeActivity) getActivity();
        density = activity.getResources().getDisplayMetrics().density;

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_user, null);
        photoItem = (LabelItemView) root.findViewById(R.id.photo);
        nameItem = (LabelItemView) root.findViewById(R.id.name);
        phoneItem = (LabelItemView) root.findViewById(R.id.phone);
        sexItem = (LabelItemView) root.findViewById(R.id.sex);
        heightItem = (LabelItemView) root.findViewById(R.id.height);
        weightItem = (LabelItemView) root.findViewById(R.id.weight);
        birthdayItem = (LabelItemView) root.findViewById(R.id.birthday);

        photoItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);
        heightItem.setOnClickListener(this);
        weightItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);

        // loadUserInfo must run before initSelectOptions, because option matching compares against
        // the gender, height and weight strings that loadUserInfo sets.
        loadUserInfo();
        initSelectOptions();

        return root;
    }

    private void loadUserInfo() {
        user = ApplicationEx.getInstance().getSession().getUser();
        mobile = user.getMobile();
        userId = user.getUserId();

        // Any sex code other than "0" is shown as 女.
        gender = user.getSex().equals("0") ? "男" : "女";
        // A bare number gets its unit appended, so a stored "170" is shown as "170cm" and matches
        // the option built for 170.
        height = user.getHeight().contains("cm") ? user.getHeight() : user.getHeight() + "cm";
        weight = user.getWeight().contains("kg") ? user.getWeight() : user.getWeight() + "kg";
        String bir = user.getBirthDay();
        // The stored birthday is read as yyyyMMdd, so "19900215" becomes "1990年02月15日". When
        // it is empty, birthday keeps its previous value, which starts as "".
        if (StringUtil.isNotEmpty(bir)) {
            birthday = bir.substring(0, 4) + "年" + bir.substring(4, 6) + "月" + bir.substring(6, 8) + "日";
        }

        // The photo view is sized to 60 density-independent pixels, for example 120 by 120 pixels
        // at density 2.0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (60 * density), (int) (60 * density));
        photoItem.getImageView().setLayoutParams(params);

        // showPhoto is keyed by the mobile number and is given the photo row's image view to draw
        // into.
        UserPhotoManager.getInstance().showPhoto(activity, mobile, UserPhotoManager.getInstance().new UserPhotoInfo(photoItem.getImageView()));

        // The name comes first from user.getNickName(). If that is rejected, user.getRealName() is used, but only when
        // it differs from the mobile number. Otherwise the name is cleared.
        if (StringUtil.isNotEmpty(user.getNickName())) {
            nameItem.setContentText(user.getNickName());
        } else if (StringUtil.isNotEmpty(user.getRealName()) && !mobile.equals(user.getRealName())) {
            nameItem.setContentText(user.getRealName());
        } else {
            nameItem.clearContentText();
        }
        phoneItem.setContentText(mobile);
        sexItem.setContentText(gender);
        heightItem.setContentText(height);
        weightItem.setContentText(weight);
        birthdayItem.setContentText(birthday);
    }

    private void initSelectOptions() {
        genderOptions = new ArrayList();
        // The order must stay 男 then 女 so that list position 0 and 1 line up with the "0"/"1"
        // codes written to user.getSex().
        for (int i = 0; i <= 1; i++)
        {
            CommmonSelectData aData = new CommmonSelectData();
            if (i == 0)
                aData.setText("男");
            else
                aData.setText("女");
            genderOptions.add(aData);
        }
        // Marks the option whose text equals the current display value; if none matches,
        // genderIndex keeps its prior value, which is 0 on a new fragment.
        for (int i = 0; i < genderOptions.size(); i++) {
            if (((CommmonSelectData) genderOptions.get(i)).getText().equals(gender)) {
                genderIndex = i;
                ((CommmonSelectData) genderOptions.get(i)).setSelected(true);
            }
        }
        // Builds 111 options from "100cm" to "210cm", so a list position is centimetres minus 100;
        // for example "170cm" sits at position 70.
        heightOptions = new ArrayList();
        for (int i = 100; i <= 210; i++)
        {
            CommmonSelectData aData = new CommmonSelectData();
            aData.setText(i + "cm");
            heightOptions.add(aData);
        }
        // A height outside 100–210 cm, or an empty height shown as "cm", matches nothing and
        // leaves heightIndex unchanged.
        for (int i = 0; i < heightOptions.size(); i++) {
            if (((CommmonSelectData) heightOptions.get(i)).getText().equals(height)) {
                heightIndex = i;
                ((CommmonSelectData) heightOptions.get(i)).setSelected(true);
            }
        }
        // Builds 81 options from "30kg" to "110kg", so a position is kilograms minus 30; for
        // example "60kg" sits at position 30.
        weightOptions = new ArrayList();
        for (int i = 30; i <= 110; i++)
        {
            CommmonSelectData aData = new CommmonSelectData();
            aData.setText(i + "kg");
            weightOptions.add(aData);
        }
        for (int i = 0; i < weightOptions.size(); i++) {
            if (((CommmonSelectData) weightOptions.get(i)).getText().equals(weight)) {
                weightIndex = i;
                ((CommmonSelectData) weightOptions.get(i)).setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The same intent carries the mobile number and user id to both launched editors; the
        // dialog cases do not use it.
        Intent intent = new Intent();
        intent.setFlags(536870912);
        intent.putExtra("Mobile", user.getMobile());
        intent.putExtra("UserId", user.getUserId());
        switch (v.getId()) {
            case R.id.photo:
                // The existing photo is passed on only when it is present as a file named after
                // the value of user.getMobile() with ".png", in the app files directory under
                // "userphoto/".
                String photoName = ApplicationEx.getInstance().getSession().getUser().getMobile() + ".png";
                String photoPath = ApplicationEx.getInstance().getApplicationContext().getFilesDir() + "/userphoto/";
                File photoFile = new File(photoPath, photoName);
                if (photoFile.exists()) {
                    intent.putExtra("path", photoPath + photoName);
                }
                BusinessLauncher.getInstance().launch(activity, "modifyphoto", intent, 8);
                break;
            case R.id.name:
                // The name editor receives whatever the name row currently shows, which is empty
                // after clearContentText.
                intent.putExtra("name", nameItem.getContentTextView().getText().toString());
                BusinessLauncher.getInstance().launch(activity, "modifyname", intent, 8);
                break;
            case R.id.sex:
                showSelectDialog(genderOptions, R.string.user_sex, 0);
                break;
            case R.id.height:
                showSelectDialog(heightOptions, R.string.user_height, heightIndex);
                break;
            case R.id.weight:
                showSelectDialog(weightOptions, R.string.user_weight, weightIndex);
                break;
            case R.id.birthday:
                // The picker opens on today's date rather than the stored birthday; the year,
                // month and day fields are overwritten with today's date here and again by the
                // callback.
                Calendar c = Calendar.getInstance(Locale.CHINA);
                c.setTime(new Date());
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        year = y;
                        month = m;
                        day = d;
                        applyBirthday();
                    }
                }, year, month, day).show();
                break;
        }
    }

    /**
     * Builds a single-choice SelectDialog over the given list, starting at index. titleResId
     * serves both as the dialog title and, in the callback, to tell which profile value was
     * chosen.
     */
    private void showSelectDialog(ArrayList levels, final int titleResId, int index) {
        final SelectDialog userLevelDialog = new SelectDialog(false, levels, index);
        userLevelDialog.setTopMessage(getString(titleResId));

        userLevelDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public final void onButtonClick(AlertDialog dialog, View view, int which) {
                super.onButtonClick(dialog, view, which);
                // which 1 confirms and 0 cancels; cancel only dismisses, so the fields and
                // selection flags stay as they were.
                switch (which) {
                    case 1:// 确认
                        dialog.dismiss();
                        // The first selected item is taken as the chosen list
                        // position.
                        int i = (Integer) userLevelDialog.getSelectedItems().get(0);
                        switch (titleResId) {
                            case R.string.user_sex:
                                // Applies the choice in order: display string, row text, session
                                // user code ("0" for 男, "1" otherwise), then moves the selected
                                // flag from the old index to the new one.
                                gender = ((CommmonSelectData) genderOptions.get(i)).getText();
                                sexItem.setContentText(gender);
                                user.setSex(gender.equals("男") ? "0" : "1");
                                ((CommmonSelectData) genderOptions.get(genderIndex)).setSelected(false);
                                genderIndex = i;
                                ((CommmonSelectData) genderOptions.get(genderIndex)).setSelected(true);
                                break;
                            case R.string.user_height:
                                height = ((CommmonSelectData) heightOptions.get(i)).getText();
                                heightItem.setContentText(height);
                                // The user object stores the bare number, so "175cm" is stored as
                                // "175".
                                user.setHeight(height.replace("cm", ""));
                                ((CommmonSelectData) heightOptions.get(heightIndex)).setSelected(false);
                                heightIndex = i;
                                ((CommmonSelectData) heightOptions.get(heightIndex)).setSelected(true);
                                break;
                            case R.string.user_weight:
                                weight = ((CommmonSelectData) weightOptions.get(i)).getText();
                                weightItem.setContentText(weight);
                                user.setWeight(weight.replace("kg", ""));
                                ((CommmonSelectData) weightOptions.get(weightIndex)).setSelected(false);
                                weightIndex = i;
                                ((CommmonSelectData) weightOptions.get(weightIndex)).setSelected(true);
                                break;
                        }
                        // Runs after any of the three cases and sends the full current profile,
                        // not only the changed value.
                        submitUserInfo();
                        break;
                    case 0:
                        dialog.dismiss();
                        break;
                }
            }
        });
        userLevelDialog.showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Sends sex, height, weight and birthday from the display fields, together with mobile and
     * userId, in one upload built by CommonRequestFactory.uploadUserBase.
     */
    public final void submitUserInfo() {
        boolean local = false;
        // Uses the same mapping as the dialog: 男 becomes "0", and anything else becomes "1".
        String sexStr = gender.equals("男") ? "0" : "1";
        // Slices "1990年02月15日" at 0–4, 5–7 and 8–10 to get "19900215"; an empty birthday is sent
        // as "".
        String birStr = StringUtil.isNotEmpty(birthday) ? birthday.substring(0, 4) + birthday.substring(5, 7) + birthday.substring(8, 10) : "";
        BusinessRequest request = CommonRequestFactory.uploadUserBase(activity, sexStr, height.replace("cm", ""), weight.replace("kg", ""), birStr, mobile, userId);
        // The request is configured without progress and with toasts set to local, which is
        // false, before it is started.
        request.setShowProgress(false);
        request.setShowToast(local);
        // Callers set the new value on the session user before this runs, so after a failure the
        // in-memory user still holds that value while nothing is saved.
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                // user.save() is called only after the server reports success; the failure path does
                // nothing beyond the base handler.
                user.save();
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException exception) {
                super.onFailure(httpRequest, exception);
            }
        });
        request.execute();
    }

    /**
     * Formats the picked date as year年MM月dd日, adding 1 to the zero-based month and padding month
     * and day to two digits; y=1990, m=1, d=5 gives "1990年02月05日".
     */
    final void applyBirthday() {
        StringBuilder builder = new StringBuilder();
        builder.append(year).append("年");
        if (month + 1 < 10)
            builder.append("0").append(month + 1);
        else
            builder.append(month + 1);
        builder.append("月");
        if (day < 10)
            builder.append("0").append(day);
        else
            builder.append(day);
        builder.append("日");
        birthday = builder.toString();
        birthdayItem.setContentText(this.birthday);
        // The fixed-width format lets the same slicing as in submitUserInfo produce "19900205" for
        // the session user.
        user.setBirthDay(birthday.substring(0, 4) + birthday.substring(5, 7) + birthday.substring(8, 10));
        submitUserInfo();
    }
}
