/*
 * Stores heart-rate records for the signed-in user in two SQLite tables: a summary table with one
 * row per measured span and a detail table holding the individual readings. saveBean writes a
 * summary row and then its readings, calling exists each time to choose between update and insert,
 * and saveBeans runs it over a list. Readers rebuild summaries by attaching the detail rows whose
 * times fall inside each summary's range, either a page at a time, by explicit range, or as the
 * next batch not yet uploaded, after which markUploaded sets the upload flag. Bean fields go into
 * columns under other names and every reader applies the mirror of that mapping, so writers and
 * readers must change together.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.DataBean;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.utils.DateUtil;

import java.util.ArrayList;

public class HeartRateDao extends BaseDao {
    /**
     * Names of the summary and detail tables; each is created by createTables and used by every
     * query below.
     */
    private static final String TABLE_HEART_RATE_LIST = "_heartRateList";
    private static final String TABLE_HEART_RATE_DATA = "_heartRateData";

    private static final String FIELD_USER_ID = "UserId";
    private static final String FIELD_TERMINAL ="TerminalId";
    private static final String FIELD_START_TIME = "StartTime";
    private static final String FIELD_END_TIME = "EndTime";
    private static final String FIELD_DOCID = "DocId";

    private static final String FIELD_AVERAGE_RATE = "AverageRate";
    private static final String FIELD_MAX_RATE = "MaxRate";
    private static final String FIELD_MIN_RATE = "MinRate";
    private static final String FIELD_TYPE = "Type";
    private static final String FIELD_ISUPLOAD = "IsUpload";

    /**
     * Detail-table columns; that table has no key, so repeated readings are kept out only by the
     * exists check before each insert.
     */
    private static final String FIELD_BEGIN = "Begin";
    private static final String FIELD_END = "End";
    private static final String FIELD_RATE = "Rate";

    private static HeartRateDao instance;

    private static final String logTag = HeartRateDao.class.getSimpleName();

    /**
     * The method is synchronized as a whole, so only one instance is ever created; the inner block
     * repeats the null check under the class lock.
     */
    public static synchronized HeartRateDao getInstance() {
        if (instance == null) {
            synchronized (HeartRateDao.class) {
                if (instance == null) {
                    instance = new HeartRateDao();
                }
            }
        }
        return instance;
    }

    private HeartRateDao() {
        createTables();
    }

    private synchronized void createTables() {
        // The composite primary key makes a second insert with the same start, end, user and
        // terminal fail, which SQLiteDatabase.insert reports to saveBean as -1.
        String listSQL = "create table if not exists " + TABLE_HEART_RATE_LIST + " ("
                + FIELD_START_TIME + "      LONG    NOT NULL,"
                + FIELD_END_TIME + "        LONG    NOT NULL,"
                + FIELD_USER_ID + "         TEXT    NOT NULL,"
                + FIELD_TERMINAL +"     TEXT    NOT NULL,"
                + FIELD_DOCID + "          TEXT,"
                + FIELD_TYPE +"           INTEGER,"
                + FIELD_AVERAGE_RATE+"    INTEGER NOT NULL,"
                + FIELD_MAX_RATE+"        INTEGER NOT NULL,"
                + FIELD_MIN_RATE+"        INTEGER NOT NULL,"
                + FIELD_ISUPLOAD +"       INTEGER, primary key("+FIELD_START_TIME+","+FIELD_END_TIME+","+FIELD_USER_ID+","+FIELD_TERMINAL+"))";

        // No key is declared here, so the schema itself does not stop duplicate readings.
        String dataSSQL = "create table if not exists " + TABLE_HEART_RATE_DATA + " ("
                + FIELD_BEGIN + "          LONG    NOT NULL,"
                + FIELD_END   + "            LONG    NOT NULL,"
                + FIELD_DOCID + "          TEXT,"
                + FIELD_USER_ID + "         TEXT    NOT NULL,"
                + FIELD_TERMINAL +"     TEXT    NOT NULL,"
                + FIELD_RATE +"           INTEGER NOT NULL)";
        this.database.execSQL(listSQL);
        this.database.execSQL(dataSSQL);
    }

    /**
     * 插入心跳数据
     */
    public final synchronized void saveBeans(ArrayList heartRateList, boolean isUpload) {
        // A null or empty list writes nothing; each element must be a HeartRateListBean or the
        // cast throws, and the per-bean results are discarded.
        if(heartRateList == null || heartRateList.size() == 0){
            return ;
        }
        for(int i = 0;i<heartRateList.size();i++){
            saveBean((HeartRateListBean)heartRateList.get(i),isUpload);
        }
    }

    public final synchronized long saveBean(HeartRateListBean heartRateListBean, boolean isUpload) {
        // The user id comes from the current session, not from the bean, so rows are filed under
        // whoever is signed in at call time.
        String user = ApplicationEx.getInstance().getSession().getUser().getUserId();

        // Returns 0 only when the user id is empty and the bean has no items together; any other
        // case goes on to write.
        if ((TextUtils.isEmpty(user))
                && heartRateListBean.getItems() == null) {
            return 0;
        } else {
            ContentValues cv = new ContentValues();
            // Mapping: StartTime gets the bean's end time, EndTime its measure time, AverageRate
            // its minimum, MaxRate its average, MinRate its maximum, DocId its remark and Type its
            // count; queryPage and queryUnuploaded read them back the same way.
            cv.put(FIELD_START_TIME,heartRateListBean.getEndTime());
            cv.put(FIELD_END_TIME,heartRateListBean.getMeasureTime());
            cv.put(FIELD_USER_ID,user);
            cv.put(FIELD_TERMINAL, heartRateListBean.getSource());
            cv.put(FIELD_AVERAGE_RATE,heartRateListBean.getMinimum());
            cv.put(FIELD_MAX_RATE,heartRateListBean.getAverage());
            cv.put(FIELD_MIN_RATE,heartRateListBean.getMaximum());
            cv.put(FIELD_DOCID,heartRateListBean.getRemark());
            cv.put(FIELD_TYPE,heartRateListBean.getCount());
            // The boolean is bound as 1 or 0, which is the value queryUnuploaded's IsUpload=0
            // filter tests.
            cv.put(FIELD_ISUPLOAD,isUpload);

            // For a summary that already exists, updateBean changes only its upload flag; its
            // rates and other columns keep their stored values.
            if (exists(TABLE_HEART_RATE_LIST,user, heartRateListBean.getSource(),
                    String.valueOf(heartRateListBean.getEndTime()), String.valueOf(heartRateListBean.getMeasureTime()))) {
                updateBean(heartRateListBean, isUpload);
            } else {
                long rowId = database.insert(TABLE_HEART_RATE_LIST, null, cv);
                // -1 means the insert failed, and the readings are then skipped; on success the
                // method goes on to store them.
                if(rowId == -1){
                    return rowId;
                }
            }
            //list 结束
            //data 开始
            if (heartRateListBean.getItems() != null) {
                for (int i = 0; i < heartRateListBean.getItems().size(); i++) {
                    ContentValues dataCv = new ContentValues();
                    DataBean dataBean = (DataBean)heartRateListBean.getItems().get(i);
                    dataCv.put(FIELD_USER_ID, user);
                    dataCv.put(FIELD_TERMINAL,heartRateListBean.getSource());
                    // As in the summary, Begin gets the reading's end time and End its start time.
                    dataCv.put(FIELD_BEGIN,dataBean.getEndTime());
                    dataCv.put(FIELD_END,dataBean.getStartTime());
                    dataCv.put(FIELD_RATE,dataBean.getCount());
                    dataCv.put(FIELD_DOCID,heartRateListBean.getRemark());
                    // A reading counts as existing when user, terminal, Begin and End match;
                    // updateData then matches it again with Rate added.
                    if(exists(TABLE_HEART_RATE_DATA,user, heartRateListBean.getSource(),
                            String.valueOf(dataBean.getEndTime()),String.valueOf(dataBean.getStartTime()))){
                        updateData(dataBean,user,heartRateListBean.getSource());
                    }else{
                        database.insert(TABLE_HEART_RATE_DATA, null, dataCv);
                    }

                }
            }
            //data 结束
            return 1;
        }
    }

    /**
     * 避免插入重复的时间终， 判断时间戳的是否存在;FIELD_TERMINAL
     */
    private synchronized boolean exists(String tableName,String user,String terminal,String begin,String end) {
        // Both tables are matched on user and terminal plus their own time columns: StartTime and
        // EndTime for summaries, Begin and End for readings. Any table name other than the summary
        // table is treated as the detail table.
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(FIELD_USER_ID).append(" = ? and ").append(FIELD_TERMINAL).append(" = ?");
        String[] condition = null ;
        if(tableName.equals(TABLE_HEART_RATE_LIST)){
            selectionBuilder.append(" and ").append(FIELD_START_TIME).append(" = ? and ").append(FIELD_END_TIME).append("= ?");
            condition = new String[]{user, terminal,begin,end};
        }else{
            selectionBuilder.append(" and ").append(FIELD_BEGIN).append(" = ? and ").append(FIELD_END).append("= ?");
            condition = new String[]{user, terminal,begin,end};
        }
        // With no database the answer is no match, so callers go on to insert.
        if(database == null){
            return false;
        }
        // The finally block closes the cursor whether or not getCount throws.
        Cursor cursor = database.query(tableName, null,
                selectionBuilder.toString(), condition, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }


    /**
     * Sets IsUpload to 1 for each listed summary; elements must be HeartRateListBean, and a null
     * or empty list does nothing.
     */
    public final synchronized void markUploaded(ArrayList heartRateList){
        if(heartRateList == null ||heartRateList.size() == 0){
            return;
        }else{
            for(int i = 0 ; i<heartRateList.size();i++){
                updateBean((HeartRateListBean)heartRateList.get(i),true);
            }
        }
    }

    /**
     * 按用户、终端、开始和结束时间更新上传标记
     */
    private synchronized int updateBean(HeartRateListBean heartRate, boolean isUpload) {
        // Returns the number of rows changed, 0 for a null bean or when nothing matches. Rows are
        // found by the session user, the bean's source, and its end and measure times, the same
        // values saveBean wrote into StartTime and EndTime.
        int update = 0 ;
        if (heartRate != null) {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_ISUPLOAD, isUpload?1:0);

            String user = ApplicationEx.getInstance().getSession().getUser().getUserId();
            String[] whereClause = new String[]{FIELD_USER_ID, FIELD_TERMINAL,
                    FIELD_START_TIME, FIELD_END_TIME};
            String[] whereValue = new String[]{user, heartRate.getSource(),
                    ""+heartRate.getEndTime(), ""+heartRate.getMeasureTime()};

            StringBuilder whereCause = new StringBuilder();
            // Joins the four names into "UserId = ? and TerminalId = ? and StartTime = ? and
            // EndTime = ?", in the same order as whereValue.
            for (int i = 0; i <= 3; i++) {
                whereCause.append(whereClause[i] + " = ?");
                if (i != 3) {
                    whereCause.append(" and ");
                }
            }
            update = database.update(TABLE_HEART_RATE_LIST, cv, whereCause.toString(),
                    whereValue);
        }
        return update;
    }

    /**
     * 插入心跳数据
     */

    public final synchronized long saveData(DataBean dataBeans, String user, String terminal) {
        // Returns 0 for a null bean, the count of rows changed when the reading exists, or the new
        // row id (-1 if the insert fails). Unlike saveBean it takes user and terminal from the
        // caller and writes no DocId.
        if (dataBeans == null) {
            return 0;
        } else {
            ContentValues cv = new ContentValues();
            cv.put(FIELD_USER_ID,user);
            cv.put(FIELD_TERMINAL, terminal);
            cv.put(FIELD_BEGIN,dataBeans.getEndTime());
            cv.put(FIELD_END,dataBeans.getStartTime());
            cv.put(FIELD_RATE, dataBeans.getCount());
            if (exists(TABLE_HEART_RATE_DATA,user, terminal,
                    String.valueOf(dataBeans.getEndTime()), String.valueOf(dataBeans.getStartTime()))) {
                return updateData(dataBeans,user,terminal);
            } else {
                long rowId = database.insert(TABLE_HEART_RATE_DATA, null, cv);
                return rowId;
            }
        }
    }

    /**
     * 更新data
     */
    private synchronized int updateData(DataBean dataBean,String user,String terminal) {
        // Matches on user, terminal, Begin, End and Rate, the same five values it writes, and
        // returns the number of rows changed, 0 for a null bean.
        int update = 0;
        if (dataBean != null) {
            ContentValues dataCv = new ContentValues();
            dataCv.put(FIELD_USER_ID, user);
            dataCv.put(FIELD_TERMINAL,terminal);
            dataCv.put(FIELD_BEGIN,dataBean.getEndTime());
            dataCv.put(FIELD_END,dataBean.getStartTime());
            dataCv.put(FIELD_RATE,dataBean.getCount());

            String[] whereClause = new String[]{FIELD_USER_ID, FIELD_TERMINAL,
                    FIELD_BEGIN, FIELD_END, FIELD_RATE};
            String[] whereValue = new String[]{user, terminal,
                    String.valueOf(dataBean.getEndTime()),String.valueOf(dataBean.getStartTime()), String.valueOf(dataBean.getCount())};

            StringBuilder whereCause = new StringBuilder();
            for (int i = 0; i <= 4; i++) {
                whereCause.append(whereClause[i] + " = ?");
                if (i != 4) {
                    whereCause.append(" and ");
                }
            }
            update = database.update(TABLE_HEART_RATE_DATA, dataCv, whereCause.toString(),
                    whereValue);
        }
        return update;
    }

    /**
     * 分页查询
     */
    public final synchronized ArrayList queryPage(String user, String terminal,int page,int rows) {

        // Returns null, not an empty list, for an empty user or terminal or for a page or rows
        // below 1; pages are counted from 1.
        if(TextUtils.isEmpty(user)
                || TextUtils.isEmpty(terminal) || page<=0 || rows<=0){
            return null;
        }
        StringBuilder rawQuerySQL = new StringBuilder();
        // Newest first by StartTime, with the offset skipping earlier pages: page 3 with rows 20
        // gives "limit 20 offset 40". Both numbers are ints written into the SQL text, so a very
        // large page times rows overflows.
        rawQuerySQL.append("select * from " + TABLE_HEART_RATE_LIST + " where " + FIELD_TERMINAL + "=? and  "
                + FIELD_USER_ID + "=? order by " + FIELD_START_TIME
                + " desc limit " + rows +" offset " +(page-1)*rows);
        LogUtil.logMessage(logTag);
        Cursor cursor = database.rawQuery(rawQuerySQL.toString(),
                new String[]{terminal, user});
        StringBuilder dataQuerySQL = null;
        ArrayList<HeartRateListBean> heartRateListBeans = new ArrayList<HeartRateListBean>();
        // The if has no braces, so the whole while statement is its body and an empty cursor skips
        // straight to closing.
        if ((cursor != null) && (cursor.getCount() > 0))
            while (cursor.moveToNext()) {
                HeartRateListBean heartRateListBean = new HeartRateListBean();
                // Reads the columns back with the inverse of saveBean's mapping, so each bean
                // field gets back the value it was saved from.
                heartRateListBean.setEndTime(cursor.getLong(cursor.getColumnIndex(FIELD_START_TIME)));
                heartRateListBean.setMeasureTime(cursor.getLong(cursor.getColumnIndex(FIELD_END_TIME)));
                heartRateListBean.setSource(cursor.getString(cursor.getColumnIndex(FIELD_TERMINAL)));
                heartRateListBean.setMinimum(cursor.getInt(cursor.getColumnIndex(FIELD_AVERAGE_RATE)));
                heartRateListBean.setAverage(cursor.getInt(cursor.getColumnIndex(FIELD_MAX_RATE)));
                heartRateListBean.setMaximum(cursor.getInt(cursor.getColumnIndex(FIELD_MIN_RATE)));
                heartRateListBean.setRemark(cursor.getString(cursor.getColumnIndex(FIELD_DOCID)));
                heartRateListBean.setCount(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
                // The display date is formatted from the measure time, which is stored in EndTime.
                heartRateListBean.setDate(DateUtil.formatDate(heartRateListBean.getMeasureTime()));

                dataQuerySQL = new StringBuilder();
                // Readings belong to this summary when Begin is at or after its StartTime value
                // and End at or before its EndTime value, for the same terminal and user; the two
                // longs go into the SQL text while the two strings are bound.
                dataQuerySQL.append("select * from " + TABLE_HEART_RATE_DATA + " where " + FIELD_BEGIN + ">=" + heartRateListBean.getEndTime()
                        + " and " + FIELD_END + "<=" + heartRateListBean.getMeasureTime()
                        + " and " + FIELD_TERMINAL + "=? and  " + FIELD_USER_ID + "=? order by " + FIELD_BEGIN);

                Cursor dataCursor = database.rawQuery(dataQuerySQL.toString(),
                        new String[]{terminal, user});
                ArrayList<DataBean> dataBeans = new ArrayList<DataBean>();
                if ((dataCursor != null) && (dataCursor.getCount() > 0)){
                    while (dataCursor.moveToNext()) {
                        DataBean dataBean = new DataBean();
                        dataBean.setCount(dataCursor.getInt(dataCursor.getColumnIndex(FIELD_RATE)));
                        dataBean.setEndTime(dataCursor.getLong(dataCursor.getColumnIndex(FIELD_BEGIN)));
                        dataBean.setStartTime(dataCursor.getLong(dataCursor.getColumnIndex(FIELD_END)));
                        dataBeans.add(dataBean);
                    }
                    // Items stay unset when no readings fall in the summary's range.
                    heartRateListBean.setItems(dataBeans);
                }
                heartRateListBeans.add(heartRateListBean);
                // Each summary's detail cursor is closed before moving on to the next row.
                if (dataCursor != null)
                    dataCursor.close();
            }

        if (cursor != null)
            cursor.close();
        return heartRateListBeans;
    }

    /**
     * 查询心跳数据
     */
    public final synchronized ArrayList queryData(String user, String terminal,long begin,long end) {

        // Returns null for an empty user or terminal or when begin is after end; begin equal to
        // end is allowed. begin is compared with the Begin column and end with the End column,
        // which hold the readings' end and start times respectively.
        if(TextUtils.isEmpty(user)
                || TextUtils.isEmpty(terminal) || begin>end){
            return null;
        }
        StringBuilder dataQuerySQL = new StringBuilder();
        dataQuerySQL.append("select * from " + TABLE_HEART_RATE_DATA + " where " + FIELD_BEGIN + ">=" + begin
                + " and " + FIELD_END + "<=" + end
                + " and " + FIELD_TERMINAL + "=? and  " + FIELD_USER_ID + "=? order by " + FIELD_BEGIN);
        Cursor cursor = database.rawQuery(dataQuerySQL.toString(),
                new String[]{terminal, user});
        ArrayList<DataBean> dataBeans = new ArrayList<DataBean>();
        if ((cursor != null) && (cursor.getCount() > 0))
            while (cursor.moveToNext()) {
                DataBean dataBean = new DataBean();
                dataBean.setCount(cursor.getInt(cursor.getColumnIndex(FIELD_RATE)));
                // Times are swapped back, so each DataBean gets the values it was saved with.
                dataBean.setEndTime(cursor.getLong(cursor.getColumnIndex(FIELD_BEGIN)));
                dataBean.setStartTime(cursor.getLong(cursor.getColumnIndex(FIELD_END)));
                dataBeans.add(dataBean);
            }
        if (cursor != null)
            cursor.close();
        return dataBeans;
    }

    /**
     * 查询未上传的数据
     */
    public final synchronized ArrayList queryUnuploaded(String user, String terminal) {

        // Returns null for an empty user or terminal; otherwise at most ten summaries with
        // IsUpload 0, oldest StartTime first, each with its readings attached.
        if(TextUtils.isEmpty(user)
                || TextUtils.isEmpty(terminal)){
            return null;
        }
        StringBuilder rawQuerySQL = new StringBuilder();
        rawQuerySQL.append("select * from " + TABLE_HEART_RATE_LIST + " where " + FIELD_TERMINAL + "=? and  "
                + FIELD_USER_ID + "=? and  " + FIELD_ISUPLOAD + "=0 order by " + FIELD_START_TIME
                + " limit  10");
        LogUtil.logMessage(logTag);
        Cursor cursor = database.rawQuery(rawQuerySQL.toString(),
                new String[]{terminal, user});
        StringBuilder dataQuerySQL = null;
        ArrayList<HeartRateListBean> heartRateListBeans = new ArrayList<HeartRateListBean>();
        if ((cursor != null) && (cursor.getCount() > 0))
            while (cursor.moveToNext()) {
                HeartRateListBean heartRateListBean = new HeartRateListBean();
                heartRateListBean.setEndTime(cursor.getLong(cursor.getColumnIndex(FIELD_START_TIME)));
                heartRateListBean.setMeasureTime(cursor.getLong(cursor.getColumnIndex(FIELD_END_TIME)));
                heartRateListBean.setSource(cursor.getString(cursor.getColumnIndex(FIELD_TERMINAL)));
                heartRateListBean.setMinimum(cursor.getInt(cursor.getColumnIndex(FIELD_AVERAGE_RATE)));
                heartRateListBean.setAverage(cursor.getInt(cursor.getColumnIndex(FIELD_MAX_RATE)));
                heartRateListBean.setMaximum(cursor.getInt(cursor.getColumnIndex(FIELD_MIN_RATE)));
                heartRateListBean.setDate(DateUtil.formatDate(heartRateListBean.getMeasureTime()));
                heartRateListBean.setRemark(cursor.getString(cursor.getColumnIndex(FIELD_DOCID)));
                heartRateListBean.setCount(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));

                dataQuerySQL = new StringBuilder();
                dataQuerySQL.append("select * from " + TABLE_HEART_RATE_DATA + " where " + FIELD_BEGIN + ">=" + heartRateListBean.getEndTime()
                        + " and " + FIELD_END + "<=" + heartRateListBean.getMeasureTime()
                        + " and " + FIELD_TERMINAL + "=? and  " + FIELD_USER_ID + "=? order by " + FIELD_BEGIN);
                Cursor dataCursor = database.rawQuery(dataQuerySQL.toString(),
                        new String[]{terminal, user});
                ArrayList<DataBean> dataBeans = new ArrayList<DataBean>();
                if ((dataCursor != null) && (dataCursor.getCount() > 0)){
                    while (dataCursor.moveToNext()) {
                        DataBean dataBean = new DataBean();
                        dataBean.setCount(dataCursor.getInt(dataCursor.getColumnIndex(FIELD_RATE)));
                        dataBean.setEndTime(dataCursor.getLong(dataCursor.getColumnIndex(FIELD_BEGIN)));
                        dataBean.setStartTime(dataCursor.getLong(dataCursor.getColumnIndex(FIELD_END)));
                        dataBeans.add(dataBean);
                    }
                }else{
                    // 没有明细时用汇总数据补一条
                    DataBean dataBean = new DataBean();
                    // The added reading takes getMinimum (read from AverageRate) as its rate and
                    // the summary's own two times, so every returned summary has at least one
                    // item.
                    dataBean.setCount(heartRateListBean.getMinimum());
                    dataBean.setEndTime(heartRateListBean.getEndTime());
                    dataBean.setStartTime(heartRateListBean.getMeasureTime());
                    dataBeans.add(dataBean);
                }
                if (dataCursor != null){
                    dataCursor.close();
                }

                // Items are always set here, unlike in queryPage.
                heartRateListBean.setItems(dataBeans);
                heartRateListBeans.add(heartRateListBean);


            }

        if (cursor != null)
            cursor.close();
        return heartRateListBeans;
    }
}
