package net.cyveto.network;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names the app and the device in the User-Agent of every request.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", "CyvetoAndroid (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")")
                .build();
        return chain.proceed(request);
    }
}
