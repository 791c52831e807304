/*
 * Compile-time switches that the API client setup reads: redirects, caching, cookie persistence,
 * HTTP/1 only, header logging and the OkHttp log level.
 */
package appfor.city.classes;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Settings of the API client built by ServiceGenerator.
 */
public class Consts {
    public static final boolean API_TRUST_ALL_SSL = false;
    public static final boolean API_FOLLOW_REDIRECTS = true;
    public static final boolean API_CACHE = false;
    /**
     * At BASIC, OkHttp logs only the request and response lines, without headers or bodies.
     */
    public static final HttpLoggingInterceptor.Level API_LOG_LEVEL = HttpLoggingInterceptor.Level.BASIC;
    public static final boolean API_PERSISTENT_COOKIE = true;
    public static final boolean API_FORCE_HTTP_1_PROTOCOL = true;
    public static final boolean API_LOG_CUSTOM_HEADERS = false;
}
