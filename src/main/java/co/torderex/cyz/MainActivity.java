/*
 * Turns a configured web address into a full-screen app shell. It reads the ConfigModel from
 * MainApplication, applies window mode and orientation, then builds the action bar, status bar,
 * splash, pull-to-refresh and an optional bottom tool menu, and loads the configured URL into a
 * CYZWebView. Page events come back through the JSWebSettingsCallback from
 * getJSWebSettingsCallback. That callback shares activity state with the rest of the class:
 * mIsLoadingError is set on errors and read when a page finishes, the file-chooser callbacks wait
 * for onActivityResult, and the saved system UI and orientation are restored after full-screen
 * video. initView must run before setData, because setData only uses the views it finds.
 */
package co.torderex.cyz;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.torderex.cyz.util.ConfigModel;
import co.torderex.cyz.util.ImageUtil;
import co.torderex.cyz.util.LightStatusBarUtils;
import co.torderex.cyz.view.DisplayUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hujiang.restvolley.webapi.RestVolleyCallback;
import com.hujiang.restvolley.webapi.request.GetRequest;
import com.utils.CommonUtil;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Map;

public class MainActivity extends SlideBackActivity implements View.OnClickListener, CYZWebViewLoadingView.OnLoadingViewClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Single-value upload callback from the older openFileChooser overloads. onActivityResult uses
     * it only when mUploadCallbackAboveL is null, then clears it so each callback is answered
     * once.
     */
    private ValueCallback mUploadMessage;
    /**
     * Array-of-Uri upload callback from the FileChooserParams overload. It takes priority in
     * onActivityResult and is always answered, even with null on cancel, then cleared.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private CYZWebView mWebView;
    private ConfigModel mConfigModel;
    private CYZWebViewLoadingView mLoadingView;
    private LinearLayout mBackView, mForwardView, mHomeView, mRefreshView, mExitView;
    private String mRealHomeUrl;
    private String mUrl;
    private ImageButton mBackButton;
    private TextView mRefreshTextView;
    private String mFailingUrl;
    private boolean mIsLoadingError;
    private TextView mTitleTextView;
    private ImageView mSplashView;
    /**
     * Orientation saved when a custom full-screen view is shown and restored when it is hidden.
     */
    private int mOriginalOrientation;
    /**
     * System UI flags saved when a custom full-screen view is shown and put back in
     * onHideCustomView.
     */
    private int mOriginalSystemUiVisibility;
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    private KeyboardChangeLayout mRootView;
    private LinearLayout mBottomMenu;
    private TextView mQRCodeTextView;
    //扫描二维码的结果码
    private int QRCODE_RESULT_CODE = 0xa1;

    /**
     * Hides the splash image on any message. setData sends message 10001 delayed by the configured
     * splash time, so the splash disappears even if no page ever finishes loading.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mSplashView != null) {
                mSplashView.setVisibility(View.GONE);
            }
        }
    };
    private ProgressBar mProgressBar;
    private TextView mMoreContentNavigatorText;
    private String mMoreContentNavigatorUrl;
    private View mMoreContentNavigatorView;
    private View mNavigatorView;
    private View mActionBar;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Finishes saving a downloaded picture to the gallery; downloadPicture hands the file path in
     * msg.obj. The display name is the text after the last slash, so "/sdcard/pic/a.jpg" gives
     * "a.jpg". A FileNotFoundException is only printed, but the scan broadcast and success toast
     * still follow.
     */
    Handler mSaveHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String picFile= (String) msg.obj;
            String[] split = picFile.split("/");
            String fileName = split[split.length - 1];
            try {
                MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), picFile, fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picFile)));
            Toast.makeText(MainActivity.this, "图片保存图库成功", Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null config skips fullscreen and orientation setup here and all of setData's
        // config-driven styling, though setData still reads the splash delay from it.
        mConfigModel = MainApplication.getConfigModel();
        //设置为全屏
        if (mConfigModel != null) {
            if (mConfigModel.isFullScreen()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            //设置屏幕方向
            switch (mConfigModel.getScreenOrientation()) {
                // Config values 0 to 3 map to user, portrait, landscape and sensor orientation;
                // any other value also falls back to sensor.
                case 0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    break;
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 3:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }
        }
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_main);
        initView();
        setData();


        // Applies the orientation-dependent navigator visibility once at start;
        // onConfigurationChanged repeats it on later rotations.
        Configuration cf = getResources().getConfiguration(); //获取设置的配置信息
        setViewBySystemConfig(cf);
    }

    /**
     * Only looks up views from activity_main into fields. Nothing is styled or wired here, so
     * setData depends on this having run.
     */
    private void initView() {
        mRootView = findViewById(R.id.activity_main);
        mSplashView = findViewById(R.id.splash_image_view);
        mWebView = findViewById(R.id.webview);
        mLoadingView = findViewById(R.id.loading_view);
        mBackView = findViewById(R.id.backView);
        mForwardView = findViewById(R.id.forwardView);
        mHomeView = findViewById(R.id.homeView);
        mRefreshView = findViewById(R.id.refreshView);
        mExitView = findViewById(R.id.exitView);
        mBackButton = findViewById(R.id.back_button);
        mRefreshTextView = findViewById(R.id.refresh_text);
        mQRCodeTextView = findViewById(R.id.qrcode_text);
        mTitleTextView = findViewById(R.id.title_text_view);
        mProgressBar = findViewById(R.id.progressBar);
        mMoreContentNavigatorView = findViewById(R.id.more_content_navigator_view);
        mMoreContentNavigatorText = findViewById(R.id.redLuckTextView);
        mNavigatorView = findViewById(R.id.navigator);
        mActionBar = findViewById(R.id.activity_main_toolbar);
        mSwipeLayout = findViewById(R.id.swipe_container);
        mBottomMenu= findViewById(R.id.bottomMenu);
    }

    /**
     * Applies the config to the views, builds the bottom tool menu, starts the first load of mUrl,
     * turns on WebView features, schedules the splash hide, and attaches the click and keyboard
     * listeners.
     */
    private void setData() {
        if (mConfigModel != null) {
            mUrl = mConfigModel.getWebUrl();
            //设置AndroidActionBar
            mActionBar.setVisibility(mConfigModel.isAndroidActionBar() ? View.VISIBLE : View.GONE);
            //设置二维码
            mQRCodeTextView.setVisibility(mConfigModel.isQrcodeScan() ? View.VISIBLE : View.GONE);
            //设置AndroidActionBar颜色
            if (isHexColor(mConfigModel.getNaviBarColor())) {
                // Tints the action bar only when the configured colour matches isHexColor, so a
                // malformed value never reaches Color.parseColor.
                mActionBar.setBackgroundColor(Color.parseColor(mConfigModel.getNaviBarColor()));
            }

             // The status bar follows the action bar colour only when the bar is shown and the
             // colour is valid; otherwise it is black with light-content style.
             if(mConfigModel.isAndroidActionBar()&&isHexColor(mConfigModel.getNaviBarColor())){
                 //设置顶部状态栏样式
                 String naviBarColor=mConfigModel.getNaviBarColor();
                 setWindowStatusBarColor(this,Color.parseColor(naviBarColor));
                 // Builds each channel from two hex digits. For "#F0F0F0" red is 15*16+0 = 240,
                 // and green and blue are also 240. All three are above 200, so the light
                 // status-bar mode is requested.
                 int red=hexDigitValue(naviBarColor.substring(1,2))*16+hexDigitValue(naviBarColor.substring(2,3));
                 int green=hexDigitValue(naviBarColor.substring(3,4))*16+hexDigitValue(naviBarColor.substring(4,5));
                 int blue=hexDigitValue(naviBarColor.substring(5,6))*16+hexDigitValue(naviBarColor.substring(6,7));
                 if(red>200&&green>200&&blue>200){
                     //为亮
                     LightStatusBarUtils.setLightStatusBar(this,true);
                 }else{
                     //为暗
                     LightStatusBarUtils.setLightStatusBar(this,false);
                 }
             }else{
                 setWindowStatusBarColor(this,  Color.parseColor("#000000"));
                 LightStatusBarUtils.setLightStatusBar(this,false);
             }

            // A non-empty title colour tints the title, back icon and refresh text. An empty one
            // leaves the title text unset and gives the back icon the fixed default tint
            // 0xff057bef.
            if (!TextUtils.isEmpty(mConfigModel.getTitleColor())) {
                mTitleTextView.setTextColor(Color.parseColor(mConfigModel.getTitleColor()));
                mTitleTextView.setText(mConfigModel.getAppName());
                ImageUtil.setImageColor(mBackButton, Color.parseColor(mConfigModel.getTitleColor()));
                mRefreshTextView.setTextColor(Color.parseColor(mConfigModel.getTitleColor()));
            } else {
                ImageUtil.setImageColor(mBackButton, 0xff057bef);
            }

            //设置是否保存cookie
            if (!mConfigModel.isSaveCookie()) {
                // When cookies are not to be kept, every cookie is wiped at each start of this
                // activity.
                clearCookies(this);
            }
            //保存图片
            if (mConfigModel.isSaveImage()) {
                // The long-press save and QR menu is attached only when image saving is enabled in
                // the config.
                setOnLongClickListener(mWebView);
            }
            //导航栏设置
            mNavigatorView.setVisibility(View.GONE);

            //设置闪屏
            mSplashView.setVisibility(mConfigModel.isSupportSplash() ? View.VISIBLE : View.GONE);


            //设置下拉刷新
            mSwipeLayout.setEnabled(mConfigModel.isDragRefresh());
            // Setting the listener here means a pull gesture calls onRefresh, which reloads the
            // current URL.
            mSwipeLayout.setColorSchemeColors(Color.BLUE);
            mSwipeLayout.setOnRefreshListener(this);


            // One column is built per configured tool item, and the menu is only built when at
            // least one exists.
            if(mConfigModel.getToolItems().size()>0){
                int length=mConfigModel.getToolItems().size();
                for(int i=0;i<length;i++){
                    LinearLayout layout=new LinearLayout(this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // Each column gets an equal share of the screen width. For a 1080 px screen
                    // and 4 items, each is 1080/4 = 270 px wide.
                    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(DisplayUtil.getScreenSize().x/length,ViewGroup.LayoutParams.MATCH_PARENT);
                    layout.setLayoutParams(lp);
                    ImageView imageView=new ImageView(this);
                    ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.dp2px(24));
                    // Icons come from drawables named by position, such as "menu0" and
                    // "menu0_selected". The first item starts with its selected icon.
                    int id = getResources().getIdentifier("menu" + i, "drawable", getPackageName());
                    int idSelected = getResources().getIdentifier("menu" + i + "_selected", "drawable", getPackageName());
                    imageView.setImageResource(i==0?idSelected:id);
                    layout.addView(imageView,params);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    if(!TextUtils.isEmpty(mConfigModel.getToolItems().get(i).getName())){
                        TextView textView=new TextView(this);
                        textView.setText(mConfigModel.getToolItems().get(i).getName());
                        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.dp2px(20)));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(14);
                        layout.addView(textView);
                    }
                    mBottomMenu.addView(layout);
                }
                mBottomMenu.invalidate();
                // The menu is built whenever items exist, but it is shown only when the toolbar
                // option is on.
                if(mConfigModel.isToolBar()){
                    mBottomMenu.setVisibility(View.VISIBLE);
                }else{
                    mBottomMenu.setVisibility(View.GONE);
                }
                // Click listeners are attached after all columns exist, so index i matches both
                // the child view and the tool item at the same position.
                for(int i=0;i<mBottomMenu.getChildCount();i++){
                    View view=mBottomMenu.getChildAt(i);
                    final int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets every icon and shows the selected icon only for the tapped
                            // column. This relies on each column's first child being the ImageView
                            // added above.
                            for(int j=0;j<mBottomMenu.getChildCount();j++){
                                ImageView childAt = (ImageView) ((LinearLayout) mBottomMenu.getChildAt(j)).getChildAt(0);
                                int id = getResources().getIdentifier("menu" + j, "drawable", getPackageName());
                                int idSelected = getResources().getIdentifier("menu" + j + "_selected", "drawable", getPackageName());
                                childAt.setImageResource(j== finalI?idSelected:id);
                                //设置标题
                                mTitleTextView.setText(mConfigModel.getToolItems().get(finalI).getName());
                            }
                            // A link starting with "@" is a built-in command such as "@home",
                            // "@back", "@refresh", "@exit", "@clearcookie" or "@qrcode". Any other
                            // link is loaded in the WebView.
                            String  link=mConfigModel.getToolItems().get(finalI).getLink();
                            // An "@" link that matches no known command does nothing.
                            if(link.startsWith("@")){
                                if(TextUtils.equals(link,"@home")){
                                    if(mWebView!=null){
                                        loadUrl(mWebView, mUrl, mRealHomeUrl);
                                    }
                                }else if(TextUtils.equals(link,"@forward")){
                                    if(mWebView!=null&&mWebView.canGoForward()){
                                        mWebView.goForward();
                                    }
                                }else if(TextUtils.equals(link,"@back")){
                                    onBackPressed();
                                }else if(TextUtils.equals(link,"@refresh")){
                                    if(mWebView!=null){
                                        mWebView.reload();
                                    }
                                }else if(TextUtils.equals(link,"@exit")){
                                    showExitDialog();
                                }else if(TextUtils.equals(link,"@clearcookie")){
                                    showClearCookieDialog();
                                }else if(TextUtils.equals(link,"@qrcode")){
                                    onQRCodeClick();
                                }else if(!TextUtils.isEmpty(link)&&link.startsWith("@systemBrowser")){
                                    if(link.contains("|")){
                                        String[] linkParts=link.split("\\|");
                                        if(linkParts.length>1){
                                            String url=linkParts[1];
                                            if(!TextUtils.isEmpty(url) && url.startsWith("http")){
                                                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                if(in.resolveActivity(getPackageManager()) != null){
                                                    startActivity(in);
                                                }
                                            }
                                        }
                                    }else{
                                        try{
                                            // Only this branch catches exceptions, because
                                            // Uri.parse is given the WebView's URL, which may be
                                            // absent.
                                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(mWebView.getUrl())?mUrl:mWebView.getUrl()));
                                            if(in.resolveActivity(getPackageManager()) != null){
                                                startActivity(in);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }else{
                                // Non-command links go straight to the WebView, with no check of
                                // their scheme.
                                if(mWebView!=null){
                                    mWebView.loadUrl(link);
                                }
                            }
                        }
                    });
                }
            }
        }

        // Starts the first load from the configured web URL.
        loadUrl(mWebView, mUrl, mRealHomeUrl);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.getSettings().setSavePassword(true);
        mWebView.setJSWebSettingsCallback(getJSWebSettingsCallback());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mLoadingView.updateStatus(LoadingStatus.STATUS_LOADING);
        mSplashView.setImageResource(R.drawable.splash);
        mSplashView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The splash time is in seconds, so a value of 3 schedules the hide after 3000 ms.
        int splashDelayTime = mConfigModel.getSplashDelayTime();
        mHandler.sendEmptyMessageDelayed(10001, splashDelayTime * 1000);
        mBackButton.setOnClickListener(this);
        mRefreshTextView.setOnClickListener(this);
        mQRCodeTextView.setOnClickListener(this);
        mLoadingView.setOnLoadingViewClickListener(this);
        mBackView.setOnClickListener(this);
        mForwardView.setOnClickListener(this);
        mHomeView.setOnClickListener(this);
        mRefreshView.setOnClickListener(this);
        mExitView.setOnClickListener(this);
        // Hides the bottom menu while the soft keyboard is open and shows it again after. This
        // applies only when the menu was built and the toolbar option is on, so a hidden menu
        // never gets forced visible.
        mRootView.setOnKeyboardListener(new KeyboardChangeLayout.OnKeyboardListener() {
            @Override
            public void onShow() {
                if(mBottomMenu!=null&&mConfigModel.getToolItems().size()>0&&mConfigModel.isToolBar()){
                    mBottomMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onHide() {
                if(mBottomMenu!=null&&mConfigModel.getToolItems().size()>0&&mConfigModel.isToolBar()){
                    mBottomMenu.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches mUrl and treats the response body as the real home address. A body that is empty or
     * does not start with "http", or a failed request, shows the loading error state instead.
     */
    private void requestRealUrl() {
        GetRequest getRequest = new GetRequest(this);
        getRequest.url(mUrl).execute(new RestVolleyCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String data, Map<String, String> headers, boolean notModified, long networkTimeMs, String message) {
                if (TextUtils.isEmpty(data) || !data.startsWith("http")) {
                    mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR, getString(R.string.web_browser_loading_fail));
                } else {
                    mRealHomeUrl = data;
                    mWebView.loadUrl(mRealHomeUrl);
                }
            }

            @Override
            public void onFail(int statusCode, String data, Map<String, String> headers, boolean notModified, long networkTimeMs, String message) {
                mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR, getString(R.string.web_browser_loading_fail));
            }
        });
    }

    /**
     * Builds a state drawable from resource ids, where -1 means no drawable for that state.
     * Entries are matched in the order added, so checked and pressed come before the enabled and
     * catch-all states. A missing resource stops the adding, and the list is returned with the
     * states added so far.
     */
    private StateListDrawable addStateDrawable(Context context, int idNormal, int idPressed, int idFocused) {
        StateListDrawable sd = new StateListDrawable();
        try {
            Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
            Drawable pressed = idPressed == -1 ? null : context.getResources()
                    .getDrawable(idPressed);
            Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(idFocused);
            focused = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
            sd.addState(new int[]{android.R.attr.state_checked}, focused);
            sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
            sd.addState(new int[]{android.R.attr.state_enabled}, normal);
            sd.addState(new int[]{}, normal);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return sd;
    }


    /**
     * Loads url into the given WebView and does nothing when the view is null.
     */
    private void loadUrl(WebView webView, String url, String realHomeUrl) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }


    /**
     * Shows a save or scan menu when a long press lands on an image. It returns true only when the
     * menu was shown, so other long presses keep their default WebView handling.
     */
    private void setOnLongClickListener(CYZWebView webView) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean handledLongClick = false;
                Log.i("rkk", "onLongClick: ");
                final WebView.HitTestResult result = mWebView.getHitTestResult();
                // UNKNOWN_TYPE is accepted as well, so the menu can appear for any hit that
                // reports an extra, not only image hits.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    if (result.getExtra() != null) {
                        final String[] items = {"保存图片到本地", "识别二维码"};
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                .setTitle("请选择相应操作")
                                .setIcon(R.drawable.icon)
                                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which 下标从0开始
                                        Toast.makeText(MainActivity.this, items[which], Toast.LENGTH_SHORT).show();
                                        // Index 0 saves the image through downloadPicture. Index 1
                                        // downloads the image to a file and then decodes it as a
                                        // QR code.
                                        switch (which) {
                                            case 0:
                                                downloadPicture(result.getExtra());
                                                break;
                                            case 1:
                                                DownloadPictureUtils.downPic(result.getExtra(), new DownloadPictureUtils.DownFinishListener() {
                                                    @Override
                                                    public void getDownPath(String path) {
                                                        Result qrResult = parseQRcodeBitmap(path);
                                                        if (qrResult != null) {
                                                            String resultStr = qrResult.getText();
                                                            // Only results that start with "http", ignoring case
                                                            // and surrounding spaces, are loaded. Any other text
                                                            // is shown in a toast.
                                                            if (!TextUtils.isEmpty(resultStr) && resultStr.trim().toLowerCase().startsWith("http") && mWebView != null) {
                                                                Toast.makeText(MainActivity.this, "扫描结果：" + resultStr, Toast.LENGTH_LONG).show();
                                                                mWebView.loadUrl(resultStr);
                                                            } else {
                                                                Toast.makeText(MainActivity.this, "扫描结果：" + resultStr + ",不是网址，无法打开", Toast.LENGTH_LONG).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(MainActivity.this, "识别失败.", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.show();
                        handledLongClick = true;

                    }
                }
                return handledLongClick;
            }
        });

    }


    /**
     * Decodes a QR code from an image file. It returns null when the file cannot be decoded as a
     * bitmap or no QR code is found.
     */
    private Result parseQRcodeBitmap(String bitmapPath) {
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        // 设置解码字符集
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // 开始对图像进行解码
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size, so the sample size can be chosen before any
        // pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, options);
        // Shrinks tall images so they are roughly 400 px high. A 1600 px image gives inSampleSize
        // 4, while a 300 px image gives 0, which is raised to 1.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        if (bitmap != null) {
            RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(bitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
            QRCodeReader reader = new QRCodeReader();
            Result rawResult = null;
            try {
                // Any decode exception is printed and turned into a null result, so callers only
                // need a null check.
                rawResult = reader.decode(binaryBitmap, hints);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rawResult;
        } else {
            return null;
        }

    }

    /**
     * Does nothing below Lollipop, where Window.setStatusBarColor is not available.
     */
    public void setWindowStatusBarColor(Activity activity, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gives ZXing one luminance byte per pixel, row after row, width*height bytes in total.
     */
    public class RGBLuminanceSource extends LuminanceSource {
        private byte bitmapPixels[];

        protected RGBLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());

            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
            // Pixels are read with stride equal to the width, so pixel (x, y) ends up at index
            // y*width + x.
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

            // 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容
            for (int i = 0; i < data.length; i++) {
                // The cast keeps the lowest 8 bits of each ARGB int, which is the blue channel.
                this.bitmapPixels[i] = (byte) data[i];
            }
        }

        @Override
        public byte[] getMatrix() {
            return bitmapPixels;
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            // Copies row y starting at offset y*width. With width 200 and y = 3 that is offset
            // 600. The row passed in must hold at least width bytes.
            System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
            return row;
        }


    }

    /**
     * Downloads the image, announces the path, then passes it to mSaveHandler for the gallery
     * insert and media scan.
     */
    private void downloadPicture(String url) {
        DownloadPictureUtils.downPic(url, new DownloadPictureUtils.DownFinishListener() {
            @Override
            public void getDownPath(String path) {
                Toast.makeText(MainActivity.this, "下载完成，保存路径：" + path, Toast.LENGTH_LONG).show();
                Message message=Message.obtain();
                message.obj=path;
                mSaveHandler.sendMessage(message);
            }
        });
    }

    /**
     * 二维码点击
     */
    public void onQRCodeClick() {
        // The scanner opens only when the camera check passes; otherwise the user is asked to
        // grant camera permission.
        if (CommonUtil.isCameraCanUse()) {
            Intent intent = new Intent(this, CaptureActivity.class);
            // The same code is checked in onActivityResult, which reads the scanned text from the
            // "qr_scan_result" extra.
            startActivityForResult(intent, QRCODE_RESULT_CODE);
        } else {
            Toast.makeText(this, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the single callback object that receives WebView page, navigation, file-chooser and
     * full-screen events. onCreateWindow reuses it for child windows. Its mCustomView and
     * mCustomViewCallback persist across calls because there is only one instance.
     */
    @NonNull
    private CYZWebView.JSWebSettingsCallback getJSWebSettingsCallback() {
        return new CYZWebView.JSWebSettingsCallback() {
            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;
            private int mOriginOrientation;

            @Override
            public void openFileChooser(ValueCallback callback) {
                mUploadMessage = callback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MainActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public void openFileChooser(ValueCallback callback, String acceptType) {
                mUploadMessage = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                MainActivity.this.startActivityForResult(
                        Intent.createChooser(intent, "File Browser"),
                        FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public void openFileChooser(ValueCallback callback, String acceptType, String capture) {
                mUploadMessage = callback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MainActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
            }

            // Returning true tells the WebView that this code owns filePathCallback and will
            // answer it from onActivityResultAboveL.
            @Override
            public boolean openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                MainActivity.this.startActivityForResult(
                        Intent.createChooser(intent, "File Browser"),
                        FILE_CHOOSER_RESULT_CODE);
                return true;
            }

            // Opens a page-requested new window as a full-size CYZWebView child of mWebView,
            // replacing any earlier child. It shares this callback and the long-press menu. The
            // new view goes back through WebViewTransport, and sending resultMsg completes the
            // request.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                mWebView.removeAllViews();
                CYZWebView newView = new CYZWebView(MainActivity.this);
                newView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                newView.setJSWebSettingsCallback(this);
                mWebView.addView(newView);
                setOnLongClickListener(newView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clears the error flag at the start of each load, so only errors during this load
                // can turn onPageFinished into the error state.
                mIsLoadingError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Records every finished URL, not only failing ones. onRetryClicked only checks
                // that it is non-empty.
                mFailingUrl = url;

                if (mIsLoadingError) {
                    mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR, getString(R.string.web_browser_loading_fail));
                } else {
                    mLoadingView.updateStatus(LoadingStatus.STATUS_GONE);
                }
                // Each page finish schedules another splash hide after the configured delay, on
                // top of the one posted in setData.
                int splashDelayTime = mConfigModel.getSplashDelayTime();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSplashView.setVisibility(View.GONE);
                    }
                }, splashDelayTime * 1000);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            // Always returns true, so every navigation is handled here. WeChat pay links, URLs
            // that ask for the system browser, and app-launch schemes go to other apps; everything
            // else is loaded in this view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // External targets are started only if some activity can handle them, but the URL
                // is consumed either way, so the WebView never tries to load it.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } else if (url.contains("hc_go_browser") || url.contains("xapp-target=browser")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } else if (parseScheme(url)) {
                    // Component and selector are cleared so the parsed intent cannot point at a
                    // specific component; it is resolved only by its action and data. If parsing
                    // or starting fails, the URL falls through to a normal load.
                    try {
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("intent://")) {
                    String[] intentArrays = url.split(";");
                    if (intentArrays.length > 1) {
                        String[] schemeArrays = intentArrays[1].split("=");
                        if (schemeArrays.length > 1) {
                            String scheme = schemeArrays[1];
                            String realUrl = intentArrays[0].replace("intent://", scheme + "://");
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
                            in.addCategory(Intent.CATEGORY_BROWSABLE);
                            if (in.resolveActivity(getPackageManager()) != null) {
                                startActivity(in);
                            }
                            return true;
                        }
                    }
                }
                // URLs no branch claims, including failed app-launch parses, are loaded in the
                // view that asked.
                view.loadUrl(url);
                return true;
            }

            // Matches app-launch URLs. "platformapi/startapp" matches on every API level; above
            // Marshmallow, "platformapi" and "startapp" anywhere in the URL also match.
            public boolean parseScheme(String url) {
                if (url.contains("platformapi/startapp")) {
                    return true;
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (url.contains("platformapi") && url.contains("startapp")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return null;
            }

            // Drives the pull-to-refresh spinner from page progress, but only when drag refresh is
            // on. The spinner shows below 100 and stops at 100.
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (mConfigModel != null && mConfigModel.isDragRefresh()) {
                    if (progress == 100) {
                        mSwipeLayout.setRefreshing(false);
                    } else {
                        if (!mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(true);
                        }
                    }
                }

            }

            // A non-http failing URL is treated as an external scheme and offered to other apps.
            // An http failure only sets the flag that onPageFinished turns into the error view.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("rkk", "onReceivedError: " + description + ",failingUrl:" + failingUrl);

                if (!failingUrl.startsWith("http")) {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                    in.addCategory(Intent.CATEGORY_BROWSABLE);
                    if (in.resolveActivity(getPackageManager()) != null) {
                        startActivity(in);
                    }
                } else {
                    mIsLoadingError = true;
                }

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return false;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public boolean onJsTimeout() {
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // A second show request while a custom view is up hides the current one and shows
                // nothing, so callers must not expect the new view to appear.
                if (mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                mCustomView = view;
                // These are saved into activity fields before any change, so onHideCustomView can
                // restore the exact earlier state.
                mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                mOriginalOrientation = getRequestedOrientation();
                mCustomViewCallback = callback;
                // The custom view is laid over all window content by adding it to the decor view
                // at full size.
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                if (decorView != null) {
                    if (mCustomView != null) {
                        decorView.addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                // JELLY_BEAN and later take the first branch. The KITKAT immersive branch is only
                // reached by the version checks as written.
                if (getWindow() != null && getWindow().getDecorView() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        );
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
                // Full-screen custom views are always forced to landscape, whatever orientation
                // the config chose.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Undoes onShowCustomView: removes the view, restores the saved UI flags and
            // orientation, then tells the WebView exactly once that the view is hidden.
            @Override
            public void onHideCustomView() {
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                if (decorView != null && mCustomView != null) {
                    decorView.removeView(mCustomView);
                }
                mCustomView = null;
                if (getWindow() != null && getWindow().getDecorView() != null) {
                    getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                }
                setRequestedOrientation(mOriginalOrientation);
                if (mCustomViewCallback != null) {
                    mCustomViewCallback.onCustomViewHidden();
                    mCustomViewCallback = null;
                }
            }
        };
    }

    /**
     * Goes back in web history and skips trailing entries that repeat the current URL. The
     * activity itself closes when there is no history to go back to.
     */
    @Override
    public void onBackPressed() {
        final String currentUrl = mWebView.getUrl();
        if (mWebView != null && mWebView.canGoBack()) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
            // With history that cannot be copied, or with the current index at 0, nothing happens
            // and the activity stays open.
            if (webBackForwardList != null && webBackForwardList.getCurrentIndex() > 0) {
                int number = 0;
                // Counts entries from the end of the history that equal the current URL, stopping
                // at the first different one.
                for (int i = webBackForwardList.getSize() - 1; i < webBackForwardList.getSize(); i--) {
                    WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(i);
                    String historyUrl = null;
                    if (historyItem != null) {
                        historyUrl = historyItem.getUrl();
                    }
                    if (!TextUtils.equals(historyUrl, currentUrl)) {
                        break;
                    } else {
                        number++;
                    }
                }

                // With history [A, B, B] and current B, number is 2, so goBackOrForward(-2) lands
                // on A. When every entry equals the current URL, the activity's default back runs
                // instead.
                if (number > 0) {
                    if (number == webBackForwardList.getSize()) {
                        super.onBackPressed();
                        return;
                    } else {
                        mWebView.goBackOrForward(-number);
                        return;
                    }
                } else {
                    // When the last entry differs from the current URL, a plain single step back
                    // is taken.
                    mWebView.goBack();
                    return;
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Removes all cookies from the shared CookieManager, so every WebView in the process loses
     * them.
     */
    public void clearCookies(Context context) {

        // API 22 and later remove and flush directly. Older versions need the CookieSyncManager
        // start, remove, stop and sync sequence to persist the removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File-chooser results are ignored when no upload callback is waiting, so a stray result
        // cannot answer a stale page.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // A cancelled pick or a missing intent gives null, which still answers the waiting
            // callback so the page's file input is released.
            Uri result = (data == null || resultCode != MainActivity.RESULT_OK) ? null : data.getData();
            // The array callback wins when both are set. The single-value one is answered with
            // only the primary data URI.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }else if(resultCode==QRCODE_RESULT_CODE){
            // This branch is chosen by the returned result code matching QRCODE_RESULT_CODE, not
            // by the request code. Text containing "http" is opened in an external viewer; any
            // other text is shown in a toast.
            String scanResult=data.getExtras().getString("qr_scan_result");
            if(scanResult.contains("http")||scanResult.contains("https")){

                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult));
                if(in.resolveActivity(getPackageManager()) != null){
                    startActivity(in);
                }
            }else{
                Toast.makeText(this, scanResult, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Turns the picker result into the Uri array the WebView expects. Multiple selections come
     * from ClipData, but a non-null data string replaces them with that single URI. Cancel or
     * missing data answers null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * Dispatches the fixed toolbar and navigator buttons. The back button uses onBackPressed with
     * its duplicate skipping, while backView takes a plain single history step.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.refresh_text:
                if (mWebView != null) {
                    mWebView.reload();
                }
                break;
            case R.id.qrcode_text:
                onQRCodeClick();
                break;
            case R.id.homeView:
                loadUrl(mWebView, mUrl, mRealHomeUrl);
                break;
            case R.id.backView:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.forwardView:
                mWebView.goForward();
                break;
            case R.id.refreshView:
                mWebView.reload();
                break;
            case R.id.exitView:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Re-applies navigator visibility after rotation. This is only called when the manifest lets
     * the activity handle configuration changes itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setViewBySystemConfig(newConfig);
    }

    /**
     * Keeps the navigator bar hidden in both landscape and portrait when the toolbar option is on.
     * Other orientation values leave it unchanged.
     */
    private void setViewBySystemConfig(Configuration configuration) {
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: //横屏
                if (mNavigatorView != null && mConfigModel != null && mConfigModel.isToolBar()) {
                    mNavigatorView.setVisibility(View.GONE);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT: //竖屏
                if (mNavigatorView != null && mConfigModel != null && mConfigModel.isToolBar()) {
                    mNavigatorView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation and finishes this activity only when the user accepts.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage("确认退出吗？")
                .setTitle("提示:")
                .setIcon(R.drawable.icon)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * After confirmation this runs clearCookies, which removes cookies only and leaves the WebView
     * cache untouched.
     */
    private void showClearCookieDialog() {
        new AlertDialog.Builder(this)
                .setMessage("确认删除缓存吗？")
                .setTitle("提示:")
                .setIcon(R.drawable.icon)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        clearCookies(MainActivity.this);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Retries from the loading error view. The current page is reloaded when the WebView has a
     * URL; otherwise the configured start URL is loaded.
     */
    @Override
    public void onRetryClicked() {
        // mFailingUrl is set at every page finish, so an empty value means no page has finished
        // yet and the start URL is loaded.
        if (!TextUtils.isEmpty(mFailingUrl)) {
            mIsLoadingError = false;
            String currentUrl = mWebView == null ? "" : mWebView.getUrl();
            if (!TextUtils.isEmpty(currentUrl)) {
                if (mWebView != null) {
                    mWebView.loadUrl(currentUrl);
                }
            } else {
                loadUrl(mWebView, mUrl, mRealHomeUrl);
            }

        } else {
            loadUrl(mWebView, mUrl, mRealHomeUrl);
        }
    }

    @Override
    public void onCloseClicked() {
        finish();
    }


    /**
     * Called by SlideBackActivity on a slide-back gesture. It steps back in web history only when
     * swipe back is enabled and there is a page to go back to.
     */
    @Override
    protected void slide() {
        if (mConfigModel != null && mConfigModel.isSwipeBack()) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }

    /**
     * Navigator handlers wired by name from the layout: reload, back when possible, and forward.
     */
    public void redRefresh(View view) {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void redLeft(View view) {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void redRight(View view) {
        if (mWebView != null) {
            mWebView.goForward();
        }
    }

    /**
     * Pull-to-refresh loads the current URL again through loadUrl rather than reload. With no
     * current URL it falls back to the start URL; the spinner is stopped by onProgressChanged
     * reaching 100.
     */
    @Override
    public void onRefresh() {
        String currentUrl = mWebView == null ? "" : mWebView.getUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            if (mWebView != null) {
                mWebView.loadUrl(currentUrl);
            }
        } else {
            loadUrl(mWebView, mUrl, mRealHomeUrl);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        if (mConfigModel != null && mConfigModel.isSwipeBack()) {
            // A new touch listener is set on the WebView for every dispatched event while swipe
            // back is on, replacing the previous one. The swipe start is kept in the field startX.
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int endX;// 滑动结束时X坐标
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) motionEvent.getX(); // 获得按下事件的x坐标
                            break;
                        case MotionEvent.ACTION_UP:
                            endX = (int) motionEvent.getX(); // 获得滑动停止x坐标
                            // A horizontal swipe of more than 100 px triggers navigation: left to
                            // right goes back, right to left goes forward. A press at x=50
                            // released at x=200 moves 150 px and goes back.
                            if (endX > startX && endX - startX > 100) {
                                if (mWebView.canGoBack()) {
                                    mWebView.goBack();
                                }
                            } else if (endX < startX && startX - endX > 100) {
                                // 这里写的是如果向x坐标减小的方向滑动（滑动至右-->左）超过100个像素的操作
                                if (mWebView.canGoForward()) {
                                    mWebView.goForward();
                                }
                            }
                            break;
                    }
                    // Returning false lets the WebView still scroll and click normally after the
                    // swipe check.
                    return false;
                }
            });
            result = super.dispatchTouchEvent(ev);

        } else {
            result = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    /**
     * X position of the last ACTION_DOWN, shared between touch events so ACTION_UP can measure the
     * swipe.
     */
    private int startX = 0;

    /**
     * Returns the value of one hex digit, 0 to 15, case-insensitively, so "c" gives 12. Any other
     * string gives 0.
     */
    public int hexDigitValue(String hex){
        int i=0;
        for(int q = 0;q<10;q++){
            if(hex.equals(String.valueOf(q))){
                i=q;
            }
        }
        if(hex.equalsIgnoreCase("a")){
            i=10;
        }
        if(hex.equalsIgnoreCase("b")){
            i=11;
        }
        if(hex.equalsIgnoreCase("c")){
            i=12;
        }
        if(hex.equalsIgnoreCase("d")){
            i=13;
        }
        if(hex.equalsIgnoreCase("e")){
            i=14;
        }
        if(hex.equalsIgnoreCase("f")){
            i=15;
        }
        return i;
    }

    /**
     * Accepts "#" followed by exactly 6 or 8 hex digits, so "#1A2B3C" passes while "#FFF" and
     * "red" fail. Null is rejected.
     */
    private boolean isHexColor(String color){
        return color!=null&&color.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?");
    }

    private boolean isLightStatusBarNow=false;

}
