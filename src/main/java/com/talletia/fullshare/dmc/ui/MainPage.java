/*
 * Hosts the main screen: TabServer, TabRender and TabPlayList are started through a
 * LocalActivityManager, their decor views become the three ViewPager pages, and three tab labels
 * plus a cursor image mark the current page. onCreate sets up the manager before initPager because
 * startTab needs it, and onResume, onPause and onDestroy pass each lifecycle step on to the
 * embedded activities. Tab clicks, page changes, the menu layout and the handler are separate
 * classes given this activity, and currentTab, cursor, viewPager and backPressCount are
 * package-private. A first back press posts messages to MainPageHandler; a back press while
 * backPressCount is 1 shows AppManager's wait dialog.
 */
package com.talletia.fullshare.dmc.ui;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.ui.AppManager;
import com.talletia.fullshare.common.ui.BasicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Main page.
 * 
 * 
 */
@SuppressWarnings(
{ "rawtypes", "unchecked" })
public class MainPage
    extends BasicActivity
{
    /**
     * 当前页卡编号   
     */
    int currentTab = 0;
    
    /**
     * 下划线图片
     */
    ImageView cursor;

    /**
     * 页卡内容   
     */
    ViewPager viewPager;

    /**
     * Tab page 1
     */
    private TextView tab1;

    /**
     * Tab page 2 
     */
    private TextView tab2;

    /**
     * Tab page 3  
     */
    private TextView tab3;

    private List pages;
    
    RelativeLayout menuLayout = null;
    
    private LocalActivityManager localActivityManager = null;

    /**
     * exit action.
     */
    private final int exitMessage = 17;

    /**
     * exit timeout.
     */
    private final int exitTimeoutMessage = 18;

    /**
     * back counter
     */
    int backPressCount = 0;
    
    // Built with this activity at field initialization and receives the exitMessage and
    // exitTimeoutMessage codes posted by onKeyDown.
    private Handler handler = new MainPageHandler(this);

    /**
     * 初始化
     *
     * @param ledId ledId
     * @param intent intent
     * @return view
     */
    private View startTab(String ledId, Intent intent)
    {
        View view = null;
        Window window = localActivityManager.startActivity(ledId, intent);
        // When the manager gives back no window, null is returned and added to pages as it is.
        if (window != null)
        {
            view = window.getDecorView();
        }
        return view;
    }

    /**
     * 初始化头标
     */
    private void initTabs()
    {
        tab1 = (TextView) findViewById(R.id.list_item_tv1);
        tab2 = (TextView) findViewById(R.id.list_item_tv2);
        tab3 = (TextView) findViewById(R.id.list_item_tv3);

        // Each listener carries its tab index, 0 to 2, matching the page order built in initPager.
        tab1.setOnClickListener(new MainPageTabClickListener(this, 0));
        tab2.setOnClickListener(new MainPageTabClickListener(this, 1));
        tab3.setOnClickListener(new MainPageTabClickListener(this, 2));
    }

    /**
     * 初始化ViewPager  
     */
    private void initPager()
    {
        viewPager = (ViewPager) findViewById(R.id.list_item_vpager);
        pages = new ArrayList();

        Intent intent = null;

        intent = new Intent(this, TabServer.class);
        // Page order here matches the tab indices: TabServer is 0, TabRender 1, TabPlayList 2.
        pages.add(startTab("view1", intent));

        intent = new Intent(this, TabRender.class);
        pages.add(startTab("view2", intent));

        intent = new Intent(this, TabPlayList.class);
        pages.add(startTab("view3", intent));

        viewPager.setAdapter(new MainPagePagerAdapter(this, pages));

        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new MainPageTabPageChangeListener(this));
    }

    /**
     * 初始化动画  
     */
    private void initCursor()
    {
        cursor = (ImageView) findViewById(R.id.list_item_img);

        ViewGroup.LayoutParams layout = cursor.getLayoutParams();

        if (layout != null)
        {
            // The cursor spans a third of screenWidth. For example, 720 gives 240.
            layout.width = AppConfig.screenWidth / 3;
            cursor.setLayoutParams(layout);
        }
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        initCursor();
        // Example with screenWidth 720 and currentTab 2: width is 240 and offset is scaleFactor,
        // so both X values are scaleFactor plus 480, placing the cursor under the third tab. With
        // currentTab 0 the offset is minus scaleFactor.
        float offset = (currentTab - 1) * AppConfig.scaleFactor;

        int width = AppConfig.screenWidth / 3;

        // Start and end X are equal, so nothing visibly slides; setFillAfter keeps the cursor at
        // that position after the animation ends.
        TranslateAnimation animation = new TranslateAnimation(offset + width * currentTab, offset
            + width * currentTab, 0, 0);

        animation.setFillAfter(true);
        cursor.startAnimation(animation);
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mainpage);

        localActivityManager = new LocalActivityManager(this, true);
        // Must precede initPager, since the manager will not start the tab activities before it
        // has been dispatched a create.
        localActivityManager.dispatchCreate(savedInstanceState);

        initCursor();

        initTabs();

        initPager();

        // The back arrow in the title bar is hidden on this page.
        findViewById(R.id.title_back_image).setVisibility(View.INVISIBLE);

        menuLayout = (RelativeLayout) findViewById(R.id.layout_menu);
        
        menuLayout.setOnClickListener(new MainPageMoreMenuListener(this));

    }

    /**
     * The embedded tab activity is resumed with the page.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    /**
     * The embedded tab activity is paused with the page.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // isFinishing() tells the embedded tab activity whether this page is going away for good.
        localActivityManager.dispatchPause(isFinishing());
    }

    /**
     * The embedded tab activities are destroyed with the page.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        localActivityManager.dispatchDestroy(isFinishing());
    }

    /**
     * onKeyDown
     *
     * @param keyCode keyCode
     * @param msg the msg
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        boolean returnValue = false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // A second back press while the count is still 1 shows the wait dialog instead of
            // posting messages again.
            if (backPressCount == 1)
            {
                AppManager.getInstance().showWaitDialog();
            }
            else
            {
                // The exit message is posted at once and the timeout message three seconds later;
                // resetting backPressCount is left to the handler.
                backPressCount = 1;
                handler.sendEmptyMessage(exitMessage);
                handler.sendEmptyMessageDelayed(exitTimeoutMessage, 3000);
            }
        }
        else
        {
            // Keys other than back keep the default handling.
            returnValue = super.onKeyDown(keyCode, msg);
        }
        return returnValue;
    }
}
