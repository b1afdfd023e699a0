/*
 * Shows a searchable list of music items with a drawer of categories and a banner ad. onCreate
 * wires the toolbar, drawer and list, fetches the categories into the drawer in the background and
 * asks for storage write permission. Choosing a category or submitting a search fetches items
 * through API, and each non-null response replaces the list through add. Tapping an entry opens a
 * dialog that either hands the item to Downloader or streams it through the MusicPlayer bound to
 * this activity, which is paused whenever the activity pauses.
 */
package com.free.freemusiclegal;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.free.freemusiclegal.models.Category;
import com.free.freemusiclegal.models.Item;
import com.free.freemusiclegal.network.API;
import com.free.freemusiclegal.utils.Ads;
import com.free.freemusiclegal.utils.Downloader;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled only through add, which clears it first, so the list never mixes the results of two
     * requests.
     */
    FastItemAdapter<Item> adapter = new FastItemAdapter<>();

    private RecyclerView mListView = null;
    private Toolbar toolbar = null;
    private Drawer drawer;
    private SearchView searchView;

    private int numberOfBackPresses = 0;
    private MusicPlayer musicPlayer;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Ads.with(this).forceToShow(true).show();

        toolbar = findViewById(R.id.toolbar);
        mListView = findViewById(R.id.list_view);
        // The banner is created in code, so it has to be added to banner_container before loadAd
        // and destroyed in onDestroy.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.loadAd();
        // Makes the toolbar the action bar, so the next two calls style it; the home indicator
        // becomes a menu icon instead of the back arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

        // Passing the toolbar lets its home button open and close the drawer.
        drawer = new DrawerBuilder(this)
                .withToolbar(toolbar)
                .build();
        drawer.setOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // Only primary items are categories, so clicking the secondary heading just closes
                // the drawer. Because searchView is set in onCreateOptionsMenu, category clicks do
                // nothing until the menu has been created.
                if (drawerItem instanceof PrimaryDrawerItem && searchView != null) {
                    // The displayed category name is the request key, so a drawer entry named
                    // "Jazz" requests getCategorySongs("Jazz").
                    API.getInstance().getCategorySongs(((PrimaryDrawerItem) drawerItem).getName().getText().toString()).enqueue(new Callback<List<Item>>() {
                        @Override
                        public void onResponse(Call<List<Item>> call, Response<List<Item>> response) {
                            MainActivity.this.add(response.body());
                        }

                        @Override
                        public void onFailure(Call<List<Item>> call, Throwable t) {
                            Timber.e(t.getMessage());
                        }
                    });
                }
                // The drawer closes and the click is consumed for every item, including the
                // heading and clicks that made no request.
                drawer.closeDrawer();
                return true;
            }
        });
        // Tints the drawer toggle icon white.
        drawer.getActionBarDrawerToggle().getDrawerArrowDrawable().setColor(getResources().getColor(android.R.color.white));
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(adapter);
        adapter.withOnClickListener(new com.mikepenz.fastadapter.listeners.OnClickListener<Item>() {
            @Override
            public boolean onClick(View v, IAdapter<Item> adapter, final Item item, int position) {

                // A new dialog is built for each tap; item is final so both button listeners
                // capture the tapped item.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.Dialog);

                builder.setTitle(item.getTitle());
                builder.setMessage(R.string.message);

                builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Downloader.getInstance().download(item);
                    }
                });

                // Play sits in the negative slot, so the two actions appear side by side.
                builder.setNegativeButton(R.string.play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // getInstance makes the shared player anew only for another activity.
                        MusicPlayer.getInstance(MainActivity.this).setCurrentItem(item).play();
                    }
                });

                builder.create().show();

                // Returning false leaves the click unconsumed, so FastAdapter's own click handling
                // still runs.
                return false;
            }
        });

        // The heading is added first so that the categories appended by the callback appear
        // beneath it.
        drawer.addItem(new SecondaryDrawerItem().withName(R.string.categories));
        API.getInstance().getCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // The body is null on an error status; returning leaves the drawer holding only
                // the heading, as a failed request does.
                if (response.body() == null) {
                    return;
                }
                for (Category category : response.body()) {
                    // One primary item per category; its name is read back as the request key when
                    // it is clicked.
                    drawer.addItem(new PrimaryDrawerItem().withName(category.getName()).withIcon(R.drawable.ic_view_carousel_black_24dp));
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
            }
        });
        // Uses request code 1; the answer comes back through onRequestPermissionsResult.
        EasyPermissions.requestPermissions(
                new PermissionRequest.Builder(this, 1,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions so it can match it to the request made in onCreate.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Assigning searchView here is what enables category loading in the drawer listener.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(mQueryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rate_button:
                Downloader.rate(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false on every keystroke means typing alone never searches; only submit
            // does.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The whole query text goes to API.search; a failed request leaves the current list
            // unchanged.
            API.getInstance().search(query).enqueue(new Callback<List<Item>>() {
                @Override
                public void onResponse(Call<List<Item>> call, Response<List<Item>> response) {
                    MainActivity.this.add(response.body());
                }

                @Override
                public void onFailure(Call<List<Item>> call, Throwable t) {

                }
            });
            // Dropping focus lets the keyboard close. Returning true tells SearchView the submit
            // was handled, so it does not run its default search action.
            searchView.clearFocus();
            return true;
        }
    };


    /**
     * Replaces the whole list, so each category or search shows only its own results. A missing
     * body, such as on an error status, leaves the list as it is.
     */
    private void add(List<Item> items) {
        if (items == null) {
            return;
        }
        // The clear comes first so that the new items replace the old ones rather than being
        // appended.
        adapter.clear();
        adapter.add(items);
    }

    @Override
    protected void onPause() {
        // Creates the player and inflates its bar if neither exists yet for this activity.
        MusicPlayer.getInstance(this).pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner created in onCreate before the activity goes.
        adView.destroy();
        super.onDestroy();
    }
}
