package com.pelmenix.unityandroidpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.pelmenix.contentprovider.NextwaveContentProvider;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OverrideUnityPlayerActivity extends MessagingUnityPlayerActivity {

    /**
     * Set in onCreate, so it refers to the most recently created activity; instance() returns it
     * for static callers.
     */
    public static OverrideUnityPlayerActivity INSTANCE = null;
    /**
     * Holds the application context, not the activity, so it stays valid for work that outlives a
     * single window.
     */
    public Context context;
    /**
     * Extras keys checked by checkAnyNewIntent, in this priority order: internal deep link,
     * external link, challenge, challenge reply, update. Each key also names the SharedPreferences
     * entry its value is stored under.
     */
    public static final String CHALLENGE_DATA ="challengedata";
    public static final String CHALLENGE_REPLY_DATA ="challengeReplyData";
    public static final String UPDATE_DATA ="updateData";
    public static final String INTERNAL_DEEP_LINKING_DATA ="internalDeepLinkingData";
    public static final String EXTERNAL_LINK ="ExternalLink";
    public static final String GOOGLE_PLAY_STORE ="GooglePlayStore";
    /**
     * Keeps the raw intent of the last activity result forwarded to Unity, so callers can read
     * extras that do not survive the JSON string conversion.
     */
    public static Intent onActivityResultIntent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any other setup so static callers can reach the activity as soon as the
        // superclass has created it.
        INSTANCE = this;

        // Full screen: hides the status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above, lets the game draw into the display cutout area on the short
            // screen edges instead of leaving a black band.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        context = getApplicationContext();
        //===========Screen recording size==================
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // screenDensity is later passed to createVirtualDisplay so the mirrored display uses the
        // real screen's dpi.
        screenDensity = metrics.densityDpi;
         int RECORDER_DISPLAY_WIDTH = metrics.widthPixels;
         int RECORDER_DISPLAY_HEIGHT = metrics.heightPixels;
         boolean isLandscape = true;// false for portrait
        if(isLandscape)
        {
            if(RECORDER_DISPLAY_WIDTH <= 640)
            {
                RECORDER_DISPLAY_WIDTH =640;
                RECORDER_DISPLAY_HEIGHT =480;
            }else if(RECORDER_DISPLAY_WIDTH <= 720)
            {
                RECORDER_DISPLAY_WIDTH =720;
                RECORDER_DISPLAY_HEIGHT =480;
            }else if(RECORDER_DISPLAY_WIDTH <= 1280)
            {
                RECORDER_DISPLAY_WIDTH =1280;
                RECORDER_DISPLAY_HEIGHT =720;
            }else
            {
                RECORDER_DISPLAY_WIDTH =640;
                RECORDER_DISPLAY_HEIGHT =480;
            }
        }else
        {
            if(RECORDER_DISPLAY_HEIGHT <= 640)
            {
                RECORDER_DISPLAY_WIDTH =480;
                RECORDER_DISPLAY_HEIGHT =640;
            }else if(RECORDER_DISPLAY_HEIGHT <= 720)
            {
                RECORDER_DISPLAY_WIDTH =480;
                RECORDER_DISPLAY_HEIGHT =720;
            }else if(RECORDER_DISPLAY_HEIGHT <= 1280)
            {
                RECORDER_DISPLAY_WIDTH =720;
                RECORDER_DISPLAY_HEIGHT =1280;
            }else
            {
                RECORDER_DISPLAY_WIDTH =480;
                RECORDER_DISPLAY_HEIGHT =640;
            }
        }

    }

    public void printTheLog(String log)
    {
        // Plain passthrough to standard output so the game can write into the device log through
        // this activity.
        System.out.println(log);
    }

    @Override
    public void onNewIntent(Intent intent) {

        // Replaces the stored intent so the onResume that follows reads the new extras and URI
        // through getIntent in checkAnyNewIntent.
        setIntent(intent);

    }


    /**
     * True only until the first onResume finishes; distinguishes a cold launch from later returns
     * to the activity.
     */
    private boolean isFirstResume = true;
    /**
     * Called from every onResume. Extras win over the URI: if the bundle converts to more than
     * four characters of JSON, the first matching known key is stored and removed, otherwise on
     * first resume the whole bundle is saved under IntentExtras. Without extras, later resumes
     * forward an NwQuery URI parameter, and the first resume clears stale challenge data.
     */
    private void checkAnyNewIntent() {
        System.out.println("=====checkAnyNewIntent called=========");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            String extrasData = "";
            if (extras != null) {
                extrasData = bundleToJson(extras).toString();
            }
            // An empty bundle becomes "{}", only two characters, so this length test admits only
            // bundles holding at least one key, such as {"a":1} with seven.
            if (extrasData != null && extrasData.length() > 4) {
                {
                    System.out.println("checkAnyNewIntent extras:" + bundleToJson(extras).toString());
                }
                JSONObject jsonData = bundleToJson(extras);
                if (jsonData.has(INTERNAL_DEEP_LINKING_DATA)) {
                    checkAnyNewInternalDeepLinkingData(jsonData);
                    // Removing the handled extra stops the same payload from being stored again
                    // when the activity resumes with the unchanged intent.
                    getIntent().removeExtra(INTERNAL_DEEP_LINKING_DATA);
                }else if (jsonData.has(EXTERNAL_LINK))
                {
                    checkAnyNewExternalLinkData(jsonData);
                    getIntent().removeExtra(EXTERNAL_LINK);
                } else if (jsonData.has(CHALLENGE_DATA)) {
                    checkAnyNewChallengeData(jsonData);
                    getIntent().removeExtra(CHALLENGE_DATA);
                } else if (jsonData.has(CHALLENGE_REPLY_DATA)) {
                    checkAnyNewChallengeReplyData(jsonData);
                    getIntent().removeExtra(CHALLENGE_REPLY_DATA);
                } else if (jsonData.has(UPDATE_DATA)) {
                    checkAnyNewUpdateData(jsonData);
                    getIntent().removeExtra(UPDATE_DATA);
                }
                else if (isFirstResume) {

                    // On a cold launch with unrecognised extras, challenge entries left from an
                    // earlier session are cleared and the whole extras JSON replaces the previous
                    // IntentExtras value for checkAnyNewIntentExtras to hand to the game.
                    removeAnyOldChallengeData();//Remove any old data
                    removeAnyOldChallengeReplyData();
                    SharedPreferences pref =
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor sharedPrefEditor = pref.edit();
                    sharedPrefEditor.remove("IntentExtras");
                    sharedPrefEditor.commit();
                    sharedPrefEditor.putString("IntentExtras", jsonData.toString());
                    sharedPrefEditor.commit();
                }
                System.out.println("0000000");
                // The admin flag is looked for in the intent's URI regardless of which extras
                // branch ran above.
                checkThisIsAdminUser(intent);

            } else if (!isFirstResume && intent.getData() != null) {
                System.out.println("=====checkAnyNewIntent getQueryParameter======");
                Uri uri = intent.getData();
                if(uri != null) {
                    String value = uri.getQueryParameter("NwQuery");
                    if(value != null)
                    {
                        String gameObjectName = "MarshMallowPermission";
                        String methodName = "onNewNwQuery";
                        // The raw NwQuery value is sent unparsed; clearing the data afterwards
                        // keeps the same query from being sent on the next resume.
                        UnityPlayer.UnitySendMessage(gameObjectName, methodName, value);
                        intent.setData(null);
                    }else
                    {
                        System.out.println("1111111");
                        checkThisIsAdminUser(intent);
                    }
                }else
                {
                    System.out.println("uri is nullll");
                }
            } else if (isFirstResume) {

                System.out.println("222222222");
                checkThisIsAdminUser(intent);
                removeAnyOldChallengeData();
                removeAnyOldChallengeReplyData();
            }
        }
    }

    /**
     * Reads the isAdminUser query parameter from the intent URI and hands it to the game's
     * setThisIsAdminUser after 18000 ms, that is 18 seconds. The URI is cleared first so neither
     * this method nor the NwQuery branch sees the same value again.
     */
    private void checkThisIsAdminUser(Intent intent) {
        System.out.println("checkThisIsAdminUser called");
        if(intent != null) {
            Uri uri = intent.getData();
            if(uri != null) {
                final String value = uri.getQueryParameter("isAdminUser");
                if(value != null)
                {
                    System.out.println("===isAdminUser Received from intent=="+value);
                    intent.setData(null);
                    // Passed to Unity after a delay
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String gameObjectName = "MarshMallowPermission";
                            String methodName = "setThisIsAdminUser";
                            System.out.println("===isAdminUser passed to method setThisIsAdminUser() in MarshMallowPermission==" + value);
                            UnityPlayer.UnitySendMessage(gameObjectName, methodName, value);
                        }
                    }, 18000);

                }else
                {
                    System.out.println("checkThisIsAdminUser value is nullll");
                }
            }
            else
            {
                System.out.println("checkThisIsAdminUser uri is nullll");
            }
        }
    }

    /**
     * Sends the stored IntentExtras JSON to the named game object and method, or an empty string
     * when nothing was saved; the editor obtained here is not needed for the read.
     */
    public void checkAnyNewIntentExtras(String gameObjectName,String methodName) {

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefEditor = pref.edit();

        UnityPlayer.UnitySendMessage(gameObjectName, methodName, pref.getString("IntentExtras", ""));
    }

    /**
     * Stores the deep-link string under its own key. The remove is committed on its own first, so
     * if the key is missing from the JSON the stored value ends up as an empty string rather than
     * a stale one.
     */
    private  void checkAnyNewInternalDeepLinkingData(JSONObject jsonData)
    {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefEditor = pref.edit();
        sharedPrefEditor.remove(INTERNAL_DEEP_LINKING_DATA);
        sharedPrefEditor.commit();
        String internalDeepLinkingData = getInternalDeepLinkingData(jsonData);
        sharedPrefEditor.putString(INTERNAL_DEEP_LINKING_DATA, internalDeepLinkingData);
        sharedPrefEditor.commit();

    }
    private  void checkAnyNewExternalLinkData(JSONObject jsonData)
    {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefEditor = pref.edit();
        sharedPrefEditor.remove(EXTERNAL_LINK);
        sharedPrefEditor.commit();
        String externalLinkData = getExternalLinkData(jsonData);
        sharedPrefEditor.putString(EXTERNAL_LINK, externalLinkData);
        sharedPrefEditor.commit();
    }
    /**
     * Same store pattern as the deep-link method, but the value carries a millisecond timestamp
     * suffix from getChallengeData, so two identical challenges still differ when stored.
     */
    private void checkAnyNewChallengeData(JSONObject jsonData) {

        removeAnyOldChallengeData();
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefEditor = pref.edit();
        String challengeData = getChallengeData(jsonData);
        sharedPrefEditor.putString(CHALLENGE_DATA, challengeData);
        sharedPrefEditor.commit();
    }


    private void removeAnyOldChallengeData() {

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefEditor = pref.edit();
        sharedPrefEditor.remove(CHALLENGE_DATA);
        sharedPrefEditor.commit();
    }

    private void checkAnyNewChallengeReplyData(JSONObject jsonData) {

        removeAnyOldChallengeReplyData();
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefEditor = pref.edit();
        String challengeReplyData = getChallengeReplyData(jsonData);
        sharedPrefEditor.putString(CHALLENGE_REPLY_DATA, challengeReplyData);
        sharedPrefEditor.commit();

    }


    private void removeAnyOldChallengeReplyData() {

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefEditor = pref.edit();
        sharedPrefEditor.remove(CHALLENGE_REPLY_DATA);
        sharedPrefEditor.commit();
    }

    /**
     * Stores the update payload under UPDATE_DATA, replacing any previous value; a missing or
     * non-string key leaves an empty string.
     */
    private void checkAnyNewUpdateData(JSONObject jsonData) {

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefEditor = pref.edit();
        sharedPrefEditor.remove(UPDATE_DATA);
        sharedPrefEditor.commit();
        String updateData = getUpdateData(jsonData);
        sharedPrefEditor.putString(UPDATE_DATA, updateData);
        sharedPrefEditor.commit();
    }

    /**
     * Serialises the whole JSON object; returns an empty string instead of throwing if conversion
     * fails.
     */
    private String getDataAsJsonString(JSONObject jsonData) {

        String mplData = "";
        try {
            mplData = jsonData.toString();

        } catch (Exception e) {
        }
        return mplData;
    }

    /**
     * Each of these getters returns the string at its key, or "" when the key is absent, since
     * getString throws JSONException for a missing key and the exception is swallowed.
     */
    private String getUpdateData(JSONObject jsonData) {

        String updateData = "";
        try {
            updateData = jsonData.getString(UPDATE_DATA);

        } catch (JSONException e) {
        }
        return updateData;
    }

    private String getChallengeReplyData(JSONObject jsonData) {

        String challengeReplyData = "";
        try {
            challengeReplyData = jsonData.getString(CHALLENGE_REPLY_DATA);
            // Example: a reply value "abc" read at time 1700000000000 is stored as
            // "abc|1700000000000"; nothing is appended when the key is missing.
            challengeReplyData += "|" + System.currentTimeMillis();
        } catch (JSONException e) {
        }
        return challengeReplyData;
    }

    private String getChallengeData(JSONObject jsonData) {

        String challengeData = "";
        try {
            challengeData = jsonData.getString(CHALLENGE_DATA);
            // Appends "|" and the current epoch milliseconds, e.g. "xyz" becomes "xyz|<millis>",
            // letting the reader tell a fresh challenge from an old one.
            challengeData += "|" + System.currentTimeMillis();

        } catch (JSONException e) {
        }
        return challengeData;
    }
    private String getInternalDeepLinkingData(JSONObject jsonData) {

        String internalDeepLinkingData = "";
        try {
            internalDeepLinkingData = jsonData.getString(INTERNAL_DEEP_LINKING_DATA);

        } catch (JSONException e) {
        }
        return internalDeepLinkingData;
    }

    private String getExternalLinkData(JSONObject jsonData) {

        String externalLinkData = "";
        try {
            externalLinkData = jsonData.getString(EXTERNAL_LINK);

        } catch (JSONException e) {
        }
        return externalLinkData;
    }


    @Override
    protected void onDestroy() {
        try {
            // Superclass exceptions are swallowed so the projection, recorder, virtual display and
            // download receiver below are still released.
            super.onDestroy();
        }catch (Exception e)
        {

        }
        // Projection goes first so its callback is unregistered before the recorder it feeds is
        // released.
        destroyMediaProjection();
        if(mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if(virtualDisplay != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                virtualDisplay.release();
            }
            virtualDisplay = null;
        }
        try {
            // The receiver is only registered while a DownloadManager download is pending and
            // unregisters itself on completion, so this call often throws, which is ignored.
            unregisterReceiver(onComplete);
        } catch (Exception e) {
        }

    }
    @Override
    protected void onPause() {
        try {
            super.onPause();
        }catch (Exception e)
        {

        }

    }

    @Override
    protected void onResume() {

        try {
            super.onResume();
        }catch (Exception e)
        {

        }
        System.out.println("======OverrideUnityPlayerActivity onResume=========");
            // Intent checks run after the superclass resume so Unity is running when messages are
            // sent; isFirstResume flips only after this first pass.
            checkAnyNewIntent();
        isFirstResume = false;
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        }catch (Exception e)
        {

        }

    }

    public static OverrideUnityPlayerActivity instance() {
        return INSTANCE;
    }

    /**
     * Copies each bundle entry into a JSON object using the value's own type, skipping null keys;
     * a value JSONObject rejects is dropped silently. Null bundles or key sets give an empty
     * object "{}".
     */
    private JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) return json;
        Set<String> keys = bundle.keySet();
        if (keys == null) return json;
        for (Iterator<String> i = keys.iterator(); i != null && i.hasNext(); ) {
            String key = i.next();
            if (key == null) continue;
            try {
                json.put(key, bundle.get(key));
            } catch (JSONException e) {

            }
        }
        return json;
    }
    /**
     * Forwards a permission result to Unity as "code|perm1,perm2|grant1,grant2". Example: request
     * 7 with CAMERA granted (0) and RECORD_AUDIO denied (-1) gives
     * "7|android.permission.CAMERA,android.permission.RECORD_AUDIO|0,-1". With no permissions it
     * sends "7|None|-1"; with permissions but no grant results nothing is sent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,grantResults);
        try {
            if (permissions != null && permissions.length > 0) {
                String result = requestCode + "|" + permissions[0];
                if (permissions.length > 1) {
                    for (byte i = 1; i < permissions.length; i++) {
                        result += "," + permissions[i];
                    }
                }
                // An empty grant array can arrive when the request is interrupted; in that case
                // the partly built string is dropped and Unity gets no callback.
                if (grantResults == null || grantResults.length <= 0)
                    return;
                result += "|" + grantResults[0];
                if (grantResults.length > 1) {
                    for (byte i = 1; i < grantResults.length; i++) {
                        result += "," + grantResults[i];
                    }
                }
                SendRequestResultToUnity(result);
            } else {
                String result = requestCode + "|None|-1" ;
                SendRequestResultToUnity(result);
            }
        }catch (ArrayIndexOutOfBoundsException e)
        {

        }
    }

    private void SendRequestResultToUnity(String result)
    {
        String gameObjectName = "MarshMallowPermission";
        String methodName = "onRequestPermissionsResult";
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, result);
    }


    /**
     * Compares this package with the package of the top activity of the single most recent task;
     * any failure, such as an empty task list, yields false.
     */
    private boolean isAppInForeground(Context context) {
        if (context == null) return false;

        try {
            String topPackage = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
            String currentPackage = context.getPackageName();
            return currentPackage.equals(topPackage);
        } catch (Exception e) {
            return false;
        }
    }
    // Screen recording permission result, or any other activity result forwarded to Unity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The screen-capture consent result is consumed only when it matches
        // RECORDING_REQUEST_CODE, a request is pending and the user accepted; everything else,
        // including a refused capture, falls through to the generic forwarding below.
        if (requestCode == RECORDING_REQUEST_CODE && isScreenRecordingRequest && resultCode == Activity.RESULT_OK) {
            isScreenRecordingRequest = false;
            System.out.println("======onActivityResult=========111111");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                createMediaProjection(resultCode,intent);
            }
        }else {
            // Any other result drops an existing projection and clears the pending flag, so a
            // refused capture prompt does not leave recording half set up.
            destroyMediaProjection();
            isScreenRecordingRequest =false;
            // Format is "requestCode|resultCode|extras", e.g. "42|-1|{\"token\":\"t\"}" for
            // RESULT_OK with one extra, or "42|0|None" when there is no intent or no extras.
            String result = requestCode + "|" + resultCode + "|";
            if (intent != null) {
                System.out.println("======intent is not null========");
                if (intent.getExtras() != null) {
                    result += bundleToJson(intent.getExtras());
                } else {
                    result += "None";
                }
            } else {
                result += "None";
            }
            onActivityResultIntent = intent;
            String gameObjectName = "MarshMallowPermission";
            String methodName = "onActivityResult";
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, result);
        }
    }


    /**
     * Base name of the APK without ".apk"; written by every download, install and delete entry
     * point and read back by UpdateApp and the DownloadManager receiver.
     */
    private String newApkfileName;
    // UpdateApp AsyncTask which does downloading of apk in background.
    Intent installIntent = null;
    private UpdateApp updateApp = null;
    private boolean isDownloaded = false;

    /**
     * Cancels any running download, then starts a fresh UpdateApp on the application context; the
     * file name must be set before execute because doInBackground reads newApkfileName.
     */
    public void downloadAndInstallNow(String url,String newfileName)
    {
        cancelTheDownload();
        newApkfileName = newfileName;
        updateApp = null;
        updateApp = new UpdateApp();
        updateApp.setContext(getApplicationContext());
        updateApp.execute(url);

    }
    public void cancelTheDownload()
    {
        // Only a RUNNING task is cancelled; doInBackground checks isCancelled between chunks, so
        // the download stops at the next read rather than at once.
        if(updateApp != null &&  updateApp.getStatus() == AsyncTask.Status.RUNNING) {
            updateApp.cancel(true);
        }
    }

    public boolean isDownloaded()
    {
        return isDownloaded;
    }
    private void createInstallIntentAndInstallNow(Context context,String newfileName)
    {
        installIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File fileLocation = new File(context.getExternalFilesDir(null), newfileName);
            if(fileLocation.exists()) {
                isDownloaded = true;
                Uri apkUri = NextwaveContentProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".ok", fileLocation);
                installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // Grants URI access to every activity that can handle the APK view intent, so
                // whichever installer the system picks can read the file.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, apkUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }else
            {
                isDownloaded = false;
                String gameObjectName = "MarshMallowPermission";
                String methodName = "onDownloadedFileNotExist";
                UnityPlayer.UnitySendMessage(gameObjectName, methodName, "FileNotFound");
            }
        }else
        {
            File fileLocation = new File(context.getFilesDir(), newfileName);
            if(fileLocation.exists()) {
                isDownloaded = true;
                installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(fileLocation), "application/vnd.android.package-archive");
            }else
            {
                isDownloaded = false;
                String gameObjectName = "MarshMallowPermission";
                String methodName = "onDownloadedFileNotExist";
                UnityPlayer.UnitySendMessage(gameObjectName, methodName, "FileNotFound");
            }
        }

        if(installIntent != null) {
            context.startActivity(installIntent);
        }
    }

    /**
     * Returns true as soon as any network reported by the system is in the CONNECTED state; false
     * if none are or the list is null.
     */
    public boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        boolean result = false;
        ConnectivityManager connec =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connec.getAllNetworkInfo();
        // Check for network connections

        if (info != null ) {
            for (int i = 0; i < info.length; i++) {
                if(info[i] == null)
                {
                    continue;
                }
                if ( info[i].getState()==NetworkInfo.State.CONNECTED){
                    result = true;
                    return result;

                }

            }
        }

        return result;
    }

    /**
     * Runs on the UI thread and appends ".apk" to the given base name. A prepared intent is
     * launched only if the file still exists at the location that matches this API level; without
     * a prepared intent it rebuilds one, which performs the same existence check.
     */
    public void installNow(final String fileName)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newApkfileName = fileName;
                String newfileName = newApkfileName+".apk";
                if(installIntent != null) {
                    File fileLocation = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileLocation = new File(getApplicationContext().getExternalFilesDir(null), newfileName);

                    } else {

                        fileLocation = new File(getApplicationContext().getFilesDir(), newfileName);
                    }
                    if(fileLocation.exists()) {
                        isDownloaded = true;
                        startActivity(installIntent);
                    }else
                    {
                        isDownloaded = false;
                        String gameObjectName = "MarshMallowPermission";
                        String methodName = "onDownloadedFileNotExist";
                        UnityPlayer.UnitySendMessage(gameObjectName, methodName, "FileNotFound");
                    }
                }else
                {
                    System.out.println("installIntent is nullllll.");
                    createInstallIntentAndInstallNow(getApplicationContext(),newfileName);
                }

            }
        });

    }
    // Installs the apk silently through su (rooted devices only)
    public void silentInstallAPK(final String fileName)
    {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                newApkfileName = fileName;
                String newfileName = newApkfileName+".apk";
                try {
                    File fileLocation = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileLocation = new File(getApplicationContext().getExternalFilesDir(null), newfileName);

                    } else {

                        fileLocation = new File(getApplicationContext().getFilesDir(), newfileName);
                    }
                    if (fileLocation != null && fileLocation.exists()) {
                        isDownloaded = true;
                        String apkPath = fileLocation.getAbsolutePath();
                        // Escapes single quotes for the shell, e.g. /data/a'b.apk becomes
                        // /data/a'\''b.apk, so the path stays one argument inside the quotes
                        // below.
                        apkPath = apkPath.replace("'","'\\''");

                        // pm install -r replaces an already installed package while keeping its
                        // data; failures, including a missing su binary, are swallowed by the
                        // catch below.
                        String installCommand  = "pm install -r '"+apkPath+"'";
                        Process proc = Runtime.getRuntime().exec(new String[]{"su","-c",installCommand});
                        proc.waitFor();

                    } else {
                        isDownloaded = false;
                        String gameObjectName = "MarshMallowPermission";
                        String methodName = "onDownloadedFileNotExist";
                        UnityPlayer.UnitySendMessage(gameObjectName, methodName, "FileNotFound");
                    }
                }catch (Exception e)
                {

                }


            }
        });

    }
    /**
     * Resets isDownloaded and removes "<fileName>.apk" from the per-version download location on
     * the UI thread; a missing file is not an error.
     */
    public void deleteOldFile(final String fileName)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isDownloaded =false;
                newApkfileName = fileName;
                String newfileName = newApkfileName+".apk";
                try {
                    File fileLocation = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileLocation = new File(getApplicationContext().getExternalFilesDir(null), newfileName);

                    } else {

                        fileLocation = new File(getApplicationContext().getFilesDir(), newfileName);
                    }
                    if (fileLocation != null && fileLocation.exists()) {
                        fileLocation.delete();

                    }
                }catch (Exception e)
                {

                }
            }
        });

    }

    /**
     * Alternative download path: the system DownloadManager saves "<newfileName>.apk" into the
     * public Downloads directory, and onComplete starts the installer when that download id
     * finishes.
     */
    public void downloadNowByDownloadManager(final String url,final String newfileName)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newApkfileName = newfileName;
                try {
                    File newAPKFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), newfileName + ".apk");
                    // An older copy is removed first so the finished file keeps the exact name
                    // that onComplete rebuilds from newApkfileName.
                    if (newAPKFile.exists()) {
                        newAPKFile.delete();
                    }
                }catch (Exception e)
                {

                }
                Uri download_Uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(download_Uri);
                // Either Wi-Fi or mobile data may be used, but not while roaming.
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                request.setTitle("WCC RIVALS CASH TOURNAMENT");
                request.setDescription("Play and win real money!");
                request.setVisibleInDownloadsUi(true);

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, newfileName+".apk");

                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // The id returned here is the only link between this request and the completion
                // broadcast, which may be sent for other downloads too.
                refid = downloadManager.enqueue(request);
                // Registered after enqueue and unregistered in onReceive, so one download has at
                // most one listener at a time.
                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        });

    }

    private long refid;

    /**
     * Handles a DownloadManager completion: unregisters itself first so it fires once, ignores
     * broadcasts without an id (-1) or for another download, tells the game "1" via
     * onDownloadCompleted, then opens the installer with the same content-URI or file-URI choice
     * as createInstallIntentAndInstallNow, but for the public Downloads file.
     */
    BroadcastReceiver onComplete=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(onComplete);

            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (referenceId != -1) {

                    if(referenceId == refid)
                    {

                        String gameObjectName = "MarshMallowPermission";
                        String methodName = "onDownloadCompleted";
                        UnityPlayer.UnitySendMessage(gameObjectName, methodName, "1");

                        File fileLocation = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), newApkfileName+".apk");


                        // A local intent, separate from the installIntent field, so this path does
                        // not affect what installNow reuses.
                        Intent installIntent = null;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri apkUri = NextwaveContentProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".ok", fileLocation);

                            installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                context.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }else
                        {
                            installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setDataAndType(Uri.fromFile(fileLocation), "application/vnd.android.package-archive");
                        }
                        context.startActivity(installIntent);
                    }

                }

            }
        }
    };

    /**
     * Request code for the screen-capture consent dialog, matched in onActivityResult.
     */
    public static final int RECORDING_REQUEST_CODE = 10000;//Screen Recording permission request
    /**
     * Returns the "_data" column of the first row matching the query, or null when the cursor is
     * null or empty; the cursor is closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        String column = "_data";
        String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Launches another installed app with string extras parsed from keyWithData. Example:
     * "user|42,mode|x" puts user=42 and mode=x; a pair without "|" is skipped and anything after a
     * second "|" is ignored. Afterwards this app either kills its process or just finishes.
     */
    public void startTheNewActivity(String targetPackageName,String keyWithData,boolean isWantToKillProcess)
    {
        Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(targetPackageName);
        if (null != launchIntent) {
            String[] data = keyWithData.split(",");
            if(data != null) {
                for (byte i = 0; i < data.length; i++) {
                    String[] keyWithValue = data[i].split("\\|");
                    if (keyWithValue.length > 1) {
                        launchIntent.putExtra(keyWithValue[0], keyWithValue[1]);
                    }
                }


                startActivity(launchIntent);
                if (isWantToKillProcess) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    finish();
                }
            }

        } else {
            // Shown when the target package has no launcher activity, for example because it is
            // not installed.
            Toast.makeText(getApplicationContext(), " launch Intent not available in this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns RESULT_OK to the caller with the target app's launch intent, filled with the same
     * key|value extras format, then finishes; nothing happens beyond the toast if the package has
     * no launch intent.
     */
    public void setTheResult(String targetPackageName,String keyWithData)
    {
        Intent returnIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(targetPackageName);
        if (null != returnIntent) {
            String[] data = keyWithData.split(",");
            if(data != null) {
                for (byte i = 0; i < data.length; i++) {
                    String[] keyWithValue = data[i].split("\\|");
                    if (keyWithValue.length > 1) {
                        returnIntent.putExtra(keyWithValue[0], keyWithValue[1]);
                    }
                }
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Launch Intent not available in this device", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same key|value parsing as above but into an empty intent, so the caller receives only the
     * extras.
     */
    public void setTheResult(String keyWithData)
    {
        Intent returnIntent = new Intent();
        String[] data = keyWithData.split(",");
        if(data != null) {
            for (byte i = 0; i < data.length; i++) {
                String[] keyWithValue = data[i].split("\\|");
                if (keyWithValue.length > 1) {
                    returnIntent.putExtra(keyWithValue[0], keyWithValue[1]);
                }
            }
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

    }

    /**
     * Background download of the APK over HttpURLConnection into the per-version location,
     * reporting progress, cancellation, failure and completion to MarshMallowPermission, then
     * starting the installer directly from the worker thread.
     */
    private class UpdateApp extends AsyncTask<String, Void, Void> {
        private Context context;

        public void setContext(Context contextf) {
            context = contextf;
        }

        @Override
        protected Void doInBackground(String... urls) {


            try {

                // Clears the previous installer intent and flag first, so installNow does not
                // reuse stale state while this download is in progress.
                installIntent = null;
                isDownloaded = false;
                URL url = new URL(urls[0]);
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                        .openConnection();
                httpUrlConnection.connect();
                // Forces the request to complete before the body is read; the status code itself
                // is not checked.
                httpUrlConnection.getResponseCode();
                final String newfileName = newApkfileName + ".apk";

                FileOutputStream fos = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File newAPKFile = new File(context.getExternalFilesDir(null),newfileName);
                    if(newAPKFile.exists())
                    {
                        newAPKFile.delete();
                    }
                    newAPKFile = new File(context.getExternalFilesDir(null),newfileName);
                    fos = new FileOutputStream(newAPKFile);
                } else {
                    // Below API 24 the file goes to internal storage, opened world-readable so the
                    // package installer can read it through a file URI.
                    context.deleteFile(newfileName);
                    fos = context.openFileOutput(newfileName, Context.MODE_WORLD_READABLE);
                }

                String gameObjectName = "MarshMallowPermission";
                String methodName = "onDownloadProgress";
                InputStream is = httpUrlConnection.getInputStream();
                long n = 0;
                long size = 0;
                // n counts reads, not bytes. With reads of at most 1024 bytes, a "5" progress
                // message is sent after 5121 reads, that is at most about 5 MiB between messages,
                // fewer bytes if reads come back short.
                long each5MB = (1024 * 5);
                byte[] buffer = new byte[1024];
                int chunk = -1;
                while ((chunk = is.read(buffer)) != -1) {
                    // On cancel, isInternetOn decides the reason: with a connection the game gets
                    // onDownloadCancelled, without one onDownloadFailed with NetworkFailure; both
                    // streams are closed before returning.
                    if (isCancelled()) {
                        if (isInternetOn()) {
                            methodName = "onDownloadCancelled";
                            UnityPlayer.UnitySendMessage(gameObjectName, methodName, "Cancelled");
                        } else {
                            methodName = "onDownloadFailed";
                            UnityPlayer.UnitySendMessage(gameObjectName, methodName, "NetworkFailure");
                        }
                        fos.close();
                        is.close();
                        return null;
                    }
                    fos.write(buffer, 0, chunk);
                    size = size + chunk;
                    n++;
                    if (n > each5MB) {
                        n = 0;
                        UnityPlayer.UnitySendMessage(gameObjectName, methodName, "5");
                    }

                }
                fos.close();
                is.close();
                methodName = "onDownloadCompleted";
                UnityPlayer.UnitySendMessage(gameObjectName, methodName, "1");
                isDownloaded = true;
                // Called from the background thread with the file name including ".apk", so the
                // installer opens as soon as the write finishes.
                createInstallIntentAndInstallNow(context,newfileName);

            }catch (Exception e)
            {
                isDownloaded = false;
                String gameObjectName = "MarshMallowPermission";
                // With no connection the error goes to onDownloadFailed; otherwise the exception
                // message goes to onDownloadCompleted, so the game tells success from failure by
                // whether the argument is "1".
                if(!isInternetOn())
                {
                    String methodName = "onDownloadFailed";
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, "NetworkFailure");

                }else
                {
                    String methodName = "onDownloadCompleted";
                    UnityPlayer.UnitySendMessage(gameObjectName, methodName, e.getMessage());

                }
            }

            return null;
        }

    }
    /**
     * Lets the game route any string to any of its own objects through this activity.
     */
    public void sendTheDataAsString(String gameObjectName,String methodName,String data)
    {
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, data);
    }

    // ========= Screen Recording (Android 5.0 and above) in video format ==============
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        // Maps each display rotation constant, 0 to 3, to a degree value for the recorder's
        // orientation hint.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private int screenDensity;
    /**
     * Static recorder size, set by enableTheScreenRecording and lowered by recordScreen retries;
     * createVirtualDisplay uses the same values so the mirrored display matches the encoder size.
     */
    private static int RECORDER_DISPLAY_WIDTH;
    private static int RECORDER_DISPLAY_HEIGHT;
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private MediaProjectionCallBack mediaProjectionCallBack;
    private String videoUrl;

    /**
     * Returns File.separator, which is "/" on Android; used to build MediaStore relative paths and
     * folder paths.
     */
    public String getFileSeparator()
    {
        return File.separator;
    }
    /**
     * True on API 29 and above, where recordings are written through a MediaStore entry instead of
     * a direct file path.
     */
    private boolean isRecordingByMediaStoreApi = false;
    private String fileName;
    private String format;
    private String frameRate;
    private String videoEncodingBitRate;

    /**
     * Must be called before recordTheScreen: it picks the storage mode, stores the Movies
     * subfolder name and the recorder size, and creates the MediaProjectionManager that
     * recordScreen needs to ask for permission. Non-numeric sizes throw NumberFormatException.
     */
    public void enableTheScreenRecording(String subDirectoryName,String recorderWidth,String recorderHeight) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            isRecordingByMediaStoreApi =true;
        }else
        {
            isRecordingByMediaStoreApi = false;
        }
        this.subDirectoryName = subDirectoryName;
        RECORDER_DISPLAY_WIDTH = Integer.parseInt(recorderWidth);
        RECORDER_DISPLAY_HEIGHT = Integer.parseInt(recorderHeight);
        if (mediaProjectionManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        }
    }
     /**
      * Default subfolder used under Movies or the storage root when enableTheScreenRecording has
      * not replaced it.
      */
     private String subDirectoryName = "Nextwave";
    private boolean isUnMute =true;
    /**
     * Stores the recording options as strings and starts recordScreen with two retries allowed.
     * isUnMuted "0" records without the microphone; any other value records audio. Below API 21
     * the game gets onInitFailed NOT_SUPPORTED.
     */
    public void recordTheScreen(String fileName, String format, String frameRate, String videoEncodingBitRate,String isUnMuted) {
        isUnMute = true;
        if(isUnMuted.equals("0"))
        {
            isUnMute = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.fileName = fileName;
            this.format = format;
            this.frameRate = frameRate;
            this.videoEncodingBitRate = videoEncodingBitRate;
            retriesLeft = 2;// Retries with smaller resolutions if the recorder fails to initialize
            recordScreen();
        } else {
            UnityPlayer.UnitySendMessage("NextwaveScreenRecording", "onInitFailed", "NOT_SUPPORTED");
        }
    }

    /**
     * Stops and releases the recorder and returns "STATUS|path" to the caller, where STATUS is
     * STOPPED, ILLEGAL_STATE, INIT_FAILED, UPDATE_FAILED or NOT_SUPPORTED. stop() is only called
     * when prepare succeeded, because MediaRecorder throws if stopped in another state.
     */
    public String stopTheScreenRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaRecorder != null) {
                try {
                    if (isInitRecorder) {
                        mediaRecorder.stop();
                    }

                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;

                } catch (IllegalStateException e) {
                    stopRecordScreen();
                    return "ILLEGAL_STATE|"+recordedVideoAbsolutePath;
                } catch (Exception e) {
                    stopRecordScreen();
                    return "INIT_FAILED|"+recordedVideoAbsolutePath;
                }
            }
            stopRecordScreen();
            // In MediaStore mode the entry was created with IS_PENDING 1; setting it to 0
            // publishes the finished video to other apps. Exactly one updated row counts as
            // success and the path is then read back from the store.
            if (isRecordingByMediaStoreApi) {
                if (recordedVideoAbsoluteUri != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    values.put(MediaStore.Video.Media.DATA, recordedVideoAbsoluteUri.getPath());
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName + format);
                    ContentResolver resolver = getBaseContext().getContentResolver();
                    int updatedRows = resolver.update(recordedVideoAbsoluteUri, values, null, null);
                    if (updatedRows == 1) {
                        recordedVideoAbsolutePath = getRealPathFromURI(getApplicationContext(), recordedVideoAbsoluteUri);
                        recordedVideoAbsoluteUri = null;
                        return "STOPPED|"+recordedVideoAbsolutePath;

                    } else {
                        recordedVideoAbsoluteUri = null;
                        return "UPDATE_FAILED|"+recordedVideoAbsolutePath;
                    }
                }

            } else if (videoUrl != null && videoUrl.length() > 1) {
                // In file mode the media scanner is asked to index the new file so it shows up in
                // galleries.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoUrl))));


            }
            videoUrl = "";
            return "STOPPED|"+recordedVideoAbsolutePath;
        } else {
             return "NOT_SUPPORTED|"+recordedVideoAbsolutePath;
        }

    }

    /**
     * Pause and resume act only on a prepared recorder and only on API 24 and above, where
     * MediaRecorder gained them; errors, such as pausing before start, are ignored.
     */
    public void pauseTheScreenRecord()
    {
        if (isInitRecorder) {
            if (mediaRecorder != null) {
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mediaRecorder.pause();
                    }
                } catch (IllegalStateException e) {
                } catch (Exception e) {
                }
            }
        }
    }
    public void resumeTheScreenRecord()
    {
        if (isInitRecorder) {
            if (mediaRecorder != null) {
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mediaRecorder.resume();
                    }
                } catch (IllegalStateException e) {
                } catch (Exception e) {
                }
            }
        }
    }
    private boolean isInitRecorder = false;
    private String recordedVideoAbsolutePath = "";
    private Uri recordedVideoAbsoluteUri;
    private ParcelFileDescriptor parcelFileDescriptor;

    /**
     * Builds and prepares a MediaRecorder for a surface source, writing either to a new MediaStore
     * entry or to a file under getRecordedVideoRootDirectoryPath. On success isInitRecorder is
     * true and retriesLeft drops to 0; on any exception isInitRecorder stays false and a partly
     * created file is deleted, which recordScreen treats as a cue to retry.
     */
    private void initRecorder(String name, String format, int frameRate, int videoEncodingBitRate) {
        isInitRecorder = false;
        recordedVideoAbsolutePath = "";
        recordedVideoAbsoluteUri = null;
        videoUrl ="";
        try {
            // Any earlier recorder is released first so only one holds the encoder and output
            // file.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            mediaRecorder = new MediaRecorder();
            // The audio source has to be set before the output format, as the video source is,
            // because MediaRecorder enforces that order.
            if(isUnMute) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

            // ".3gp" selects 3GPP, anything containing ".mp4" selects MPEG-4, and any other
            // extension falls back to 3GPP.
            if (format.startsWith(".3gp")) {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            }else if(format.contains(".mp4"))
            {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            }
            else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            }

            if(isRecordingByMediaStoreApi)
            {
                // The entry goes into Movies/<subDirectoryName> marked pending, so it stays hidden
                // from other apps until stopTheScreenRecord clears the flag.
                ContentValues values = new ContentValues(5);
                values.put(MediaStore.Video.Media.DISPLAY_NAME, name+format);
                values.put(MediaStore.Video.Media.TITLE, name);

                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH,Environment.DIRECTORY_MOVIES +getFileSeparator()+subDirectoryName);
                ContentResolver resolver = getBaseContext().getContentResolver();
                Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if(videoUri == null)
                {
                    System.out.println("videoUri is nulllll");
                }
                // The recorder writes through this descriptor, which is kept in a field so
                // stopRecordScreen can close it after the recorder is released.
                parcelFileDescriptor =
                        getApplicationContext().getContentResolver().openFileDescriptor(videoUri, "w");
                mediaRecorder.setOutputFile(parcelFileDescriptor.getFileDescriptor());
                videoUrl = getRealPathFromURI(getApplicationContext(),videoUri);
                recordedVideoAbsoluteUri = videoUri;
                recordedVideoAbsolutePath = videoUrl;

            }else {
                recordedVideoAbsolutePath = getRecordedVideoRootDirectoryPath()+getFileSeparator()+name+format;
                videoUrl = recordedVideoAbsolutePath;
                mediaRecorder.setOutputFile(videoUrl);
            }
            // Size, encoders, bit rate and frame rate may only be set after the output format, and
            // prepare must come last; the surface that createVirtualDisplay needs exists only
            // after prepare.
            mediaRecorder.setVideoSize(RECORDER_DISPLAY_WIDTH, RECORDER_DISPLAY_HEIGHT);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if(isUnMute) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoEncodingBitRate(videoEncodingBitRate);
            mediaRecorder.setVideoFrameRate(frameRate);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.prepare();
            isInitRecorder = true;
            retriesLeft =0;
        } catch (Exception e) {
            e.printStackTrace();
            recordedVideoAbsolutePath ="";
            File tempFile = new File(videoUrl);
            if (tempFile != null && tempFile.exists() && !tempFile.isDirectory()) {
                tempFile.delete();
            }
        }
    }
    /**
     * Reads the MediaStore DATA column of the first row for the given content URI; it expects at
     * least one row.
     */
    private String getRealPathFromURI(Context context,Uri contentUri) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
    }

    /**
     * Returns Movies/<subDirectoryName> on the public storage when MediaStore mode is on, without
     * creating it. Otherwise it makes sure <storage root>/<subDirectoryName> exists as a
     * directory, replacing a plain file of that name, and returns that path even if creation
     * failed.
     */
    public  String getRecordedVideoRootDirectoryPath()
    {
        String recordedVideosAbsolutePath ="";
        if(isRecordingByMediaStoreApi)
        {
            recordedVideosAbsolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
            recordedVideosAbsolutePath += getFileSeparator()+subDirectoryName;
            return recordedVideosAbsolutePath;
        }
        try {

            File storageRoot = Environment.getExternalStorageDirectory();
            if (storageRoot != null) {
                File folder = new File(storageRoot, subDirectoryName);
                if (folder != null) {
                    if (folder.exists()) {
                        if (!folder.isDirectory()) {
                            folder.delete();// not a directory: delete it and create the folder
                            folder.mkdir();
                        }
                    } else {
                        folder.mkdir();
                    }
                }
            }
        } catch (Exception e) {

        }
        recordedVideosAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        recordedVideosAbsolutePath += getFileSeparator()+subDirectoryName;
        return recordedVideosAbsolutePath;
    }

    /**
     * Lists recordings whose names match both the prefix and the suffix, as "name|durationMs"
     * joined by commas, e.g. "a.mp4|12000,b.mp4|3400". Directories are skipped, an unreadable
     * duration is 0, and no match or no folder gives "".
     */
    public String getListOfRecordedFiles(String startWith, String endsWith) {
       String listOfFiles = "";

        String recordedVideosAbsolutePath ="";
        recordedVideosAbsolutePath = getRecordedVideoRootDirectoryPath();
        if(recordedVideosAbsolutePath.length() >1) {

            File folder = new File(recordedVideosAbsolutePath);
            if (folder != null && folder.exists() && folder.isDirectory()) {
                String[] filesList = folder.list();
                File file = null;
                int j = 0;
                if (filesList != null) {
                    for (int i = 0; i < filesList.length; i++)

                        if (filesList[i].startsWith(startWith) && filesList[i].endsWith(endsWith)) {
                            file = new File(folder, filesList[i]);
                            if (file.isFile()) {
                                if (j == 0) {
                                    listOfFiles = filesList[i] ;
                                } else {
                                    listOfFiles += "," + filesList[i] ;
                                }
                                listOfFiles += "|" + getDuration(file);
                                j++;
                            }
                        }
                }
            }

        }
        return  listOfFiles;
    }

    //---------------------------Media resolution auto selection----------------------------------------
    private boolean isScreenRecordingRequest = false;
    /**
     * Counts remaining fallback sizes for one recordTheScreen call: set to 2 there, counted down
     * in recordScreen and set to 0 when initRecorder succeeds. stopRecordScreen keeps the
     * projection alive while it is above 0.
     */
    private byte retriesLeft = 0;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void recordScreen() {
        if (mediaProjection == null) {
            if (mediaProjectionManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
                isScreenRecordingRequest = true;
                startActivityForResult(permissionIntent, RECORDING_REQUEST_CODE);
            }
            return;
        }
        initRecorder(fileName,format,Integer.parseInt(frameRate),Integer.parseInt(videoEncodingBitRate));
        if(isInitRecorder) {
            virtualDisplay = createVirtualDisplay();

            try {
                mediaRecorder.start();
            }catch (IllegalStateException e)
            {
                UnityPlayer.UnitySendMessage("NextwaveScreenRecording", "onInitFailed",""+RECORDER_DISPLAY_WIDTH+"|"+RECORDER_DISPLAY_HEIGHT);

            }
        }else
        {
            // On failure the recorder is released but the projection is kept while retries remain.
            // Trace: first failure sets 640x480 and leaves 1, second sets 560x340 and leaves 0,
            // third reports "560|340" to onInitFailed.
            stopRecordScreen();
            if(retriesLeft >0) {
                if(retriesLeft == 2)
                {
                    RECORDER_DISPLAY_WIDTH = 640;
                    RECORDER_DISPLAY_HEIGHT = 480;
                }else if(retriesLeft ==1)
                {
                    RECORDER_DISPLAY_WIDTH = 560;
                    RECORDER_DISPLAY_HEIGHT = 340;
                }
                retriesLeft--;
                recordScreen();
            }else
            {
                UnityPlayer.UnitySendMessage("NextwaveScreenRecording", "onInitFailed",""+RECORDER_DISPLAY_WIDTH+"|"+RECORDER_DISPLAY_HEIGHT);
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void createMediaProjection(final int resultCode, final Intent intent) {
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           destroyMediaProjection();
           mediaProjectionCallBack = new MediaProjectionCallBack();
           long delay = 0;
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               foreGroundServiceIntent = new Intent(this, StartForegroundService.class);
               ContextCompat.startForegroundService(getApplicationContext(), foreGroundServiceIntent);
               delay = 1000;
           }
           Handler handler = new Handler();
           handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, intent);
                   // Registering the callback lets MediaProjectionCallBack stop the recorder when
                   // the system or the user ends the capture.
                   mediaProjection.registerCallback(mediaProjectionCallBack, null);
                   recordScreen();
               }
           }, delay);
       }
    }

    /**
     * Stops the foreground service after a one-second delay, then calls stopForegroundService on
     * StartForegroundService.instance when that static instance is set.
     */
    private void stopTheForeGroundService()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(foreGroundServiceIntent != null) {
                    stopService(foreGroundServiceIntent);
                    foreGroundServiceIntent = null;
                    if (StartForegroundService.instance != null) {
                        StartForegroundService.instance.stopForegroundService();
                    }
                }
            }
        }, 1000);


    }
    private Intent foreGroundServiceIntent;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mediaProjection.createVirtualDisplay(
                    "Nextwave",
                    RECORDER_DISPLAY_WIDTH, RECORDER_DISPLAY_HEIGHT,
                    screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);
        }
        return null;
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallBack extends MediaProjection.Callback {
        @Override
        public void onStop() {
            super.onStop();
            if (mediaRecorder != null) {
                try {

                    if (isInitRecorder) {
                        mediaRecorder.stop();
                    }
                    mediaRecorder.reset();
                } catch (Exception e) {
                }
            }
            stopRecordScreen();
        }
    }

    /**
     * Releases the recorder and closes the MediaStore descriptor in that order, since the recorder
     * writes through the descriptor. The projection and foreground service are only torn down when
     * no retries remain, so a retry in recordScreen can reuse the projection.
     */
    private void stopRecordScreen() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isInitRecorder = false;
            if(mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if(parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception e) {
                }
                parcelFileDescriptor = null;
            }
            if (retriesLeft == 0) {
                destroyMediaProjection();
                stopTheForeGroundService();
            }
            if(virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
        }
    }

    /**
     * Unregisters the callback before stopping so this deliberate stop does not re-enter
     * MediaProjectionCallBack; errors are ignored and the field is always cleared.
     */
    private void destroyMediaProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaProjection != null) {
                try {
                    System.out.println("destroyMediaProjection 333333");
                    mediaProjection.unregisterCallback(mediaProjectionCallBack);
                    System.out.println("destroyMediaProjection 44444");
                    mediaProjection.stop();
                    System.out.println("destroyMediaProjection 555555");
                }catch (Exception e)
                {

                }
                mediaProjection = null;
            }
        }
    }
    /**
     * Reads METADATA_KEY_DURATION, which is milliseconds as a string, e.g. "12000"; returns 0 when
     * the file cannot be read or carries no duration. The retriever is released in a separate try
     * so a read failure still frees it.
     */
    public long getDuration(File videoFile) {
        long timeInMillisec = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, Uri.fromFile(videoFile));


            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInMillisec = Long.parseLong(time);

        } catch (Exception e) {
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }
        return timeInMillisec;

    }
    // Raw pixel bytes of a micro thumbnail of the video file
    public byte[] getTheThumbnailImageFromVideoFile(String videoFilePath) {

        Bitmap bitmapThumb = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Images.Thumbnails.MICRO_KIND);
        byte[] byteArray;
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmapThumb.getByteCount());
        bitmapThumb.copyPixelsToBuffer(byteBuffer);
        byteArray = byteBuffer.array();

        return byteArray;
    }

    //============================= InstallReferrer from google play store======================
    private boolean isReferrerGot = false;
    private InstallReferrerClient referrerClient = null;
    public int nooftry = 3;
    /**
     * Connects to the Google Play Install Referrer service once per activity until a referrer is
     * obtained, then sends seven fields to the game:
     * "referrer|installVersion|instant|clickTs|installBeginTs|clickServerTs|installBeginServerTs",
     * with timestamps in seconds. The client is built once and reused across retries.
     */
    public void getTheInstallReferrer(final String gameObjectName,final String methodName)
    {
        if(!isReferrerGot) {
            if(referrerClient == null) {
                referrerClient = InstallReferrerClient.newBuilder(this).build();

            }
            if(referrerClient != null) {
                referrerClient.startConnection(new InstallReferrerStateListener() {

                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Connection established
                                System.out.println("Google Play Install Referrer Connection established.");
                                ReferrerDetails response = null;
                                try {
                                    response = referrerClient.getInstallReferrer();
                                    if (response != null) {
                                        String install_referrer = response.getInstallReferrer();
                                        String install_version = response.getInstallVersion();

                                        boolean google_play_instant = response.getGooglePlayInstantParam();
                                        long referrer_click_timestamp_seconds = response.getReferrerClickTimestampSeconds();

                                        long install_begin_timestamp_seconds = response.getInstallBeginTimestampSeconds();

                                        long referrer_click_timestamp_server_seconds = response.getReferrerClickTimestampServerSeconds();

                                        long install_begin_timestamp_server_seconds = response.getInstallBeginTimestampServerSeconds();

                                        String data = install_referrer + "|" + install_version + "|" + google_play_instant + "|" + referrer_click_timestamp_seconds + "|" + install_begin_timestamp_seconds + "|" + referrer_click_timestamp_server_seconds + "|" + install_begin_timestamp_server_seconds;
                                        UnityPlayer.UnitySendMessage(gameObjectName, methodName, data);
                                        isReferrerGot = true;
                                    }
                                    // The connection is closed once details are read;
                                    // isReferrerGot then blocks further calls from reconnecting.
                                    referrerClient.endConnection();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                // API not available on the current Play Store app.
                                System.out.println("Google Play Install Referrer API not available on the current Play Store app. i.e you are using old play store app");
                                System.out.println("Google Play Store is disabled in settings");
                                if(referrerClient != null) {
                                    referrerClient.endConnection();
                                }
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                // Connection couldn't be established.
                                System.out.println("Google Play Install Referrer SERVICE_UNAVAILABLE.");
                                if(referrerClient != null) {
                                    referrerClient.endConnection();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        // Retry the connection a limited number of times
                        System.out.println("nooftry to install referrer===" + nooftry);
                        // nooftry starts at 3, so disconnects give 2 then 1 and reconnect, while
                        // the third reaches 0 and stops; no retry follows once a referrer has been
                        // received.
                        nooftry--;
                        if(!isReferrerGot) {
                            if (nooftry > 0) {
                                getTheInstallReferrer(gameObjectName, methodName);
                            }
                        }
                    }
                });
            }
        }
    }

    //===========================App signature (SHA1) check===================
    public void abc123xyz456pqr00pqr(final String APP_SIGNATURE1,final String APP_SIGNATURE2,final String isAdminUser,final String gameObjectName,final String methodName)
    {
        if(isAdminUser.equalsIgnoreCase("true")) {

            System.out.println("abc123xyz456pqr00pqr called in jar");
        }
        String result = "false";
        Context context = getApplicationContext();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if(isAdminUser.equalsIgnoreCase("true")) {
                System.out.println("PackageManager.NameNotFoundException called in jar");
            }
        }
        if(packageInfo != null  && packageInfo.signatures.length >0) {
            for (Signature signature : packageInfo.signatures) {
                //Get the signature from the APK now.
                String sha1 = getSHA1(signature.toByteArray());
                if (sha1 != null) {
                    if(isAdminUser.equalsIgnoreCase("true")) {
                        System.out.println("SHA1 From APK:" + sha1);
                        System.out.println("APP_SIGNATURE1:" + APP_SIGNATURE1);
                        System.out.println("APP_SIGNATURE2:" + APP_SIGNATURE2);
                    }

                    if(APP_SIGNATURE1.length() > 10) {
                        if (APP_SIGNATURE1.equalsIgnoreCase(sha1)) {
                            result = "true";
                            break;
                        }
                    }
                    if(APP_SIGNATURE2.length() > 10) {
                        if (APP_SIGNATURE2.equalsIgnoreCase(sha1)) {
                            result = "true";
                            break;
                        }
                    }

                }else
                {
                    if(isAdminUser.equalsIgnoreCase("true")) {
                        System.out.println("sha1 is null in jar");
                    }
                }

            }
        }else
        {
            result = "NoData";
        }
        System.out.println("result in jar:"+result);

        UnityPlayer.UnitySendMessage(gameObjectName, methodName,result);

    }
    /**
     * Three-value overload with the same rules: the first certificate hash matching any expected
     * value longer than 10 characters yields "true".
     */
    public void abc123xyz456pqr00pqr(final String APP_SIGNATURE1,final String APP_SIGNATURE2,final String APP_SIGNATURE3,final String isAdminUser,final String gameObjectName,final String methodName)
    {
        if(isAdminUser.equalsIgnoreCase("true")) {

            System.out.println("abc123xyz456pqr00pqr called in jar");
        }
        String result = "false";
        Context context = getApplicationContext();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if(isAdminUser.equalsIgnoreCase("true")) {
                System.out.println("PackageManager.NameNotFoundException called in jar");
            }
        }
        if(packageInfo != null  && packageInfo.signatures.length >0) {
            for (Signature signature : packageInfo.signatures) {
                //Get the signature from the APK now.
                String sha1 = getSHA1(signature.toByteArray());
                if (sha1 != null) {
                    if(isAdminUser.equalsIgnoreCase("true")) {
                        System.out.println("SHA1 From APK:" + sha1);
                        System.out.println("APP_SIGNATURE1:" + APP_SIGNATURE1);
                        System.out.println("APP_SIGNATURE2:" + APP_SIGNATURE2);
                        System.out.println("APP_SIGNATURE3:" + APP_SIGNATURE3);
                    }

                    if(APP_SIGNATURE1.length() > 10) {
                        if (APP_SIGNATURE1.equalsIgnoreCase(sha1)) {
                            result = "true";
                            break;
                        }
                    }
                    if(APP_SIGNATURE2.length() > 10) {
                        if (APP_SIGNATURE2.equalsIgnoreCase(sha1)) {
                            result = "true";
                            break;
                        }
                    }
                    if(APP_SIGNATURE3.length() > 10) {
                        if (APP_SIGNATURE3.equalsIgnoreCase(sha1)) {
                            result = "true";
                            break;
                        }
                    }

                }else
                {
                    if(isAdminUser.equalsIgnoreCase("true")) {
                        System.out.println("sha1 is null in jar");
                    }
                }

            }
        }else
        {
            result = "NoData";
        }
        System.out.println("result in jar:"+result);

        UnityPlayer.UnitySendMessage(gameObjectName, methodName,result);

    }

    /**
     * Returns the SHA-1 digest of the certificate bytes as 40 uppercase hex characters, or null if
     * the algorithm is unavailable.
     */
    private String getSHA1(byte[] sig) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest != null) {
            digest.update(sig);
            byte[] hashtext = digest.digest();
            return bytesToHex(hashtext);
        }
        return null;
    }

    private String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0 to 255; e.g. 0xA3 gives v = 163, high
            // nibble 10 maps to 'A' and low nibble 3 to '3', producing "A3".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    /**
     * True only on API 24 and above when the active network is metered and background data is
     * restricted for this app; a whitelisted app or a disabled restriction gives false, as does an
     * unmetered network.
     */
    public boolean isDataSaverEnabled() {
       boolean result = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ConnectivityManager connMgr =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr.isActiveNetworkMetered()){
                switch (connMgr.getRestrictBackgroundStatus()) {
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                        result = false;
                        break;
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                        result = false;
                        break;

                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                        result = true;
                        break;
                }
            }
        }
        return result;

    }
    /**
     * Starts the Play in-app rating flow; isTesting swaps in FakeReviewManager, which completes
     * without showing the real dialog. The flow is launched only if requesting ReviewInfo
     * succeeds, and failures are ignored silently.
     */
    public void showTheGooglePlayInAppReview(boolean isTesting)
    {
        final ReviewManager manager;

        if(isTesting)
        {
            manager = new FakeReviewManager(this);
        }else
        {
            manager = ReviewManagerFactory.create(this);
        }
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful())
                {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(OverrideUnityPlayerActivity.this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The flow has finished; the API does not tell whether the user reviewed.
                        }
                    });
                }
            }
        });


    }

    /**
     * Wipes all of this app's user data and cache through ActivityManager, available from API 19.
     */
    private void clearTheAppdataAndCache()
    {
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {

            ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
        }
    }
    //=======================Play the video file=========================
    public void playTheVideo(String videoFilePath)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            File videoFile = new File(videoFilePath);
            fileUri =   NextwaveContentProvider.getUriForFile(getApplicationContext(), getPackageName() +".ok", videoFile);
        }else
        {
            fileUri = Uri.parse(videoFilePath);
        }
        intent.setDataAndType(fileUri,"video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent,"CHOOSE PLAYER"));

    }
}
