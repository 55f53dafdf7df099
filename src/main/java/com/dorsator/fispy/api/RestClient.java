package com.dorsator.fispy.api;

import com.dorsator.fispy.Constants;
import com.dorsator.fispy.data.response.BackerResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The client of the app's REST backend. The system property fispy.api.url sets the backend's
 * address, Constants.BASE_API_URL by default; every request carries the API key.
 */
public class RestClient {

    private final ApiService apiService;

    public interface ApiService {
        @GET("/backer/{transactionId}")
        void getBacker(@Path("transactionId") String transactionId, Callback<BackerResponse> callback);
    }

    public RestClient(final String apiKey) {
        apiService = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("fispy.api.url", Constants.BASE_API_URL))
                .setLogLevel(Constants.RETROFIT_LOG_LEVEL)
                .setRequestInterceptor(request -> request.addHeader("X-Api-Key", apiKey))
                .build()
                .create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
