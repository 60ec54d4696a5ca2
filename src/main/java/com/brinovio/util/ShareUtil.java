/*
 * Builds ShareSDK OnekeyShare panels for text, images and locations. shareText goes through
 * showShareNew, which uses fixed links and an image on external storage. The other public helpers
 * fill in defaults and call one of two doShare overloads: the eight-argument one links to
 * DEFAULT_URL and the nine-argument one to a caller-given titleUrl. shareCallBack posts result
 * codes to mHandler, which shows toasts in the context last saved by doShare.
 */
package com.brinovio.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.lidroid.xutils.util.LogUtils;
import com.brinovio.apps.R;

import java.util.HashMap;
import java.util.Random;

/**
 * 分享工具类
 *
 */
public class ShareUtil {
    /**
     * Set by each doShare call and read later by mHandler, so a toast appears in the context of
     * the most recent share. Held statically, it keeps that Context reachable.
     */
    private static Context context;
    /**分享链接**/
    public static String DEFAULT_URL = "";
    /**分享标题**/
    public final static String DEFAULT_TITLE = "闹你";
    /**分享内容**/
    public static String DEFAULT_BODY = "进入一个真实互动的世界!"+"\n";
    public final static String DEFAULT_COMMENT = "真的很赞！";

    /**
     * Turns each outcome into a code for mHandler: 1 for success, 2 for error, 3 for cancel. The
     * handler then shows the toast on its own looper's thread.
     */
    static PlatformActionListener shareCallBack = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable t) {
            LogUtils.e("error==" + t.toString());
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            mHandler.sendEmptyMessage(3);
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that first initializes ShareUtil; that thread needs a Looper, normally the main thread.
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than 1 to 3 are ignored; each toast uses the context set by an earlier
            // doShare.
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 分享文本
     * @param ctx
     * @param title
     * @param body
     * @param callback
     */
    public static void shareText(Context ctx,String title,String body,PlatformActionListener callback){
        // Always a dialog panel that is not silent, with no preset platform; title and body are
        // passed through without defaults.
        showShareNew(ctx,title,body,callback, false, null, false);
    }

    /**
     * 分享本地图片
     * @param ctx
     * @param title
     * @param body
     * @param localImg
     * @param callback
     */
    public static void shareLocalImg(Context ctx,String title,String body,String localImg,PlatformActionListener callback){
        // Goes to the eight-argument doShare, so the shared link is DEFAULT_URL, with longitude
        // and latitude of 0.
        doShare(ctx, title, body, localImg,null, 0, 0, callback);
    }

    /**
     * 分享网络图片
     * @param ctx
     * @param title
     * @param body
     * @param netImg
     * @param callback
     */
    public static void shareNetImg(Context ctx,String title,String body,String netImg,PlatformActionListener callback){
        doShare(ctx, title, body, null, netImg, 0, 0, callback);
    }

    /**
     * 分享定位
     * @param ctx
     * @param title
     * @param body
     * @param longitude
     * @param latitude
     * @param callback
     */
    public static void shareLocation(Context ctx,String title,String body,float longitude,float latitude,PlatformActionListener callback){
        doShare(ctx, title, body, null, null, longitude, latitude, callback);
    }

    /**
     * 分享本地图片和定位
     * @param ctx
     * @param title
     * @param body
     * @param localImg
     * @param longitude
     * @param latitude
     */
    public static void shareLocalImgAndLocation(Context ctx,String title,String body,String localImg,float longitude,float latitude,PlatformActionListener callback){
        doShare(ctx, title, body, localImg, null, longitude, latitude, callback);
    }

    /**
     * 分享网络图片和定位
     * @param ctx
     * @param title
     * @param body
     * @param netImg
     * @param longitude
     * @param latitude
     * @param callback
     */
    public static void shareNetImgAndLocation(Context ctx,String title,String body,String netImg,float longitude,float latitude,PlatformActionListener callback){
        doShare(ctx, title, body, null, netImg, longitude, latitude, callback);
    }

    /**
     * 分享图片和定位
     *
     * @param ctx
     * @param title     标题
     * @param body      内容
     * @param localImg  本地图片
     * @param NetImg    网络图片
     * @param longitude 经度
     * @param latitude  纬度
     * @param callback  回调
     * @return
     */
    public static boolean doShare(Context ctx, String title, String body, String localImg, String NetImg, float longitude, float latitude, PlatformActionListener callback) {
        // A null context returns false before any SDK work; every other path shows the panel and
        // returns true.
        if (ctx == null) {
            return false;
        }
        context = ctx;
        // The SDK is initialized on every share, before the panel is built.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // On the first call DEFAULT_URL is empty and receives the site address, which then stays
        // for the rest of the process because the field is static.
        if(StringUtil.isNullOrEmpty(DEFAULT_URL)){
            DEFAULT_URL = "http://www.wakeup.example";
            if(DEFAULT_URL==null){
                DEFAULT_URL = "";
            }
        }
        if(StringUtil.isNullOrEmpty(title)){
            title = DEFAULT_TITLE;
        }
        // An empty body becomes DEFAULT_BODY, a newline, then the link, e.g. the slogan line
        // followed by the site address.
        if(StringUtil.isNullOrEmpty(body)){
            body = DEFAULT_BODY+DEFAULT_URL;
        }
        if(StringUtil.isNullOrEmpty(body)){
            body = DEFAULT_BODY;
        }
        oks.setTitle(title);

        oks.setUrl(DEFAULT_URL);
        oks.setText(body);

        // The one DEFAULT_URL value serves as site, title link, link and file path.
        oks.setComment(DEFAULT_COMMENT);
        oks.setSite(DEFAULT_URL);
        oks.setTitleUrl(DEFAULT_URL);
        oks.setUrl(DEFAULT_URL);
        oks.setFilePath(DEFAULT_URL);
        oks.setLongitude(longitude);
        oks.setLatitude(latitude);
        // A caller callback is attached as given; with a null callback the panel gets the launcher
        // icon and app name as its notification instead.
        if (null != callback) {
            oks.setCallback(callback);
        } else {
            oks.setNotification(R.drawable.ic_launcher, ctx.getString(R.string.app_name));
        }
        //设置本地图片
        if (!StringUtil.isNullOrEmpty(localImg)) {
            // A local path wins when both images are given; the public helpers in this class each
            // pass only one of them.
            oks.setImagePath(localImg);
        } else if (!StringUtil.isNullOrEmpty(NetImg)) {
            //设置网络图片
            oks.setImageUrl(NetImg);
        }else{
            // Used when neither image is given, so every panel from this overload carries an
            // image.
            oks.setImagePath("assets://naoni.png");
        }
        LogUtils.e("netImg==="+NetImg);
        // Not silent: the platform-choosing panel is shown instead of sharing directly.
        oks.setSilent(false);
        oks.show(ctx);
        return true;

    }

    /**
     *
     * @param context
     * @param text 分享的内容
     * @param silent
     * @param platform
     * @param captureView
     */
    private static void showShareNew(Context context, String title, String text, PlatformActionListener callback,
                                     final boolean silent, final String platform,
                                     final boolean captureView) {
        // Only a value equal to SKYBLUE's lower-cased string selects SKYBLUE below; any other
        // value selects CLASSIC.
        String theme = "classic";
        OnekeyShare oks = new OnekeyShare();
        // The notification is set even when a callback is given, unlike the eight-argument
        // doShare.
        oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
        oks.setCallback(callback);
        // 标题
        oks.setTitle(title);
        // 标题的超链接
         oks.setTitleUrl("http://zhushou.360.cn/detail/index/soft_id/2374657");
        // 分享文本
         oks.setText(text);
        //设置SD卡图片地址
        String url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/naoni.png";
        // The image is read from naoni.png at the root of external storage.
        oks.setImagePath(url);
        // 分享链接
        oks.setUrl("http://zhushou.360.cn/detail/index/soft_id/2374657");
        // 评论
        oks.setComment(text);
        // 网站名称
        oks.setSite(text);
        // 网站地址
        oks.setSiteUrl("http://zhushou.360.cn/detail/index/soft_id/2374657");
        oks.setSilent(silent);
        oks.setShareFromQQAuthSupport(true);

        //设置主题
        if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
            oks.setTheme(OnekeyShareTheme.SKYBLUE);
        } else {
            oks.setTheme(OnekeyShareTheme.CLASSIC);
        }

        // A null platform leaves the choice to the user in the panel; a platform name shares to
        // that platform.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        //显示样式为Dialog
        oks.setDialogMode();
        //设置禁用SSO
        oks.disableSSOWhenAuthorize();

        oks.show(context);
    }

    /**
     * 分享图片和定位
     *
     * @param ctx
     * @param title     标题
     * @param body      内容
     * @param localImg  本地图片
     * @param NetImg    网络图片
     * @param longitude 经度
     * @param latitude  纬度
     * @param titleUrl  链接
     * @param callback  回调
     * @return
     */
    public static boolean doShare(Context ctx, String title, String body, String localImg, String NetImg, float longitude, float latitude, String titleUrl, PlatformActionListener callback) {
        // Same null-context rule as the other overload, but every link field here uses titleUrl
        // instead of DEFAULT_URL.
        if (ctx == null) {
            return false;
        }
        context = ctx;
        ShareSDK.initSDK(ctx);
        OnekeyShare oks = new OnekeyShare();
        // Still sets the shared DEFAULT_URL, so the eight-argument overload sees it filled.
        if(StringUtil.isNullOrEmpty(DEFAULT_URL)){
            DEFAULT_URL = "http://www.wakeup.example";
            if(DEFAULT_URL==null){
                DEFAULT_URL = "";
            }
        }
        String DEFAULT_URL2=titleUrl;
        if(StringUtil.isNullOrEmpty(title)){
            title = DEFAULT_TITLE;
        }
        new Random().nextInt(5);
        if(StringUtil.isNullOrEmpty(body)){
            // An empty body becomes DEFAULT_BODY plus titleUrl; a null titleUrl appends the text
            // "null" through string concatenation.
            body = DEFAULT_BODY+DEFAULT_URL2;
        }
        if(StringUtil.isNullOrEmpty(body)){
            body = DEFAULT_BODY;
        }
        oks.setTitle(title);
        oks.setTitleUrl(DEFAULT_URL2);
        oks.setUrl(DEFAULT_URL2);
        oks.setSiteUrl(DEFAULT_URL2);
        oks.setText(body);
        oks.setComment(DEFAULT_COMMENT);
        oks.setSite(DEFAULT_URL2);
        // Unlike the other overload, both images may be set and there is no bundled fallback, so a
        // share with neither image has none.
        if (!StringUtil.isNullOrEmpty(localImg)) {
            oks.setImagePath(localImg);
        }
        oks.setLongitude(longitude);
        oks.setLatitude(latitude);
        LogUtils.e("netImg==="+NetImg);
        if (!StringUtil.isNullOrEmpty(NetImg)) {

            oks.setImageUrl(NetImg);
        }
        oks.setSilent(false);
        oks.show(ctx);
        return true;

    }
    /**
     * 分享网络图片
     * @param mContext
     * @param title
     * @param body
     * @param netImg
     * @param wap_URL
     * @param paListener
     */
    public static void shareNetImg(Context mContext, String title,
                                   String body, String netImg,String wap_URL,
                                   PlatformActionListener paListener) {
        // wap_URL becomes the titleUrl of the nine-argument doShare; the boolean result is
        // dropped.
        ShareUtil.doShare(mContext,title, body, null,netImg,0,0,wap_URL,paListener);
    }

    /**
     * 分享本地图片
     * @param mContext
     * @param title
     * @param body
     * @param localImg
     * @param wap_URL
     * @param paListener
     */
    public static void shareLocalImg(Context mContext, String title,
                                     String body, String localImg,String wap_URL,
                                     PlatformActionListener paListener) {
        ShareUtil.doShare(mContext,title, body, localImg,null,0,0,wap_URL,paListener);
    }



}
