/*
 * Drives one page from load to playback. onCreate reads the page address from the "Play_info"
 * extra, and once the page finishes loading an injected script hands its HTML to
 * JsBridge.showSource. That queues the video-tag parse and then a REFRESH message, so preparePlay
 * and play run after play_URL, playInfo and the current section are filled. Page script can also
 * call switchNode with section JSON, which saves the old section's record first. Learning records
 * are written on pause, on seek and on node switch, always from mCurrentPlaySection.
 */
package com.jalnorio.wtyvideoplayerkit.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.jalnorio.webkit.baselib.activity.BaseActivity;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.download.model.MCSectionModel;
import com.jalnorio.webkit.wtymainframekit.downloadresourse.download.network.MCNetwork;
import com.jalnorio.wtyvideoplayerkit.learnrecord.LearnRecordManager;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.JalnorioVideoView;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.MediaPlayerInfoModel;
import com.jalnorio.wtyvideoplayerkit.service.SaveRecordInterface;
import com.jalnorio.wtyvideoplayerkit.utils.DataFactory;
import com.jalnorio.wtyvideoplayerkit.utils.HttpBitMap;
import com.jalnorio.wtyvideoplayerkit.utils.LogUtil;
import com.jalnorio.wtyvideoplayerkit.utils.MCResolution;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Loads a web page, reads the first video tag out of its HTML through a JavaScript bridge, and
 * plays that source in a JalnorioVideoView while recording learning progress.
 */
public class CompositeActivity extends BaseActivity implements View.OnClickListener, JalnorioVideoView.FullScreenCallBack {
    private WebView mWebView;
    private String wb_url;
    private MediaPlayerInfoModel playInfo;
    /**
     * Static and public, so it outlives this activity and is shared with other classes; play()
     * reads it, and both formartData and parseHtmlContent overwrite it.
     */
    public static String play_URL = "";
    /**
     * Static and public; a back key pressed in full screen increments clickCount and clears
     * isFullByClick.
     */
    public static int clickCount = 0;
    public static boolean isFullByClick = false;
    /**
     * Time in ms of the latest onResume, used by isOtherAppBack to drop a back key that arrives
     * right after resuming.
     */
    private long OtherAppBackTime = 0;
    /**
     * Playback position in ms, captured before a pause or a node switch.
     */
    private int CurrentPosition;
    private MCSectionModel mShouldPlaySection;
    private JalnorioVideoView mVideoFragment;
    private MCSectionModel mCurrentPlaySection;
    private FrameLayout mPlayerLayout;
    private Context mContext;
    /**
     * Message code that makes the handler call preparePlay.
     */
    private int REFRESH = 0;

    @Override
    public void onCreate() {
        mContext = this;
        wb_url = getIntent().getStringExtra("Play_info");
        initView();
        initWebView();
    }

    /**
     * Created on the activity's main thread, so REFRESH messages sent from the JavaScript bridge
     * run preparePlay there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH) {
                preparePlay();
            }
        }
    };

    /**
     * Parses section JSON into playInfo and sets play_URL to its decoded resource URL. An empty
     * string changes nothing; if parsing yields null, playInfo becomes null and play_URL keeps its
     * old value.
     */
    private void formartData(String play) {
        if (!TextUtils.isEmpty(play)) {
            playInfo = (MediaPlayerInfoModel) DataFactory.getInstanceByJson(MediaPlayerInfoModel.class,
                    play);

            if (null != playInfo) {
                play_URL = DataFactory.toURLDecoded(playInfo.getResourceURL());
            }
        }
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mPlayerLayout = (FrameLayout) findViewById(R.id.player_layout);
        mVideoFragment = (JalnorioVideoView) findViewById(R.id.video_fragment);
        mVideoFragment.initWithActivity(this);
        mVideoFragment.setFullScreenCallBack(this);
        if (playInfo != null) {
            mVideoFragment.setCourseName(playInfo.getTitle());
        }
    }

    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            // Once the page has loaded, the script sends the html element's inner HTML, wrapped in
            // '<head>' and '</head>', to showSource on the object registered as "local".
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:window.local.showSource('<head>'+"
                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(view, url);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Registers the bridge under the name the injected script calls, window.local.
        mWebView.addJavascriptInterface(new JsBridge(), "local");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The page is loaded only after the client and bridge above are set up, so the first
        // onPageFinished can already reach showSource.
        mWebView.loadUrl(wb_url);
    }

    public class JsBridge {
        @JavascriptInterface
        public void showSource(String html) {
            LogUtil.i("=============html==========", html);
            // parseHtmlContent posts its work, which also sets the current section from the
            // parsed playInfo.
            parseHtmlContent(html);
            // The posted parse and this message both go to the main thread's queue with the parse
            // first, so preparePlay sees the play_URL it sets.
            Message message = new Message();
            message.what = REFRESH;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void switchNode(String section_info) {
            LogUtil.i("=============section_info==========", section_info);
            formartData(section_info);

            // The section still playing gets its record saved before the switch; on the first
            // switch there is none, so nothing is saved.
            if (mCurrentPlaySection != null && mVideoFragment != null) {
                CurrentPosition = mVideoFragment.getCurrentPosition();
                LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
            }

            // If playInfo is null after parsing, setShouldPlayingSection returns the previous
            // section, so records keep going there.
            mCurrentPlaySection = setShouldPlayingSection(playInfo);
            Message message = handler.obtainMessage();
            message.what = REFRESH;
            handler.sendMessage(message);
        }

    }

    private void parseHtmlContent(final String html) {
        // Wrapped in mWebView.post so that the window-flag and layout changes below happen on the
        // main thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Document doc = Jsoup.parse(html);
                Elements all = doc.getElementsByTag("video");
                LogUtil.i("==========all==========", all.toString());
                // Pages without a video tag are skipped.
                if (all.isEmpty()) {
                    return;
                }
                // Only the first video tag is used; any later ones are ignored.
                Element video = all.get(0);
                String resourceURL = video.attr("resourceURL");
                String width = video.attr("width");
                String height = video.attr("height");

                playInfo = new MediaPlayerInfoModel();
                playInfo.setCourseID(video.attr("courseid"));
                playInfo.setTitle(video.attr("title"));
                playInfo.setResourceURL(resourceURL);
                playInfo.setType(video.attr("type"));
                playInfo.setId(video.attr("id") == null ? "" : video.attr("id"));
                // The section built here becomes the one that later records are saved against.
                mCurrentPlaySection = setShouldPlayingSection(playInfo);

                LogUtil.i("==========video_info==========", resourceURL + width + height);

                // An empty resourceURL keeps whatever play_URL held before, which can come from an
                // earlier page because the field is static.
                if (!TextUtils.isEmpty(resourceURL)) {
                    play_URL = resourceURL;
                }

                // A width of "auto" fits the player to the screen width at 16:9. A 1080-pixel-wide
                // screen gives 1080 * 9 / 16 = 607, because integer division drops the fraction.
                if (TextUtils.equals(width, "auto")) {
                    CompositeActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    ViewGroup.LayoutParams lp = mPlayerLayout.getLayoutParams();
                    lp.width = MCResolution.getInstance(CompositeActivity.this).getDevWidth(CompositeActivity.this);
                    lp.height = lp.width * 9 / 16;
                    mPlayerLayout.setLayoutParams(lp);
                }
            }
        });
    }

    @Override
    public int setRootLayoutId() {
        return R.layout.mo_wtyvideoplayerkit_composite_activity_layout;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards every configuration change to the player, including the one that follows the
        // portrait request in onKeyUp.
        mVideoFragment.onConfigurationChanged();
    }

    @Override
    public void adjustVideoView() {
        // Called back by the player through FullScreenCallBack. Full screen hides the status bar
        // and fills the device size; otherwise the player returns to the width-based 16:9 size.
        if (mVideoFragment.isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ViewGroup.LayoutParams lp = mPlayerLayout.getLayoutParams();
            lp.height = MCResolution.getInstance(CompositeActivity.this).getDevHeight(CompositeActivity.this);
            lp.width = MCResolution.getInstance(CompositeActivity.this).getDevWidth(CompositeActivity.this);
            mPlayerLayout.setLayoutParams(lp);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ViewGroup.LayoutParams lp = mPlayerLayout.getLayoutParams();
            lp.width = MCResolution.getInstance(CompositeActivity.this).getDevWidth(CompositeActivity.this);
            lp.height = lp.width * 9 / 16;
            mPlayerLayout.setLayoutParams(lp);
        }
    }

    /**
     * Requires playInfo to be set, since its title is read at the end. The fetch waits for the
     * first layout pass so the view has a size to scale to, and the listener removes itself so it
     * runs only once. The bitmap is fetched from play_URL on a new thread, reading the value
     * current when that thread runs.
     */
    public void setBackGroup() {
        if (play_URL != null) {
            mVideoFragment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap mBitMap = HttpBitMap.getHttpBitmap(play_URL);
                            if (null != mBitMap) {
                                Bitmap bitmap = Bitmap.createScaledBitmap(mBitMap, mVideoFragment.getWidth(), mVideoFragment.getHeight(), true);
                                mVideoFragment.setBackGroup(bitmap);
                            }
                        }
                    }).start();
                    mVideoFragment.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        mVideoFragment.setCourseName(playInfo.getTitle());
    }

    /**
     * True when fewer than IntervalTime ms have passed since onResume: resumed at 10000 ms, a back
     * key at 10100 ms with 150 gives true.
     */
    private boolean isOtherAppBack(int IntervalTime) {
        boolean flag = false;
        if (System.currentTimeMillis() - OtherAppBackTime < IntervalTime) {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stamps the resume time for the back-key check in onKeyUp.
        OtherAppBackTime = System.currentTimeMillis();
        if (mVideoFragment != null && mShouldPlaySection != null) {
        }
    }

    @Override
    protected void onPause() {
        // The position is captured before pausing and stored as whole seconds, so 95400 ms gives
        // an end time of 95. The record is saved before super.onPause runs.
        if (mVideoFragment != null) {
            CurrentPosition = mVideoFragment.getCurrentPosition();

            if (mVideoFragment.isPlaying()) {
                mVideoFragment.pause();
            }

            if (mCurrentPlaySection != null) {
                mCurrentPlaySection.setEndTime(CurrentPosition / 1000);
                LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
            }
        }
        super.onPause();
    }

    private void preparePlay() {
        // Plays only on Wi-Fi. When checkedNetwork reports no network, the player is told to
        // cancel; on any other connection nothing happens.
        if (!MCNetwork.checkedNetwork(this))
            mVideoFragment.cancleWhenNoWifi();
        else if (MCNetwork.isWifiContected(this)) {
            play();
        }
    }

    public void play() {
        // An empty play_URL skips playback entirely.
        if (!TextUtils.isEmpty(play_URL)) {
            // Any URL containing "json" anywhere gets the JSON listener and every other URL gets
            // the MP4 one; both sets of callbacks do nothing here.
            if (play_URL.contains("json")) {
                mVideoFragment.setJsonLisener(new JalnorioVideoView.JsonBackStateComplete() {
                    @Override
                    public void json_backStateComplete(long position, long duration) {
                    }

                    @Override
                    public void json_backStatePrepare() {
                    }

                    @Override
                    public void json_backStatePlay() {
                    }

                    @Override
                    public void json_backStatePause() {
                    }
                });
            } else {
                mVideoFragment.setMp4Lisener(new JalnorioVideoView.Mp4BackStateComplete() {
                    @Override
                    public void mp4_backStateComplete(long position, long duration) {
                    }

                    @Override
                    public void mp4_backStatePrepare() {
                    }

                    @Override
                    public void mp4_backStatePlay() {
                    }

                    @Override
                    public void mp4_backStatePause() {
                    }
                });
            }
            // The record listener is attached again after the URL is set, on each call to play.
            mVideoFragment.setMediaUrlAndTime(play_URL, null);
            setRecordListener(mVideoFragment);
        }
    }

    /**
     * Copies id, course, URL and title into a new section and keeps it as mShouldPlaySection. For
     * null input, the previous section is returned unchanged, or null if none has been built yet.
     */
    public MCSectionModel setShouldPlayingSection(
            MediaPlayerInfoModel mpInfo) {
        MCSectionModel sectionI = new MCSectionModel();
        if (mpInfo != null) {
            sectionI.setId(TextUtils.isEmpty(mpInfo.getId()) ? "" : mpInfo.getId());
            sectionI.setCourseId(mpInfo.getCourseID());
            sectionI.setMediaUrl(mpInfo.getResourceURL());
            sectionI.setName(mpInfo.getTitle());
            mShouldPlaySection = sectionI;
        }
        return mShouldPlaySection;
    }

    private void setRecordListener(JalnorioVideoView video) {
        // Seek-bar events keep mCurrentPlaySection's times in seconds. Only trackSeekBar saves the
        // record; the other two callbacks just update it for the next save.
        video.setRecordListener(new SaveRecordInterface() {

            @Override
            public void trackSeekBar(SeekBar seekBar, long duration) {
                LogUtil.i("==========trackSeekBar=======", String.valueOf(duration));
                if (mCurrentPlaySection != null) {
                    // Progress is in thousandths of duration: 250 of 1000 on a 60000 ms duration
                    // gives 15 s, the unit the other players record in.
                    mCurrentPlaySection.setEndTime((duration * seekBar.getProgress()) / 1000 / 1000);
                    mCurrentPlaySection.setCourseId(mCurrentPlaySection.getCourseId());
                    LearnRecordManager.addLearnRecord(mContext, mCurrentPlaySection);
                }
            }

            @Override
            public void afterTrackSeekbar(SeekBar seekBar, long duration) {
                LogUtil.i("==========afterTrackSeekbar=======", String.valueOf(duration));
                if (mCurrentPlaySection != null) {
                    // After a seek, start and end are both set to the new position, so the next
                    // saved record begins there: progress 500 on a 120000 ms duration gives 60.
                    mCurrentPlaySection.setStartTime((duration * seekBar.getProgress()) / 1000 / 1000);
                    mCurrentPlaySection.setEndTime((duration * seekBar.getProgress()) / 1000 / 1000);
                }
            }

            @Override
            public void progressChanged(SeekBar seekBar, long duration, boolean fromuser) {
                LogUtil.i("==========progressChanged=======", String.valueOf(duration));
                // Changes made by the user are skipped here, so only playback-driven progress
                // moves the end time.
                if (fromuser)
                    return;
                if (mCurrentPlaySection != null) {
                    mCurrentPlaySection.setEndTime((duration * seekBar.getProgress()) / 1000 / 1000);

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy runs.
        mVideoFragment.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = true;
        // A back key within 150 ms of onResume is swallowed and returns true. Otherwise, full
        // screen is left by requesting portrait, and outside full screen the activity finishes.
        // Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isOtherAppBack(150)) {
                if (mVideoFragment != null && mVideoFragment.isFullScreen()) {
                    clickCount++;
                    isFullByClick = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                    flag = true;
                }
            }
        } else {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }
}
