/*
 * Declares the Retrofit endpoints for keyword search, the category list and one category's songs,
 * each returning a Call whose JSON body Gson converts into model lists.
 */
package com.free.freemusiclegal.network;

import com.free.freemusiclegal.models.Category;
import com.free.freemusiclegal.models.Item;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HeartService {

    @GET("search")
    Call<List<Item>> search(@Query("t") String search_term, @Query("page") int page, @Query("count") int count) ;

    @GET("categories")
    Call<List<Category>> getCategories();

    /**
     * The category string fills the path segment, which Retrofit URL-encodes.
     */
    @GET("categories/{category}/")
    Call<List<Item>> getCategorySongs(@Path("category") String category, @Query("page") int page, @Query("count") int count);
}
