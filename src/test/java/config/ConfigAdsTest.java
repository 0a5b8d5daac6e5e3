/*
 * Robolectric tests of start mode "1", in which the user and board names come from a config
 * document served by a local JDK HttpServer. They also test the ad paths turned on through
 * AppConfig. Every public AppConfig field and AppSetup.configUrl are saved before each test and
 * restored after it, because the tests assign these statics.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evtera.wallpaperzarnizar.R;
import com.evtera.wallpaperzarnizar.ui.AppHost;
import com.evtera.wallpaperzarnizar.ui.MainActivity;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import gallery.AdAdapter;
import gallery.PinAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigAdsTest {
    @Rule
    public final AppHost host = new AppHost();

    private final Map<Field, Object> settings = new HashMap<>();
    private String configUrl;
    private HttpServer configServer;

    @Before
    public void saveSettings() throws Exception {
        // getFields returns the public fields, all static here, so get(null) and set(null, …) read
        // and write them.
        for (Field field : AppConfig.class.getFields()) {
            settings.put(field, field.get(null));
        }
        configUrl = AppSetup.configUrl;
    }

    @After
    public void restoreSettings() throws Exception {
        for (Map.Entry<Field, Object> setting : settings.entrySet()) {
            setting.getKey().set(null, setting.getValue());
        }
        AppSetup.configUrl = configUrl;
        if (configServer != null) {
            configServer.stop(0);
        }
    }

    private void serveConfig(int status, String body) throws Exception {
        // Port 0 lets the OS pick a free port, which is read back to build the config URL.
        configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        configServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        configServer.start();
        AppSetup.configUrl = "http://127.0.0.1:" + configServer.getAddress().getPort() + "/config.json";
        // serveConfig is called before host.launch, so the new activity sees mode "1" and this
        // URL.
        AppConfig.startMode = "1";
    }

    @Test
    public void remoteConfigSetsTheUserAndBoardsAndLoadsThem() throws Exception {
        // Builds
        // {"Wallpaper":[{"username":"owner","dasboard_name":"first","dasboard_name2":"board2",…,"dasboard_name10":"board10"}]},
        // one entry whose keys fill in the user and all ten boards.
        StringBuilder entry = new StringBuilder("{\"username\":\"owner\",\"dasboard_name\":\"first\"");
        for (int i = 2; i <= 10; i++) {
            entry.append(",\"dasboard_name").append(i).append("\":\"board").append(i).append('"');
        }
        serveConfig(200, "{\"Wallpaper\":[" + entry + "}]}");
        host.server.addPin("owner", "first", 7, "Owner Pin");
        // Two requests: board "first" answers with pin 7, and "board2", unknown to the server,
        // ends the chain.
        MainActivity activity = host.launch(2);
        assertEquals("owner", AppConfig.username);
        assertEquals("first", AppConfig.boardName);
        assertEquals("board2", AppConfig.boardName2);
        assertEquals("board10", AppConfig.boardName10);
        assertEquals("/v3/pidgets/boards/owner/first/pins/", host.server.requests.get(0));
        assertEquals(1, AppHost.grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void remoteConfigServerErrorToastsAndLoadsNothing() throws Exception {
        // An HTTP 500 with an empty body; launch(0) returns at once, so the test then idles until
        // the error toast appears.
        serveConfig(500, "");
        MainActivity activity = host.launch(0);
        assertTrue(AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertTrue(host.server.requests.isEmpty());
        // With no board request, no adapter is set, and the search input that follows leaves the
        // grid without one too.
        assertNull(AppHost.grid(activity).getAdapter());
        // Search text with no board loaded leaves the grid empty.
        ((EditText) activity.findViewById(R.id.editText)).setText("blue");
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("blue", true);
        assertNull(AppHost.grid(activity).getAdapter());
    }

    @Test
    public void adsWrapTheGridInAdCellsAndAddABannerOnlyWhenOn() {
        // With ads off, the grid holds a bare PinAdapter and the root layout's last child is not
        // an AdView.
        MainActivity plain = host.launch(3);
        assertTrue(AppHost.grid(plain).getAdapter() instanceof PinAdapter);
        RelativeLayout plainRoot = plain.findViewById(R.id.root_layout);
        assertFalse(plainRoot.getChildAt(plainRoot.getChildCount() - 1) instanceof AdView);

        AppConfig.adsFlag = "1";
        AppConfig.adId = "ad-unit";
        AppConfig.adSize = 2;
        // Six requests in all, three per launch, so the second activity has loaded its boards.
        MainActivity activity = host.launch(6);
        RecyclerView grid = AppHost.grid(activity);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        assertTrue(adapter instanceof AdAdapter);
        // 3 pins with adSize 2 give 3 + 3/2 = 4 cells, and (2+1) % 3 == 0 makes position 2 the
        // only ad.
        assertEquals(4, adapter.getItemCount());
        for (int position = 0; position < 4; position++) {
            boolean ad = adapter.createViewHolder(grid, adapter.getItemViewType(position)).itemView instanceof AdView;
            assertEquals(position == 2, ad);
        }
        AdView adCell = (AdView) adapter.createViewHolder(grid, adapter.getItemViewType(2)).itemView;
        assertEquals("ad-unit", adCell.getAdUnitId());
        RelativeLayout root = activity.findViewById(R.id.root_layout);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof AdView);

        boolean[] changed = {false};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        ((EditText) activity.findViewById(R.id.editText)).setText("blue");
        // Typing "blue" keeps pins 1 and 3; the inner adapter's change reaches this observer
        // through AdAdapter, and 2 + 2/2 = 3 cells remain.
        assertTrue(AppHost.idleUntil(() -> changed[0]));
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void appOpenAdShowsOnlyWhenSavedTrue() {
        AppConfig.adsFlag = "1";
        AppConfig.adId = "ad-unit";
        host.launch(3);
        // Ads are on but showOpenAds is unsaved, so no app-open ad is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // commit writes at once, so the next launch reads true.
        RuntimeEnvironment.getApplication().getSharedPreferences("openads", Activity.MODE_PRIVATE)
                .edit().putBoolean("showOpenAds", true).commit();
        host.launch(6);
        // The test takes a showing alert dialog with the message "Ad" as the shown app-open ad.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ad", shadowOf(dialog).getMessage().toString());
    }
}
