/*
 * Fetches a JSON list of promoted games from a server, keeps the last good copy in shared
 * preferences, and downloads each listed image to the app's external pictures folder. init runs on
 * a background thread: it requests the JSON, falls back to the stored copy, parses it into
 * moreGameBean and starts one download thread per image. Each download thread reports through a
 * synchronized callback that fills moreGamesReultBean with local paths. Once every image has a
 * path, the callback notifies the listener and Unity on the UI thread. The getters then hand out
 * those paths, returning empty values for anything not saved on disk.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.utils.UDID;
import com.common.android.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例
 *
 */
public class MoreGames {

    public static final String STR_DOMIN = "ServerBaseUrl";
    private static final String TAG = "MoreGames";

    private String testUrl = "http://203.0.113.5:6789/more/android_sample_app_paid/?platform=33&top=";

    private String testIosUrl = "https://services.sample.example/more/samplegame/en-US/00000000-0000-0000-0000-000000000000/?" +
            "model=iPhone_Simulator&sysVer=9.0&bundleVer=1.4&bundleID=com.example.samplegame&title=&v=2&top=&landscape=1";

    /**
     * Shared singleton; getInstance and MoreGamesJni.setup each fill it only while it is null, so
     * whichever runs first decides the class and the context kept.
     */
    protected static MoreGames instance;
    /**
     * Static scratch buffer reused by iconsInfoUrlBuilder; it is cleared before each use, so its
     * content is only valid until the next call.
     */
    protected static StringBuilder Cache_StringBuilder = new StringBuilder();

    protected MoreGameListener listener = null;
    protected int downloadFlag;

    /**
     * Parsed server data; stays null until init's thread finishes parsing, and refreshIcons and
     * downloadCallback read it.
     */
    protected MoreGameBean moreGameBean = null;

    /**
     * Local file paths filled in by downloadCallback as downloads finish; refreshIcons replaces it
     * with an empty one.
     */
    protected MoreGamesReultBean moreGamesReultBean = new MoreGamesReultBean();

    protected Context mContext;

    /**
     * Target folder for all images, the app-specific external pictures directory;
     * getExternalFilesDir can return null when external storage is unavailable.
     */
    private File dirFile = null;

    private final String MOREGAME_PICTURE_CONFIG = "MOREGAME_PICTURE_CONFIG";
    private final String JSON = "json";

    private SharedPreferences sharedPreferences = null;
    private String gameObjName;

    private UnityMessageListener unityMessageListener;

    protected MoreGames(Context context) {
        mContext = context;
        dirFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Also stores platform in the static MoreGamesActivityForJNI.PLATFORM, which
     * iconsInfoUrlBuilder puts into the request query.
     */
    protected MoreGames(Context context, int platform) {
        mContext = context;
        dirFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        MoreGamesActivityForJNI.PLATFORM = platform;
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context and return the
     * same object.
     */
    public static MoreGames getInstance(Context context) {
        if (instance == null) {
            instance = new MoreGames(context);
        }
        return instance;
    }

    /**
     * Must run before refreshIcons or the getters have anything to work with; the network request,
     * parsing and download scheduling all happen on a new thread, so it can be called from the UI
     * thread.
     */
    public void init() {
        sharedPreferences = mContext.getSharedPreferences(MOREGAME_PICTURE_CONFIG, Context.MODE_PRIVATE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = requestMoreGameData();
                String oldJson = sharedPreferences.getString(JSON, "");

                // The fresh response wins when it is non-empty and differs from the stored copy,
                // or nothing is stored; a null or empty response, e.g. after a non-200 reply,
                // falls back to the stored JSON, which parseJson turns into null if it too is
                // empty.
                if (!TextUtils.isEmpty(json) && (!json.equals(oldJson) || TextUtils.isEmpty(oldJson))) {
                    Log.d(TAG, "new json:" + json);

                    // commit writes synchronously, which blocks only this worker thread.
                    sharedPreferences.edit().putString(JSON, json).commit();

                    moreGameBean = parseJson(json);

                } else {
                    Log.d(TAG, "old json:" + oldJson);
                    moreGameBean = parseJson(oldJson);
                }

                //下载图片
                downLoadIcon(moreGameBean);
            }
        }).start();
    }

    /**
     * 获取没个更多游戏的json字符串
     */
    private String requestMoreGameData() {
        // Returns null only for a non-200 status; any exception is logged and yields whatever was
        // read so far, usually an empty string. Lines are joined without separators, which JSON
        // parsing tolerates.
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            // The query gains a trailing "&v=2&top"; if iconsInfoUrlBuilder returns null the
            // string starts with "null", new URL throws and the catch below leads to an empty
            // string being returned.
            String urlString = iconsInfoUrlBuilder() + "&v=2&top";

            if(MoreGamesActivityForJNI.DEBUG_INFO)
                Log.d(TAG, "icon infor url:" + urlString);

            Log.w(TAG, "icon infor url string:" + urlString);

            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            int response_code = connection.getResponseCode();

            if (HttpURLConnection.HTTP_OK != response_code)
                return null;

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response.toString();
    }

    /**
     * Returns null for empty input. Otherwise reads the three image URLs and then the apps array;
     * a missing or mistyped key throws JSONException, leaving the fields read before it set and
     * the rest at their defaults, and that partly filled bean is still returned.
     */
    private MoreGameBean parseJson(String jsonStr) {
        MoreGameBean moreGameBean = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return moreGameBean;
        }

        moreGameBean = new MoreGameBean();
        try {
            JSONObject data = new JSONObject(jsonStr);
            //解析data数据

            moreGameBean.btn_img = data.getString("btn_img");
            moreGameBean.default_app_icon = data.getString("default_app_icon");
            moreGameBean.secondary_btn_img = data.getString("secondary_btn_img");

            Log.i("parseJson------>", "btn_img: " + moreGameBean.btn_img);
            Log.i("parseJson------>", "default_app_icon: " + moreGameBean.default_app_icon);
            Log.i("parseJson------>", "secondary_btn_img: " + moreGameBean.secondary_btn_img);

            moreGameBean.apps = parseJsonAppBean(data.getJSONArray("apps"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moreGameBean;
    }

    private MoreGamesReultBean parseToResult(MoreGameBean moreGameBean) {
        MoreGamesReultBean moreGamesReultBean = new MoreGamesReultBean();
        moreGamesReultBean.defaultAppIconPath = parseUrlToFilePath(moreGameBean.default_app_icon);
        moreGamesReultBean.buttonImagePath = parseUrlToFilePath(moreGameBean.btn_img);
        moreGamesReultBean.smallButtonImagePath = parseUrlToFilePath(moreGameBean.secondary_btn_img);

        if (moreGameBean.apps != null) {
            int appsLength = moreGameBean.apps.size();
            for (int i = 0; i < appsLength; i++) {
                String path = parseUrlToFilePath(moreGameBean.apps.get(i).icon);
                moreGamesReultBean.IconsPath.put(i, path);
            }
        }
        return moreGamesReultBean;
    }

    /**
     * Maps an image URL to a file in dirFile named by the URL's last path segment, e.g.
     * ".../img/icon_a.png" gives "<dir>/icon_a.png" because the substring keeps the leading slash.
     * URLs ending in the same segment share one file. Creates the folder if absent.
     */
    private String parseUrlToFilePath(String url) {
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String moreGamesFileName = url.substring(url.lastIndexOf('/'));

        String moreGamesPath = dirFile.getAbsolutePath() + moreGamesFileName;

        return moreGamesPath;
    }

    /**
     * Stops at the first entry with a missing or mistyped field; entries parsed before it are
     * kept, so the list can be shorter than the array. Each entry needs all seven fields,
     * including the integer id.
     */
    private ArrayList<MoreGameBean.AppsBean> parseJsonAppBean(JSONArray jsonArray) {
        ArrayList<MoreGameBean.AppsBean> list = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                MoreGameBean.AppsBean appsBean = new MoreGameBean.AppsBean();
                appsBean.name = data.getString("name");
                appsBean.url = data.getString("url");
                appsBean.url_scheme = data.getString("url_scheme");
                appsBean.bundle_id = data.getString("bundle_id");
                appsBean.click_callback = data.getString("click_callback");
                appsBean.icon = data.getString("icon");
                appsBean.id = data.getInt("id");

                list.add(appsBean);

                Log.i("parseJson-app----->", "name: " + appsBean.name);
                Log.i("parseJson-app----->", "url: " + appsBean.url);
                Log.i("parseJson-app----->", "url_scheme: " + appsBean.url_scheme);
                Log.i("parseJson-app----->", "bundle_id: " + appsBean.bundle_id);
                Log.i("parseJson-app----->", "appClickCallback: " + appsBean.click_callback);
                Log.i("parseJson-app----->", "icon: " + appsBean.icon);
                Log.i("parseJson-app----->", "id: " + appsBean.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Downloads one image and reports the outcome through downloadCallback; tag says which result
     * field it fills, and index is the app's list position, or -1 for the three shared images.
     */
    class DownloadThread implements Runnable {
        public static final String TAG_BTN_IMG = "btn_img";
        public static final String TAG_DEFAULT_APP_ICON = "default_app_icon";
        public static final String TAG_SECONDARY_BTN_IMG = "secondary_btn_img";

        public static final String TAG_APP = "app";

        private String url = "";
        private String tag = "";
        private int index = -1;


        public DownloadThread(String aurl, String atag, int i) {
            url = aurl;
            tag = atag;
            index = i;
        }

        @Override
        public void run() {
            // A file already saved under the URL's name counts as success without any network
            // access, so images saved on an earlier run are reused.
            File imageFile = new File(parseUrlToFilePath(url));
            if (imageFile.exists()) {
                downloadCallback(true, imageFile.getAbsolutePath(), tag, index);
                Log.i(TAG, "run: DownloadThread file has been downloaded, return.");
                return;
            }

            InputStream is = null;
            try {
                if (url != null || url.length() > 0) {

                    URL imageUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    // Connect timeout of 5000 ms.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int responseCode = conn.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        downloadCallback(false, null, tag, index);
                        Log.w(TAG, "run: DownloadThread exception errorCode : " + responseCode);
                        return;
                    } else {
                        is = conn.getInputStream();
                    }
                } else {
                    downloadCallback(false, null, tag, index);
                    Log.w(TAG, "run: DownloadThread error url is null");
                    return;
                }
            } catch (Exception e1) {
                downloadCallback(false, null, tag, index);
                Log.w(TAG, "run: DownloadThread Exception : " + e1.getMessage());
                e1.printStackTrace();
                return;
            }

            //保存icon
            try {
                // The image is decoded and re-encoded, so the saved file is PNG whatever format
                // the server sent; a response that does not decode becomes an IOException and is
                // handled as a failed save.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null) {
                    throw new IOException("not an image: " + url);
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                // A failed save reports failure only, and removes what was written so that a later
                // run fetches the file again.
                imageFile.delete();
                downloadCallback(false, null, tag, index);
                Log.w(TAG, "run: DownloadThread save file IOException : " + e.getMessage());
                e.printStackTrace();
                return;
            }

            downloadCallback(true, imageFile.getAbsolutePath(), tag, index);
        }
    }

    /**
     * Starts a separate thread per non-empty image URL: up to three shared images plus one per app
     * icon, with the app's list position as index so results can be stored by position. Does
     * nothing when the bean is null.
     */
    private void downLoadIcon(MoreGameBean moreGameBean) {
        if (null == moreGameBean) {
            return;
        }

        // 保存 icon

        if (!TextUtils.isEmpty(moreGameBean.btn_img)) {

            String url = moreGameBean.btn_img;
            new Thread(new DownloadThread(url, DownloadThread.TAG_BTN_IMG, -1)).start();

        }
        if (!TextUtils.isEmpty(moreGameBean.default_app_icon)) {

            String url = moreGameBean.default_app_icon;
            new Thread(new DownloadThread(url, DownloadThread.TAG_DEFAULT_APP_ICON, -1)).start();

        }
        if (!TextUtils.isEmpty(moreGameBean.secondary_btn_img)) {

            String url = moreGameBean.secondary_btn_img;
            new Thread(new DownloadThread(url, DownloadThread.TAG_SECONDARY_BTN_IMG, -1)).start();

        }
        // apps is null when parseJson stopped at a missing top-level key.
        if (moreGameBean.apps == null) {
            return;
        }
        for (int i = 0; i < moreGameBean.apps.size(); i++) {
            MoreGameBean.AppsBean appsBean = moreGameBean.apps.get(i);
            if (appsBean != null && !TextUtils.isEmpty(appsBean.icon)) {

                String url = appsBean.icon;
                new Thread(new DownloadThread(url, DownloadThread.TAG_APP, i)).start();

            }
        }
    }

    /**
     * Clears the collected paths and reruns the downloads for the already parsed bean; files
     * already on disk complete at once through the existing-file check. Does nothing while init
     * has not yet produced a bean.
     */
    public void refreshIcons() {
        moreGamesReultBean = new MoreGamesReultBean();
        downLoadIcon(moreGameBean);
    }


    /**
     * 保存icon成功或者失败之后，回调
     */
    private void downloadCallback(boolean isSuccess, String localPath, String tag, int index) {
        // Synchronized on the instance because every download thread calls this concurrently and
        // they all write to the same result bean.
        synchronized (this) {
            Log.d(TAG, "isSuccess: " + isSuccess + " tag: " + tag + " localPath: " + localPath + " index:" + index);
            // A failure records nothing but still runs the completeness check below.
            if (isSuccess) {
                if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(localPath)) {
                    // Shared images must come with a negative index and app icons with a
                    // non-negative one, matching what downLoadIcon passes.
                    if (tag.equals(DownloadThread.TAG_BTN_IMG) && index < 0)
                        moreGamesReultBean.buttonImagePath = localPath;

                    if (tag.equals(DownloadThread.TAG_DEFAULT_APP_ICON) && index < 0)
                        moreGamesReultBean.defaultAppIconPath = localPath;

                    if (tag.equals(DownloadThread.TAG_SECONDARY_BTN_IMG) && index < 0)
                        moreGamesReultBean.smallButtonImagePath = localPath;

                    if (tag.equals(DownloadThread.TAG_APP) && index >= 0) {
                        if (moreGamesReultBean.IconsPath == null) {
                            moreGamesReultBean.IconsPath = new HashMap<>();
                        }
                        moreGamesReultBean.IconsPath.put(index, localPath);
                    }
                }
            }

            // Completion needs all three shared paths plus one map entry per app. Example: with 4
            // apps, once the three shared paths are set, the call that stores the last of indices
            // 0 to 3 makes the map size 4 equal the app count 4 and reaches noticeUi.
            if (!TextUtils.isEmpty(moreGamesReultBean.buttonImagePath)
                    && !TextUtils.isEmpty(moreGamesReultBean.defaultAppIconPath)
                    && !TextUtils.isEmpty(moreGamesReultBean.smallButtonImagePath)
                    && moreGameBean.apps != null
                    && moreGamesReultBean.IconsPath != null && moreGamesReultBean.IconsPath.size() == moreGameBean.apps.size()) {

                boolean isDownloadFinished = false;

                // Any empty path clears the flag and stops the scan; with zero apps the map is
                // empty, the loop never runs and the flag stays false, so noticeUi is not called.
                for (Map.Entry<Integer, String> m : moreGamesReultBean.IconsPath.entrySet()) {

                    if (TextUtils.isEmpty(m.getValue())) {
                        isDownloadFinished = false;
                        break;
                    } else {
                        isDownloadFinished = true;
                    }
                }

                if (isDownloadFinished) {
                    noticeUi();
                }
            }
        }
    }

    /**
     * Starts MoreGamesActivityForJNI from mContext with extra "or" fixed at 0 and "an" set to
     * animationType.
     */
    public void show(int animationType, HashMap<String, String> iconParams) {
        Intent intent = new Intent(mContext, MoreGamesActivityForJNI.class);
        intent.putExtra("or", 0);
        intent.putExtra("an", animationType);
        mContext.startActivity(intent);
    }

    public void show(int animationType) {
        show(animationType, null);
    }

    public void setListener(MoreGameListener listener) {
        this.listener = listener;
    }


    /**
     * Empties the shared static builder without reallocating it.
     */
    protected static void cleanStringCache() {
        Cache_StringBuilder.delete(0, Cache_StringBuilder.length());
    }

    /**
     * Builds the base request URL: the server base read with key STR_DOMIN through
     * Utils.getMetaData, then app name, language, UDID, and a query with device model, OS version,
     * app version, package name and platform. Returns null when the package info lookup fails.
     */
    private String iconsInfoUrlBuilder() {
        PackageManager manager = mContext.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return null;
        }
        cleanStringCache();

        Cache_StringBuilder.append(packageInfo.packageName);
        // The app name is the last dot-separated part of the package name, e.g.
        // com.example.samplegame gives samplegame.
        int index = Cache_StringBuilder.lastIndexOf(".");
        String app_name = Cache_StringBuilder.substring(index + 1);

        // e.g. a model "AB 12" becomes "AB_12", so it contains no spaces in the query.
        String model = Build.MODEL.replace(" ", "_");//替换空白字符

        // Cleared again because the builder still holds the package name.
        cleanStringCache();

        /*
        * 服务器/more/应用名/语言/UDID/?model=机型&sysVer=系统版本号&bundleVer=游戏发布版本&bundleID=包名&platform=平台
        * */

        Cache_StringBuilder.append(Utils.getMetaData(mContext, STR_DOMIN)).append("/more/")
                .append(app_name).append("/")
                .append(mContext.getResources().getConfiguration().locale.getLanguage())
                .append("/").append(UDID.getUDID(mContext))
                .append("/?model=").append(model)
                .append("&sysVer=").append(Build.VERSION.RELEASE)
                .append("&bundleVer=").append(packageInfo.versionName)
                .append("&bundleID=").append(packageInfo.packageName)
                .append("&platform=").append(MoreGamesActivityForJNI.PLATFORM);

        return Cache_StringBuilder.toString();
    }

    /**
     * Requires mContext to be an Activity, since the cast fails otherwise. Posts to the UI thread,
     * where the listener runs first; the Unity message goes to the object named by gameObjName
     * only when running under Unity with a listener set.
     */
    private void noticeUi() {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "MoreGameIconDowloaded 下载完成");

                if (listener != null)
                    listener.onMoreGameIconDowloaded();

                if(AppPlateform.isUnity3D()) {
                    if (unityMessageListener != null) {
                        unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDownloadImagesFinished", "icons download finished");
                    }
                }
            }
        });
    }

    /**
     * All-or-nothing: returns paths in app order 0 to n-1, or an empty list if the map is empty or
     * any path is empty or points to a missing file. Example: files for 0 and 1 exist but the file
     * for 2 is gone, so the result is empty.
     */
    public ArrayList<String> getIconsPath() {
        Log.d(TAG, "getIconsPath is call ");

        ArrayList<String> ret_list = new ArrayList<>();

        if(moreGamesReultBean.IconsPath == null || moreGamesReultBean.IconsPath.size() <= 0)
            ret_list = new ArrayList<>();
        else {
            ret_list = new ArrayList<>();
            // Reads keys 0 to size-1, relying on downloadCallback keying entries by app position;
            // a gap yields a null entry, which the check below turns into an empty list.
            for (int i = 0; i < moreGamesReultBean.IconsPath.size(); i++)
                ret_list.add(moreGamesReultBean.IconsPath.get(i));
        }
        if(ret_list != null) {
            for(String inner_path : ret_list)
            {
                if(TextUtils.isEmpty(inner_path))
                {
                    Log.e(TAG, "IconsPath has illegal path so return an empty list");
                    ret_list = new ArrayList<>();
                    break;
                }
                else
                {
                    File tmpFile = new File(inner_path);
                    if(tmpFile.exists())
                    {

                    }
                    else
                    {
                        Log.e(TAG, "IconsPath has illegal path so return an empty list");
                        ret_list = new ArrayList<>();
                        break;
                    }
                }
            }

            Log.i(TAG, "IconsPath is ok,  value is " + ret_list);

            return ret_list;

        }
        else
        {
            return ret_list;
        }
    }

    /**
     * Returns the saved main button image path, or an empty string when none is recorded or the
     * file no longer exists.
     */
    public String getButtonImagePath() {
        String ret_val = moreGamesReultBean.buttonImagePath;

        Log.d(TAG, "getButtonImagePath is called , value: " + ret_val);

        if(TextUtils.isEmpty(ret_val))
            ret_val = "";
        else
        {
            File tmpFile = new File(ret_val);
            if (tmpFile.exists())
            {
                Log.i(TAG, "ButtonImagePath is ok,  value is " + ret_val);
            }
            else
            {
                Log.e(TAG, "ButtonImagePath is illegal,");
                ret_val = "";
            }
        }

        return ret_val;
    }

    /**
     * Same rule as getButtonImagePath, for the default app icon.
     */
    public String getDefaultAppIconPath() {
        String ret_val = moreGamesReultBean.defaultAppIconPath;
        Log.d(TAG, "getDefaultAppIconPath is called , value: " + ret_val);

        if (TextUtils.isEmpty(ret_val))
            ret_val = "";
        else {
            File tmpFile = new File(ret_val);
            if (tmpFile.exists()) {
                Log.i(TAG, "DefaultAppIconPath is ok,  value is " + ret_val);
            } else {
                Log.e(TAG, "DefaultAppIconPath is illegal,");
                ret_val = "";
            }
        }

        return ret_val;
    }

    /**
     * Uses the map entry for app position 0; returns an empty string when it is absent, empty or
     * its file is missing.
     */
    public String getFirstAppIconPath() {
        String ret_val = null;
        if(moreGamesReultBean.IconsPath == null || moreGamesReultBean.IconsPath.size() <= 0)
            ret_val = null;
        else
            ret_val = moreGamesReultBean.IconsPath.get(0);

        Log.d(TAG, "getFirstAppIconPath is called , value: " + ret_val);

        if(TextUtils.isEmpty(ret_val))
            ret_val = "";
        else
        {
            File tmpFile = new File(ret_val);
            if (tmpFile.exists())
            {
                Log.i(TAG, "FirstAppIconPath is ok,  value is " + ret_val);
            }
            else
            {
                Log.e(TAG, "FirstAppIconPath is illegal,");
                ret_val = "";
            }

        }

        return ret_val;
    }

    /**
     * Same rule as getButtonImagePath, for the secondary button image.
     */
    public String getSmallButtonImagePath() {
        String ret_val = moreGamesReultBean.smallButtonImagePath;

        Log.d(TAG, "getSmallButtonImagePath is called , value: " + ret_val);

        if(TextUtils.isEmpty(ret_val))
            ret_val = "";
        else
        {
            File tmpFile = new File(ret_val);
            if (tmpFile.exists())
            {
                Log.i(TAG, "SmallButtonImagePath is ok,  value is " + ret_val);
            }
            else
            {
                Log.e(TAG, "SmallButtonImagePath is illegal,");
                ret_val = "";
            }
        }

        return ret_val;
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    public String getGameObjName() {
        return gameObjName;
    }

    /**
     * Names the Unity object that noticeUi sends its completion message to.
     */
    public void setGameObjName(String gameObjName) {
        this.gameObjName = gameObjName;
    }

    /**
     * Joins the getIconsPath result with commas, e.g. "/d/a.png,/d/b.png", trimming the trailing
     * comma; returns an empty string when that list is empty.
     */
    public String getIconsPathForUntiy3D() {

        String ret_val = "";

        ArrayList<String> iconsPath = getIconsPath();
        if (iconsPath == null || iconsPath.isEmpty()) {
            return ret_val;
        }

        for (String inner_path : iconsPath) {
            ret_val += inner_path + ",";


        }

        if(ret_val.endsWith(","))
            ret_val = ret_val.substring(0, ret_val.lastIndexOf(","));

        return ret_val;
    }
}
