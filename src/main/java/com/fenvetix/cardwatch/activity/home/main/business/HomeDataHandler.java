/*
 * Loads home-screen data (sport circle messages, circle list, ranking, join state, notify messages
 * and ads) over HTTP and passes results back to the caller's Handler as Messages, each kind under
 * its own what code, or stores them in LklPreferences. showCircles turns a CircleInfo list into
 * inflated rows inside the container, and onClick maps a tapped row back to its list position for
 * the OnItemClickListener. The circles field is shared: loadCircleInfos and showCircles both
 * replace it, and onClick reads its size to bound the row scan. Every load method follows the same
 * order: build a BusinessRequest, turn off toast and progress, attach callbacks, then execute.
 */
package com.fenvetix.cardwatch.activity.home.main.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.main.bean.CircleInfo;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.IsJoinSportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.SportRankingFactory;
import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 定义了如何处理各个功能模块的数据加载和展示和操作
 *
 */
public class HomeDataHandler implements View.OnClickListener
{
    /**
     * List of CircleInfo, replaced by showCircles and by the loadCircleInfos success callback;
     * onClick uses its size as the number of container children to check.
     */
    ArrayList circles;
    private OnItemClickListener itemClickListener;

    /**
     * Receives the position, in the list last given to showCircles, of the circle row the user
     * tapped.
     */
    public interface OnItemClickListener {
        void onItemClick2(int index);
    }

    private Context context;
    private ViewGroup container;

    /**
     * Receives every result message; the caller's Handler decides what to do with each what code.
     */
    Handler handler;

    /**
     * Nothing is loaded here; a null container makes showCircles return without drawing.
     */
    public HomeDataHandler(Context context , ViewGroup container , Handler handler) {
         this.context = context;
         this.container = container;
         this.handler = handler;
    }

    /**
     * 展示运动圈
     */
    public final void showCircles(ArrayList circlelist)
    {
        if(circlelist == null || this.container == null)
            return;
        circles = circlelist;
        // Old rows are removed first so repeated calls replace the rows rather than appending to
        // them.
        this.container.removeAllViews();
        int pos = 0;
        Iterator iterator = circles.iterator();
        // The loop only ends through the return when the iterator is exhausted.
        while (true)
        {
            LinearLayout row;
            if (!iterator.hasNext())
                return;
            CircleInfo circle = (CircleInfo)iterator.next();
            // Inflated without a parent; the row is attached to the container at the end of the
            // loop body.
            row = (LinearLayout)LinearLayout.inflate(context, R.layout.home_data_handler, null);
            ImageView circleImage = (ImageView)row.findViewById(R.id.circle_image);
            TextView numberPeopleText = (TextView)row.findViewById(R.id.number_people_text);
            TextView nameText = (TextView)row.findViewById(R.id.name_text);
            // The row id equals its list position (0, 1, 2, ...), which is what onClick compares
            // against; the third circle gets id 2.
            row.setId(pos++);
            // The image is center-cropped to 230x230, and the default head drawable is shown while
            // it loads and if loading fails.
            Picasso.with(context).load(circle.getImageUrl()).centerCrop().resize(230, 230).placeholder(R.drawable.default_head_bg).error(R.drawable.default_head_bg).into(circleImage);
            // Member count with the 人 suffix appended, e.g. 12 becomes "12人".
            numberPeopleText.setText(circle.getMemberCount()+"人");
            nameText.setText(circle.getName());
            // This handler object is the click listener for all rows; onClick tells the rows apart
            // by id.
            row.setOnClickListener(this);
            HomeDataHandler.this.container.addView(row);
        }
    }

    /**
     * 设置点击事件
     */
     public final void setOnItemClickListener(OnItemClickListener listener) {
         itemClickListener = listener;
     }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
          // Scans container children from index 0 and reports the first whose id matches the
          // tapped view; since ids are positions, tapping the row with id 2 reports 2. With no
          // listener set, nothing happens.
          if(HomeDataHandler.this.circles != null ){
              for(int i = 0 ; i < circles.size() ; i++) {
                  if(view.getId() == container.getChildAt(i).getId() && HomeDataHandler.this.itemClickListener != null ) {
                      HomeDataHandler.this.itemClickListener.onItemClick2(i);
                      return;
                  }
              }
          }
    }


    /**
     * 获取运动圈动态信息
     */
    public final void loadCircleMessage(Context localContext)
    {
        BusinessRequest request = CommonRequestFactory.listMySportCircleMessage(localContext, "10", "0");
        // Both flags off, so the load runs silently in the background.
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest httpRequest){

                super.onSuccess(httpRequest);
                JSONObject response_json = (JSONObject)(httpRequest.getResponse().getData());
                JSONArray jsonArray =response_json.optJSONArray("SportCircleMessageList");
                // Starts empty, so if the list is missing or empty the message still carries an
                // object holding only Status.
                JSONObject item = new JSONObject();
                if((jsonArray != null)&&jsonArray.length() >0){
                    // Only the first circle message in the array is used.
                    item = jsonArray.optJSONObject(0);
                    item.optString("CoverimgPath");
                    item.optString("Message");
                    item.optString("CreateTime");

                }
                try{
                    // Status copies HasCircleState from the top level of the response; a failed
                    // put is only logged.
                    item.put("Status",response_json.optString("HasCircleState"));
                }catch (Exception ex){
                    ex.getMessage();
                    LogUtil.log();
                }

                Message messageCircle = new Message();
                messageCircle.what = 41;
                messageCircle.obj = item;
                // Posted under what 41 with the JSONObject as obj.
                HomeDataHandler.this.handler.sendMessage(messageCircle);
            }

             @Override
             public void onFailure(HttpRequest httpRequest, BaseException error) {
                 // Failure only defers to the default handling; no message is posted, so the
                 // Handler receives nothing.
                 super.onFailure(httpRequest, error);
             }
         });
         request.execute();
     }


    /**
     * 获取运动圈信息
     */
    public final void loadCircleInfos(Context loadcontest)
    {
          BusinessRequest request = CommonRequestFactory.listSportCircleInfo(loadcontest, "0", "10", "0");
          request.setShowToast(false);
          request.setShowProgress(false);
          request.setRequestEvents(new IHttpRequestEvents(){
              @Override
              public void onSuccess(HttpRequest httpRequest){

                  super.onSuccess(httpRequest);
                  JSONObject response_json = (JSONObject)(httpRequest.getResponse().getData());
                  // A fresh list replaces circles before parsing, so a response without
                  // SportCircleInfoList posts an empty list.
                  HomeDataHandler.this.circles = new ArrayList();
                  JSONArray jsonArray =response_json.optJSONArray("SportCircleInfoList");
                  JSONObject item = new JSONObject();
                  if((jsonArray != null)&&jsonArray.length() >0){
                      // 最多取前8个运动圈
                      if(jsonArray.length()>8){
                          for(int i = 0 ;i<8 ;i++){
                              item = jsonArray.optJSONObject(i);
                              CircleInfo cir = new CircleInfo(item);
                              HomeDataHandler.this.circles.add(cir);
                          }
                      }else{
                          for(int i = 0 ;i<jsonArray.length() ;i++){
                              item = jsonArray.optJSONObject(i);
                              CircleInfo cir = new CircleInfo(item);
                              HomeDataHandler.this.circles.add(cir);
                          }
                      }
                  }
                  Message mess = new Message();
                  mess.what = 42;
                  // The posted obj is the same list object now held in circles.
                  mess.obj = HomeDataHandler.this.circles;
                  HomeDataHandler.this.handler.sendMessage(mess);
              }
              @Override
              public void onFailure(HttpRequest httpRequest, BaseException error) {
                  super.onFailure(httpRequest, error);
              }
          });
          request.execute();
    }

    /**
     * 获取排行榜
     */
    public final void loadSportRanking(Context contest)
    {
          BusinessRequest request = CommonRequestFactory.querySportRank(contest);
          request.setShowToast(false);
          request.setShowProgress(false);
          request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {

              super.onSuccess(httpRequest);
              JSONObject response_json = (JSONObject)(httpRequest.getResponse().getData());
              // optInt gives 0 and optString gives "" for missing fields, so a partial response
              // still yields a filled object.
              SportRankinfo sportRankinfo = new SportRankinfo();
              sportRankinfo.setWalkCount(response_json.optInt("WalkCount"));
              sportRankinfo.setRank(response_json.optInt("Rank"));
              sportRankinfo.setPraiseCount(response_json.optInt("PraiseCount"));
              sportRankinfo.setRankMsg(response_json.optString("RankMsg"));
              Message message = new Message();
              // Posted under what 49 with the SportRankinfo.
              message.what = 49;
              message.obj = sportRankinfo;
              handler.sendMessage(message);
              }
          @Override
          public void onFailure(HttpRequest httpRequest, BaseException error){
                 super.onFailure(httpRequest, error);
             }
        });
          request.execute();
    }
    /**
     * 获取是否已经参加排行榜，以及排行状态
     */
    public final void loadJoinSportRankState(Context paramContext) {
        BusinessRequest request = SportRankingFactory.buildJoinStateRequest(paramContext);
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents(){
            @Override
            public void onSuccess(HttpRequest httpRequest){
                super.onSuccess(httpRequest);
                IsJoinSportRank localIsJoinSportRank = IsJoinSportRank.parse((JSONObject)(httpRequest.getResponse().getData()));
                // The state is stored in preferences rather than posted, so readers must look it
                // up under this key.
                LklPreferences.getInstance().setString("is_have_join_sport_ranking",localIsJoinSportRank.getState());
            }
            @Override
            public void onFailure(HttpRequest httpRequest, BaseException error){
                super.onFailure(httpRequest, error);
            }
        });
        request.execute();
    }
    /**
     * 获取提示信息
     */
    public final void loadNotifyMessages(final Context localContext)
    {
        // The user is read when the request is built and kept for the callback; the mobile number
        // makes the preference keys per user.
        final User localUser = ApplicationEx.getInstance().getSession().getUser();
        BusinessRequest request = CommonRequestFactory.queryHomeMsg(localContext);
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents(){
            @Override
            public void onSuccess(HttpRequest httpRequest){

                super.onSuccess(httpRequest);
                JSONObject localMap = (JSONObject)(httpRequest.getResponse().getData());
                try{
                    JSONArray jsonArray =localMap.getJSONArray("MsgList");
                    // The message4 slot is cleared before the loop, so an older value does not
                    // survive when no such message arrives; the message3 slot is not cleared.
                    LklPreferences.getInstance().setString(String.format("home_sport_notify_message4_%s", new Object[]{localUser.getMobile()}), "");

                    // Source 2 entries go to the message3 key and all others to the message4 key;
                    // later entries overwrite earlier ones, so the last of each kind wins.
                    for(int i=0 ; i < jsonArray.length();i++ ){
                        JSONObject message = jsonArray.getJSONObject(i);
                        String messageStr = message.getString("Content");
                        if (message.getInt("Source")== 2)
                            LklPreferences.getInstance().setString(String.format("home_sport_notify_message3_%s", new Object[] { localUser.getMobile() }),messageStr);
                      else
                            LklPreferences.getInstance().setString(String.format("home_sport_notify_message4_%s", new Object[] { localUser.getMobile() }), messageStr);
                    }
                    // Sent only after every entry is stored; a JSONException (missing MsgList,
                    // Content or Source) skips it, and values written before the error remain.
                    handler.sendEmptyMessage(40);
                }catch (JSONException e){ e.printStackTrace(); }
            }
        });
        request.execute();
    }

    /**
     * Refresh only reloads advertisements.
     */
    public final void refresh(Context paramContext) {
        loadAdvertisements(paramContext);
    }

    /**
     * 获取广告信息
     */
    private void loadAdvertisements(Context paramContext) {
        BusinessRequest request = CommonRequestFactory.queryContent(paramContext, "K", "0");
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONObject result_jsonA =(JSONObject)(httpRequest.getResponse().getData());
                String stats = result_jsonA.optString("updateTime");
                // An empty updateTime means nothing is saved and no message is posted.
                if (StringUtil.isNotEmpty(stats)) {
                    ArrayList localList_1 = (ArrayList)Advertisement.parseList(result_jsonA.optJSONArray("list"));
                    ArrayList localList = new ArrayList();
                    localList.clear();
                    SimpleDateFormat bj_sdf = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The current time is formatted and parsed back, dropping milliseconds so it
                    // compares at the same second resolution as the ad times.
                    String curr_tiem = bj_sdf.format(new Date());

                    // 只保留当前时间处于投放时间段内的广告
                    try {
                        Date curr = bj_sdf.parse(curr_tiem);
                        for (int i = 0; i < localList_1.size(); i++) {
                            Advertisement ad = (Advertisement) localList_1.get(i);
                            Date begin_time = bj_sdf.parse(ad.beginTime);
                            Date end_time = bj_sdf.parse(ad.endTime);
                            // Both bounds are strict: with begin 10:00:00 and end 12:00:00,
                            // 11:00:00 is kept but exactly 12:00:00 or 10:00:00 is dropped.
                            if ((curr.getTime() > begin_time.getTime()) && (curr.getTime() < end_time.getTime())) {
                                localList.add(ad);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    LklPreferences.getInstance().setString("home_bottom_list_time", stats);
                    // The update time and the filtered list, serialized as a JSON array, are
                    // cached in preferences.
                    LklPreferences.getInstance().setString("home_bottom_ad_list", Advertisement.toJsonArray(localList).toString());
                    Message message = new Message();
                    // Posted under what 39 with the filtered Advertisement list as obj.
                    message.what = 39;
                    message.obj = localList;
                    HomeDataHandler.this.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseException error) {
                super.onFailure(httpRequest, error);
            }
        });
        request.execute();
    }
}
