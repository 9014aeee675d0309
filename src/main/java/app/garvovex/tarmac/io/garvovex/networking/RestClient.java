/*
 * Holds one shared Retrofit client for GarvovexAPI. getInstance builds it on the first call and
 * returns the same object after that. getPentiarAPI then hands out the generated API proxy. The
 * base URL comes from the api.base.url system property, with a built-in default when that property
 * is unset.
 */
package app.garvovex.tarmac.io.garvovex.networking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    public static RestClient instance;

    /**
     * The first call builds the client, and every later call returns that same object.
     */
    public static RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
        }
        return instance;
    }

    private final GarvovexAPI mGarvovexAPI;

    private RestClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Connect and read time out after 40 seconds each, and writes after 15.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS).build();

        // The base URL must end in "/" for Retrofit to accept it and to resolve the relative paths
        // in GarvovexAPI under /api/.
        Retrofit retrofit = new Retrofit.Builder().client(httpClient).addConverterFactory(GsonConverterFactory.create()).baseUrl(System.getProperty("api.base.url", "https://api.backend.example/api/")).build();

        // Builds a proxy that turns each annotated interface method into an HTTP call through
        // httpClient and the Gson converter.
        mGarvovexAPI = retrofit.create(GarvovexAPI.class);

    }

    public GarvovexAPI getPentiarAPI() {
        return mGarvovexAPI;
    }
}
