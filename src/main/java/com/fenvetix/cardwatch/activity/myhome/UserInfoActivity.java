/*
 * Shows the signed-in user's profile and lets each row be edited. loadUserInfo reads the session
 * user once into the display strings sex, height, weight and birthday. initPickerData then matches
 * those strings to choose the preselected option in each picker list. Sex, height and weight are
 * edited in place through SelectDialog, and birthday through DatePickerDialog; each change calls
 * uploadUserInfo, which sends all four values and saves the user locally on success. Photo, name,
 * signature and address open other screens through BusinessLauncher with request codes 8, 10 and
 * 9, and onActivityResult copies their returned extras into the rows and the user.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.common.CommmonSelectData;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.SelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoActivity extends AppBaseActivity implements View.OnClickListener {

    private Context context;
    private String mobile = "";
    private String userId = "";
    private UserPhotoManager photoManager;
    private UserPhotoManager.UserPhotoInfo photoInfo;
    protected User user;
    protected float density;
    protected LabelItemView photoItem;
    protected LabelItemView nameItem;
    protected LabelItemView mobileItem;
    protected LabelItemView sexItem;
    protected LabelItemView heightItem;
    protected LabelItemView weightItem;
    protected LabelItemView birthdayItem;
    protected LabelItemView signItem;
    protected LabelItemView addressItem;

    /**
     * Display forms with units or labels, such as "男" or "170cm"; the picker lists are matched
     * against these exact strings.
     */
    String sex = "";
    String height = "";
    String weight = "";
    private String birthday = "";
    /**
     * Positions of the currently selected option in each list; they stay 0 when the stored value
     * matches no option.
     */
    int sexIndex;
    int heightIndex;
    int weightIndex;
    /**
     * Filled by the date picker callback; pickedMonth is zero-based, as DatePicker reports it.
     */
    int pickedYear;
    int pickedMonth;
    int pickedDay;
    ArrayList sexOptions;
    ArrayList heightOptions;
    ArrayList weightOptions;

    /**
     * Initial date for the picker; all three stay 0 until parseBirthDate runs on a stored
     * birthday.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.userinfo_detail);
        context = this;

        initViews();
        loadUserInfo();
        initPickerData();

    }

    private void initViews() {
        // Used only to turn the 60dp photo size into pixels, e.g. a density of 3.0 gives 180 px.
        density = context.getResources().getDisplayMetrics().density;
        photoItem = (LabelItemView) findViewById(R.id.detail_head);
        nameItem = (LabelItemView) findViewById(R.id.detail_name);
        mobileItem = (LabelItemView) findViewById(R.id.detail_phone);
        sexItem = (LabelItemView) findViewById(R.id.detail_sex);
        heightItem = (LabelItemView) findViewById(R.id.detail_height);
        weightItem = (LabelItemView) findViewById(R.id.detail_weight);
        birthdayItem = (LabelItemView) findViewById(R.id.detail_birthday);
        signItem = (LabelItemView) findViewById(R.id.detail_sign);
        addressItem = (LabelItemView) findViewById(R.id.detail_address);

        // Every row routes to onClick, which tells them apart by view id; the mobile row has no
        // case there, so tapping it does nothing.
        photoItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        mobileItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);
        heightItem.setOnClickListener(this);
        weightItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        signItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // All later reads of the profile go through this one user object, and later edits change
        // it in place.
        user = ApplicationEx.getInstance().getSession().getUser();
        mobile = user.getMobile();
        userId = user.getUserId();
        // 获取性别，身高，体重，生日
        sex = user.getSex().equals("0") ? "男" : "女";
        // The unit is appended only when missing, so both "170" and "170cm" display as "170cm".
        height = user.getHeight().contains("cm") ? user.getHeight() : user
                .getHeight() + "cm";
        weight = user.getWeight().contains("kg") ? user.getWeight() : user
                .getWeight() + "kg";
        // 处理生日
        String birthDay = user.getBirthDay();
        if (StringUtil.isNotEmpty(birthDay)) {
            // Converts the stored yyyyMMdd form, e.g. "19900105" becomes "1990年01月05日"; the fixed
            // offsets need at least eight characters.
            birthday = birthDay.substring(0, 4) + "年"
                    + birthDay.substring(4, 6) + "月"
                    + birthDay.substring(6, 8) + "日";
        }
        // 设置头像
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (60 * density), (int) (60 * density));
        photoItem.getImageView().setLayoutParams(layoutParams);
        photoManager = UserPhotoManager.getInstance();
        // An inner-class instance bound to the photo manager singleton; the same object is handed
        // to removePending in onDestroy.
        photoInfo = photoManager.new UserPhotoInfo(photoItem.getImageView());
        photoManager.showPhoto(this, mobile, photoInfo);

        // 设置昵称姓名
        if (StringUtil.isNotEmpty(user.getUserAlias())) {
            nameItem.setContentText(user.getUserAlias());
        } else {
            nameItem.clearContentText();
        }
        // 设置手机号 , 电话号码中间4位变为*号
        mobileItem.setContentText(mobile.substring(0, 3) + "***" + mobile.substring(7, 11));
        sexItem.setContentText(sex);
        heightItem.setContentText(height);
        weightItem.setContentText(weight);
        birthdayItem.setContentText(birthday);
        if (!TextUtils.isEmpty(user.getSignature())) {
            String sign = removeLineBreaks(user.getSignature());
            adjustSignLayout(sign);
            // The quotes added here are stripped again in onClick before the text is passed to the
            // editor.
            signItem.setContentText("\"" + sign + "\"");
        } else {
            signItem.setContentText("未设置");
        }
        if (!TextUtils.isEmpty(user.getDistrict())) {
            addressItem.setContentText(user.getDistrict());
        } else {
            addressItem.setContentText("可能来自火星");
        }

    }

    /**
     * Sizes the signature row by the byte length of the text in the platform default charset. With
     * UTF-8, seven Chinese characters take 21 bytes, which exceeds 20 and makes the row wrap its
     * content; shorter text gets a fixed 150 px height. The sizes and margins are raw pixels and
     * are not scaled by density.
     */
    private void adjustSignLayout(String sign){
        if (signItem != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) signItem
                    .getLayoutParams();
            if (sign.getBytes().length > 20) {
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            } else {
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = 150;
            }

            layoutParams.topMargin = 20;
            layoutParams.bottomMargin = 20;
            signItem.setLayoutParams(layoutParams);
        }
    }

    /**
     * The alternation lists "\r\n" first, so a CRLF pair is removed as one match. Every break is
     * deleted without a space, e.g. "a\nb" becomes "ab". The find check only skips replaceAll when
     * nothing matches; the result is the same either way.
     */
    private static String removeLineBreaks(String str){
        Pattern compile = Pattern.compile("(\r\n|\r|\n|\n\r)");
        Matcher matcher = compile.matcher(str);
        if (matcher.find()) {
            str = matcher.replaceAll("");
        }
        return str;
    }

    private void initPickerData() {
        // Index 0 is "男" and index 1 is "女", the same order as the stored codes "0" and "1".
        sexOptions = new ArrayList<>();
        for (int i = 0; i <= 1; i++) {
            CommmonSelectData item = new CommmonSelectData();
            if (i == 0) {
                item.setText("男");
            } else {
                item.setText("女");
            }
            sexOptions.add(item);
        }
        for (int i = 0; i < sexOptions.size(); i++) {
            if (((CommmonSelectData) sexOptions.get(i)).getText().equals(sex)) {
                sexIndex = i;
                ((CommmonSelectData) sexOptions.get(i)).setSelected(true);
            }
        }
        // 身高
        heightOptions = new ArrayList<>();
        // 111 options from 100cm to 210cm, so a value's index is its centimetres minus 100, e.g.
        // "170cm" is index 70.
        for (int i = 100; i <= 210; i++) {
            CommmonSelectData item = new CommmonSelectData();
            item.setText(i + "cm");
            heightOptions.add(item);
        }
        for (int i = 0; i < heightOptions.size(); i++) {
            if (((CommmonSelectData) heightOptions.get(i)).getText().equals(height)) {
                heightIndex = i;
                ((CommmonSelectData) heightOptions.get(i)).setSelected(true);
            }
        }
        // 体重
        weightOptions = new ArrayList<>();
        // 81 options from 30kg to 110kg, so "65kg" is index 35; a stored weight outside this range
        // leaves no option selected.
        for (int i = 30; i <= 110; i++) {
            CommmonSelectData item = new CommmonSelectData();
            item.setText(i + "kg");
            weightOptions.add(item);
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
        // Every launched editor receives Mobile and UserId; SINGLE_TOP reuses a target already on
        // top of the stack.
        Intent mIntent = new Intent();
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("Mobile", user.getMobile());
        mIntent.putExtra("UserId", user.getUserId());
        switch (v.getId()) {
            case R.id.detail_head:

                // A cached photo is looked for at filesDir/userphoto/<mobile>.png, and its path is
                // passed only when the file exists.
                String path = ApplicationEx.getInstance().getSession().getUser()
                        .getMobile()
                        + ".png";
                String path2 = ApplicationEx.getInstance()
                        .getApplicationContext().getFilesDir()
                        + "/userphoto/";
                File file = new File(path2, path);
                if (file.exists()) {
                    mIntent.putExtra("path", path2 + path);
                }

                // Photo and name both use request code 8, so onActivityResult handles both in one
                // case by checking which extras are present.
                BusinessLauncher.getInstance().launchForResult(this, "modifyphoto", mIntent, 8);
                break;
            case R.id.detail_name:
                mIntent.putExtra("name", nameItem.getContentTextView().getText().toString());
                BusinessLauncher.getInstance().launchForResult(this, "modifyname", mIntent, 8);
                break;
            case R.id.detail_sex:
                // The sex dialog always opens at position 0, while weight and height open at their
                // tracked indices.
                showSelectDialog(sexOptions, R.string.selet_sex, 0);
                break;
            case R.id.detail_weight:
                showSelectDialog(weightOptions, R.string.selet_weight,
                        weightIndex);
                break;
            case R.id.detail_height:
                showSelectDialog(heightOptions, R.string.selet_height,
                        heightIndex);
                break;
            case R.id.detail_sign:
                // The "未设置" placeholder is not sent as an existing signature, so the editor opens
                // empty in that case.
                if (!"未设置".equals(signItem.getContentTextView().getText().toString())) {
                    mIntent.putExtra("sign", signItem.getContentTextView().getText().toString()
                            .replaceAll("\"", ""));
                }
                BusinessLauncher.getInstance().launchForResult(this, "modifysign", mIntent, 10);
                break;
            case R.id.detail_birthday:
                // Sets birthYear, birthMonth and birthDay before the picker opens, from a stored
                // birthday in yyyyMMdd form; a user without one has none to parse.
                if (StringUtil.isNotEmpty(user.getBirthDay())) {
                    // The same yyyyMMdd parsing runs on each tap, so the picker opens on the
                    // stored date. Without a stored birthday it opens on the last parsed date, or
                    // on year 0 month 0 day 0 if none was parsed.
                    parseBirthDate(user.getBirthDay());
                }

                new DatePickerDialog(UserInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                pickedYear = year;
                                pickedMonth = monthOfYear;
                                pickedDay = dayOfMonth;
                                updateBirthday();
                            }
                        }, birthYear, birthMonth , birthDay)
                        .show();
                break;
            case R.id.detail_address:
                // The address editor gets no extras; its result comes back under request code 9.
                BusinessLauncher.getInstance().launchForResult(this, "setaddress", null, 9);
                break;

            default:
                break;
        }

    }

    /**
     * The title resource id is used twice: as the dialog heading and, in the callback, as the key
     * that picks which field to update. Button 0 only dismisses the dialog, and button 1 applies
     * the first selected position.
     */
    private void showSelectDialog(ArrayList<CommmonSelectData> list, final int title,
                                  int index) {
        final SelectDialog dialog = new SelectDialog(false, list, index);
        dialog.setTopMessage(getString(title));
        dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public final void onButtonClick(AlertDialog alertDialog, View view,
                                int buttonIndex) {
                switch (buttonIndex) {
                    case 0:
                        alertDialog.dismiss();
                        break;
                    case 1:
                        alertDialog.dismiss();
                        // getSelectedItems returns positions in the list passed to the dialog, so
                        // the position indexes the same options list.
                        final int selectedIndex = (Integer) dialog
                                .getSelectedItems().get(0);
                        switch (title) {
                            case R.string.selet_height:

                                height = ((CommmonSelectData) heightOptions.get(selectedIndex))
                                        .getText();
                                heightItem.setContentText(height);
                                // The user model keeps the number without its unit, e.g. "170cm"
                                // is stored as "170".
                                user.setHeight(height.replace("cm", ""));
                                ((CommmonSelectData) heightOptions.get(heightIndex)).setSelected(
                                        false);
                                heightIndex = selectedIndex;
                                ((CommmonSelectData) heightOptions.get(heightIndex)).setSelected(true);
                                break;
                            case R.string.selet_sex:
                                sex = ((CommmonSelectData) sexOptions.get(selectedIndex)).getText();
                                sexItem.setContentText(sex);
                                // The label is mapped back to the stored code: "男" becomes "0" and
                                // any other label becomes "1".
                                user.setSex(sex.equals("男") ? "0" : "1");
                                ((CommmonSelectData) sexOptions.get(sexIndex)).setSelected(false);
                                sexIndex = selectedIndex;
                                ((CommmonSelectData) sexOptions.get(sexIndex)).setSelected(true);
                                break;
                            case R.string.selet_weight:
                                weight = ((CommmonSelectData) weightOptions.get(selectedIndex))
                                        .getText();
                                weightItem.setContentText(weight);
                                user.setWeight(weight.replace("kg", ""));
                                ((CommmonSelectData) weightOptions.get(weightIndex)).setSelected(
                                        false);
                                weightIndex = selectedIndex;
                                ((CommmonSelectData) weightOptions.get(weightIndex)).setSelected(true);
                                break;
                            default:
                                break;
                        }
                        // Runs after every confirmed choice, even one that did not change the
                        // value.
                        uploadUserInfo();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.showDialog(this.getSupportFragmentManager());
    }

    /**
     * All four fields must be non-empty. A user with no birthday therefore has height, sex and
     * weight changes applied to the in-memory user but never uploaded or saved through this path.
     */
    public final void uploadUserInfo() {
        if (StringUtil.isEmpty(sex)) {
            return;
        }
        if (StringUtil.isEmpty(birthday)) {
            return;
        }
        if (StringUtil.isEmpty(height)) {
            return;
        }
        if (StringUtil.isEmpty(weight)) {
            return;
        }
        // 处理sex
        String renewalSex = sex.equals("男") ? "0" : "1";
        // 处理生日
        String renewalBirthday = birthday.substring(0, 4)
                + birthday.substring(5, 7) + birthday.substring(8, 10);
        BusinessRequest businessRequest = CommonRequestFactory.uploadUserBase(
                this, renewalSex, height.replace("cm", ""), weight.replace("kg", ""),
                renewalBirthday, mobile, userId);
        // The request runs without a toast or progress indicator, so the user sees neither success
        // nor failure.
        businessRequest.setShowToast(false);
        businessRequest.setShowProgress(false);
        businessRequest.setRequestEvents(new IHttpRequestEvents() {

                              @Override
                              public final void onSuccess(HttpRequest httpRequest) {
                                  super.onSuccess(httpRequest);
                                  // Local persistence happens only after the server accepts the
                                  // change; on failure the in-memory user keeps the edit but it is
                                  // not saved.
                                  user.save();
                              }

                              @Override
                              public final void onFailure(HttpRequest httpRequest, BaseException exception){
                                  super.onFailure(httpRequest, exception);
                              }
                          }

        );
        businessRequest.execute();

    }

    final void updateBirthday() {
        // Converts the zero-based month and pads both parts to two digits, e.g. year 1990,
        // pickedMonth 0 and day 5 give "1990年01月05日".
        birthday =  pickedYear + "年" + (pickedMonth + 1 >= 10 ? (pickedMonth + 1) : "0" + (pickedMonth + 1)) + "月" + (pickedDay >= 10 ? pickedDay : "0" + pickedDay) + "日";
        birthdayItem.setContentText(birthday);
        // Stores yyyyMMdd before the upload starts, so the in-memory user changes even if
        // uploadUserInfo returns early.
        user.setBirthDay(birthday.substring(0, 4) + birthday.substring(5, 7) + birthday.substring(8, 10));
        uploadUserInfo();
    }


    /**
     * Splits a yyyyMMdd string into the picker's fields, e.g. "19900105" gives birthYear 1990,
     * birthMonth 0 (zero-based) and birthDay 5. A non-digit character in any used position throws
     * NumberFormatException.
     */
    private void parseBirthDate(String date) {
        birthYear = Integer.parseInt(date.substring(0, 4));

        String month = date.substring(4, 6);
        String first2 = month.substring(0, 1);
        String second2 = month.substring(1, 2);
        // When the first digit is 0, only the second digit is parsed, so "01" and "1" both give
        // January.
        if (Integer.parseInt(first2) > 0) {
            birthMonth = Integer.parseInt(month) - 1;
        } else {
            birthMonth = Integer.parseInt(second2) - 1;
        }

        String day = date.substring(6, 8);
        String first = day.substring(0, 1);
        String second = day.substring(1, 2);
        if (Integer.parseInt(first) > 0) {
            birthDay = Integer.parseInt(day);
        } else {
            birthDay = Integer.parseInt(second);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if ((data == null) || (resultCode != RESULT_OK)) {
            return;
        }
        // Falls back to the stored user from UserDao when the field was never set.
        if (user == null) {
            user = UserDao.getInstance().getUser();
        }
        switch (requestCode) {
            case 8:
                if (StringUtil.isNotEmpty(data.getStringExtra("FileContent"))) {
                    // The first seven characters of FileContent are dropped before the rest goes
                    // to savePhoto, and the bitmap is then reloaded from the manager's store.
                    String photoContent = data.getStringExtra("FileContent")
                            .substring(7);

                    UserPhotoManager.getInstance().savePhoto(this.user.getMobile(), photoContent);
                    Bitmap bitmap = UserPhotoManager
                            .getInstance().loadBitmap(this.user.getMobile());
                    // The check is on mobileItem, but the bitmap is set on photoItem.
                    if (this.mobileItem != null)
                        this.photoItem.getImageView().setImageBitmap(bitmap);

                }
                if (StringUtil.isNotEmpty(data.getStringExtra("UserAlisName"))) {
                    if (this.nameItem != null) {
                        this.nameItem.setContentText(data
                                .getStringExtra("UserAlisName"));
                    }
                    user.setUserAlias(data.getStringExtra("UserAlisName"));
                }

                if (StringUtil.isNotEmpty(data.getStringExtra("Sex"))) {
                    if (this.sexItem != null) {
                        this.sexItem.setContentText(data.getStringExtra("Sex"));
                    }
                    // The Sex extra is shown and stored exactly as received, with no label-to-code
                    // mapping.
                    user.setSex(data.getStringExtra("Sex"));
                }

                if (StringUtil.isNotEmpty(data.getStringExtra("Height"))) {
                    if (this.heightItem != null) {
                        this.heightItem.setContentText(data.getStringExtra("Height")
                                .concat("cm"));
                    }
                    // Height and weight are stored with their units appended here, unlike the
                    // unit-free values written by the select dialog.
                    user.setHeight(data.getStringExtra("Height").concat(
                            "cm"));
                }

                if (StringUtil.isNotEmpty(data.getStringExtra("Weight"))) {
                    if (this.weightItem != null) {
                        this.weightItem.setContentText(data.getStringExtra("Weight")
                                .concat("kg"));
                    }
                    user.setWeight(data.getStringExtra("Weight").concat(
                            "kg"));
                }

                if (StringUtil.isNotEmpty(data.getStringExtra("BirthDay"))) {
                    String birthDay = data.getStringExtra("BirthDay");
                    String birthdayText = birthDay.substring(0, 4) + "年"
                            + birthDay.substring(4, 6) + "月"
                            + birthDay.substring(6, 8) + "日";
                    if (this.birthdayItem != null) {
                        this.birthdayItem.setContentText(birthdayText);
                    }
                    // Stores the yyyyMMdd form, the same form parseBirthDate reads back.
                    user.setBirthDay(birthDay);
                }
                // Saved whenever a code-8 result arrives, even if no extra was applied.
                user.save();


                break;
            case 9:

                if (StringUtil.isNotEmpty(data.getStringExtra("address"))) {
                    if (this.addressItem != null) {
                        this.addressItem.setContentText(data
                                .getStringExtra("address"));
                    }
                    user.setDistrict(data.getStringExtra("address"));
                    // Saves only when a non-empty address came back, so an empty result leaves the
                    // row and the user unchanged.
                    user.save();
                }


                break;
            case 10:
                // SignAture
                if (StringUtil.isNotEmpty(data.getStringExtra("SignAture"))) {
                    String sign = removeLineBreaks(data.getStringExtra("SignAture"));

                    adjustSignLayout(sign);

                    if (this.signItem != null) {
                        this.signItem.setContentText("\"" + sign + "\"");
                    }
                    user.setSignature(sign);
                    user.save();
                } else {
                    // An empty or missing signature clears the row to empty text rather than
                    // restoring the placeholder, and the empty value is saved.
                    String sign = removeLineBreaks(data.getStringExtra("SignAture") == null
                            ? "" : data.getStringExtra("SignAture"));
                    adjustSignLayout(sign);
                    if (this.signItem != null) {
                        this.signItem.setContentText(sign);
                    }
                    user.setSignature(sign);
                    user.save();
                }


                break;

            default:

                break;
        }
        // Reached for every result that passed the first check, including unknown request codes.
        setResult(RESULT_OK);
    }
    @Override
    protected void onDestroy() {
        // Cancels any photo load still waiting to draw into this screen's image view before the
        // activity is torn down.
        if (photoManager != null){
            photoManager.removePending(photoInfo);
        }
        super.onDestroy();

    }
}
