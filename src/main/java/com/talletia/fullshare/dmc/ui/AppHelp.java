/*
 * Shows a four-page help screen in a ViewPager whose pages are the decor views of the AppHelpFirst
 * to AppHelpFourth activities, each started inside this one through a LocalActivityManager.
 * onCreate creates the manager and dispatches its create step before initPager, because startTab
 * starts activities through it, and then initIndicators looks up the numbered indicator views. The
 * pager adapter and the page change listener are both given this activity, and the indicator
 * fields are not private. Pressing back opens the home screen rather than closing help.
 */
package com.talletia.fullshare.dmc.ui;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.BasicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * help page.
 * 
 * 
 */
@SuppressWarnings(
{ "rawtypes", "unchecked" })
public class AppHelp
    extends BasicActivity
{
    ImageView image1;

    ImageView image2;

    ImageView image3;

    ImageView image4;

    TextView text1;

    TextView text2;

    TextView text3;

    TextView text4;

    Button button1;

    Button button2;

    public List pages;

    public ViewPager viewPager;

    int pageCount = 4;

    int currentPage = 0;
    
    private LocalActivityManager localActivityManager = null;

    /**
     * Starts an embedded activity and returns its decor view.
     *
     * @param id id
     * @param intent intent
     * @return the decor view
     */
    private View startTab(String id, Intent intent)
    {
        // The id names the embedded activity inside localActivityManager, and the decor view of
        // the window it returns becomes one pager page.
        return localActivityManager.startActivity(id, intent).getDecorView();
    }

    /**
     * initPager.
     */
    private void initPager()
    {
        viewPager = (ViewPager) findViewById(R.id.list_item);

        // Add order sets page order: index 0 shows AppHelpFirst and index 3 shows AppHelpFourth.
        pages = new ArrayList();

        Intent intent = null;

        intent = new Intent(this, AppHelpFirst.class);
        pages.add(startTab("ONE", intent));

        intent = new Intent(this, AppHelpSecond.class);
        pages.add(startTab("TWO", intent));

        intent = new Intent(this, AppHelpThird.class);
        pages.add(startTab("THREE", intent));

        intent = new Intent(this, AppHelpFourth.class);
        pages.add(startTab("FOUR", intent));

        viewPager.setAdapter(new AppHelpPagerAdapter(this, pages));

        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new AppHelpPageChangeListener(this));

    }

    /**
     * Initializes the page indicator views.
     */
    public void initIndicators()
    {
        // Looks up the four page indicators. Only the first text gets "1".
        image1 = (ImageView) findViewById(R.id.image_01);
        image2 = (ImageView) findViewById(R.id.image_02);
        image3 = (ImageView) findViewById(R.id.image_03);
        image4 = (ImageView) findViewById(R.id.image_04);

        text1 = (TextView) findViewById(R.id.text_01);
        text1.setText("1");
        text2 = (TextView) findViewById(R.id.text_02);
        text3 = (TextView) findViewById(R.id.text_03);
        text4 = (TextView) findViewById(R.id.text_04);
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

        // Kept before setContentView, since a window feature cannot be requested after content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.help_pager);

        localActivityManager = new LocalActivityManager(this, true);
        // Must run before initPager: LocalActivityManager will not start embedded activities until
        // it has been dispatched a create, so moving this later breaks startTab.
        localActivityManager.dispatchCreate(savedInstanceState);
        initPager();

        initIndicators();
    }

    /**
     * The embedded help activities are destroyed with the help screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Passing isFinishing() tells the manager whether the embedded help activities are
        // finishing for good or only going down with this instance.
        localActivityManager.dispatchDestroy(isFinishing());
    }

    /**
     * onKeyDown.
     *
     * @param keyCode keyCode
     * @param msg msg
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        boolean returnValue = false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back never reaches super.onKeyDown, so the default back handling does not finish
            // this activity; the home screen is brought up instead and false is returned.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        else
        {
            returnValue = super.onKeyDown(keyCode, msg);
        }
        return returnValue;
    }
}
