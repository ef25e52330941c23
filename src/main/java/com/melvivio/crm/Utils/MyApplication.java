package com.melvivio.crm.Utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.androidnetworking.AndroidNetworking;
import com.google.firebase.FirebaseApp;
import com.melvivio.crm.database.CRMDatabase;
import com.melvivio.crm.retrofit.ServiceApi;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The Application (the manifest names it). It builds the one OkHttpClient, the Retrofit services on
 * Constant's base URLs and the Room database, hands the client to AndroidNetworking and sets up
 * Firebase. Written in Java so that Kotlin callers can read each member both as a property
 * (serviceApiGet) and through its getter (getServiceApiGet()).
 */
public class MyApplication extends Application {

    /**
     * The setting that points every server of the app at one server, e.g. -Dcrm.server=http://127.0.0.1:8080:
     * each request keeps its path and parameters and goes to that scheme, host and port.
     */
    public static final String SERVER_SETTING = "crm.server";

    private OkHttpClient okHttpClient;
    private ServiceApi serviceApiGet;
    private ServiceApi serviceApiPost;
    private ServiceApi serviceApiPhpGet;
    private ServiceApi serviceApiGetDotNet;
    private CRMDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        Constant constant = new Constant();
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ServerSetting(System.getProperty(SERVER_SETTING)))
                .build();
        serviceApiGet = service(constant.getBaseUrlGet());
        serviceApiPost = service(constant.getBaseUrlPost());
        serviceApiPhpGet = service(constant.getBaseUrlGetTicket());
        serviceApiGetDotNet = service(constant.getBaseUrlGetDotNet());
        database = Room.databaseBuilder(this, CRMDatabase.class, "crm.db")
                .allowMainThreadQueries()
                .build();
        AndroidNetworking.initialize(this, okHttpClient);
        // Firebase from the app's resources (google_app_id ...), for the device token and pushes.
        FirebaseApp.initializeApp(this);
    }

    private ServiceApi service(String baseUrl) {
        // Scalars first, so that a String @Body goes out as it is; Gson for every model.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new MainThreadExecutor())
                .build()
                .create(ServiceApi.class);
    }

    /** Runs Retrofit's callbacks on the main looper, as on a device. */
    private static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

    /**
     * Sends each request to the server that the crm.server setting, read at start, names. A real
     * install has no such setting, and its requests go where the app sends them.
     */
    private static final class ServerSetting implements Interceptor {
        private final HttpUrl target;

        ServerSetting(String server) {
            target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(on(request.url())).build());
        }

        HttpUrl on(HttpUrl url) {
            if (target == null) return url;
            return url.newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
        }
    }

    /**
     * The url on the server that the crm.server setting names, for a call that does not go through
     * the app's OkHttpClient (the Play Store page); without the setting, the url itself.
     */
    public static String onServer(String url) {
        return new ServerSetting(System.getProperty(SERVER_SETTING)).on(HttpUrl.get(url)).toString();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public ServiceApi getServiceApiGet() {
        return serviceApiGet;
    }

    public ServiceApi getServiceApiPost() {
        return serviceApiPost;
    }

    public ServiceApi getServiceApiPhpGet() {
        return serviceApiPhpGet;
    }

    public ServiceApi getServiceApiGetDotNet() {
        return serviceApiGetDotNet;
    }

    public CRMDatabase getDatabase() {
        return database;
    }

    public CRMDatabase getRoomDB() {
        return database;
    }
}
