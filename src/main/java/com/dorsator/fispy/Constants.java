/*
 * Fixed app-wide settings: backend API and storage addresses, build flavor name, and the Retrofit
 * log level, set to none.
 */
package com.dorsator.fispy;

import retrofit.RestAdapter;

public class Constants {
    public static final String BASE_API_URL = "https://api.backend-service.example";
    public static final String FIREBASE_DB_URL = "gs://storage-bucket.example";
    public static final String FLAVOR_NAME = "prod";
    public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL = RestAdapter.LogLevel.NONE;

}
