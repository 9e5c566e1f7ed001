/*
 * Shows a listening article's HTML transcript in a WebView, plays its audio through ListenMgr, and
 * lets the user tap words for a dictionary lookup. The static open methods fetch the article with
 * ListenDataMan.listArticle (openLocal skips the fetch), start this activity with the article in
 * the "la" extra and save a footprint. Scripts injected after each page load call back through
 * ReadBrowserApi, which posts EventData on EventBus; onEventMainThread(EventData) then seeks the
 * audio, records line start times or starts a word query. A one-second Timer posts a String event,
 * and onEventMainThread(String) uses it to highlight the current transcript line and refresh the
 * seek bar and remaining time. Word lookups run query, then SpeakDataMan, then showWordQuery, with
 * the shared x and y fields placing the word bar.
 */
package com.tormevex.etool.listen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.common.util.IntentUtils;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookDataMan;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListenerNewBrowserActivity extends EToolActivity {

    /**
     * Static flag: set true by openLocal and false by open, openMsgById and openById, while
     * openLast leaves it alone. Because it is static, it reflects the most recent open call rather
     * than the running activity. The play-mode button reads it to refuse mode changes.
     */
    public static boolean isLocal = false;

    ImageView favorWordBtn;
    View bgCatchPanel;
    View wordCatchBar;
    TextView wordText, wordMeanText, wordSpellText;
    ImageView readBtn;
    TextView waitLabel;
    WebView mWebView;
    /**
     * Registered on the page as window.readBrowserApi so the injected scripts can call back into
     * Java.
     */
    ReadBrowserApi readBrowserApi;
    ImageView refreshDrawable;
    /**
     * Loading animation taken from refreshDrawable's background; started at the end of onCreate
     * and stopped in onPageFinished.
     */
    AnimationDrawable rocketAnimation;
    ImageView catchSwitchBtn;

    SeekBar playSeekBar;
    /**
     * Article currently shown; changeListen replaces it before putListenData reads it after its
     * delay.
     */
    ListenActicle news;
    /**
     * queryingWord holds the request passed to query, and mWordQuery the last result passed to
     * showWordQuery.
     */
    WordQuery queryingWord, mWordQuery;
    ImageView playBtn;
    TextView leftTime;
    TextView titleText;
    /**
     * Fires the one-second refresh event; created only when the article has content and cancelled
     * in onDestroy.
     */
    private Timer timer;
    /**
     * Pronunciation URL of the last shown word; showWordQuery sets it only when the result has a
     * spelling and otherwise leaves it unchanged.
     */
    private String speakRUrl;

    /**
     * Entry point for a known article. A null article or activity gives a toast, and check may
     * pass a non-mp3 path to another app instead. Otherwise the article is fetched again by id and
     * opened with request code 0. The footprint uses the passed article's id, title and image, not
     * the fetched copy's.
     */
    public static void open(final ListenActicle la, final Activity activity) {
        if (la != null && activity != null) {
            if (!check(la, activity))
                return;
        } else {
            ToastUtils.show("您还未听过任何节目");
            return;
        }
        // Cleared before the asynchronous fetch, so a remote open resets the offline flag even
        // when the fetch later fails.
        isLocal = false;
        ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // A null result is reported with the same toast as a network failure.
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                } else {
                    // Stored so that openLast can reopen this article later.
                    ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) datas);
                    Intent intent = new Intent(activity, ListenerNewBrowserActivity.class);
                    intent.putExtra("la", (ListenActicle) datas);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(intent, 0);
                    activity.overridePendingTransition(
                            R.anim.listen_activity_open_in_anim,
                            R.anim.listen_activity_open_out_anim
                    );
                    //user : 新开页面需要记录用户的足迹
                    UserSQLDataMan.getDbDataManager()
                            .saveFootPrint(
                                    FootPrintFactory.createListenFootPrint(la.getId(), "听了一篇文章", la.getTitle(), la.getImgUrl()));
                }
            }
        });


    }

    /**
     * Opens by id from any Context, so it uses startActivity with no result and no transition
     * animation; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start an activity. It skips
     * check, and a null id or context does nothing, with no toast.
     */
    public static void openMsgById(Long listenId, final Context context) {
        if (listenId != null && context != null) {

            isLocal = false;
            ListenDataMan.getListenDataMan().listArticle(listenId, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("无法获取听力文件");
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    if (datas == null) {
                        ToastUtils.show("无法获取听力文件");
                    } else {
                        ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) datas);
                        Intent intent = new Intent(context, ListenerNewBrowserActivity.class);
                        intent.putExtra("la", (ListenActicle) datas);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        //user : 新开页面需要记录用户的足迹
                        UserSQLDataMan.getDbDataManager()
                                .saveFootPrint(
                                        FootPrintFactory.createListenFootPrint(((ListenActicle) datas).getId(), "听了一篇文章", ((ListenActicle) datas).getTitle(), ((ListenActicle) datas).getImgUrl())
                                );
                    }
                }
            });
        }
    }

    /**
     * Same fetch-and-open flow as openMsgById, but it needs an Activity so it can use
     * startActivityForResult and the open animations. Like openMsgById it skips check and does
     * nothing, with no toast, on null input.
     */
    public static void openById(Long listenId, final Activity activity) {
        if (listenId != null && activity != null) {
            isLocal = false;
            ListenDataMan.getListenDataMan().listArticle(listenId, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    ToastUtils.show("无法获取听力文件");
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    if (datas == null) {
                        ToastUtils.show("无法获取听力文件");
                    } else {
                        ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) datas);
                        Intent intent = new Intent(activity, ListenerNewBrowserActivity.class);
                        intent.putExtra("la", (ListenActicle) datas);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivityForResult(intent, 0);
                        activity.overridePendingTransition(
                                R.anim.listen_activity_open_in_anim,
                                R.anim.listen_activity_open_out_anim
                        );

                        //user : 新开页面需要记录用户的足迹
                        UserSQLDataMan.getDbDataManager()
                                .saveFootPrint(
                                        FootPrintFactory.createListenFootPrint(((ListenActicle) datas).getId(), "听了一篇文章", ((ListenActicle) datas).getTitle(), ((ListenActicle) datas).getImgUrl())
                                );
                    }
                }
            });
        }
    }

    /**
     * Opens an article already held locally, with no network fetch; the article object is passed
     * on as given. isLocal is set before validation, so a null argument or a hand-off in check
     * still leaves it true.
     */
    public static void openLocal(final ListenActicle la, final Activity activity) {
        isLocal = true;
        if (la != null && activity != null) {
            if (!check(la, activity))
                return;
        } else {
            return;
        }
        Intent intent = new Intent(activity, ListenerNewBrowserActivity.class);
        intent.putExtra("la", la);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(
                R.anim.listen_activity_open_in_anim,
                R.anim.listen_activity_open_out_anim
        );
        //user : 新开页面需要记录用户的足迹
        UserSQLDataMan.getDbDataManager()
                .saveFootPrint(
                        FootPrintFactory.createListenFootPrint(la.getId(), "听了一篇文章", la.getTitle(), la.getImgUrl())
                );
    }

    /**
     * Reopens the article stored by saveLastListenActicle and fetches it again by id; the result
     * is not saved again. check returns true for a null article, so a missing last article reaches
     * the toast branch below. isLocal is not changed.
     */
    public static void openLast(final Activity activity) {
        if (activity != null) {
            ListenActicle la = ListenDataMan.getListenDataMan().getLastListenActicle();
            if (!check(la, activity))
                return;

            if (la == null) {
                ToastUtils.show("你还没有听过文章呢");
            } else {
                ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {
                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("无法获取听力文件");
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        if (datas == null) {
                            ToastUtils.show("无法获取听力文件");
                        } else {
                            Intent intent = new Intent(activity, ListenerNewBrowserActivity.class);
                            intent.putExtra("la", (ListenActicle) datas);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivityForResult(intent, 0);
                            activity.overridePendingTransition(
                                    R.anim.listen_activity_open_in_anim,
                                    R.anim.listen_activity_open_out_anim
                            );

                            //user : 新开页面需要记录用户的足迹
                            UserSQLDataMan.getDbDataManager()
                                    .saveFootPrint(
                                            FootPrintFactory.createListenFootPrint(((ListenActicle) datas).getId(), "听了一篇文章", ((ListenActicle) datas).getTitle(), ((ListenActicle) datas).getImgUrl())
                                    );
                        }
                    }
                });

            }
        }

    }

    /**
     * Returns false only after handing the article to another app: its mp3 path does not end in
     * ".mp3" and some app resolves an ACTION_VIEW intent for it. A path ending in ".mp3" returns
     * true, as do a null article and a non-mp3 path that no app can open; callers open this
     * activity only on true.
     */
    public static boolean check(final ListenActicle la, final Context context) {
        if (la != null) {
            String url = la.getMp3path();
            if (!url.endsWith(".mp3")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (IntentUtils.deviceCanHandleIntent(context, intent)) {
                    context.startActivity(intent);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The layout's back control closes the screen through finish, which also notifies
     * finishListener.
     */
    @Override
    public void loginBack(View v) {
        finish();
    }


    /**
     * Bridge object for page scripts. The WebView calls these methods off the UI thread, so each
     * one only posts an event and the UI work happens in the onEventMainThread handlers. EventData
     * type codes: 0 seeks, 1 records a line start, 2 asks for a word translation.
     */
    @SuppressLint("JavascriptInterface")
    class ReadBrowserApi {
        public ReadBrowserApi() {
        }

        /**
         * The id argument is ignored; span holds the time text that the handler turns into seconds
         * with TimeUtil.getHourSeconds.
         */
        @JavascriptInterface
        public void play(String id, String span) {
            EventData ed = new EventData();
            ed.type = 0;
            ed.data = span;
            EventBus.getDefault().post(ed);
        }

        /**
         * data carries the line id and data2 its start time text; both go into the parallel line
         * tables.
         */
        @JavascriptInterface
        public void addLine(String id, String span) {
            EventData ed = new EventData();
            ed.type = 1;
            ed.data = id;
            ed.data2 = span;
            EventBus.getDefault().post(ed);
        }

        /**
         * x and y are joined as "x,y" and split again in the handler; refreshDialogPosition treats
         * them as fractions of the WebView's size, so "0.5","0.25" means the middle column, a
         * quarter of the way down.
         */
        @JavascriptInterface
        public void showTranslate(String word, String x, String y) {
            EventData ed = new EventData();
            ed.type = 2;
            ed.data = word;
            ed.data2 = x + "," + y;
            EventBus.getDefault().post(ed);
        }

        /**
         * Posts a bare Integer event rather than an EventData.
         */
        @JavascriptInterface
        public void hideTranslate() {
            EventBus.getDefault().post(8);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up front so that a caller using startActivityForResult receives RESULT_OK however
        // the screen is closed.
        setResult(Activity.RESULT_OK);
        // requestFeature must run before setContentView. The try block swallows the exception
        // thrown when the feature cannot be requested.
        try {
            this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        setContentView(R.layout.listenerbrowser);
        // The open methods always put the article under "la"; the code below calls methods on it
        // without a null check.
        news = (ListenActicle) getIntent().getSerializableExtra("la");

        bgCatchPanel = findViewById(R.id.catchtips_Panel);
        favorWordBtn = (ImageView) findViewById(R.id.favorWordBtn);
        waitLabel = (TextView) findViewById(R.id.waitLabel);
        wordCatchBar = findViewById(R.id.wordCatchBar);

        wordText = (TextView) findViewById(R.id.word);
        wordMeanText = (TextView) findViewById(R.id.wordMeans);
        wordSpellText = (TextView) findViewById(R.id.wordSpell);

        readBtn = (ImageView) findViewById(R.id.readBtn);
        readBtn.setBackgroundResource(R.drawable.readbtn);
        mWebView = (WebView) findViewById(R.id.webview);

        mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
        mWebView.setVerticalScrollBarEnabled(true); // 垂直显示
        WebSettings webSettings = mWebView.getSettings();
        readBrowserApi = new ReadBrowserApi();
        // JavaScript is enabled on the next lines; the bridge is only usable by the scripts once
        // that is on.
        mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");
        webSettings.setJavaScriptEnabled(true);

        // Needed for the onEventMainThread handlers to receive bridge and timer events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        refreshDrawable = (ImageView) findViewById(R.id.refreshDrawable);
        refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
        // The cast depends on the refreshdrawable resource being an animation-list drawable.
        rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();

        playBtn = (ImageView) findViewById(R.id.playBtn);
        playNextBtn = findViewById(R.id.playNextBtn);
        playPrevBtn = findViewById(R.id.playPrevBtn);
        leftTime = (TextView) findViewById(R.id.leftTime);
        titleText = (TextView) findViewById(R.id.titleText);

        // An empty title keeps whatever text the layout gives titleText.
        if (!TextUtils.isEmpty(news.getTitle()))
            titleText.setText(news.getTitle());

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        // Tapping the dimmed panel hides both the panel and the floating word bar.
        bgCatchPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bgCatchPanel.setVisibility(View.GONE);
                wordCatchBar.setVisibility(View.GONE);
            }
        });
        // Both the read button and the spelling text play the last shown word's pronunciation.
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });
        wordSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(speakRUrl);
            }
        });

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // onReceivedError is overridden with an empty body, so load errors produce no UI.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // putListenData calls loadData and then reload, so this fires for each new article;
            // the scripts must be injected every time because a new document drops the earlier
            // ones.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);// 结束
                rocketAnimation.stop();
                refreshDrawable.setVisibility(View.GONE);
                // loadInitial calls loadBasic itself, and so do loadCatchWord and loadPlay, so
                // jQuery and initial.js are evaluated four times for each finished page.
                loadBasic(view);
                loadInitial(view);
            }

        });
        catchSwitchBtn = (ImageView) findViewById(R.id.catchSwitchBtn);
        catchSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // catchModel 1 is normal play and 0 is word-catch. Entering catch mode pauses the audio
                // while words are tapped, and leaving it resumes playback.
                if (catchModel == 1) {
                    catchModel = 0;
                    // setCatch lives on window.listenoptions, which exists only after the scripts
                    // injected in onPageFinished have run.
                    mWebView.loadUrl("javascript:window.listenoptions.setCatch(true);");
                    catchSwitchBtn.setBackgroundResource(R.drawable.nottoci);
                    ToastUtils.show("已开启取词模式，可点击单词，查看翻译");
                    pausePlay();
                } else {
                    catchModel = 1;
                    catchSwitchBtn.setBackgroundResource(R.drawable.toci);
                    mWebView.loadUrl("javascript:window.listenoptions.setCatch(false);");
                    ToastUtils.show("已关闭取词模式");
                    startPlay();
                }
            }
        });

        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The timer handler's setProgress calls arrive with fromUser false, so only drags
                // by the user seek the player; progress is on the same 0 to 400 scale that
                // getPlayProgress(400) produces.
                if (fromUser) {
                    ListenMgr.playTo(ListenerNewBrowserActivity.this, progress);
                }
            }
        });
        // Shows page loading in the window progress bar, whose range is 0 to 10000, so a WebView
        // progress of 50 becomes 5000. The title shows the URL once loading reaches 100.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                setTitle("Loading...");
                setProgress(progress * 100);
                if (progress == 100)
                    setTitle(view.getUrl());
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning false leaves console messages to the WebView's default handling.
                return false;
            }

        });
        mWebView.getSettings().setAppCacheEnabled(true);

        // Creates the CookieSyncManager instance that onResume and onPause later fetch with
        // getInstance.
        enableCookies();// 开启cookie同步
        // Runs until onPageFinished stops it and hides the image.
        rocketAnimation.start();

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles ListenMgr's shared player directly and swaps the icon to match the new
                // state.
                if (ListenMgr.isPlaying()) {
                    ListenMgr.mp.pause();
                    playBtn.setImageResource(R.drawable.play);
                } else {
                    ListenMgr.mp.start();
                    playBtn.setImageResource(R.drawable.bofang);
                }
            }
        });

        playPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ListenMgr.playPrev and playNext return the article to switch to, or null to
                // stay; changeListen then fetches it in full.
                if (news != null) {
                    ListenActicle la = ListenMgr.playPrev();
                    if (la != null)
                        changeListen(la);
                }
            }
        });

        playNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news != null) {
                    ListenActicle la = ListenMgr.playNext();
                    if (la != null)
                        changeListen(la);
                }
            }
        });

        final ImageView favorBtn = (ImageView) findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen by reading the favourite state back after the toggle, not by
                // assuming the toggle flipped it.
                ListenDataMan.getListenDataMan().toggleFavor(news);

                if (ListenDataMan.getListenDataMan().containFavor(news))
                    favorBtn.setImageResource(R.drawable.listenfavored);
                else
                    favorBtn.setImageResource(R.drawable.listenfavor);

            }
        });

        final ImageView playModelBtn = (ImageView) findViewById(R.id.playModelBtn);
        playModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play modes are refused while isLocal is set, which holds after any openLocal
                // call, including ones that changed nothing.
                if (isLocal) {
                    ToastUtils.show("亲，离线播放无法设置播放模式");
                } else {
                    // The new mode 0, 1 or 2 picks one of three icons; any other value leaves the
                    // icon as it was.
                    int model = ListenDataMan.getListenDataMan().changePlayModelAndTip();
                    if (model == 0) {
                        playModelBtn.setImageResource(R.drawable.play_single_circle);
                    } else if (1 == model) {
                        playModelBtn.setImageResource(R.drawable.liebiao_xunhuan);
                    } else if (2 == model) {
                        playModelBtn.setImageResource(R.drawable.suiji);
                    }
                }
            }
        });

        // Same mode-to-icon mapping as the click handler, applied to the stored mode when the
        // screen opens.
        int model = ListenDataMan.getListenDataMan().getPlayModel();
        if (model == 0) {
            playModelBtn.setImageResource(R.drawable.play_single_circle);
        } else if (1 == model) {
            playModelBtn.setImageResource(R.drawable.liebiao_xunhuan);
        } else if (2 == model) {
            playModelBtn.setImageResource(R.drawable.suiji);
        }


        // Initial favourite icon, using the same containFavor test as the click handler.
        if (ListenDataMan.getListenDataMan().containFavor(news))
            favorBtn.setImageResource(R.drawable.listenfavored);
        else
            favorBtn.setImageResource(R.drawable.listenfavor);

        final ImageView downloadBtn = (ImageView) findViewById(R.id.downloadBtn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file already on disk is only recorded in the download list. Otherwise the
                // article is recorded and the button greyed only where a download starts.
                String mp3Path = news.getMp3path();
                boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(news);
                if (FileDownload.isExistFile(mp3Path)) {
                    ToastUtils.show("已下载，无须重新下载");
                    if (!isDownloaded)
                        ListenDataMan.getListenDataMan().saveDownloadListen(news);
                } else {
                    // When downloadAllowed refuses, a missing network ends with a toast. Otherwise
                    // a dialog offers to turn on the SETTING_2G preference; confirming saves it
                    // and then records, greys and starts the download as the allowed branch does.
                    if (DownloadMgr.downloadAllowed(ListenerNewBrowserActivity.this)) {
                        ListenDataMan.getListenDataMan().saveDownloadListen(news);
                        downloadBtn.setImageResource(R.drawable.play_download_gray);
                        DownloadMgr.getDownloadMgr().startListenDownload(ListenerNewBrowserActivity.this, news);
                    } else {
                        if (!AndroidUtils.checkNetwork(ListenerNewBrowserActivity.this)) {
                            ToastUtils.show("网络连接失败");
                            return;
                        }
                        String title = "确定打开2G/3G/4G网络下载开关吗？";
                        String text = "使用2G/3G/4G网络下载会消耗流量，请慎重设置";
                        DialogUtils.showConfirmNormalDia(title, text, "打开下载开关", "取消下载", ListenerNewBrowserActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
                                ListenDataMan.getListenDataMan().saveDownloadListen(news);
                                downloadBtn.setImageResource(R.drawable.play_download_gray);
                                DownloadMgr.getDownloadMgr().startListenDownload(ListenerNewBrowserActivity.this, news);
                            }
                        });
                    }
                }
            }
        });

        // The grey icon reflects a recorded download, which may still be in progress.
        if (ListenDataMan.getListenDataMan().containDownloadListen(news))
            downloadBtn.setImageResource(R.drawable.play_download_gray);
        else
            downloadBtn.setImageResource(R.drawable.play_download);


        // An article with empty content shows an error toast and stops here. Nothing is loaded or
        // played, no refresh timer runs and instance is not set.
        if (TextUtils.isEmpty(news.getContent())) {
            ToastUtils.show(this, "下载文章错误!");
        } else {
            putListenData();

            // Timer runs on its own thread from time 0 every 1000 ms; posting through EventBus
            // moves the refresh to onEventMainThread(String) on the main thread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post("refresh_seekbar");
                }
            }, 0, 1000);

            RadioMgr.release();
            // Static reference to this activity, assigned only once an article with content has
            // been handed to putListenData.
            instance = this;
        }

    }

    /**
     * Plays the speakRUrl field; both callers pass that same field. Nothing happens, with no
     * toast, when the URL is empty or does not start with "http". It is synchronized on the
     * activity.
     */
    public synchronized void playVoice(String speakUrl) {
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {
                @Override
                public void success() {
                }
                @Override
                public void playover() {

                }
            });
        }
    }

    /**
     * Fills the word bar from a lookup result; empty fields keep their earlier text, except the
     * meaning, which query has already cleared. The spelling decides whether the spell text and
     * read button show, and only then is speakRUrl updated. The favourite button is rebound to
     * this result each time, and a footprint is saved for every result shown.
     */
    public void showWordQuery(final WordQuery wordQuery) {
        if (wordQuery != null) {
            mWordQuery = wordQuery;
            if (!TextUtils.isEmpty(wordQuery.getMean())) {
                wordMeanText.setText(wordQuery.getMean());
            }
            if (!TextUtils.isEmpty(wordQuery.getWord())) {
                wordText.setText(wordQuery.getWord());
            }
            if (!TextUtils.isEmpty(wordQuery.getSpell())) {
                wordSpellText.setText(wordQuery.getSpell());
                wordSpellText.setVisibility(View.VISIBLE);
                readBtn.setVisibility(View.VISIBLE);
                speakRUrl = wordQuery.getSpeakResourceUrl();
            } else {
                wordSpellText.setVisibility(View.GONE);
                readBtn.setVisibility(View.GONE);
            }

            bgCatchPanel.setVisibility(View.VISIBLE);
            // Repositions after the new text may have changed the bar's height.
            refreshDialogByDelay();
            favorWordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWordBarStatus(wordQuery.getWord(), wordQuery);
                }
            });
            favorWordBtn.setVisibility(View.VISIBLE);
            // Shows the add or delete icon depending on whether the word is already in the word
            // book.
            refreshWordBarStatus(wordQuery.getWord());
            readBtn.setBackgroundResource(R.drawable.readbtn);
            logFootprint(wordQuery);
        }
    }

    public void logFootprint(WordQuery wordQuery) {
        UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createLookupWordFootPrint(wordQuery.getWord(), wordQuery.getMean()));
    }

    /**
     * Waits 50 ms on the main thread before measuring, so that views whose text or visibility just
     * changed have been laid out.
     */
    public void refreshDialogByDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDialogPosition();
            }
        }, 50);
    }

    /**
     * Converts the fractional tap position to pixels and puts the bar below the tap if it fits,
     * otherwise above it. Example with a WebView 1000 px high and a 200 px bar: y "0.3" gives y1
     * 300 and a check value 1000-300-200-60 = 440, which is not negative, so the top margin is
     * 300+50 = 350. y "0.9" gives y1 900 and 1000-900-200-60 = -160, so the top margin is
     * 900-200-45 = 655. Left and right margins are a fixed 30 px.
     */
    public void refreshDialogPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float w = dm.widthPixels;// 宽度
        int webviewH = mWebView.getHeight();

        float x1 = Float.parseFloat(x) * mWebView.getWidth();
        float y1 = webviewH * Float.parseFloat(y);

        int leftest = (int) (w - 100);

        float yy2 = mWebView.getHeight() - y1 - wordCatchBar.getHeight() - 60;
        if (yy2 < 0) {
            yy2 = y1 - wordCatchBar.getHeight() - 45;
        } else {
            yy2 = y1 + 50;
        }

        if (x1 < 40)
            x1 = 40;
        if (x1 > leftest)
            x1 = leftest;

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) wordCatchBar
                .getLayoutParams();
        layoutParams.setMargins(30, (int) yy2, 30, 0);
        wordCatchBar.setLayoutParams(layoutParams);

        wordCatchBar.setVisibility(View.VISIBLE);
    }

    /**
     * Add icon when the word is absent from the word book, delete icon when present.
     */
    public void refreshWordBarStatus(String word) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (!isFavorWord) {
            favorWordBtn
                    .setBackgroundResource(R.drawable.ic_quick_query_add_pressed);

        } else {
            favorWordBtn
                    .setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
        }

    }

    /**
     * Flips membership in the word book. A new WordBook is tagged with the current article's id
     * and copies the meaning, spelling and pronunciation URL. A footprint is saved only when a
     * word is added.
     */
    public void toggleWordBarStatus(String word, WordQuery wordQuery) {
        boolean isFavorWord = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (isFavorWord) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
            favorWordBtn
                    .setBackgroundResource(R.drawable.ic_quick_query_add_pressed);

        } else {
            WordBook wb = new WordBook();
            wb.setWord(word);
            wb.setNewsId(news.getId());
            wb.setMeans(wordQuery.getMean());
            wb.setSpell(wordQuery.getSpell());
            wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);

            favorWordBtn.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);

            //user : 需要记录收藏单词的足迹
            UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createSaveWordFootPrint(wordQuery.getWord(), wordQuery.getMean()));

        }

    }

    /**
     * Stores the tap position for refreshDialogPosition, shows the panel with a waiting label and
     * an empty meaning, and then queries asynchronously. On failure the label stays visible with a
     * retry message. A null result hides the label and leaves the meaning empty.
     */
    public void query(final WordQuery wordQuery) {
        this.queryingWord = wordQuery;
        x = wordQuery.getX();
        y = wordQuery.getY();
        bgCatchPanel.setVisibility(View.VISIBLE);
        waitLabel.setVisibility(View.VISIBLE);
        waitLabel.setText("正在查询，请等待...");
        wordMeanText.setText("");
        refreshDialogByDelay();
        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                waitLabel.setText("查询失败,请重试!");
            }

            @Override
            public void onComplete(Object input, Object results) {
                // The query result must be a Map holding the WordQuery under "wordResult".
                WordQuery nWordQuery = (WordQuery) ((Map) results).get("wordResult");
                if (nWordQuery != null) {
                    showWordQuery(nWordQuery);
                }
                waitLabel.setVisibility(View.GONE);
            }
        });

    }

    View playPrevBtn;
    View playNextBtn;
    /**
     * Tap position as fractional strings, starting at "0"; written by type-2 events and query and
     * read by refreshDialogPosition.
     */
    String x = "0", y = "0";
    int catchModel = 1;//0 译词模式 1 正常


    /**
     * Parallel lists in which index i of each describes the same transcript line; filled by type-1
     * events in the order the page reports them and emptied by putListenData.
     */
    private List<Integer> lineStartTimes = new ArrayList<Integer>();
    private List<String> lineStartTimesIds = new ArrayList<String>();

    /**
     * Pauses ListenMgr's shared player and shows the play icon; used when word-catch mode turns
     * on.
     */
    public void pausePlay() {
        ListenMgr.mp.pause();
        playBtn.setImageResource(R.drawable.play);
    }

    public void startPlay() {
        ListenMgr.mp.start();
        playBtn.setImageResource(R.drawable.bofang);
    }

    /**
     * The title changes at once, before the fetch. If the fetch fails, the title names the new
     * article while news, the transcript and the audio stay on the old one. On success news is
     * replaced before putListenData runs, and no footprint is saved here.
     */
    public void changeListen(final ListenActicle la) {

        titleText.setText(la.getTitle());
        ToastUtils.show("正在加载");
        ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                ListenActicle lla = (ListenActicle) datas;
                if (lla == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }
                news = lla;
                putListenData();
                ListenDataMan.getListenDataMan().saveLastListenActicle(lla);
            }
        });

    }

    /**
     * Runs after 100 ms and reads news when it fires, so callers must assign news first. Reloading
     * makes onPageFinished fire and inject the scripts again for the new content, which reports
     * its lines into emptied line tables.
     */
    public void putListenData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lineStartTimes.clear();
                lineStartTimesIds.clear();
                // Cleared so that the first tick after the reload highlights a line even when its
                // id matches the previous article's.
                lastLineId = null;
                mWebView.loadData(news.getContent(), "text/html;charset=UTF-8", "UTF-8");
                mWebView.reload();
                ListenMgr.startPlay(ListenerNewBrowserActivity.this, news);
            }
        }, 100);
    }

    /**
     * 加载基本的js
     *
     * @param webview
     */
    public void loadBasic(WebView webview) {
        // Each asset is read into a buffer sized from available() and run in the current page as a
        // "javascript:" URL. The two scripts have separate try blocks, so a failing jQuery load
        // still lets initial.js run, and any failure only shows a toast.
        try {
            InputStream inputStream = webview.getContext().getAssets()
                    .open("scripts/jquery-1.4.4.min.js"); // get file as InputStream
            int size = inputStream.available(); // get file length
            byte[] buffer = new byte[size]; // creating byte array of same length
            inputStream.read(buffer); // read file into byte-array
            inputStream.close();
            String str = new String(buffer, "utf-8"); // Converting complete

            webview.loadUrl("javascript:" + str); // loading script
        } catch (Exception e) {
            Toast.makeText(webview.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        try {
            InputStream inputStream = webview.getContext().getAssets()
                    .open("scripts/initial.js"); // get file as InputStream
            int size = inputStream.available(); // get file length
            byte[] buffer = new byte[size]; // creating byte array of same length
            inputStream.read(buffer); // read file into byte-array
            inputStream.close();
            String str = new String(buffer, "utf-8"); // Converting complete

            webview.loadUrl("javascript:" + str); // loading script
        } catch (Exception e) {
            Toast.makeText(webview.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 加载基本、取词和播放js
     *
     * @param webview
     */
    public void loadInitial(WebView webview) {
        // Order matters: the basic scripts, then word catching, then playback, each of the last
        // two also loading the basic scripts first.
        loadBasic(webview);
        loadCatchWord(webview);
        loadPlay(webview);
    }

    /**
     * 加载播放js
     *
     * @param webview
     */
    public void loadPlay(WebView webview) {
        // Calls loadBasic first so that play.js finds jQuery and initial.js even when this method
        // is called alone.
        loadBasic(webview);
        try {
            InputStream inputStream = webview.getContext().getAssets()
                    .open("scripts/play.js"); // get file as InputStream
            int size = inputStream.available(); // get file length
            byte[] buffer = new byte[size]; // creating byte array of same length
            inputStream.read(buffer); // read file into byte-array
            inputStream.close();
            String str = new String(buffer, "utf-8"); // Converting complete

            webview.loadUrl("javascript:" + str); // loading script
        } catch (Exception e) {
            Toast.makeText(webview.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载取词js
     *
     * @param webview
     */
    public void loadCatchWord(WebView webview) {
        // Same pattern as loadPlay: the basic scripts are loaded before catchword.js.
        loadBasic(webview);
        try {
            InputStream inputStream = webview.getContext().getAssets()
                    .open("scripts/catchword.js"); // get file as InputStream
            int size = inputStream.available(); // get file length
            byte[] buffer = new byte[size]; // creating byte array of same length
            inputStream.read(buffer); // read file into byte-array
            inputStream.close();
            String str = new String(buffer, "utf-8"); // Converting complete

            webview.loadUrl("javascript:" + str); // loading script
        } catch (Exception e) {
            Toast.makeText(webview.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no events reach this activity while it is torn down.
        EventBus.getDefault().unregister(this);
        // SETTING_PLAY_CLOSE defaults to true, which leaves the audio playing after the screen
        // closes. When it is false, playback pauses and the position is saved under
        // "CurrentPosition".
        boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
        if (!isContinue && ListenMgr.mp != null) {
            ListenMgr.pausePlay(this);
            SuperDataMan.savePref("CurrentPosition", ListenMgr.mp.getCurrentPosition());
        }
        // Stops the once-a-second refresh posts.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    /**
     * Type 0 seeks to the time parsed from the page's span text. Type 1 appends a line start. Type
     * 2 splits "x,y", for example "0.4,0.7" into x "0.4" and y "0.7", and starts a query for the
     * word; a missing part skips the query. Other types are ignored.
     */
    public void onEventMainThread(EventData ed) {
        if (ed.type == 0) {
            int time = TimeUtil.getHourSeconds(ed.data);
            ListenMgr.playToSeconds(ListenerNewBrowserActivity.this, time);
        } else if (ed.type == 1) {
            int time = TimeUtil.getHourSeconds(ed.data2);
            lineStartTimes.add(time);
            lineStartTimesIds.add(ed.data);
        } else if (ed.type == 2) {
            if (!TextUtils.isEmpty(ed.data2)) {
                String[] pos = ed.data2.split(",");

                if (pos.length >= 2) {
                    x = pos[0];
                    y = pos[1];

                    WordQuery wordQuery = new WordQuery();
                    wordQuery.setWord(ed.data);
                    wordQuery.setX(x);
                    wordQuery.setY(y);
                    query(wordQuery);
                }
            }
        }
    }

    /**
     * Shows buffered progress on the seek bar's 0 to 400 scale, only while the audio is streamed
     * rather than played from a downloaded file.
     */
    public void refreshCacheProgress() {
        if (!FileDownload.isExistFile(news.getMp3path())) {
            int progress = ListenMgr.getPlayCacheProgress(400);
            Log.w("ttttttttt", "==================" + progress);
            playSeekBar.setSecondaryProgress(progress);
        }

    }

    /**
     * Finds the line whose half-open interval [its start, next line's start) holds time. Example:
     * starts [0, 5, 12] with ids [a, b, c] give "b" for 7 and "c" for 12 or later: the last
     * recorded line holds from its start on. This assumes the starts were added in ascending
     * order.
     */
    public String getPlayLine(int time) {
        for (int i = 0, count = lineStartTimes.size(); i < count; i++) {
            int start = lineStartTimes.get(i);
            int end = i + 1 < count ? lineStartTimes.get(i + 1) : Integer.MAX_VALUE;
            if (time >= start && time < end) {
                return lineStartTimesIds.get(i);
            }
        }

        return null;
    }

    /**
     * Id of the transcript line last sent to the page; putListenData resets it.
     */
    private String lastLineId;

    /**
     * Runs for every String posted on EventBus, whatever its text. The ids come from
     * lineStartTimesIds, so the reference comparison skips repeated ticks within the same line,
     * and selectLine is called only when the line changes. The seek bar and remaining time are
     * refreshed on every tick.
     */
    public void onEventMainThread(String type) {
        String pl = getPlayLine(ListenMgr.getPlayPosition());
        if (pl != null && lastLineId != pl) {
            lastLineId = pl;
            mWebView.loadUrl("javascript:readerController.selectLine('" + pl + "');");
        }
        playSeekBar.setProgress(ListenMgr.getPlayProgress(400));
        leftTime.setText(ListenMgr.getLeftSeconds());
        refreshCacheProgress();
    }

    /**
     * Back finishes the screen and reports the key as handled; other keys return false without
     * calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                bRet = true;
            }
            break;
        }
        return bRet;
    }

    /**
     * 开启cookie同步
     */
    private void enableCookies() {
        // createInstance must run before the getInstance calls in onResume and onPause.
        CookieSyncManager.createInstance(ListenerNewBrowserActivity.this);
        CookieSyncManager.getInstance().startSync();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the word-book pronunciation player; the listening audio in ListenMgr is not paused
        // here.
        WordBookDataMan.getWordBookDataMan().getMediaPlayer().stop();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }


    /**
     * The static listener is called after every finish, whether it comes from the back key,
     * loginBack or elsewhere, and receives this activity as its Context.
     */
    @Override
    public void finish() {
        super.finish();
        if (finishListener != null)
            finishListener.finish(this);
    }

    /**
     * A single static listener: each setFinishListener call replaces the previous one, and it
     * applies to every instance of this activity.
     */
    private static FinishListener finishListener;

    public static void setFinishListener(FinishListener l) {
        finishListener = l;
    }

    public interface FinishListener {
        void finish(Context m);
    }

    static ListenerNewBrowserActivity instance;

    /**
     * Event payload from ReadBrowserApi. type selects the handler branch; data and data2 hold
     * strings whose meaning depends on the type, as set by play, addLine and showTranslate.
     */
    class EventData {
        public int type;
        public String data;
        public String data2;
    }
}
