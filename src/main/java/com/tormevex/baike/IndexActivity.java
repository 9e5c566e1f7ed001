/*
 * Hosts the home screen: a ViewPager of five IndexFragment tabs, each given a channel key and its
 * position, with a tab strip above it and a title bar run by TitleController. Every touch reaches
 * the title controller before normal dispatch. On the first resume it fetches update data, shows
 * an upgrade dialog when the version is newer and none was shown today, and starts a download from
 * that dialog. Back must be pressed twice within 800 ms to leave, and finishing also finishes
 * MainActivity.
 */
package com.tormevex.baike;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.settings.AppUpdate;
import com.tormevex.etool.settings.AppUpdateDataMan;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tormevex.etool.ui.component.ZoomOutPageTransformer;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.update.AppDData;
import com.tormevex.update.AppDownload;

import java.util.HashMap;
import java.util.Map;

public class IndexActivity extends XiaoYouFragmentActivity {

    /**
     * Set at the end of onCreate and returned by getInstance; being static, it keeps pointing at
     * the last created instance.
     */
    static IndexActivity instance;
    /**
     * Time of the last back press that showed the exit toast, used to measure the 800 ms
     * double-press window.
     */
    private long firstTime = 0;
    private ViewPager contentPager;
    private TabPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private boolean isFirstIn = true;
    private static boolean isShownTip = false;
    /**
     * Kept so that a second upgrade tap while a download runs shows a toast instead of starting
     * another one.
     */
    private AppDData appData;
    private AppUpdate appUpdate;
    public TitleController titleController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.tabhome);
        initView();
        initTitleBar();
        instance = this;
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        View headBar = this.findViewById(R.id.titleBar);
        //内容页
        View content_relativeLayout = this.findViewById(R.id.contentView);
        //标题栏信息初始化
        titleController = new TitleController(this);
        titleController.setTitleContainer(headBar);
        titleController.setContentView(content_relativeLayout);
        titleController.setAvaible(true);
    }

    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // titleController is created in onCreate, so it exists before any touch arrives here.
        titleController.beginOnTitleChangedListener(event);
        return super.dispatchTouchEvent(event);
    }


    /**
     * adapter.getItem creates and caches fragments for tabs not yet built, so every tab ends up
     * cleared; an exception from one tab is swallowed and the loop goes on with the rest.
     */
    public void clearDatas() {
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            try {
                IndexFragment nlf = (IndexFragment) adapter.getItem(i);
                nlf.clearData();
            } catch (Exception e) {

            }
        }
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps tab position to its fragment so getItem and clearDatas get one fragment per
         * position instead of a new one on each call.
         */
        Map<Integer, Fragment> cacheFragment = new HashMap<Integer, Fragment>();
        /**
         * Title and Channels are parallel by index, e.g. position 1 is the tab "视频" with channel
         * "video"; getCount uses Title.length, so Channels needs at least as many entries.
         */
        private String[] Title = {"首页", "视频", "纯图", "纯文", "精品"};
        private String[] Channels = {"index", "video", "pic", "text", "best"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment ft = cacheFragment.get(i);
            if (ft == null) {
                if (i == 0) {
                    ft = new IndexFragment(Channels[i], i);
                } else {
                    ft = new IndexFragment(Channels[i], i);
                }
                cacheFragment.put(i, ft);
            }

            return ft;
        }

        @Override
        public int getCount() {
            return Title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Title[position];
        }
    }

    private void initView() {
        contentPager = (ViewPager) findViewById(R.id.content_pager);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // A limit of 10 exceeds the five tabs, so every page stays alive once created.
        contentPager.setOffscreenPageLimit(10);
        contentPager.setPageTransformer(true, new ZoomOutPageTransformer());

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.light_gray_text);
        tabs.setIndicatorColorResource(R.color.main_color);
        tabs.setSelectedTextColorResource(R.color.main_color);
        tabs.setIndicatorHeight(8);

        // The pager has its adapter before the strip is bound, since the strip builds its tabs
        // from the adapter's count and page titles.
        tabs.setViewPager(contentPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                System.out.println(page);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        View woBtn = findViewById(R.id.woBtn);
        woBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ForwardHelper.toSettingListActivity(IndexActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirstIn is per instance, so the update check runs once per activity instance, not on
        // every resume.
        if (isFirstIn) {
            isFirstIn = false;
            updateAppVersion();
        }
    }

    @Override
    public void finish() {
        try {
            // If MainActivity.instance is null the exception is caught and printed, so this
            // activity still finishes.
            MainActivity.instance.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 5000 ms with firstTime 0 differs by more than 800, so it shows
            // the toast, stores 5000 and returns without calling super; a press at 5500 differs by
            // 500 and falls through to super, which leaves.
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 800) {
                Toast.makeText(this, "再按一次退出程序", 1000).show();
                firstTime = secondTime;
                return result;
            }
        }

        // Leaving (the second back press) stops playback unless the background-play setting is on,
        // and that setting defaults to off. Other keys leave it playing.
        boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_BACKGROUND, false);

        // ListenMgr.mp is checked for null before isPlaying is called on it.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isContinue && ListenMgr.mp != null && ListenMgr.mp.isPlaying()) {
            ListenMgr.stop();
        }

        result = super.onKeyDown(keyCode, event);

        return result;
    }

    /**
     * 下载安装
     *
     * @param titleAndVer
     */
    public void downloadApp(String titleAndVer) {

        if (appData != null && appData.isDownloading()) {
            ToastUtils.show(this, "已在下载了，请稍后!");
        } else {
            // appUpdate was stored by the updateAppVersion callback, the same object whose dialog
            // led here.
            appData = new AppDData(appUpdate.getUrl(), "英语百科");
            AppDownload appDownload = new AppDownload(getApplicationContext(), appData);
            appDownload.startDownload();
        }
    }

    public void updateAppVersion() {
        AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new HttpModuleHandleListener() {
            // A failed fetch is ignored, and since isFirstIn is already false, this instance does
            // not retry.
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                appUpdate = (AppUpdate) datas;
                updateApp(appUpdate);
            }
        });
    }

    public void updateApp(AppUpdate appUpdate) {
        if (appUpdate != null) {
            int newVersionCode = appUpdate.getVerCode();
            // After the dialog is shown the day is marked, so a later check the same day shows
            // nothing.
            if (AndroidUtils.isUpdate(newVersionCode, this)
                    && !AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday()) {
                showUpdateNormalDia(appUpdate);
                AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
            }
        }
    }

    private void showUpdateNormalDia(final AppUpdate appUpdate) {
        DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " " + appUpdate.getVerCode()
                , appUpdate.getRemark()
                , "升级", "取消", this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog's confirm button passes title and version, e.g. "Foo 12", to
                        // downloadApp.
                        downloadApp(appUpdate.getTitle() + " " + appUpdate.getVerCode());
                    }
                });
    }

    public static IndexActivity getInstance() {
        return instance;
    }
}
