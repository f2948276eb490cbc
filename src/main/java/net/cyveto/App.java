/*
 * Application subclass that builds one shared OkHttpClient at startup and lazily creates Retrofit
 * services on top of it. onCreate must run before getContext, getForumApi or getBaseApi, because
 * they rely on the instance and httpClient fields set there. Each service getter builds its
 * Retrofit once, caches the created interface in a static field and returns that field on later
 * calls. Both services use the same client, with its timeouts, two interceptors and, on older
 * Android, the TLS 1.2 setup from enableTls12.
 */
package net.cyveto;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import app.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import net.cyveto.Arabicrap.R;
import net.cyveto.api.AuthService;
import net.cyveto.api.ApiService;
import net.cyveto.network.HeaderInterceptor;
import net.cyveto.network.RequestInterceptor;
import net.cyveto.utils.Tls12SocketFactory;

public class App extends Application {
    private static ApiService baseApi;
    private static AuthService forumApi;
    private static OkHttpClient httpClient;

    public static Context getContext() {
        return instance.getApplicationContext();
    }
    private static App instance;

    /**
     * Acts only below API 22. There it installs a TLS 1.2 SSLContext with the default key and
     * trust managers, wrapped in Tls12SocketFactory, and sets the allowed connection specs. Any
     * exception is logged and the builder is returned as it stands, so startup continues.
     */
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder okHttpClientBuilder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                okHttpClientBuilder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                // The resulting list allows TLS 1.2 with modern ciphers, the broader compatible
                // TLS set, and unencrypted HTTP.
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                okHttpClientBuilder.connectionSpecs(specs);

            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return okHttpClientBuilder;
    }

    public static AuthService getForumApi() {
        if (forumApi == null) {
            String baseUrl = "https://platform.example/";
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.client(httpClient);
            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            forumApi = retrofit.create(AuthService.class);
        }

        return forumApi;
    }

    public static ApiService getBaseApi() {
        if (baseApi == null) {
            // Retrofit rejects a base URL whose path does not end in "/", so the base_url resource
            // must end with one.
            String baseUrl = getContext().getString(R.string.base_url);

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.client(httpClient);
            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            baseApi = retrofit.create(ApiService.class);
        }

        return baseApi;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so that classes in secondary dex files can be loaded.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

        // Set here, so getContext works only once onCreate has reached this point.
        instance = this;

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        // Application interceptors run in the order they are added, so RequestInterceptor sees
        // each request before HeaderInterceptor does.
        httpClientBuilder.addInterceptor(new RequestInterceptor());
        httpClientBuilder.addInterceptor(new HeaderInterceptor());

        // this makes SSL work on android <= 5
        enableTls12(httpClientBuilder);

        httpClient = httpClientBuilder.build();
    }
}
