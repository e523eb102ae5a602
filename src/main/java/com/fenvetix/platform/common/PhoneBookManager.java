/*
 * Reads the device contacts. One method turns a phone number into a display name. The other takes
 * a picked contact's URI, collects that contact's distinct numbers (optionally only valid mobile
 * ones) and passes one to a listener. When there are several, the user picks one in a dialog.
 */
package com.fenvetix.platform.common;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.fenvetix.library.util.PhoneNumberUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class PhoneBookManager {
	/**获取通讯录列表联系人名字*/
    public static String getContactName(Context mContent,String phoneNum) {
        ContentResolver resolver = mContent.getContentResolver();
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.PhoneLookup.NUMBER };
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNum));
        Cursor cursor = resolver.query(uri, projection,
                ContactsContract.PhoneLookup.NUMBER + "=?",
                new String[] { phoneNum },null);
        if (cursor == null || cursor.getCount() == 0) {
            return "";
        }
        String name = "";
        // When several rows match, the name from the last row wins; for example, two contacts
        // sharing the number return whichever comes last in cursor order.
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        cursor.close();
        return name;
    }
    
    /**
     * 通过查询联系人的数据获取联系人的手机号及姓名.
     * 多个手机号会弹出选择列表,只有一个手机号会直接回调listener,
     * 没有可用的手机号则以空号码回调listener
     * @param validateFormat 是否验证手机号码格式
     */
    public static void selectPhoneNumber(final Context context, boolean validateFormat, Uri contactData, final OnPhoneNumberSelectedListener listener) {
        // Only the first row of contactData is read, to get the contact _ID that keys the phone
        // query below.
        Cursor c = context.getContentResolver().query(contactData, null, null, null, null);
        if ((c != null) && (c.getCount() > 0)) {
            String contactNmae = "";
            c.moveToFirst();
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            Cursor phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, Phone.CONTACT_ID + "=" + id, null, null);
            // 去重
            HashSet<String> phoneNumbers = new HashSet<String>();
            // Records that at least one number failed the format check, so the toast appears only
            // when no valid number is left.
            boolean tip = false;
            while (phoneCursor.moveToNext()) {
                String phone = phoneCursor.getString(0);
                // Overwritten on each row, so the last row's name is reported; it stays "" when
                // the contact has no phone rows.
                contactNmae = phoneCursor.getString(1);
                if (validateFormat == true) {
                    // Spaces are removed only for the check, and the stored number keeps its
                    // formatting, so a spaced and an unspaced form of one number count as two
                    // entries.
                    if (StringUtil.isNotEmpty(phone) && PhoneNumberUtil.isMobileNumber(StringUtil.removeSpaces(phone))) {
                        phoneNumbers.add(phone);
                    } else {
                        tip = true;
                    }
                } else {
                    phoneNumbers.add(phone);
                }
            }
            // HashSet order is unspecified, so the numbers in the dialog may not follow the
            // contact's order.
            ArrayList<String> phones = new ArrayList<String>(phoneNumbers);
            // The three size checks exclude each other, so at most one of them calls the listener
            // here; with several numbers the call comes later, from the dialog.
            if (phones.size() == 0) {
                if (tip) {
                    ToastUtil.show(context, "手机号码有误,格式不正确");
                }
                listener.onPhoneNumberSelected(contactNmae, "");
            }
            if (phones.size() == 1) {
                listener.onPhoneNumberSelected(contactNmae, phones.get(0));
            }
            if (phones.size() > 1) {
                // The dialog index maps straight into list, because both the array and list come
                // from the same ArrayList order.
                final String[] selecteItemssNumbers = new String[phones.size()];
                phones.toArray(selecteItemssNumbers);

                final String name = contactNmae;
                final ArrayList<String> list = phones;

                new AlertDialog.Builder(context).setTitle("请选择号码：")
                        .setItems(selecteItemssNumbers, new DialogInterface.OnClickListener() {

            				   public void onClick(DialogInterface dialog, int which) {
            					   listener.onPhoneNumberSelected(name, list.get(which));
            					   dialog.dismiss();
            				   }

						})
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
            c.close();
        }
    }

    /**
     * Told the contact's name and the phone number chosen from the phone book ("" when the contact has
     * no number).
     */
    public interface OnPhoneNumberSelectedListener {
        void onPhoneNumberSelected(String name, String phoneNumber);
    }
}
