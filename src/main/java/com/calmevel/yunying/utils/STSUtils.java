/*
 * Uploads local files to Alibaba Cloud OSS and downloads objects into the message cache, using
 * temporary STS credentials cached in PreferencesStore, with one token per reason ("topic" or
 * "message"). upload and downLoad both go through requestOSS. It makes sure a cached token exists
 * and refreshes it with a blocking request when it has expired or its directory differs from the
 * current space. It then builds an OSSClient and starts an async put or get. uploadSyncMethod
 * repeats the token steps without the space check and does a blocking put. Outcomes reach the
 * caller through STSListener callbacks.
 */
package com.calmevel.yunying.utils;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calmevel.morecore.global.GlobalController;
import com.calmevel.morecore.model.Space;
import com.calmevel.morecore.network.koalahttp.KoalaTaskListener;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.koalahttp.NetworkConstants;
import com.calmevel.morecore.network.request.STSRequest;
import com.calmevel.morecore.network.response.STSResponse;
import com.calmevel.morecore.store.sdcard.SDCardUtil;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morecore.utils.Logger;
import com.calmevel.morecore.utils.StringUtils;
import com.calmevel.yunying.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class STSUtils {

    /**
     * Reason values sent with each token request; requestOSS, upLoadMethod and uploadSyncMethod
     * compare ossUpload against them with equals to pick which cached token and key layout apply.
     */
    public static final String OSS_TOPIC = "topic";
    public static final String OSS_MESSAGE = "message";

    /**
     * Both callbacks have empty bodies, so a caller overrides only the outcome it needs. failure
     * can fire inside requestOSS itself, before any transfer, when no token can be obtained.
     */
    public abstract static class STSListener {
        public void success() {

        }

        public void failure() {

        }
    }

    /**
     * Locks on STSUtils.class, so concurrent upload and downLoad calls take turns through the
     * token check and refresh. The lock is released once the async put has started, not when it
     * finishes. uploadPath is the local file to send; key is used only for message uploads.
     */
    public synchronized static void upload(final String ossUpload, final String key, String uploadPath, final STSListener listener){
        requestOSS(ossUpload, key, uploadPath, listener, true);
    }

    /**
     * Shares the class lock with upload. key is both the object name under the token's directory
     * and the file name inside the local message cache.
     */
    public synchronized static void downLoad(final String ossUpload, final String key, final STSListener listener){
        requestOSS(ossUpload, key, null, listener, false);
    }

    /**
     * Token refreshes here use executeSync, so the caller waits for each needed token request
     * before the transfer starts.
     */
    private static void requestOSS(final String ossUpload, final String key, String uploadPath, final STSListener listener, boolean isUpload){
        STSResponse response=null;
        // Message branch: fetch a token if none is cached, and fail fast if there is still none.
        // Then refresh once more if it has expired or its directory does not match the current
        // space.
        if (ossUpload.equals(OSS_MESSAGE)){
            if (PreferencesStore.INSTANCE.getMessageSTSResponse() == null) {
                requestMessageSTSToken();
            }
            // Re-read from the store because requestMessageSTSToken writes its result there
            // instead of returning it. A failed request leaves the store unchanged, so this stays
            // null when nothing was ever stored.
            response=PreferencesStore.INSTANCE.getMessageSTSResponse();
            if (response == null) {
                listener.failure();
                return;
            }
            // The refresh result is not checked, so if it fails the expired token already in the
            // store is the one read below.
            boolean isExpired= StringUtils.INSTANCE.isExpired(response.getExpiration());
            if (isExpired){
                requestMessageSTSToken();
            }
            String oss_dir_name=PreferencesStore.INSTANCE.getMessageSTSResponse().getOss_dir_name();
            Space space= GlobalController.INSTANCE.getCurrentSpace();
            if (space!=null){
                // The token's directory must equal the current space identifier, otherwise a new
                // token is requested. With no current space this check is skipped.
                if (!oss_dir_name.equals(space.identifier)){
                    requestMessageSTSToken();
                }

            }
            // Read again so that any refresh made above is the token used for the client.
            response=PreferencesStore.INSTANCE.getMessageSTSResponse();
        }else if (ossUpload.equals(OSS_TOPIC)){
            // Same steps as the message branch, applied to the topic token.
            if (PreferencesStore.INSTANCE.getTopicSTSResponse() == null) {
                requestTopicSTSToken();
            }
            response=PreferencesStore.INSTANCE.getTopicSTSResponse();
            if (response == null) {
                listener.failure();
                return;
            }
            boolean isExpired= StringUtils.INSTANCE.isExpired(response.getExpiration());
           if (isExpired){
               requestTopicSTSToken();
           }

            String oss_dir_name=PreferencesStore.INSTANCE.getTopicSTSResponse().getOss_dir_name();
            Space space= GlobalController.INSTANCE.getCurrentSpace();
            if (space!=null){
                if (!oss_dir_name.equals(space.identifier)){
                    requestTopicSTSToken();
                }

            }
            response=PreferencesStore.INSTANCE.getTopicSTSResponse();
        }
        // A new client is built on every call from the chosen token's area and credentials.
        OSSClient ossClient = initClient(response);
       if (isUpload){
           upLoadMethod(response, ossClient, key, uploadPath,ossUpload, listener);
       }else{
           downLoadMethod(response, ossClient,key, listener);
       }
    }

    /**
     * Blocking request for a topic-reason token. Only a response with code OK replaces the cached
     * token, so a failed request keeps whatever was stored before.
     */
    private static void requestTopicSTSToken() {
        STSRequest request=new STSRequest();
        request.addParams("reason",OSS_TOPIC);
        STSResponse response = new RequestLogic.Builder()
                .setTaskId("requestTopicSTSToken")
                .setRequest(request)
                .build()
                .executeSync(STSResponse.class);
        if (response.respCode==NetworkConstants.OK){
            PreferencesStore.INSTANCE.setTopicSTSResponse(response);
        }
    }
    /**
     * Non-blocking variant of the topic token request; it stores the token when an OK response
     * arrives. The caller gets no completion signal, so a requestOSS call made right after may
     * still see the older token.
     */
    public static void  requestTopicSTSTokenAsyn(){
        STSRequest request =new STSRequest();
        request.addParams("reason",OSS_TOPIC);
        RequestLogic.Builder builder = new RequestLogic.Builder()
                .setTaskId("requestTopicSTSToken")
                .setRequest(request)
                .setListener(new KoalaTaskListener<STSResponse>() {
                    @Override
                    protected void onResponse(final STSResponse response) {
                        if (response.respCode == NetworkConstants.OK)
                            PreferencesStore.INSTANCE.setTopicSTSResponse(response);
                    }
                });
        builder.build().execute();
    }

    /**
     * Blocking request for a message-reason token; like the topic version, only an OK response
     * overwrites the cache.
     */
    private static void requestMessageSTSToken() {
        STSRequest request=new STSRequest();
        request.addParams("reason",OSS_MESSAGE);
        STSResponse response = new RequestLogic.Builder()
                .setTaskId("requestMessageSTSToken")
                .setRequest(request)
                .build()
                .executeSync(STSResponse.class);
        if (response.respCode==NetworkConstants.OK){
            PreferencesStore.INSTANCE.setMessageSTSResponse(response);
        }

    }

    private static OSSClient initClient(STSResponse response) {
        String endpoint = "https://oss-" + response.getOss_area() + ".aliyuncs.com";
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(response.getAccess_key_id(), response.getAccess_key_secret(), response.getSecurity_token());
        OSSClient oss = new OSSClient(MainApplication.getApp(), endpoint, credentialProvider);
        return oss;
    }

    /**
     * Picks the object key by reason: topic keys come from the local file name, message keys from
     * the caller's key. The put runs asynchronously and the listener fires from the OSS callback.
     */
    private static void upLoadMethod(STSResponse response, OSSClient ossClient, final String key, final String uploadPath, final String ossUpload, final STSListener listener) {

        String name=null;
        if (ossUpload.equals(OSS_TOPIC)){
             name=buildTopicUploadImage(response,uploadPath);
        }else if (ossUpload.equals(OSS_MESSAGE)){
             name=buildMessageImageUploadKey(response,key);
        }
        // Bucket name comes from the same token used to build the key, so bucket, directory and
        // credentials stay consistent for one reason.
        PutObjectRequest put = new PutObjectRequest(response.getOss_bucket_name(), name, uploadPath);
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess" + "path:" + uploadPath);
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                listener.success();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // failure is reported before logging. Either exception argument may be null, hence
                // the separate checks.
                listener.failure();
                if (clientException != null) {
                    clientException.printStackTrace();
                }

                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    public static void uploadSyncMethod(String ossUpload, String uploadPath, STSListener listener) {
        STSResponse message_response=null;
        if (ossUpload.equals(OSS_MESSAGE)){
            if (PreferencesStore.INSTANCE.getMessageSTSResponse() == null) {
                requestMessageSTSToken();
            }
            message_response=PreferencesStore.INSTANCE.getMessageSTSResponse();
            if (message_response == null) {
                listener.failure();
                return;
            }
            boolean isExpired= StringUtils.INSTANCE.isExpired(message_response.getExpiration());
            if (isExpired){
                requestMessageSTSToken();
            }
            message_response=PreferencesStore.INSTANCE.getMessageSTSResponse();
        }else if (ossUpload.equals(OSS_TOPIC)){
            if (PreferencesStore.INSTANCE.getTopicSTSResponse() == null) {
                requestTopicSTSToken();
            }
            message_response=PreferencesStore.INSTANCE.getTopicSTSResponse();
            if (message_response == null) {
                listener.failure();
                return;
            }
            boolean isExpired= StringUtils.INSTANCE.isExpired(message_response.getExpiration());
            if (isExpired){
                requestTopicSTSToken();
            }
            message_response=PreferencesStore.INSTANCE.getTopicSTSResponse();
        }
        OSSClient ossClient=initClient(message_response);
        String name=new File(uploadPath).getName();
        System.out.println(name);
        PutObjectRequest put;
        if (name.endsWith(".gif")){
            put = new PutObjectRequest(message_response.getOss_bucket_name(), message_response.getOss_dir_name() + "/images/" + new File(uploadPath).getName(), uploadPath);
        }else{
            put = new PutObjectRequest(message_response.getOss_bucket_name(), message_response.getOss_dir_name() + "/images/" + new File(uploadPath).getName(), uploadPath);
        }
        try {
            PutObjectResult result=ossClient.putObject(put);
            // A status other than 200, or either exception type, is reported to the listener as
            // failure.
            if (result.getStatusCode()!=200){
                listener.failure();
            }
        } catch (ClientException | ServiceException e) {
            e.printStackTrace();
            listener.failure();
        }
    }

    /**
     * Static synchronized, so it takes the same class lock that downLoad already holds; the lock
     * covers only starting the request. The object is read from <dir><separator><key> and written
     * to the message cache as <key>.
     */
    private static synchronized void downLoadMethod(STSResponse response, OSSClient client, final String downLoadKey, final STSListener listener) {

        GetObjectRequest get = new GetObjectRequest(response.getOss_bucket_name(), response.getOss_dir_name() + File.separator + downLoadKey);
        client.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest getObjectRequest, GetObjectResult getObjectResult) {
                try {
                    // mkdir creates only the last level of the cache path.
                    File cache=SDCardUtil.INSTANCE.getMessageCache();
                    if (!cache.exists()){
                        cache.mkdir();
                    }
                    InputStream inputStream = getObjectResult.getObjectContent();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // The key is reused as the local file name, so a key containing .. or
                    // separators could resolve outside the cache. isInsideDirectory rejects that
                    // case, and the IOException path reports failure.
                    File file=new File(cache,downLoadKey);
                    if (!isInsideDirectory(cache, file)){
                        inputStream.close();
                        throw new IOException("download key outside cache directory: " + downLoadKey);
                    }
                    // An existing local file counts as a successful download, and the response
                    // body is not copied.
                    if (file.exists()){
                        Logger.INSTANCE.d("download file exits",file.getPath());
                        listener.success();
                        return;
                    }else{
                        OutputStream os=new FileOutputStream(file);
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((len = inputStream.read(buffer)) != -1) {
                            os.write(buffer,0,len);
                        }
                        os.close();
                        inputStream.close();
                        Logger.INSTANCE.d("download Success",file.getPath());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.failure();
                    return;
                }
                listener.success();
            }

            @Override
            public void onFailure(GetObjectRequest getObjectRequest, ClientException clientException, ServiceException serviceException) {
                listener.failure();
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolves .. and symbolic links. The separator is appended so
     * that a sibling with the same prefix does not pass. With dir /data/cache, the file
     * /data/cache2/x fails against /data/cache/, and /data/cache/../x canonicalises to /data/x and
     * fails too.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Appends an extension to the full file name rather than replacing it. A path ending in gif
     * gets .gif and anything else gets .jpg, e.g. /sdcard/pic.png gives <dir>/images/pic.png.jpg.
     */
    private static String buildTopicUploadImage(STSResponse response,String path){
        if (path.endsWith("gif")){
            return response.getOss_dir_name() + "/images/" + new File(path).getName() +".gif";
        }
         return response.getOss_dir_name() + "/images/" + new File(path).getName() +".jpg";
    }

    private static String buildMessageImageUploadKey(STSResponse response,String imageName) {
       // Message keys sit directly under the token's directory, joined with File.separator.
       return response.getOss_dir_name() + File.separator + imageName;
    }

    public static String buildUploadImageUrl(File file){
        STSResponse response= PreferencesStore.INSTANCE.getTopicSTSResponse();
     return   "https://"+ response.getOss_bucket_name() + ".oss-" + response.getOss_area() + ".aliyuncs.com" + File.separator + response.getOss_dir_name() + "/images/" + file.getName() + ".jpg";
    }
}
