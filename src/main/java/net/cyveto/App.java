package net.cyveto;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import g.f0;
import g.k;
import g.x;

import j.m;
import app.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import net.cyveto.Arabicrap.R;
import net.cyveto.network.AuthService;
import net.cyveto.network.ApiService;
import net.cyveto.network.HeaderInterceptor;
import net.cyveto.network.RequestInterceptor;
import net.cyveto.utils.Tls12SocketFactory;

/**
 * Holds the one shared http client and the lazily built API services; none of them are usable
 * until onCreate has run.
 */
public class App extends Application {
    private static ApiService baseApi;
    private static AuthService forumApi;
    private static x httpClient;

    /**
     * Depends on instance, which onCreate assigns; any call before that throws
     * NullPointerException.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }
    private static App instance;

    public static x.b_2 enableTls12(x.b_2 okHttpClientBuilder) {
        // Applies only below API 22; on newer versions the builder is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);
                okHttpClientBuilder.a(new Tls12SocketFactory(sslContext.getSocketFactory()));

                k cs = new k.a_2(k.f)
                        .a(f0.TLS_1_2)
                        .a();

                List<k> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(k.g_4);
                specs.add(k.h);

                okHttpClientBuilder.a(specs);

            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return okHttpClientBuilder;
    }

    public static AuthService getForumApi() {
        // Built on first use with the shared httpClient, so it must not be called before onCreate
        // has built that client.
        if (forumApi == null) {
            String baseUrl = "https://platform.example/";
            m.b_2 builder = new m.b_2();
            builder.a(baseUrl);
            builder.a(httpClient);
            builder.a(GsonConverterFactory.create());
            m retrofit = builder.a();

            forumApi = retrofit.a(AuthService.class);
        }

        return forumApi;
    }

    public static ApiService getBaseApi() {
        if (baseApi == null) {
            // The base URL comes from a string resource rather than a literal, unlike getForumApi.
            String baseUrl = getContext().getString(R.string.base_url);

            m.b_2 builder = new m.b_2();
            builder.a(baseUrl);
            builder.a(httpClient);
            builder.a(GsonConverterFactory.create());
            m retrofit = builder.a();

            baseApi = retrofit.a(ApiService.class);
        }

        return baseApi;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        b.n.a_2.d(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        e.a.a.a.c_2.a(this, new d.c.a.a_2());

        // Set before the client is built, so getContext() works for everything that follows.
        instance = this;

        x.b_2 httpClientBuilder = new x.b_2();
        httpClientBuilder.b(30, TimeUnit.SECONDS);
        httpClientBuilder.a(30, TimeUnit.SECONDS);
        httpClientBuilder.a(new RequestInterceptor());
        httpClientBuilder.a(new HeaderInterceptor());

        // this makes SSL work on android <= 5
        enableTls12(httpClientBuilder);

        // Built last so that both interceptors, the timeouts and any TLS settings end up in the
        // client.
        httpClient = httpClientBuilder.a();
    }
}
