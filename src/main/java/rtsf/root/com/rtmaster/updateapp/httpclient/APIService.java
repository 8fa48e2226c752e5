/*
 * Retrofit interface with one POST that sends a multipart body and returns the response as a
 * String.
 */
package rtsf.root.com.rtmaster.updateapp.httpclient;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIService {
    /**
     * 上传文件（视频），表单字段token、dir、file。
     */
    @POST("index.php?s=/mobile/index/uploadFile")
    Call<String> uploadFileWithRequestBody(@Body MultipartBody multipartBody);
}
