/*
 * Uploads a local file to, and downloads it from, one fixed object in an OSS bucket through a
 * single shared OSSBridge instance. init must run first: it builds the OSS client from temporary
 * STS credentials and stores the object key, and both upload and download depend on them. Both
 * transfers are asynchronous, log their progress, and finish by calling onSuccess or onFailed on
 * the given callback from the OSS callback.
 */
package com.bribeno.cs.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bribeno.cs.ZcsCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSBridge {


    /**
     * Set by init and used by both upload and download, so both always work on the same object in
     * bucket yzdbz.
     */
    private String objectKey;

    private static OSSBridge instance;

    /**
     * Created lazily on the first call and then returned on every later call, so every caller
     * shares the client and object key.
     */
    public static OSSBridge getInstance() {
        if(instance == null) {
            instance = new OSSBridge();
        }
        return instance;
    }

    private Context ctx;

    private OSS oss;


    /**
     * Every call replaces the client and the object key, so transfers started later use the newest
     * credentials and key.
     */
    public void init(Context ctx, String sessionToken, String keyId, String secret, String objectKey){

        this.objectKey = objectKey;
        // The settings are 15 s connect and socket timeouts, at most 5 concurrent requests, and up
        // to 2 retries after a failed attempt.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSSLog.enableLog();
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(keyId, secret, sessionToken);
        // The endpoint comes from the oss.endpoint system property when it is set, and from the
        // built-in default otherwise.
        oss = new OSSClient(ctx, System.getProperty("oss.endpoint", "https://oss-cn-hangzhou.aliyuncs.com"), credentialProvider, conf);

        this.ctx = ctx;
    }


    public void upload(String localFile, final ZcsCallback callback){

        // Uploads to the same bucket and object key that download reads, so a later download
        // returns what was last uploaded.
        PutObjectRequest put = new PutObjectRequest("yzdbz", objectKey, localFile);
        // 设置上传进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The call returns at once, and the callback is told the result only when the OSS request
        // has finished.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                callback.onSuccess("UploadSuccess");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                int code = -1;
                // The code stays -1 unless a client exception is present; with only a service
                // exception the result is -1 and "unknown error|" followed by the raw message.
                String msg = "unknown error";
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    // With a client exception the code becomes that exception's hashCode and the
                    // message becomes its own message, which a service exception then extends.
                    code = clientException.hashCode();
                    msg = clientException.getMessage();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    // When both exceptions are present the message reads as the client message, a
                    // pipe, and the service raw message.
                    msg += "|"+ serviceException.getRawMessage();
                }
                callback.onFailed(code,msg);
            }
        });

    }

    public void download(final String filePath, final ZcsCallback callback){
        // Reads the object key that init stored, so init must have run first.
        GetObjectRequest getRequest = new GetObjectRequest("yzdbz", this.objectKey);

        // 设置下载进度回调
        getRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        oss.asyncGetObject(getRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                Log.d("download Content-Length", "" + result.getContentLength());

                // Copies the object stream to filePath in 2048-byte chunks, counting the bytes so
                // that an empty result can be caught below.
                InputStream inputStream = result.getObjectContent();
                int totalLen = 0;
                byte[] buffer = new byte[2048];
                int len;
                // FileOutputStream replaces any existing file at filePath, and the
                // try-with-resources closes it even when a write fails.
                try(OutputStream out = new FileOutputStream(filePath)){
                    while((len = inputStream.read(buffer))!=-1){
                        out.write(buffer,0,len);
                        totalLen+=len;
                    }
                    out.flush();
                } catch (IOException ex){
                    ex.printStackTrace();
                    // A write or read error reports -10 and returns at once, so the byte-count
                    // check below is skipped; the finally block still closes the input.
                    callback.onFailed(-10,"DownloadError");
                    return;
                } finally {
                    // Failures while closing are ignored, so they cannot change the result that
                    // has already been decided.
                    try{
                        inputStream.close();
                    }catch (Exception ex){

                    }
                }


                Log.d("GetObject", "download total " + totalLen);
                // A zero-byte download counts as a failure even though the file was created; for 0
                // bytes the message is DownloadError_TotalLen=0.
                if(totalLen <=0) {
                    callback.onFailed(-1,"DownloadError_TotalLen="+totalLen);
                } else{
                    callback.onSuccess("DownloadSuccess");
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                int code = -1;
                String msg = "unknown error";
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    // Download failures are built the same way as upload failures: -1 with
                    // "unknown error", replaced by the client exception's hashCode and message,
                    // and extended by the service raw message.
                    code = clientException.hashCode();
                    msg = clientException.getMessage();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    msg += "|"+ serviceException.getRawMessage();
                }
                callback.onFailed(code,msg);
            }
        });
    }

}
