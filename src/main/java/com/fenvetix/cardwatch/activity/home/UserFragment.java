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
    String gender = "", height = "", weight = "", birthday = "";
    int year, month, day, genderIndex, heightIndex, weightIndex;

    ArrayList genderOptions, heightOptions, weightOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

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

        loadUserInfo();
        initSelectOptions();

        return root;
    }

    private void loadUserInfo() {
        user = ApplicationEx.b().g();
        mobile = user.b();
        userId = user.l();

        // Only "0" maps to 男; any other value, including an empty string, is shown as 女.
        // submitUserInfo maps back the same way, with 男 to "0" and anything else to "1".
        gender = user.d().equals("0") ? "男" : "女";
        // The unit is appended only when it is missing, so "170" and "170cm" both become "170cm".
        // That matches the option labels built in initSelectOptions, which is needed for the
        // preselection lookup there to succeed.
        height = user.e().contains("cm") ? user.e() : user.e() + "cm";
        weight = user.f().contains("kg") ? user.f() : user.f() + "kg";
        String bir = user.g();
        // The stored birthday is read as yyyyMMdd, so "19900215" becomes "1990年02月15日". When
        // StringUtil.a rejects it, birthday keeps its previous value, which starts as "".
        if (StringUtil.a(bir)) {
            birthday = bir.substring(0, 4) + "年" + bir.substring(4, 6) + "月" + bir.substring(6, 8) + "日";
        }

        // The photo view is sized to 60dp, converted to pixels with the screen density. For
        // example, density 2.0 gives 120x120 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (60 * density), (int) (60 * density));
        photoItem.a().setLayoutParams(params);

        UserPhotoManager.a().a(activity, mobile, photoItem.a());

        // The name comes first from user.c(). If that is rejected, user.n() is used, but only when
        // it differs from the mobile number. Otherwise nameItem.c() is called.
        if (StringUtil.a(user.c())) {
            nameItem.a(user.c());
        } else if (StringUtil.a(user.n()) && !mobile.equals(user.n())) {
            nameItem.a(user.n());
        } else {
            nameItem.c();
        }
        phoneItem.a(mobile);
        sexItem.a(gender);
        heightItem.a(height);
        weightItem.a(weight);
        birthdayItem.a(birthday);
    }

    /**
     * Each option list is rebuilt and the entry whose label equals the current field text is
     * marked selected. If nothing matches, the index keeps its old value (0 on first use) and no
     * entry is marked.
     */
    private void initSelectOptions() {
        genderOptions = new ArrayList();
        // The order must stay 男 then 女 so that list position 0 and 1 line up with the "0"/"1"
        // codes written to user.d().
        for (int i = 0; i <= 1; i++)
        {
            CommmonSelectData aData = new CommmonSelectData();
            if (i == 0)
                aData.e("男");
            else
                aData.e("女");
            genderOptions.add(aData);
        }
        for (int i = 0; i < genderOptions.size(); i++) {
            if (((CommmonSelectData) genderOptions.get(i)).g().equals(gender)) {
                genderIndex = i;
                ((CommmonSelectData) genderOptions.get(i)).a(true);
            }
        }
        heightOptions = new ArrayList();
        // 111 entries from 100cm to 210cm, so the index equals the value minus 100. For example,
        // 170cm is index 70. A stored height outside this range selects nothing.
        for (int i = 100; i <= 210; i++)
        {
            CommmonSelectData aData = new CommmonSelectData();
            aData.e(i + "cm");
            heightOptions.add(aData);
        }
        for (int i = 0; i < heightOptions.size(); i++) {
            if (((CommmonSelectData) heightOptions.get(i)).g().equals(height)) {
                heightIndex = i;
                ((CommmonSelectData) heightOptions.get(i)).a(true);
            }
        }
        weightOptions = new ArrayList();
        // 81 entries from 30kg to 110kg, so the index equals the value minus 30. For example, 60kg
        // is index 30.
        for (int i = 30; i <= 110; i++)
        {
            CommmonSelectData aData = new CommmonSelectData();
            aData.e(i + "kg");
            weightOptions.add(aData);
        }
        for (int i = 0; i < weightOptions.size(); i++) {
            if (((CommmonSelectData) weightOptions.get(i)).g().equals(weight)) {
                weightIndex = i;
                ((CommmonSelectData) weightOptions.get(i)).a(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setFlags(536870912);
        intent.putExtra("Mobile", user.b());
        intent.putExtra("UserId", user.l());
        switch (v.getId()) {
            case R.id.photo:
                // The existing photo is passed on only when it is present as a file named after
                // the value of user.b() with ".png", in the app files directory under
                // "userphoto/".
                String photoName = ApplicationEx.b().g().b() + ".png";
                String photoPath = ApplicationEx.b().getApplicationContext().getFilesDir() + "/userphoto/";
                File photoFile = new File(photoPath, photoName);
                if (photoFile.exists()) {
                    intent.putExtra("path", photoPath + photoName);
                }
                BusinessLauncher.d().a(activity, "modifyphoto", intent, 8);
                break;
            case R.id.name:
                intent.putExtra("name", nameItem.b().getText().toString());
                BusinessLauncher.d().a(activity, "modifyname", intent, 8);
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
                // The picker opens on today's date. Calendar.MONTH is zero-based, so applyBirthday
                // adds 1 when formatting.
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

    private void showSelectDialog(ArrayList levels, final int titleResId, int index) {
        // The third argument is the preselected position for the dialog.
        final SelectDialog userLevelDialog = new SelectDialog(false, levels, index);
        userLevelDialog.b(getString(titleResId));

        userLevelDialog.a(new AlertDialog.AlertDialogDelegate() {
            @Override
            public final void a(AlertDialog dialog, View view, int which) {
                super.a(dialog, view, which);
                switch (which) {
                    case 1:// 确认
                        dialog.dismiss();
                        // The first entry of userLevelDialog.a() is taken as the chosen list
                        // position.
                        int i = (Integer) userLevelDialog.a().get(0);
                        // The title resource id doubles as the key that tells which field this
                        // dialog edits, so each field must use a distinct title.
                        switch (titleResId) {
                            case R.string.user_sex:
                                gender = ((CommmonSelectData) genderOptions.get(i)).g();
                                sexItem.a(gender);
                                user.d(gender.equals("男") ? "0" : "1");
                                ((CommmonSelectData) genderOptions.get(genderIndex)).a(false);
                                genderIndex = i;
                                ((CommmonSelectData) genderOptions.get(genderIndex)).a(true);
                                break;
                            case R.string.user_height:
                                height = ((CommmonSelectData) heightOptions.get(i)).g();
                                heightItem.a(height);
                                // The unit suffix is stripped before storing on the user, so
                                // "175cm" is stored as "175".
                                user.e(height.replace("cm", ""));
                                ((CommmonSelectData) heightOptions.get(heightIndex)).a(false);
                                heightIndex = i;
                                ((CommmonSelectData) heightOptions.get(heightIndex)).a(true);
                                break;
                            case R.string.user_weight:
                                weight = ((CommmonSelectData) weightOptions.get(i)).g();
                                weightItem.a(weight);
                                user.f(weight.replace("kg", ""));
                                ((CommmonSelectData) weightOptions.get(weightIndex)).a(false);
                                weightIndex = i;
                                ((CommmonSelectData) weightOptions.get(weightIndex)).a(true);
                                break;
                        }
                        // Every confirmed choice sends the full profile, not only the changed
                        // field.
                        submitUserInfo();
                        break;
                    case 0:
                        dialog.dismiss();
                        break;
                }
            }
        });
        userLevelDialog.a(getActivity().getSupportFragmentManager());
    }

    public final void submitUserInfo() {
        boolean local = false;
        String sexStr = gender.equals("男") ? "0" : "1";
        // The character positions rely on birthday being exactly "yyyy年MM月dd日" with two-digit
        // month and day. For example, "1990年02月15日" becomes "19900215".
        String birStr = birthday.substring(0, 4) + birthday.substring(5, 7) + birthday.substring(8, 10);
        BusinessRequest request = CommonRequestFactory.a(activity, sexStr, height.replace("cm", ""), weight.replace("kg", ""), birStr, mobile, userId);
        // The request is configured with d(false) and c(local), where local is false. These are
        // set before the request is started by f().
        request.d(false);
        request.c(local);
        request.a(new IHttpRequestEvents() {
            @Override
            public final void c(HttpRequest httpRequest) {
                super.c(httpRequest);
                // user.H() is called only after the server reports success; the failure path does
                // nothing beyond the base handler.
                user.H();
            }

            @Override
            public final void a(HttpRequest httpRequest, BaseException exception) {
                super.a(httpRequest, exception);
            }
        });
        request.f();
    }

    final void applyBirthday() {
        StringBuilder builder = new StringBuilder();
        builder.append(year).append("年");
        // Zero-padding keeps month and day at two digits, which the fixed substring offsets below
        // depend on. For example, month 1 (February) is written as "02" and day 5 as "05".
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
        birthdayItem.a(this.birthday);
        // The user is given the compact yyyyMMdd form, the same layout loadUserInfo reads back.
        user.g(birthday.substring(0, 4) + birthday.substring(5, 7) + birthday.substring(8, 10));
        submitUserInfo();
    }
}
