package gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evtera.wallpaperzarnizar.R;
import com.evtera.wallpaperzarnizar.ui.AppHost;
import com.evtera.wallpaperzarnizar.ui.MainActivity;

import config.AppConfig;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void searchFieldsFilterLoadedPinsAndEmptyingReloadsEveryBoard() throws Exception {
        MainActivity activity = host.launch(3);
        RecyclerView grid = AppHost.grid(activity);
        SearchView searchView = activity.findViewById(R.id.searchView);
        EditText editText = activity.findViewById(R.id.editText);

        searchView.setQuery("BLUE", false);
        assertTrue(AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == 2));
        // The filter searches every pin it was given, not the last result.
        editText.setText("car");
        assertTrue(AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == 1));

        editText.setText("");
        // Each reload adds three board requests, so six requests and three pins mean the first
        // reload has finished.
        assertTrue(AppHost.idleUntil(() -> host.server.requests.size() == 6 && grid.getAdapter().getItemCount() == 3));
        searchView.setQuery("", false);
        assertTrue(AppHost.idleUntil(() -> host.server.requests.size() == 9 && grid.getAdapter().getItemCount() == 3));

        // Emptied again while that reload runs: the second reload stops the first, so no pin shows twice.
        editText.setText("");
        editText.setText("");
        // The later reloads have reached the third board at least once, so both have started
        // before the result is checked.
        assertTrue(AppHost.idleUntil(() -> new ArrayList<>(host.server.requests).stream()
                .filter(path -> path.contains("/" + AppConfig.boardName3 + "/")).count() >= 4));
        // Background loads run off the main thread, so the test waits for them and then idles the
        // main looper to deliver their results; a pin added twice would make the count higher than
        // three.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void cellShowsItsImageAndItsFavoriteButtonStoresThePinOnce() {
        MainActivity activity = host.launch(3);
        assertTrue(new FavoritesStore().load(activity).isEmpty());
        RecyclerView grid = AppHost.grid(activity);
        // Without measure and layout, no view holders are bound and the cell lookup returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(AppHost.idleUntil(() -> ((ImageView) cell.findViewById(R.id.image)).getDrawable() != null));
        cell.findViewById(R.id.favorite).performClick();
        // The second tap must not store the pin again, since exactly one favorite is expected.
        cell.findViewById(R.id.favorite).performClick();

        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertTrue(grid.getAdapter() instanceof FavoritesAdapter);
        assertEquals(1, grid.getAdapter().getItemCount());
        Pin favorite = new FavoritesStore().load(activity).get(0);
        assertEquals(2, favorite.getId());
        assertEquals("red car", favorite.getDescription());
    }
}
