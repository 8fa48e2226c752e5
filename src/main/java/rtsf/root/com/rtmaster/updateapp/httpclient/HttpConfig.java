/*
 * Builds a new Retrofit instance on every call, relative to BASE_URL, using an OkHttp client with
 * 30 s connect, 60 s read and 120 s write timeouts.
 */
package rtsf.root.com.rtmaster.updateapp.httpclient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpConfig {
    private static final String BASE_URL = "http://server.example/";

    public static Retrofit retrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }
}
