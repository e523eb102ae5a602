/*
 * Keeps card bill records in the lkl_bill_record table through a single shared instance. CardBill
 * fields are written to and read back from columns with different names: card number in userId,
 * memo in seId, status in aid, amount in terminalId and date in bill. A saved bill is identified
 * by all five values together, which existsBill, the update in saveBill and deleteBill all match
 * on. queryBills filters on two caller-chosen columns and pages the results with a LIMIT placed
 * either in the where text or in the order clause.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.CardBill;

import java.util.ArrayList;
import java.util.Arrays;

public class CardBillDao extends BaseDao
{
    private static CardBillDao instance = null;

    /**
     * "if not exists" lets the constructor run against a database that already holds the table
     * without losing rows.
     */
    private final String createTableSql = "create table if not exists lkl_bill_record(id integer primary key,userId text,bill text,aid text,seId text,terminalId text)";

    private CardBillDao()
    {
        createTable();
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized CardBillDao getInstance()
    {
        if (instance == null)
        {
            instance = new CardBillDao();
        }
        return instance;
    }

    private void createTable()
    {
        this.database.execSQL(this.createTableSql);
    }

    public synchronized final void saveBill(CardBill bill)
    {
        // A null bill is ignored, with no write.
        if (bill == null) {
            return;
        }
        ContentValues values = new ContentValues();

        values.put("userId", bill.getCardNumber());
        values.put("seId", bill.getMemo());
        values.put("aid", bill.getBillStatus());
        values.put("terminalId", bill.getBillAmount());
        values.put("bill", bill.getBillDate());

        String[] billName = { "userId", "seId", "aid", "terminalId", "bill" };
        String[] billValue = { bill.getCardNumber(), bill.getMemo(), bill.getBillStatus(), bill.getBillAmount(), bill.getBillDate() };
        StringBuilder whereCase = new StringBuilder();
        int i = 0;
        // Builds "userId = ? and seId = ? and aid = ? and terminalId = ? and bill = ?", with " and
        // " between terms but not after the last one. billValue lists the arguments in the same
        // order.
        while (i < billName.length)
        {
            whereCase.append(billName[i] + " = ?");
            if (i != billName.length - 1) {
                whereCase.append(" and ");
            }
            i++;
        }

        // Existence is matched on all five columns, so saving the same values twice keeps one row
        // rather than adding a second. A change in any value makes a new row.
        if (existsBill(bill)) {
            this.database.update("lkl_bill_record", values, 
            		whereCase.toString(), billValue);
        }
        else
            this.database.insert("lkl_bill_record", null, values);
    }

    /**
     * columnName and whereArg must each hold at least two entries. Only the first two of each are
     * used, and the column names are inserted into the SQL text as given.
     */
    public synchronized final ArrayList queryBills(String[] columnName, String[] whereArg, 
    		String start, String limit, String orderBy)
    {
        StringBuilder whereCase = new StringBuilder();
        // The date-range prefix comes first and, when it is not empty, ends in " and " so the
        // column tests follow it directly.
        whereCase.append(buildDateRangeClause());
        // only the first two columns take part in the filter
        for (int i = 0; i < 2; i++)
        {
            // For example, columnName {"userId", "aid"} gives "userId = ? and aid = ?".
            whereCase.append(columnName[i] + " = ?");
            if (i != 1) {
                whereCase.append(" and ");
            }
        }

        // When orderClause is empty, with start and limit set the LIMIT is appended to the
        // where text; e.g. start "0", limit "10" gives "... = ? LIMIT
        // 0,10".
        String orderClause = orderBy;
        String sortOrder;
        if (StringUtil.isNotEmpty(start) && StringUtil.isNotEmpty(limit)) {
            if (StringUtil.isEmpty(orderClause))
            {
                whereCase.append(" LIMIT " + start + "," + limit);
                sortOrder = "";
            } else {
                // With an order clause, the paging goes after it; e.g. "bill desc" becomes "bill
                // desc LIMIT 0,10".
                sortOrder = orderClause + " LIMIT " + start + "," + limit;
            }
        } else {
            // Without both start and limit, no paging is applied and orderBy is used as given,
            // possibly null.
            sortOrder = orderBy;
        }
        Cursor cursor = this.database.query("lkl_bill_record", null, whereCase.toString(), Arrays.copyOf(whereArg, 2), null, null, sortOrder);

        ArrayList billList = new ArrayList();

        // Each row is mapped back with the same column-to-field pairing that saveBill uses. When
        // nothing matches, an empty list is returned, not null.
        if ((cursor != null) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                CardBill bill = new CardBill();
                bill.setCardNumber(cursor.getString(cursor.getColumnIndex("userId")));
                bill.setMemo(cursor.getString(cursor.getColumnIndex("seId")));
                bill.setBillStatus(cursor.getString(cursor.getColumnIndex("aid")));
                bill.setBillAmount(cursor.getString(cursor.getColumnIndex("terminalId")));
                bill.setBillDate(cursor.getString(cursor.getColumnIndex("bill")));

                billList.add(bill);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return billList;
    }

    private static String buildDateRangeClause()
    {
        StringBuilder builder = new StringBuilder();
        String startDate = null;
        String endDate = null;
        String fieldNameInDb = null;
        if ((StringUtil.isNotEmpty(startDate)) && (
                (StringUtil.isNotEmpty(endDate)))) {
            builder.append(fieldNameInDb);
            builder.append(" BETWEEN ");
            if (fieldNameInDb.equals("date")) {
                builder.append("'");
            }
            builder.append(startDate);
            if (fieldNameInDb.equals("date")) {
                builder.append("'");
            }
            builder.append(" AND ");
            if (fieldNameInDb.equals("date")) {
                builder.append("'");
            }
            builder.append(endDate);
            if (fieldNameInDb.equals("date")) {
                builder.append("'");
            }
            builder.append(" and ");
        }

        return builder.toString(); }

    public synchronized final void deleteBill(CardBill bill) {
        StringBuilder billCase = new StringBuilder();
        billCase.append("userId = ? ").append("and seId = ? ")
                .append("and aid = ? ").append("and terminalId = ? ").append("and")
                .append(" bill = ? ");

        String[] whereArgs = { bill.getCardNumber(), bill.getMemo(), bill.getBillStatus(), bill.getBillAmount(), bill.getBillDate() };

        this.database.delete("lkl_bill_record", billCase.toString(), whereArgs);
    }

    /**
     * Matches on all five columns, with the same argument order as deleteBill.
     */
    private synchronized boolean existsBill(CardBill bill) {
        StringBuilder billCase = new StringBuilder();
        billCase.append("userId = ? ").append("and seId = ? ")
                .append("and aid = ? ").append("and terminalId = ? ").append("and")
                .append(" bill = ? ");

        String[] whereArgs = { bill.getCardNumber(), bill.getMemo(), bill.getBillStatus(), bill.getBillAmount(), bill.getBillDate() };

        boolean exists = false;
        Cursor billCursor = this.database.query("lkl_bill_record", null, 
        		billCase.toString(), whereArgs, null, null, null);

        int count = billCursor.getCount();
        exists = count > 0;

        if (billCursor != null) {
            billCursor.close();
        }
        return exists;
    }
}
