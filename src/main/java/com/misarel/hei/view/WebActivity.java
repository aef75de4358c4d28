/*
 * Shows a URL from the launching intent in a full-screen WebView, with a close button and a back
 * button overlaid in configurable corners. onCreate reads the URL, orientation, margins and button
 * settings from the extras and starts the load. onAttachedToWindow then reads the display-cutout
 * insets and builds the buttons, because the insets are only known once the window exists. A
 * WebViewClient intercepts custom schemes to hand messages to HeSDKHardwareHelper through callBack
 * or to close the page. On destroy, a page opened with a type other than sdk reports how it was
 * closed.
 */
package com.misarel.hei.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.utils.HeLog;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.misarel.hei.community.R;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Web显示页面
 */
public class WebActivity extends AppCompatActivity {
    private static final String TAG = "[HeWeb] ";

    RelativeLayout he_rel_bg;
    WebView webView;
    ImageView mBack;
    RelativeLayout mErrorView;
    ImageView close;
    /**
     * Counts pages opened by intercepted link clicks; the back button stays visible while it is
     * above 0.
     */
    private int index = 0;

    /**
     * onCreate replaces this default with the type extra, which may be null; null, empty and sdk
     * all suppress the close report in onDestroy.
     */
    private String type = "sdk";//打开url类型为web/sdk
    /**
     * Set to "web" only when the page asks to close through the heaction scheme; onDestroy uses it
     * to choose code 2 over 0.
     */
    private String action = "";
    private String closePath;
    private String closePosition;
    private String backPath;
    private String backPosition;
    /**
     * These stay 0 below API 28 or when no cutout is reported; setBtnPosition then uses only its
     * fixed 40-pixel margin.
     */
    private int safeInsetLeft = 0;
    private int safeInsetTop = 0;
    private int safeInsetRight = 0;
    private int safeInsetBottom = 0;
    /**
     * Margins for the content container, taken from the intent; when all four are 0 the layout's
     * own margins are kept.
     */
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;
    /**
     * Button sizes from the intent; setBtnPosition doubles them, so the default 120 gives a
     * 240-pixel button.
     */
    private int backWidth = 120;
    private int backHeight = 120;
    private int closeWidth = 120;
    private int closeHeight = 120;
    /**
     * Created on the first remote button image and reused for the second; stopped in onDestroy.
     */
    private RequestQueue requestQueue;


    /**
     * web传给sdk效果
     */
    public static void callBack(int code, String msg) {
        HeLog.d(TAG + msg);
        // The helper class is found by name at run time, and a fresh instance is created on each
        // call. Any failure, such as the class being absent, is logged and never thrown to the
        // caller.
        try {
            Class clazz = Class.forName("com.misarel.hei.android.helper.HeSDKHardwareHelper");
            Method method = clazz.getMethod("processWebTag", int.class, String.class);
            Object helper = clazz.newInstance();
            method.invoke(helper, code, msg);
        } catch (Exception e) {
            HeLog.e(TAG, "web state send error", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so the page can only be left through the close button,
        // a page close action or a scheme that calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //拦截返回
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //隐藏导航键
    private void hideSystemNavigationBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // From API 28 the window draws into the cutout area, which is why the buttons are offset
        // by the cutout insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 初始化全屏信息，包括竖屏刘海屏
     */
    private void initStatusBarInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets returns null before the view is attached, which is why this runs
            // from onAttachedToWindow.
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    safeInsetLeft = displayCutout.getSafeInsetLeft();
                    safeInsetRight = displayCutout.getSafeInsetRight();
                    safeInsetTop = displayCutout.getSafeInsetTop();
                    safeInsetBottom = displayCutout.getSafeInsetBottom();
                    HeLog.d(TAG + "安全区域距离屏幕左边的距离 SafeInsetLeft:" + safeInsetLeft);
                    HeLog.d(TAG + "安全区域距离屏幕右部的距离 SafeInsetRight:" + safeInsetRight);
                    HeLog.d(TAG + "安全区域距离屏幕顶部的距离 SafeInsetTop:" + safeInsetTop);
                    HeLog.d(TAG + "安全区域距离屏幕底部的距离 SafeInsetBottom:" + safeInsetBottom);
                } else {
                    HeLog.d(TAG + "安全区域 displayCutout null ");
                }
            } else {
                HeLog.d(TAG + "安全区域 windowInsets null ");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is stopped so pending image requests are not run after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        //Web关闭的时候，通知方Web关闭了
        if (!TextUtils.isEmpty(type) && !type.equals("sdk")) {
            //需要通知方的状态值  0:SDK点击关闭，1：web跳转sdk，2：web点击关闭
            if (!TextUtils.isEmpty(action) && action.equals("web")) {
                // Reached when the page requested closing through heaction with type=close; every
                // other exit, such as the close button, reports 0.
                callBack(2, "");
            } else {
                callBack(0, "");
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //必须在此回调获取信息，否则获取不到值
        initStatusBarInfo();
        // The buttons are built here, after the insets are read, so their margins include the
        // cutout. Both positions are already non-empty at this point, because onCreate runs first.
        loadBtn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or the
        // framework rejects them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置隐藏状态栏
        requestWindowFeature(Window.FEATURE_PROGRESS);
        Window fullWindow = getWindow();
        fullWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        hideSystemNavigationBar();
        setContentView(R.layout.he_web_activity);
        he_rel_bg = findViewById(R.id.he_rel_bg);
        webView = findViewById(R.id.he_webview);
        mErrorView = findViewById(R.id.he_rel_error);
        Intent intent = getIntent();
        String orientation = intent.getStringExtra("orientation");
        // On API 26 exactly, no orientation is requested and the manifest or default setting
        // applies. Elsewhere "landscape" and "portrait" lock the screen, and any other value,
        // including a missing extra, follows the sensor.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if ("landscape".equals(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if ("portrait".equals(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
        type = intent.getStringExtra("type"); // 默认打开是type = sdk webview业务打开type = web
        String url = intent.getStringExtra("url");  //此处请做空安全检查

        closePath = intent.getStringExtra("closePath");
        closePosition = intent.getStringExtra("closePosition");
        backPath = intent.getStringExtra("backPath");
        backPosition = intent.getStringExtra("backPosition");

        // Missing positions default to close at the top right and back at the top left, so
        // setBtnPosition never receives null.
        if (TextUtils.isEmpty(closePosition)) {
            closePosition = "rightTop";
        }
        if (TextUtils.isEmpty(backPosition)) {
            backPosition = "leftTop";
        }

        left = intent.getIntExtra("left", 0);
        right = intent.getIntExtra("right", 0);
        top = intent.getIntExtra("top", 0);
        bottom = intent.getIntExtra("bottom", 0);
        backWidth = intent.getIntExtra("backWidth", 120);
        backHeight = intent.getIntExtra("backHeight", 120);
        closeHeight = intent.getIntExtra("closeHeight", 120);
        closeWidth = intent.getIntExtra("closeWidth", 120);
        HeLog.d(TAG + "onCreate url : " + url);
        if (!(left == 0 && right == 0 && top == 0 && bottom == 0)) {
            // The cast requires he_rel_bg's parent in he_web_activity to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) he_rel_bg.getLayoutParams();
            layoutParams.setMargins(left, top, right, bottom);
            he_rel_bg.setLayoutParams(layoutParams);
        }
        //滚动条状态
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //声明WebSettings子类
        WebSettings webSettings = webView.getSettings();
        //设置自适应屏幕，两者合用
        //启用支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        //支持内容重新布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //此处表示手机宽度超过屏幕宽度时进行缩放
        webSettings.setUseWideViewPort(true); //将图片调整此到适合屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.supportMultipleWindows(); //多窗口
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//设置渲染优先级
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 开启文件访问
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        //加载需要显示的网页
        if (!TextUtils.isEmpty(url)) {
            // With an empty URL nothing is loaded, but the activity still opens with its buttons.
            webView.loadUrl(url);
        }
        //处理跳转模式
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                HeLog.d(TAG + "shouldOverrideUrlLoading url : " + url);
                // Returning false lets the WebView load the URL itself; returning true means this
                // method handled it or chose to drop it.
                if (url == null) return false;
                Uri uri = Uri.parse(url);
                try {
                    // URLs starting with this prefix are left for the WebView to load, without
                    // counting them as a page or showing the back button.
                    if (url.startsWith("tbopen://m.taobao.com")) {
                        return false;
                    } else if (url.startsWith("fb://profile/") || url.startsWith("instagram://user/")) {
                        HeLog.d(TAG + "跳转浏览器打开 :" + url);
                        // These profile links open in an outside app or browser, and this page
                        // closes.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                        return false;
                    } else if (url.startsWith("intent://profile/")) {
                        String scheme = null;
                        String packageName = null;
                        String fallbackUrl = null;
                        try {
                            String host = uri.getHost();
                            String path = uri.getPath();
                            String query = uri.getQuery();
                            String intent_uri = uri.getFragment();
                            String[] paramArray = intent_uri.split(";");
                            for (String param : paramArray) {
                                if (param.startsWith("scheme=")) {
                                    scheme = param.substring("scheme=".length());
                                } else if (param.startsWith("package=")) {
                                    packageName = param.substring("package=".length());
                                } else if (param.startsWith("S.browser_fallback_url=")) {
                                    fallbackUrl = param.substring("S.browser_fallback_url=".length());
                                }
                            }

                            webView.setVisibility(View.GONE);
                            String appUrl = scheme + "://" + host + path + "?" + query;
                            HeLog.d(TAG + "跳转浏览器打开 :" + appUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(appUrl));
                            intent.setPackage(packageName);
                            startActivity(intent);
                        } catch (Exception e) {
                            // Reached when parsing fails, for example a URL without a fragment, or
                            // when no activity can handle appUrl. The browser fallback is used
                            // only if it was parsed before the failure.
                            if (fallbackUrl != null) {
                                HeLog.d(TAG + "系统浏览器打开 :" + fallbackUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                                startActivity(intent);
                            } else {
                                HeLog.e(TAG, e.getMessage());
                            }
                        }
                        // The activity closes whether or not the target app could be opened.
                        finish();
                        return false;
                    } else if (url.startsWith("hemsg://sdk.misarel.com")) {
                        String query = uri.getQuery();
                        HeLog.d(TAG + "js调用了Android的方法 query :" + query);
                        //js自定义方式
                        callBack(1, query);
                        return true;
                    } else if (url.startsWith("heaction://sdk.misarel.com")) {
                        String query = uri.getQuery();
                        HeLog.d(TAG + "js调用了Android的方法 query :" + query);
                        // A missing query makes contains throw; the outer catch swallows it and
                        // returns true, so the link is ignored.
                        if (query.contains("type=close")) {
                            action = "web";
                            finish();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    // avoid crash
                    return true;
                }
                try {
                    //增加显示返回箭头
                    ++index;
                    if (mBack != null) {
                        mBack.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                int errorCode = error.getErrorCode();
                HeLog.e(TAG + "onReceivedError : " + errorCode + "  " + error.getDescription());
                // Only main-frame failures replace the page; failed sub-resources and unsupported
                // schemes leave it as it is.
                if (request.isForMainFrame() && errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    // Loading about:blank replaces the WebView's built-in error page before the
                    // custom error view is shown.
                    view.loadUrl("about:blank");//避免出现默认的错误界面
                    mErrorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

        });
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重新加载界面
                webView.loadUrl(url);
                mErrorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 设置显示控件
     */
    private void loadBtn() {
        HeLog.d(TAG + "closePosition: " + closePosition);
        HeLog.d(TAG + "backPosition: " + backPosition);

        //关闭按钮设置
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The close button is always visible and closes the activity; onDestroy then reports code
        // 0 when the page type is not sdk.
        setBtnPosition(closePosition, closeParams, closeWidth, closeHeight);
        close = new ImageView(this);
        loadImageSrc(closePath, close, R.drawable.he_arrow_close);
        close.setLayoutParams(closeParams);
        he_rel_bg.addView(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //返回按钮设置
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setBtnPosition(backPosition, backParams, backWidth, backHeight);
        mBack = new ImageView(this);
        loadImageSrc(backPath, mBack, R.drawable.he_arrow_return);
        mBack.setLayoutParams(backParams);
        he_rel_bg.addView(mBack);
        // Hidden until the first intercepted link makes index positive.
        mBack.setVisibility(View.GONE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only history the WebView can go back through moves the counter. After two link
                // clicks index is 2, and two presses bring it to 0 and hide the button.
                if (webView.canGoBack()) {
                    webView.goBack();
                    --index;
                    HeLog.d(TAG + "返回上一页面 " + index);
                    if (index == 0) {
                        mBack.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private void loadImage(Activity context, final ImageView imageView, String url, final int defaultIcon) {
        // Max width and height of 0 make Volley decode the image at full size. RGB_565 uses two
        // bytes per pixel and keeps no transparency.
        ImageRequest imageRequest = new ImageRequest(url,
            new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    HeLog.d(TAG + "图片加载成功 ");
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }, 0, 0, Bitmap.Config.RGB_565,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure the built-in drawable is shown; a success makes the view visible,
                    // which would also show a back button that is still hidden.
                    HeLog.d(TAG + "图片加载失败，使用默认图 " + volleyError.networkResponse);
                    imageView.setImageResource(defaultIcon);
                }
            });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(imageRequest);
    }

    /**
     * 设置按钮在正面的位置
     */
    private void setBtnPosition(String position, RelativeLayout.LayoutParams layoutParams, int width, int height) {
        // Sizes and margins are in pixels. With the defaults a button is 240 by 240. A top inset
        // of 80 gives a top margin of 80 / 2 + 40 = 80.
        layoutParams.width = width * 2;
        layoutParams.height = height * 2;
        // A position not listed here gets its size but no alignment rule and no margin, so
        // RelativeLayout places it at the top left.
        switch (position) {
            case "leftTop":
                layoutParams.leftMargin = safeInsetLeft / 2 + 20 * 2;//左边安全区域
                layoutParams.topMargin = safeInsetTop / 2 + 20 * 2;//顶部安全区域
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case "rightTop":
                layoutParams.rightMargin = safeInsetRight / 2 + 20 * 2;//右边安全区域
                layoutParams.topMargin = safeInsetTop / 2 + 20 * 2;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case "leftBottom":
                layoutParams.leftMargin = safeInsetLeft / 2 + 20 * 2;
                layoutParams.bottomMargin = safeInsetBottom / 2 + 20 * 2;//顶底安全区域
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case "rightBottom":
                layoutParams.rightMargin = safeInsetRight / 2 + 20 * 2;
                layoutParams.bottomMargin = safeInsetBottom / 2 + 20 * 2;//顶底安全区域
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
    }

    private void loadImageSrc(String path, ImageView imageView, int defaultIcon) {
        if (!TextUtils.isEmpty(path)) {
            // Any path starting with http, including https, is fetched over the network; any other
            // non-empty path is read as a local file path.
            if (path.startsWith("http")) {
                loadImage(WebActivity.this, imageView, path, defaultIcon);
            } else {
                imageView.setImageURI(Uri.fromFile(new File(path)));
            }
        } else {
            imageView.setImageResource(defaultIcon);
        }
    }


}
