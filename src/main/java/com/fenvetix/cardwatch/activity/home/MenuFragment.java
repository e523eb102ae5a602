/*
 * Builds the slide-out side menu of the home screen and turns taps on it into screen changes.
 * onCreateView inflates the layout, and initMenuItems creates six ResideMenuItem rows, wires every
 * tappable view to this fragment and, after a short delay, simulates a tap on the home row.
 * onClick maps the tapped view to an index from 0 to 8 and a fragment class name, highlights the
 * matching row, and asks openFragment to show that screen before closing the menu through
 * HomeActivity. onResume refreshes the user header from the current session each time the fragment
 * becomes visible.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.slidingmenu.ResideMenuItem;

public class MenuFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Context context;

    private LinearLayout menuLayout;
    private FrameLayout userInfoLayout;
    ResideMenuItem homeItem;
    private ResideMenuItem sportItem;
    private ResideMenuItem cardItem;
    private ResideMenuItem walletItem;
    public ResideMenuItem messageItem;
    public ResideMenuItem deviceItem;

    private TextView buyText;
    private TextView settingText;

    private CircleImageView userPhoto;
    private TextView userName;
    private TextView userMobile;

    private User user;

    /**
     * Index of the last chosen entry, shared by onClick and highlightMenuItem; 0 to 5 are the rows
     * in menuLayout, 6 is buy, 7 is settings and 8 is the user header.
     */
    private int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with a null parent, so the view is not attached here and is handed back to the
        // framework from onCreateView.
        rootView = inflater.inflate(R.layout.home_menu, null);

        menuLayout = (LinearLayout) rootView.findViewById(R.id.layout_left_menu);

        initMenuItems();

        return rootView;
    }

    private void initMenuItems() {

        homeItem = new ResideMenuItem(context, R.drawable.leftbar_home,
                R.drawable.leftbar_home_on, getString(R.string.menu_item_home));
        sportItem = new ResideMenuItem(context, R.drawable.leftbar_sport,
                R.drawable.leftbar_sport_on, getString(R.string.menu_item_health));

        cardItem = new ResideMenuItem(context, R.drawable.leftbar_card,
                R.drawable.leftbar_card_on, getString(R.string.menu_item_card));

        walletItem = new ResideMenuItem(context, R.drawable.leftbar_money,
                R.drawable.leftbar_money_on, getString(R.string.menu_item_wallet));
        messageItem = new ResideMenuItem(context, R.drawable.leftbar_news,
                R.drawable.leftbar_news_on, getString(R.string.menu_item_message));
        deviceItem = new ResideMenuItem(context, R.drawable.leftbar_watch,
                R.drawable.leftbar_watch_on, getString(R.string.menu_item_device));

        // The order of addView fixes each row's child index, which must match the selectedIndex
        // values set in onClick, because highlightMenuItem looks rows up by index; for example,
        // cardItem becomes child 2.
        menuLayout.addView(homeItem);
        menuLayout.addView(sportItem);
        menuLayout.addView(cardItem);
        menuLayout.addView(walletItem);
        menuLayout.addView(messageItem);
        menuLayout.addView(deviceItem);

        userInfoLayout = (FrameLayout) rootView.findViewById(R.id.user_info_layout);
        userPhoto = (CircleImageView) rootView.findViewById(R.id.user_photo);
        userName = (TextView) rootView.findViewById(R.id.user_name);
        userMobile = (TextView) rootView.findViewById(R.id.user_mobile);

        buyText = (TextView) rootView.findViewById(R.id.item_buy);
        settingText = (TextView) rootView.findViewById(R.id.item_setting);

        // The buy and settings entries and the user header are matched in onClick by view id,
        // while the six rows are matched by object identity.
        rootView.findViewById(R.id.item_buy).setOnClickListener(this);
        rootView.findViewById(R.id.item_setting).setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        sportItem.setOnClickListener(this);
        cardItem.setOnClickListener(this);
        walletItem.setOnClickListener(this);
        messageItem.setOnClickListener(this);
        homeItem.setOnClickListener(this);
        deviceItem.setOnClickListener(this);
        // 默认选中首页
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs the normal tap path, so the home fragment is opened and row 0 is
                // highlighted without any user action.
                onClick(homeItem);
            }
        }, 100L);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once, so changes to the session user are shown when the
        // menu comes back.
        user = ApplicationEx.getInstance().getSession().getUser();
        String userId = user.getLoginName();

        UserPhotoManager.getInstance().showPhoto(context, userId, UserPhotoManager.getInstance().new UserPhotoInfo(userPhoto));

        // The display name falls back in order: real name, then nickname only if it differs from
        // the login name, then a default new-user string.
        if (StringUtil.isNotEmpty(user.getRealName())) {
            userName.setText(user.getRealName());
        } else if (StringUtil.isNotEmpty(user.getNickName()) && !userId.equals(user.getNickName())) {
            userName.setText(user.getNickName());
        } else {
            userName.setText(R.string.kaola_new_user);
        }
        // The login name is shown both as the mobile line and as the key used to load the photo.
        userMobile.setText(userId);
    }

    @Override
    public void onClick(View view) {

        // Stays empty if the view matches no branch; then no fragment is opened, but the previous
        // selectedIndex is highlighted again and the menu still closes.
        String className = "";
        String fragmentName = "";
        Bundle bundle = new Bundle();

        if (view == homeItem) {
            selectedIndex = 0;
            className = HomeFragment.class.getName();
            fragmentName = homeItem.getTitle();
        } else if (view == sportItem) {
            selectedIndex = 1;
            className = SportFragment.class.getName();
            fragmentName = sportItem.getTitle();
        } else if (view == cardItem) {
            selectedIndex = 2;
            className = CardFragment.class.getName();
            fragmentName = cardItem.getTitle();
        } else if (view == walletItem) {
            selectedIndex = 3;
            className = WalletFragment.class.getName();
            fragmentName = walletItem.getTitle();
        } else if (view == messageItem) {
            selectedIndex = 4;
            className = MessageFragment.class.getName();
            fragmentName = messageItem.getTitle();
        } else if (view == deviceItem) {
            selectedIndex = 5;
            className = DeviceFragment.class.getName();
            fragmentName = deviceItem.getTitle();
        } else if (view.getId() == R.id.item_buy) {
            selectedIndex = 6;
            className = BuyFragment.class.getName();
            fragmentName = getString(R.string.home_item_buy);
        } else if (view.getId() == R.id.item_setting) {
            selectedIndex = 7;
            className = SettingFragment.class.getName();
            fragmentName = getString(R.string.home_item_set);
        } else if (view.getId() == R.id.user_info_layout) {
            selectedIndex = 8;
            className = UserFragment.class.getName();
            fragmentName = getString(R.string.user_information);
        }

        // Highlighting happens before opening the fragment, and it also runs for the buy entry
        // even though that opens a web page instead of a fragment.
        highlightMenuItem(selectedIndex);
        if (StringUtil.isNotEmpty(className)) {
            openFragment(selectedIndex, fragmentName, className, bundle);
        }
        // After every tap the activity's menuState is reset to 0, and showContent slides the menu
        // closed.
        HomeActivity activity = (HomeActivity)getActivity();
        if (activity != null){
            activity.menuState = 0;
            if (activity.slidingMenu != null)
                activity.slidingMenu.showContent();
        }

    }
    /**
     * Does nothing when the fragment is detached, because getActivity() then returns null.
     */
    private void openFragment(int index, String fragmentName, String className, Bundle bundle){

        if (getActivity() != null){
            // The buy entry leaves the fragment flow. It starts the "webView" target through
            // BusinessLauncher with a type, a title and a URL from string resources, and uses
            // FLAG_ACTIVITY_SINGLE_TOP so that an instance already on top is reused.
            if (index == 6){
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", "url");
                intent.putExtra("title", getString(R.string.home_item_buy));
                intent.putExtra("url", getString(R.string.buy_cardwatch_url));
                BusinessLauncher.getInstance().launch("webView", intent);
            } else if (getActivity() instanceof HomeActivity){
                ((HomeActivity)getActivity()).switchFragment(index, fragmentName, className, bundle);
            }
        }
    }
    /**
     * 高亮显示选中的侧边菜单项
     */
    public final void highlightMenuItem(int index) {
        // Every row is reset first, so at most one row stays active after the call.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            menuLayout.getChildAt(i).setBackgroundColor(
                    Color.TRANSPARENT);
            ((ResideMenuItem) menuLayout.getChildAt(i)).setActive(false);
        }

        // The buy and settings texts are only cleared, never highlighted, because the method
        // returns below for any index of 6 or more.
        buyText.setBackgroundColor(Color.TRANSPARENT);
        settingText.setBackgroundColor(Color.TRANSPARENT);

        // For example, index 8 (user header) leaves every entry unhighlighted, and a detached
        // fragment also stops here because resources cannot be read.
        if (index >= 6 || getActivity() == null)
            return;
        Resources resources = getActivity().getResources();
        // For example, index 3 gives walletItem the gray background and the active state.
        menuLayout.getChildAt(index).setBackgroundColor(
                resources.getColor(R.color.color_gray_4b4a4f));

        ((ResideMenuItem) menuLayout.getChildAt(index)).setActive(true);
    }


}
