/*
 * Reads phone numbers from the device address book and uses them to prefix server nicknames with
 * local contact names.
 */
package com.fenvetix.cardwatch.activity.sportcircle.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.fenvetix.cardwatch.activity.sportcircle.model.CirclePersonInfo;

import java.util.HashMap;
import java.util.List;

public class ContactsUtils {
    public static HashMap readPhoneContacts(Context context) {
        HashMap map = new HashMap();

        // display_name and data1 are the name and number columns of the phone data rows queried
        // below.
        String[] projection = {"display_name", "data1"};
        ContentResolver resolver = context.getContentResolver();
        Cursor query = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        int count = query.getCount();
        for (int i = 0; i < count; i++) {
            query.moveToPosition(i);
            int idxName = query.getColumnIndex("display_name");
            int idxNumber = query.getColumnIndex("data1");
            String name = query.getString(idxName);
            String number = query.getString(idxNumber);
            // keep digits only so numbers match regardless of formatting
            String normPhoneNumber = number.replaceAll("[^0-9]", "");


            // Numbers that match after normalizing, e.g. "(12) 3-4" and "1234", keep the name from
            // the later row.
            map.put(normPhoneNumber, name);
        }
        query.close();

        return map;
    }


    public static void fillContactNames(List<CirclePersonInfo> array, HashMap contactsMap) {

        for (CirclePersonInfo person : array) {

            StringBuilder sb = new StringBuilder();
            // The lookup uses getMobile() as returned, so it only hits when the server's number is
            // in the same digits-only form.
            String contactName = (String) contactsMap.get(person.getMobile());
            if (TextUtils.isEmpty(contactName)) {
                contactName = "";
            }
            sb.append(contactName);
            if (!TextUtils.isEmpty(person.getNickName())) {
                // The result is the contact name then the nickname with nothing between, e.g.
                // "Ann" and "runner" give "Annrunner"; with neither, the nickname becomes empty.
                sb.append("" + person.getNickName() + "");
            }
            person.setNickName(sb.toString());
        }
    }

}
