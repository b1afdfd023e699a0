/*
 * Holds one lazily created Retrofit client for HeartService and passes through its three calls,
 * with search and category songs fixed to page 1 and 20 results. Each method returns an unexecuted
 * Call that the caller must execute or enqueue.
 */
package com.free.freemusiclegal.network;

import android.os.Handler;
import android.os.Looper;

import com.free.freemusiclegal.models.Category;
import com.free.freemusiclegal.models.Item;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class API {

    private  static  final  String BASE_URL = "https://api-v2.hearthis.at/";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile API Instance = null;


    private HeartService heartService;

    public static API getInstance()
    {
        API localInstance = Instance;
        if (localInstance == null) {
            synchronized (API.class) {
                // Read again under the lock so that two threads passing the first null check
                // together create only one client.
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new API();
                }
            }
        }
        return localInstance;
    }

    private API()
    {
        // When the system property api.base.url is set it replaces the default base URL, and
        // Retrofit requires that URL to end with a slash.
        heartService = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", BASE_URL))
                // Callbacks update views, so they are delivered on the main thread wherever the app runs.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create()).build().create(HeartService.class);
    }

    public Call<List<Item>> search(String keyword)
    {
        return heartService.search(keyword, 1 , 20);
    }

    public Call<List<Category>> getCategories()
    {
        return  heartService.getCategories();
    }

    public Call<List<Item>> getCategorySongs(String category)
    {
        return heartService.getCategorySongs( category, 1 , 20);
    }
}
