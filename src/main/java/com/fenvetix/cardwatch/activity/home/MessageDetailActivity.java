/*
 * Shows one message whose title and content come from the launching intent's title and content
 * extras, under the message box heading.
 */
package com.fenvetix.cardwatch.activity.home;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;

/**
 * 类的用途 : 消息详情页
 */
public class MessageDetailActivity extends AppBaseActivity {

    private TextView titleView;
    private TextView contentView;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_msg_detail);
        initViews();
    }

    /**
     * 初始化界面控件引用
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        navigationBar.setTitle(getString(R.string.msgbox));
        // A missing extra yields null, which TextView shows as empty text.
        titleView.setText(getIntent().getStringExtra("title"));
        contentView.setText(getIntent().getStringExtra("content"));
    }

}
