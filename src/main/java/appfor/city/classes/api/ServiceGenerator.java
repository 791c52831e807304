/*
 * Builds Retrofit clients for the backend, each backed by its own OkHttp client that stamps every
 * request with device, partner, authorization and partner-check headers. generate first writes the
 * token and partner it reads from preferences into static fields. createClient then copies those
 * fields into final locals captured by the header interceptor. All clients made with a context
 * share one HTTP cache object, while each call creates a new cookie store and client.
 */
package appfor.city.classes.api;

import android.content.Context;
import android.util.Log;

import appfor.city.classes.Consts;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Partner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit instances; each client keeps the token, partner and check flag of the generate
 * call that built it.
 */
public class ServiceGenerator {
    /**
     * Holds the last partner parsed by any generate call; it starts as an empty Partner and
     * changes only when a non-empty "partner" preference is found, so an empty preference keeps
     * the previous value.
     */
    private static Partner partner = new Partner();
    private static String authorizationString;
    private static Boolean checkPartner = true;
    private static Cache cache;

    /**
     * A null context drops the token, noAuthentication also drops it, and checkPartner becomes the
     * check-partner header.
     */
    public static Retrofit generate(String baseUrl, Context context, Boolean noAuthentication, Boolean checkPartner) {

        ServiceGenerator.checkPartner = checkPartner;

        // An empty stored token gives an empty Authorization value rather than "Bearer ".
        if(context != null){
            authorizationString = !Helper.isStringEmpty(SharedData.getFromPrefString(context, "token", "")) ?
                    "Bearer " + SharedData.getFromPrefString(context, "token", "") : "";
        } else {
            authorizationString = "";
        }

        if(!Helper.isStringEmpty(SharedData.getFromPrefString(context, "partner", ""))) {
            Log.i("APC",SharedData.getFromPrefString(context, "partner", ""));
            partner = new Gson().fromJson(SharedData.getFromPrefString(context, "partner", ""), Partner.class);
        }

        // This runs after the token read, so noAuthentication overrides any stored token.
        authorizationString = noAuthentication ? "" : authorizationString;

        // Lenient Gson accepts slightly malformed JSON from the backend.
        Gson gson = new GsonBuilder().setLenient().create();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createClient(context))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private static OkHttpClient createClient(Context context) {
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Read now, so that later generate calls do not change this client's headers.
        final Partner partner = ServiceGenerator.partner;
        final String authorizationString = ServiceGenerator.authorizationString;
        final Boolean checkPartner = ServiceGenerator.checkPartner;

        if (Consts.API_TRUST_ALL_SSL) {
            httpClient.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }

        httpClient.followRedirects(Consts.API_FOLLOW_REDIRECTS);
        httpClient.followSslRedirects(Consts.API_FOLLOW_REDIRECTS);

        // Writes may run 150 s, five times the 30 s limit for connects and reads.
        httpClient.connectTimeout(30L, TimeUnit.SECONDS);
        httpClient.readTimeout(30L, TimeUnit.SECONDS);
        httpClient.writeTimeout(150L, TimeUnit.SECONDS);

        if (context != null && Consts.API_CACHE) {
            // 10 MB cache, one for every client, as they share the directory
            if (cache == null) cache = new Cache(context.getCacheDir(), 10485760);
            httpClient.cache(cache);
        }

        /**
         * Logging interceptor (log requests and responses)
         */
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(Consts.API_LOG_LEVEL);
        httpClient.addInterceptor(loggingInterceptor);


        // Each client gets its own PersistentCookieStore and accepts every cookie; a client built
        // with no context keeps no cookies.
        if (context != null && Consts.API_PERSISTENT_COOKIE) {
            PersistentCookieStore cookieStore = new PersistentCookieStore(context);
            CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
            httpClient.cookieJar(new JavaNetCookieJar(cookieManager));
        }


        if (Consts.API_FORCE_HTTP_1_PROTOCOL) {
            httpClient.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }


        // A network interceptor runs once for each request sent on the wire, so a response served
        // from the cache skips it. header() replaces any earlier value, and Authorization is set
        // even when empty.
        httpClient.addNetworkInterceptor(chain -> {

            Request original = chain.request();
            // Device is read from DeviceCode for each request, so every client sends the same
            // stored id.
            Request.Builder builder = original.newBuilder()
                    .header("User-Agent", "App.for.city Android App")
                    .header("Device", DeviceCode.getCode(context))
                    .header("Accept-Encoding", "identity")
                    .header("Connection", "close")
                    .header("partner", Integer.toString(partner.partner_id))
                    .header("Authorization", authorizationString)
                    .header("check-partner", !checkPartner ? "0": "1")
                    .method(original.method(), original.body());

            Request request = builder.build();


            /**
             * Log custom headers if enabled
             */
            if (Consts.API_LOG_CUSTOM_HEADERS) {
                Headers headers = request.headers();
                int headerLength = headers.size();
                for (int i = 0; i < headerLength; ++i) {
                    String header = headers.name(i);
                    // Authorization is left out of this log, but the logging interceptor above
                    // logs it at HEADERS or BODY level.
                    if (!"Content-Type".equalsIgnoreCase(header) && !"Content-Length".equalsIgnoreCase(header)
                            && !"Authorization".equalsIgnoreCase(header)) {
                        Log.i("APC", header + ": " + headers.value(i));
                    }
                }
            }

            return chain.proceed(request);
        });


        return httpClient.build();
    }
}
