/*
 * Defines paths on external storage and uploads a local file in two steps that report through an
 * Android Handler. requestUploadToken posts the file name, path and App.token. When the reply code
 * is s_ok, it sends a Gson-parsed GetFileName as message 50. uploadFile takes such a GetFileName
 * and puts the file to Qiniu storage under its key and token, then sends message 51 with the
 * resulting image URL. The handled failure paths in both steps send empty message 52 to the same
 * Handler.
 */
package com.landeza.paipaicar.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.been.GetFileName;

import java.io.File;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {

    /**
     * Each path is computed once, when the class loads, from the external storage root. appDir has
     * no trailing slash, while the other three end with one.
     */
    public static final String appDir = Environment.getExternalStorageDirectory().getPath() + "/paipaicar";
    public static final String imageDir = Environment.getExternalStorageDirectory().getPath() + "/paipaicar/images/";
    public static final String logDir = Environment.getExternalStorageDirectory().getPath() + "/xiaobaiyongche/log/";
    public static final String cameraDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";

    /**
     * Creates appDir and, inside the same branch, imageDir and logDir when appDir does not exist
     * yet.
     */
    public static void ensureDirectories() {
        File file = new File(appDir);
        if (!file.exists()) {
            file.mkdirs();
            File file1 = new File(imageDir);
            if (!file1.exists()) {
                file1.mkdirs();
            }
            File file2 = new File(logDir);
            if (!file2.exists()) {
                file2.mkdirs();
            }
        }
    }

    /**
     * The post is asynchronous, so this returns at once, and the Handler later receives 50 or 52
     * from one of the callbacks below.
     */
    public static void requestUploadToken(final String fileUrl, final Handler handler) {
        File file = new File(fileUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("fileName", file.getName());
        params.put("filePath", fileUrl);
        params.put("token", App.token);

        LogUtil.log("https://ar.uploads.example/v1/tokenUrl?fileName=" + file.getName() + "&filePath=" + fileUrl);
        client.post("https://ar.uploads.example/v1/tokenUrl", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.log(response.toString());
                try {
                    // Only the code s_ok counts as success. The result field is read as text and
                    // handed to Gson to build a GetFileName.
                    if ("s_ok".equals(response.getString("code"))) {

                        // JSON parsing failures caught below also map to 52.
                        GetFileName result = new Gson().fromJson(response.getString("result"), GetFileName.class);

                        // Message.obtain reuses a pooled Message rather than allocating one.
                        Message m = Message.obtain();
                        m.what = 50;
                        m.obj = result;
                        handler.sendMessage(m);
                    } else {
                        handler.sendEmptyMessage(52);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(52);
                }

            }

            // The three onFailure overloads cover string, JSONArray and JSONObject error bodies,
            // and each one reports failure as message 52.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(52);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.sendEmptyMessage(52);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.sendEmptyMessage(52);
            }
        });
    }


    /**
     * Files above putThreshhold, 1024*1024 bytes, are sent in 512*1024-byte chunks. For example, a
     * 3 MB file goes up as 6 chunks, while a 900 KB file goes in one request.
     */
    public static void uploadFile(GetFileName fileName, final Handler handler) {
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .zone(FixedZone.zone0)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();
        File file = new File(fileName.filePath);
        UploadManager uploadManager = new UploadManager(config);
        LogUtil.log("imageUploadUrl______" + fileName.key + fileName.thumb);
        // The UploadOptions passed after the handler leave extra params, the MIME type and
        // cancellation as null, turn CRC checking off, and only log progress.
        uploadManager.put(file, fileName.key, fileName.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // On success, obj carries a URL built from the fixed image host plus the key the
                // upload returned, sent as message 51. Otherwise message 52 is sent.
                if (info.isOK()) {
                    LogUtil.log("qiniu", "Upload Success");
                    Message message = new Message();
                    message.obj = "http://image.uploads.example/" + key;
                    message.what = 51;
                    handler.sendMessage(message);
                } else {
                    LogUtil.log("qiniu", "Upload Fail");
                    handler.sendEmptyMessage(52);
                }
                // Logged on both outcomes, after the Handler has been notified.
                LogUtil.log("qiniu", key + ",\r\n " + info + ",\r\n " + response);
            }
        }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        LogUtil.log("qiniu", key + ": " + percent);
                    }
                }, null));
    }
}
