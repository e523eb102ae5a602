/*
 * Collects gender, weight, height and birthday through picker dialogs and enables submit only when
 * all four are set. It then uploads the values and stores them on the session user. Launch extras
 * supply the display name, avatar URI, mobile and user id. The "Name" extra chooses what follows a
 * successful upload: for "personalinfo" the login flow continues, going through the service
 * agreement screen first when the wallet flag is false. Otherwise the launcher is notified with
 * result 1 and the activity finishes.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.TypeBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.login.UserLoginManager;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.pickerview.utils.PickerShowUtil;
import com.fenvetix.ui.pickerview.view.WheelTime;

import java.util.ArrayList;

/**
 * 设置个人基本资料
 */

public class SetPersionalDataActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The session user's fields are set before the request is sent, but save() runs only after the
     * server reports success.
     */
    User user;

    private LinearLayout genderLayout;
    private LinearLayout weightLayout;
    private LinearLayout heightLayout;
    private LinearLayout birthdayLayout;

    TextView genderText;
    TextView weightText;
    TextView heightText;
    TextView birthdayText;

    private Button submitButton;

    /**
     * These are untyped lists of TypeBean, and a picker position indexes straight into the
     * matching list.
     */
    ArrayList weightList = new ArrayList();
    ArrayList heightList = new ArrayList();
    ArrayList genderList = new ArrayList();

    /**
     * Each holds the picked display text, such as "男", "170cm", "65kg" or "1990-05-21". Each stays
     * null until picked.
     */
    String gender;
    String weight;
    String height;
    String birthday;

    private String aliasName;
    private String mobile;
    private String userId;
    private String password;
    private String fileContent;

    boolean isPersonalInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        // Together with the consumed back key, this keeps the screen open until data is submitted.
        setFinishOnTouchOutside(false);
        user = ApplicationEx.getInstance().getSession().getUser();

        submitButton = (Button) findViewById(R.id.submit_data_button);
        // The button starts disabled, and only updateSubmitButton enables it, once all four values
        // are present.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        genderLayout = (LinearLayout) findViewById(R.id.persional_gender_layout);
        weightLayout = (LinearLayout) findViewById(R.id.persional_weight_layout);
        heightLayout = (LinearLayout) findViewById(R.id.persional_height_layout);
        birthdayLayout = (LinearLayout) findViewById(R.id.persional_birthday_layout);
        genderText = (TextView) findViewById(R.id.persional_gender_text);
        weightText = (TextView) findViewById(R.id.persional_weight_text);
        heightText = (TextView) findViewById(R.id.persional_height_text);
        birthdayText = (TextView) findViewById(R.id.persional_birthday_text);
        TextView name = (TextView) findViewById(R.id.persional_name);
        CircleImageView head = (CircleImageView) findViewById(R.id.persional_head_photo);

        genderLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);

        Intent intent = getIntent();
        // The "Name" extra is required, because a missing extra makes equals throw
        // NullPointerException.
        if (intent.getStringExtra("Name").equals("personalinfo")) {
            isPersonalInfo = true;
        }

        aliasName = intent.getStringExtra("AlisName");
        mobile = intent.getStringExtra("Mobile");
        userId = intent.getStringExtra("UserId");
        password = intent.getStringExtra("Password");
        fileContent = intent.getStringExtra("FileContent");

        if (StringUtil.isNotEmpty(aliasName)) {
            name.setText(aliasName);
        }

        if (StringUtil.isNotEmpty(fileContent)) {
            // fileContent is parsed as a URI string for the avatar image.
            head.setImageURI(Uri.parse(fileContent));
        }

        initLists();
    }

    private void initLists() {

        // Weight options run from 30 to 119 kg (90 entries) and height options from 60 to 219 cm
        // (160 entries). Each TypeBean id equals its number.
        for (int i = 30; i < 120; i++) {
            weightList.add(new TypeBean(i, i + "kg"));
        }
        for (int i = 60; i < 220; i++) {
            heightList.add(new TypeBean(i, i + "cm"));
        }
        // The ids 1 and 2 are only picker data. submitPersonalData maps gender by its display text
        // instead.
        genderList.add(new TypeBean(1, "女"));
        genderList.add(new TypeBean(2, "男"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.persional_gender_layout:
                PickerShowUtil.showOptionsPicker(SetPersionalDataActivity.this, genderList, new PickerShowUtil.OnWheelViewClick() {
                    @Override
                    public void onItemSelected(int position) {
                        // Each picker callback updates the label and the field, then re-checks
                        // whether submit may be enabled.
                        genderText.setText(((TypeBean) genderList.get(position)).getName());
                        gender = ((TypeBean) genderList.get(position)).getName();
                        updateSubmitButton();
                    }
                });
                break;
            case R.id.persional_height_layout:
                PickerShowUtil.showOptionsPicker(SetPersionalDataActivity.this, heightList, new PickerShowUtil.OnWheelViewClick() {
                    @Override
                    public void onItemSelected(int position) {
                        heightText.setText(((TypeBean) heightList.get(position)).getName());
                        height = ((TypeBean) heightList.get(position)).getName();
                        updateSubmitButton();
                    }
                });
                break;
            case R.id.persional_weight_layout:
                PickerShowUtil.showOptionsPicker(SetPersionalDataActivity.this, weightList, new PickerShowUtil.OnWheelViewClick() {
                    @Override
                    public void onItemSelected(int position) {
                        weightText.setText(((TypeBean) weightList.get(position)).getName());
                        weight = ((TypeBean) weightList.get(position)).getName();
                        updateSubmitButton();
                    }
                });
                break;
            case R.id.persional_birthday_layout:
                // The "yyyy-MM-dd" format set here is what submitPersonalData relies on for its
                // fixed substring positions.
                PickerShowUtil.showTimePicker(SetPersionalDataActivity.this, WheelTime.Type.YEAR_MONTH_DAY, "yyyy-MM-dd", true,
                        new PickerShowUtil.TimerPickerCallBack() {
                            @Override
                            public void onTimeSelected(String str) {
                                birthdayText.setText(str);
                                birthday = str;
                                updateSubmitButton();
                            }
                        });
                break;
            case R.id.submit_data_button:
                validateAndSubmit();
                break;
        }
    }

    private void validateAndSubmit() {
        // A toast appears if any of the four values is still empty, and the upload is skipped.
        if (StringUtil.isEmpty(gender) || StringUtil.isEmpty(height) || StringUtil.isEmpty(weight) ||
                StringUtil.isEmpty(birthday)) {
            ToastUtil.show(this, R.string.personal_prompt);
        } else {
            submitPersonalData();
        }
    }

    final void updateSubmitButton() {
        if (!StringUtil.isEmpty(gender) && !StringUtil.isEmpty(height) && !StringUtil.isEmpty(weight) &&
                !StringUtil.isEmpty(birthday)) {
            submitButton.setEnabled(true);
            // The button colour follows its enabled state: the resource colour when ready, the hex
            // grey-blue otherwise.
            submitButton.setTextColor(getResources().getColor(R.color.clr_337dff));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(Color.parseColor("#95aed4"));
        }
    }

    private void submitPersonalData() {
        // The same guard is repeated, so the method never parses a null value even when called
        // without validation.
        if (StringUtil.isEmpty(gender) || StringUtil.isEmpty(birthday) || StringUtil
                .isEmpty(height) || StringUtil.isEmpty(weight)) {
            return;
        }
        // "男" maps to "0", and any other value, including "女", maps to "1".
        String tempGender = "1";
        if (gender.equals("男")) {
            tempGender = "0";
        } else {
            tempGender = "1";
        }

        // Example: "1990-05-21" becomes "19900521". A string shorter than ten characters would
        // throw StringIndexOutOfBoundsException.
        String tempBirthday = birthday.substring(0, 4) + birthday.substring(5, 7) + birthday
                .substring(8, 10);

        user.setSex(tempGender);
        // The unit suffix is stripped, so "170cm" is sent as "170" and "65kg" as "65".
        user.setHeight(height.replace("cm", ""));
        user.setWeight(weight.replace("kg", ""));
        user.setBirthDay(tempBirthday);
        BusinessRequest request = CommonRequestFactory.uploadUserBase(this, tempGender,
                height.replace("cm", ""), weight.replace("kg", ""), tempBirthday, mobile, userId);
        // Toast and progress are off. onFailure only calls super, so a failure gives no feedback
        // here and the user can tap submit again.
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                user.save();
                if (isPersonalInfo) {
                    // A false wallet flag opens the agreement screen with request code 6, and its
                    // result comes back through onActivityResult.
                    if (user.isWalletFlag() == false) {
                        Intent intent = new Intent(SetPersionalDataActivity.this, ProtocalActivity.class);
                        intent.setAction("action.show.button");
                        intent.putExtra("protocalKey", EProtocalType.SERVICE_PROTOCAL);
                        startActivityForResult(intent, 6);
                    } else {
                        UserLoginManager.getInstance().proceedAfterLogin(SetPersionalDataActivity.this);
                    }
                } else {
                    // When not launched for personal info, result 1 goes to the launcher and the
                    // screen closes.
                    BusinessLauncher.getInstance().notifyResult(1);
                    finish();
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseException exception) {
                super.onFailure(request, exception);

            }
        });
        request.execute();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so back never leaves this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result, not only request code 6, is forwarded to UserLoginManager, which decides
        // what to do with it.
        UserLoginManager.getInstance().onActivityResult(this, requestCode, resultCode);

    }

}
