/*
 * These tests cover the category drawer and search in MainActivity. drawer() and listedTitles read
 * the activity's private drawer and its adapter. tapCategory opens the drawer and clicks a row by
 * adapter position, where position 0 is the header. Expected names and titles come from the tracks
 * that MusicApiServer serves. Because those answers arrive on other threads, checks use await, or
 * a fixed sleep plus idle where the point is that nothing changes.
 */
package com.free.freemusiclegal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.free.freemusiclegal.models.Item;
import com.free.freemusiclegal.network.API;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseTest extends AppTestBase {
    Drawer drawer() {
        return (Drawer) field(activity, "drawer");
    }

    List<String> listedTitles() {
        List<String> titles = new ArrayList<>();
        for (Item item : activity.adapter.getAdapterItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    void tapCategory(int position) {
        // The drawer opens without animation, and idle lets the layout run. Without that,
        // findViewHolderForAdapterPosition has no holder for a row that has not been laid out.
        drawer().getDrawerLayout().openDrawer(GravityCompat.START, false);
        idle();
        drawer().getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void drawerListsTheCategoriesUnderTheirHeader() throws Exception {
        launch();
        // More than one item means the categories have been added below the header.
        await(() -> drawer().getDrawerItems().size() > 1);
        List<IDrawerItem> items = drawer().getDrawerItems();
        // Item 0 is the header, and getText(activity) resolves its name from a string resource.
        assertEquals(activity.getString(R.string.categories), ((SecondaryDrawerItem) items.get(0)).getName().getText(activity));
        List<String> names = new ArrayList<>();
        for (IDrawerItem item : items.subList(1, items.size())) {
            names.add(((PrimaryDrawerItem) item).getName().getText().toString());
            assertNotNull(((PrimaryDrawerItem) item).getIcon());
        }
        // The server lists category names in the order they first appear among its tracks.
        assertEquals(Arrays.asList("House", "Jazz", "Rock", "Ambient"), names);
    }

    @Test
    public void anAnswerWithNoBodyLeavesTheHeaderAndTheListAlone() throws Exception {
        // No path under missing/ matches a server route, so every call gets a 404 with an error
        // object. The categories, category and search calls therefore all yield no items.
        System.setProperty("api.base.url", server.url() + "missing/");
        launch();
        // The listener is called directly with a made-up Rock item, because the drawer has no
        // category rows to tap.
        drawer().getOnDrawerItemClickListener().onItemClick(null, 1, new PrimaryDrawerItem().withName("Rock"));
        searchView().setQuery("lena", true);
        // There is no condition to wait for, so a fixed wait lets the failing answers arrive
        // before the test checks that nothing changed.
        Thread.sleep(300);
        idle();
        // Only the header remains in the drawer.
        assertEquals(1, drawer().getDrawerItems().size());
        assertEquals(0, activity.adapter.getAdapterItemCount());
    }

    @Test
    public void tappingACategoryListsItsTracksAndClosesTheDrawer() throws Exception {
        launch();
        await(() -> drawer().getDrawerItems().size() > 1);
        // Position 2 is Jazz, because House is at 1 after the header.
        tapCategory(2);
        // The loop steps 60 frames of 16 ms, about one second, and calls computeScroll each time
        // so the DrawerLayout's close animation finishes under the paused looper.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer().getDrawerLayout().computeScroll();
        }
        assertFalse(drawer().isDrawerOpen());
        await(() -> listedTitles().equals(Arrays.asList("Slow River", "Blue Hour", "Brass Walk")));
        // Position 3 is Rock, and its two tracks must replace the Jazz list.
        tapCategory(3);
        await(() -> listedTitles().equals(Arrays.asList("Granite", "Back\\Roads")));
        // The category URL carries the name in the path and asks for page 1 of 20.
        assertEquals(server.url() + "categories/Rock/?page=1&count=20", API.getInstance().getCategorySongs("Rock").request().url().toString());

        RecyclerView list = activity.findViewById(R.id.list_view);
        // Two laid-out children mean both Rock rows are bound, so the texts of row 0 can be read.
        await(() -> list.getChildCount() == 2);
        assertEquals("Granite", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The subtitle shows the track's user name.
        assertEquals("Iron Bloom", ((TextView) list.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void aTapBeforeTheMenuExistsLoadsNothing() throws Exception {
        // The activity stops after create and start, without setup's later steps, so as the test
        // name says the menu does not exist yet.
        activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
        await(() -> drawer().getDrawerItems().size() > 1);
        drawer().getDrawerLayout().openDrawer(GravityCompat.START, false);
        // The first real category is tapped through the listener instead of its view.
        drawer().getOnDrawerItemClickListener().onItemClick(null, 1, drawer().getDrawerItems().get(1));
        Thread.sleep(300);
        idle();
        // The drawer still closes even though no tracks load.
        assertFalse(drawer().isDrawerOpen());
        assertEquals(0, activity.adapter.getAdapterItemCount());
    }

    @Test
    public void submittingAQueryListsTheMatchingTracks() throws Exception {
        launch();
        // true submits the query, which starts a search.
        searchView().setQuery("lena", true);
        await(() -> listedTitles().equals(Arrays.asList("Morning Drive", "Night/Day Mix")));
        // false only changes the text without submitting, so the list must stay as it was.
        searchView().setQuery("moss", false);
        Thread.sleep(300);
        idle();
        assertEquals(Arrays.asList("Morning Drive", "Night/Day Mix"), listedTitles());
        // A query with no match gives an empty answer, and the old rows are cleared.
        searchView().setQuery("no such track", true);
        await(() -> listedTitles().isEmpty());
        // The search URL carries the term in t and asks for page 1 of 20.
        assertEquals(server.url() + "search?t=lena&page=1&count=20", API.getInstance().search("lena").request().url().toString());
    }
}
