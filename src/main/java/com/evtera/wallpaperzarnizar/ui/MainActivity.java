/*
 * Runs the app's main screen: a two-column grid of wallpaper images fetched from ten configured
 * boards, with search filtering, a favourites view, an exit dialog, and the Play Core in-app
 * update and review flows. onCreate sets up the window, toolbar, search inputs and one Volley
 * queue. It then either fetches the board names from a remote config first or starts straight at
 * loadPinsBoardB. The board loaders form a chain from B to K: each response appends to the shared
 * pins list and rebuilds the adapter, and all but the last then start the next loader, so boards
 * arrive in order and a failure stops the rest. Clearing the search text and the refresh item swap
 * the pins field for a new list, and they cancel the queue before restarting the chain.
 * installStateListener, the snackbar and MY_REQUEST_CODE tie the flexible-update steps together.
 */
package com.evtera.wallpaperzarnizar.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.evtera.wallpaperzarnizar.R;

import config.AppConfig;
import config.AppSetup;
import config.LayoutSetup;

import gallery.AdAdapter;
import gallery.FavoritesAdapter;
import gallery.FavoritesStore;
import gallery.Pin;
import gallery.PinAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Board-loading state lives in fields rather than locals: pins, adapter and recyclerView are read
 * by the chained Volley callbacks when each response arrives, not when its request was queued.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The list every board response appends to. Callbacks read it through this field at response
     * time, so replacing it (clear, refresh, favourites) makes later appends go to the new list.
     */
    List<Pin> pins;
    /**
     * Last PinAdapter built by a board response. Search filtering goes through it, and it stays
     * null until the first board has parsed, which is why each filter call checks it for null.
     */
    PinAdapter adapter;
    /**
     * Shared by all ten board loaders, so cancelAll on it stops whatever link of the chain is
     * pending. It is created in onCreate and stopped in onDestroy.
     */
    RequestQueue queue;
    RecyclerView recyclerView;
    RelativeLayout rootLayout;
    Boolean adsEnabled = false;
    public static String flag = "0";
    public static String statusText;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is true opens the exit dialog instead of the hint.
     */
    boolean backPressedOnce = false;
    /**
     * Exit dialog view, assigned near the end of onCreate. The back handler, the dialog click
     * handlers and two menu items show or hide it, so they rely on onCreate having completed.
     */
    public static RelativeLayout dialogLayout;
    FavoritesStore favoritesStore;

    /**
     * Created in checkForAppUpdate, which onCreate always calls, so showUpdateSnackbar and
     * onDestroy use it without a null check.
     */
    AppUpdateManager appUpdateManager;
    Task<AppUpdateInfo> appUpdateInfoTask;
    ReviewManager reviewManager;
    /**
     * Kept from a successful review request; launchReviewFlow must be given this object.
     */
    ReviewInfo reviewInfo;
    /**
     * Passed to startUpdateFlowForResult and matched again in onActivityResult.
     */
    private static final int MY_REQUEST_CODE = 17326;

    /**
     * Registered on the update manager in checkForAppUpdate and unregistered in onDestroy. Every
     * install status other than DOWNLOADED is ignored here; DOWNLOADED offers the restart
     * snackbar.
     */
    InstallStateUpdatedListener installStateListener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d("InstallDownloded","InstallStatus sucsses");
            showUpdateSnackbar();
        }
    };

    /**
     * Requests a ReviewInfo and launches the review flow with it only when that request succeeds.
     * It runs on every onCreate, and the failure and completion listeners are empty, so neither
     * step's outcome reaches the rest of the activity.
     */
    private void requestReviewFlow() {
        reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request =
                reviewManager.requestReviewFlow();
        // A failed request ends silently here; reviewInfo keeps whatever value it had before.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
                reviewManager.launchReviewFlow(this, reviewInfo)
                        .addOnFailureListener(e -> {
                        })
                        .addOnCompleteListener(complete -> {
                        });
            }
        });
    }

    /**
     * Registers installStateListener before asking for update info, so a download that completes
     * later still reaches the snackbar. The success listener then sorts the info into three
     * outcomes: start the flexible flow, show the restart snackbar, or show a toast. A failed info
     * task shows nothing at all.
     */
    private void checkForAppUpdate() {

        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(installStateListener);
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            Log.d("appUpdateInfo :", "packageName :" + appUpdateInfo.packageName() +
                    ", availableVersionCode :" + appUpdateInfo.availableVersionCode() +
                    ", updateAvailability :" + appUpdateInfo.updateAvailability() +
                    ", installStatus :" + appUpdateInfo.installStatus());
            // Both conditions must hold. Example: info reporting UPDATE_AVAILABLE but with
            // FLEXIBLE not allowed fails this test, is not the in-progress value either, and so
            // ends in the toast branch.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                startUpdateFlow(appUpdateInfo);
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                Log.d("Update","3");
                // Shows the restart offer directly, without looking at installStatus.
                showUpdateSnackbar();
            }else{
                // Also reached for UNKNOWN and UPDATE_NOT_AVAILABLE, so this toast appears on each
                // creation whose check succeeds without an allowed flexible update.
                Toast.makeText(MainActivity.this, "No Update Available", Toast.LENGTH_SHORT).show();
                Log.d("NoUpdateAvailable","update is not there ");
            }
        });

    }

    /**
     * Head of the chain. It fetches the pins of AppConfig.boardName for AppConfig.username,
     * appends them to pins, shows them, and then starts loadPinsBoardC, which continues through D
     * to K. A network error ends quietly with nothing added. A JSONException is logged, and
     * because the loadPinsBoardC call sits inside the try, none of the later boards is fetched.
     */
    public void loadPinsBoardB(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName + "/pins/",
                response -> {
                    // Volley delivers this listener on the main thread, so pins, adapter and the
                    // RecyclerView are changed on the same thread as the search, menu and back
                    // handlers.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray pinsArray = data.getJSONArray("pins");

                        // Parse each pin and add it to the list
                        for (int j = 0; j < pinsArray.length(); j++) {
                            // Each pin needs id, description and images."564x".url. A missing key
                            // throws and aborts the rest of this board, while pins already added
                            // from earlier entries stay in the list.
                            JSONObject pinObject = pinsArray.getJSONObject(j);
                            int pinId = pinObject.getInt("id");
                            String description = pinObject.getString("description"); // Extract the description
                            JSONObject images = pinObject.getJSONObject("images");
                            JSONObject urlObject = images.getJSONObject("564x");
                            String url = urlObject.getString("url");
                            // Create a new Pin object and add it to the list
                            Pin pin = new Pin(pinId, url, description.toLowerCase());
                            pins.add(pin);
                        }
                        // A fresh adapter over the same growing list is built for every board.
                        // Example: after boards of 25 and 30 pins, the grid shows all 55, with the
                        // first board's pins first.
                        adapter = new PinAdapter(MainActivity.this, pins);
                        recyclerView.setAdapter(adapter);
                        // Ads wrap the adapter only when adsFlag is "1" and adId is non-empty. The
                        // adapter field keeps the plain PinAdapter, so filtering still goes to it
                        // while the RecyclerView shows the wrapper.
                        if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                            AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                    .withSize(AppConfig.adSize)
                                    .build();
                            // In this loader the change notification is sent only in the ad
                            // branch; without ads, the setAdapter call above is what makes the
                            // grid show the list.
                            recyclerView.setAdapter(adAdapter);
                            // Refresh the list with the new pins
                            adapter.notifyDataSetChanged();
                        }
                        // Started only after this board's pins are in the list, so boards load one
                        // after another and keep their order.
                        loadPinsBoardC();
                    } catch (JSONException e) {
                        // Unlike the later loaders, which drop parse errors, this one logs them.
                        Log.e("error", "error", e);
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * Last link, reached from loadPinsBoardJ, for AppConfig.boardName10. It parses and displays
     * like the earlier loaders but starts nothing afterwards, so the chain ends here on success,
     * parse error or network error alike.
     */
    public void loadPinsBoardK(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName10 + "/pins/",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray pinsArray = data.getJSONArray("pins");

                        // Parse each pin and add it to the list
                        for (int j = 0; j < pinsArray.length(); j++) {
                            JSONObject pinObject = pinsArray.getJSONObject(j);
                            int pinId = pinObject.getInt("id");
                            String description = pinObject.getString("description"); // Extract the description
                            JSONObject images = pinObject.getJSONObject("images");
                            JSONObject urlObject = images.getJSONObject("564x");
                            String url = urlObject.getString("url");
                            // Create a new Pin object and add it to the list
                            Pin pin = new Pin(pinId, url, description.toLowerCase());
                            pins.add(pin);
                        }
                        adapter = new PinAdapter(MainActivity.this, pins);
                        recyclerView.setAdapter(adapter);
                        if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                            AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                    .withSize(AppConfig.adSize)
                                    .build();
                            recyclerView.setAdapter(adAdapter);
                        }
                        // Refresh the list with the new pins
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Malformed responses are ignored
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * The snackbar is indefinite, so it stays until the user acts on it. Its RESTART action calls
     * completeUpdate, which installs the downloaded update and restarts the app. It needs
     * appUpdateManager, which checkForAppUpdate sets before any path that reaches here, and the
     * main_layout view of the current content.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", view -> {
            appUpdateManager.completeUpdate();
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.orange));
        snackbar.show();
    }

    /**
     * Starts the flexible update UI under MY_REQUEST_CODE, then runs one check for a download that
     * is already complete. A download that completes later is caught by installStateListener
     * instead. A SendIntentException is logged, and the update is skipped for this run.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this,
                    MY_REQUEST_CODE);
            checkDownloadedUpdate();
        } catch (IntentSender.SendIntentException e) {
            Log.e("error", "error", e);
        }
    }

    /**
     * Acts only on results for MY_REQUEST_CODE that come back RESULT_OK with a data URI. For
     * those, it takes a persistable grant on that URI using only the read and write grant bits of
     * the returned flags. Every other result, including a cancelled one or one without data,
     * passes through the super call alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MY_REQUEST_CODE && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            // The user granted permission
            Uri uri = data.getData();
            // Masks the returned flags. Example: flags holding read, write and other bits keep
            // read|write; flags holding only the read bit keep just that bit.
            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Log.i("TAG", "takePersistableUriPermission: " + uri);
            // You need to use getContentResolver in Activity for taking persisted permission.
            getContentResolver().takePersistableUriPermission(uri, takeFlags);

        }
    }

    /**
     * One query, separate from the listener: it shows the snackbar when the status is already
     * DOWNLOADED at the time of this call, and it does nothing for any other status.
     */
    private void checkDownloadedUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateSnackbar();
                }
            }
        });
    }

    /**
     * Second link, for AppConfig.boardName2. It appends, rebuilds the adapter, always notifies,
     * and then hands over to loadPinsBoardD. A network error or a parse error ends the chain at
     * this board, and the pins already added are kept.
     */
    public void loadPinsBoardC(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName2 + "/pins/",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray pinsArray = data.getJSONArray("pins");

                        // Parse each pin and add it to the list
                        for (int j = 0; j < pinsArray.length(); j++) {
                            JSONObject pinObject = pinsArray.getJSONObject(j);
                            int pinId = pinObject.getInt("id");
                            String description = pinObject.getString("description"); // Extract the description
                            JSONObject images = pinObject.getJSONObject("images");
                            JSONObject urlObject = images.getJSONObject("564x");
                            String url = urlObject.getString("url");
                            // Create a new Pin object and add it to the list
                            Pin pin = new Pin(pinId, url, description.toLowerCase());
                            pins.add(pin);
                        }
                        adapter = new PinAdapter(MainActivity.this, pins);
                        recyclerView.setAdapter(adapter);
                        if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                            AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                    .withSize(AppConfig.adSize)
                                    .build();
                            recyclerView.setAdapter(adAdapter);
                        }
                        // Refresh the list with the new pins
                        adapter.notifyDataSetChanged();
                        // Inside the try, so the next board is requested only when this board
                        // parsed completely.
                        loadPinsBoardD();
                    } catch (JSONException e) {
                        // Malformed responses are ignored
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * Third link, for AppConfig.boardName3; it continues to loadPinsBoardE only on a full parse.
     */
    public void loadPinsBoardD(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName3 + "/pins/",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "data" and "pins" are both required; without either, the JSONException
                        // ends the chain at this board.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray pinsArray = data.getJSONArray("pins");

                        // Parse each pin and add it to the list
                        for (int j = 0; j < pinsArray.length(); j++) {
                            JSONObject pinObject = pinsArray.getJSONObject(j);
                            int pinId = pinObject.getInt("id");
                            String description = pinObject.getString("description"); // Extract the description
                            JSONObject images = pinObject.getJSONObject("images");
                            JSONObject urlObject = images.getJSONObject("564x");
                            String url = urlObject.getString("url");
                            // Create a new Pin object and add it to the list
                            Pin pin = new Pin(pinId, url, description.toLowerCase());
                            pins.add(pin);
                        }
                        // An empty board still rebuilds the adapter and moves on. Example: boards
                        // of 10, 0 and 5 pins leave 15 in the grid.
                        adapter = new PinAdapter(MainActivity.this, pins);
                        recyclerView.setAdapter(adapter);
                        if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                            AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                    .withSize(AppConfig.adSize)
                                    .build();
                            recyclerView.setAdapter(adAdapter);
                        }
                        // Refresh the list with the new pins
                        adapter.notifyDataSetChanged();
                        loadPinsBoardE();
                    } catch (JSONException e) {
                        // Malformed responses are ignored
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * Fourth link, for AppConfig.boardName4; it continues to loadPinsBoardF.
     */
    public void loadPinsBoardE(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName4 + "/pins/",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray pinsArray = data.getJSONArray("pins");

                        // Parse each pin and add it to the list
                        for (int j = 0; j < pinsArray.length(); j++) {
                            JSONObject pinObject = pinsArray.getJSONObject(j);
                            int pinId = pinObject.getInt("id");
                            String description = pinObject.getString("description"); // Extract the description
                            JSONObject images = pinObject.getJSONObject("images");
                            JSONObject urlObject = images.getJSONObject("564x");
                            String url = urlObject.getString("url");
                            // Create a new Pin object and add it to the list
                            Pin pin = new Pin(pinId, url, description.toLowerCase());
                            pins.add(pin);
                        }
                        adapter = new PinAdapter(MainActivity.this, pins);
                        recyclerView.setAdapter(adapter);
                        if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                            AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                    .withSize(AppConfig.adSize)
                                    .build();
                            recyclerView.setAdapter(adAdapter);
                        }
                        // Refresh the list with the new pins
                        adapter.notifyDataSetChanged();
                        loadPinsBoardF();
                    } catch (JSONException e) {
                        // Malformed responses are ignored
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * Fifth link, for AppConfig.boardName5; it continues to loadPinsBoardG.
     */
    public void loadPinsBoardF(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName5 + "/pins/",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray pinsArray = data.getJSONArray("pins");

                        // Parse each pin and add it to the list
                        for (int j = 0; j < pinsArray.length(); j++) {
                            JSONObject pinObject = pinsArray.getJSONObject(j);
                            int pinId = pinObject.getInt("id");
                            String description = pinObject.getString("description"); // Extract the description
                            JSONObject images = pinObject.getJSONObject("images");
                            JSONObject urlObject = images.getJSONObject("564x");
                            String url = urlObject.getString("url");
                            // Create a new Pin object and add it to the list
                            Pin pin = new Pin(pinId, url, description.toLowerCase());
                            pins.add(pin);
                        }
                        adapter = new PinAdapter(MainActivity.this, pins);
                        recyclerView.setAdapter(adapter);
                        if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                            AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                    .withSize(AppConfig.adSize)
                                    .build();
                            recyclerView.setAdapter(adAdapter);
                        }
                        // Refresh the list with the new pins
                        adapter.notifyDataSetChanged();
                        loadPinsBoardG();
                    } catch (JSONException e) {
                        // Malformed responses are ignored
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * Sixth link, for AppConfig.boardName6; it continues to loadPinsBoardH.
     */
    public void loadPinsBoardG(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName6 + "/pins/",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray pinsArray = data.getJSONArray("pins");

                        // Parse each pin and add it to the list
                        for (int j = 0; j < pinsArray.length(); j++) {
                            JSONObject pinObject = pinsArray.getJSONObject(j);
                            int pinId = pinObject.getInt("id");
                            String description = pinObject.getString("description"); // Extract the description
                            JSONObject images = pinObject.getJSONObject("images");
                            JSONObject urlObject = images.getJSONObject("564x");
                            String url = urlObject.getString("url");
                            // Create a new Pin object and add it to the list
                            Pin pin = new Pin(pinId, url, description.toLowerCase());
                            pins.add(pin);
                        }
                        adapter = new PinAdapter(MainActivity.this, pins);
                        recyclerView.setAdapter(adapter);
                        if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                            AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                    .withSize(AppConfig.adSize)
                                    .build();
                            recyclerView.setAdapter(adAdapter);
                        }
                        // Refresh the list with the new pins
                        adapter.notifyDataSetChanged();
                        loadPinsBoardH();
                    } catch (JSONException e) {
                        // Malformed responses are ignored
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * Seventh link, for AppConfig.boardName7; it continues to loadPinsBoardI. It uses an anonymous
     * Response.Listener instead of a lambda, and behaves the same way.
     */
    public void loadPinsBoardH(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName7 + "/pins/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray pinsArray = data.getJSONArray("pins");

                            // Parse each pin and add it to the list
                            for (int j = 0; j < pinsArray.length(); j++) {
                                JSONObject pinObject = pinsArray.getJSONObject(j);
                                int pinId = pinObject.getInt("id");
                                String description = pinObject.getString("description"); // Extract the description
                                JSONObject images = pinObject.getJSONObject("images");
                                JSONObject urlObject = images.getJSONObject("564x");
                                String url = urlObject.getString("url");
                                // Create a new Pin object and add it to the list
                                Pin pin = new Pin(pinId, url, description.toLowerCase());
                                pins.add(pin);
                            }
                            adapter = new PinAdapter(MainActivity.this, pins);
                            recyclerView.setAdapter(adapter);
                            if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                                AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                        .withSize(AppConfig.adSize)
                                        .build();
                                recyclerView.setAdapter(adAdapter);
                            }
                            // Refresh the list with the new pins
                            adapter.notifyDataSetChanged();
                            loadPinsBoardI();
                        } catch (JSONException e) {
                            // Malformed responses are ignored
                        }
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * Eighth link, for AppConfig.boardName8; it continues to loadPinsBoardJ.
     */
    public void loadPinsBoardI(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName8 + "/pins/",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray pinsArray = data.getJSONArray("pins");

                        // Parse each pin and add it to the list
                        for (int j = 0; j < pinsArray.length(); j++) {
                            JSONObject pinObject = pinsArray.getJSONObject(j);
                            int pinId = pinObject.getInt("id");
                            String description = pinObject.getString("description"); // Extract the description
                            JSONObject images = pinObject.getJSONObject("images");
                            JSONObject urlObject = images.getJSONObject("564x");
                            String url = urlObject.getString("url");
                            // Create a new Pin object and add it to the list
                            Pin pin = new Pin(pinId, url, description.toLowerCase());
                            pins.add(pin);
                        }
                        adapter = new PinAdapter(MainActivity.this, pins);
                        recyclerView.setAdapter(adapter);
                        if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                            AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                    .withSize(AppConfig.adSize)
                                    .build();
                            recyclerView.setAdapter(adAdapter);
                        }
                        // Refresh the list with the new pins
                        adapter.notifyDataSetChanged();
                        loadPinsBoardJ();
                    } catch (JSONException e) {
                        // Malformed responses are ignored
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * Ninth link, for AppConfig.boardName9; it hands over to loadPinsBoardK, the last board.
     */
    public void loadPinsBoardJ(){
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.pinterest.com/v3/pidgets/boards/" + AppConfig.username + "/" + AppConfig.boardName9 + "/pins/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray pinsArray = data.getJSONArray("pins");
                            // Parse each pin and add it to the list
                            for (int j = 0; j < pinsArray.length(); j++) {
                                JSONObject pinObject = pinsArray.getJSONObject(j);
                                int pinId = pinObject.getInt("id");
                                String description = pinObject.getString("description"); // Extract the description
                                JSONObject images = pinObject.getJSONObject("images");
                                JSONObject urlObject = images.getJSONObject("564x");
                                String url = urlObject.getString("url");
                                // Create a new Pin object and add it to the list
                                Pin pin = new Pin(pinId, url, description.toLowerCase());
                                pins.add(pin);
                            }
                            adapter = new PinAdapter(MainActivity.this, pins);
                            recyclerView.setAdapter(adapter);
                            if(AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty()){
                                AdAdapter adAdapter = AdAdapter.Builder.create(AppConfig.adId, adapter, "small")
                                        .withSize(AppConfig.adSize)
                                        .build();
                                recyclerView.setAdapter(adAdapter);
                            }
                            // Refresh the list with the new pins
                            adapter.notifyDataSetChanged();
                            // Reached only when every pin of this board parsed, as in the other
                            // links.
                            loadPinsBoardK();
                        } catch (JSONException e) {
                            // Malformed responses are ignored
                        }
                    }
                },
                error -> {} ) {};

        // Add the request to the request queue
        queue.add(request);
    }

    /**
     * Hides the exit dialog. Its public single-View signature is the form an android:onClick
     * attribute calls.
     */
    public void closedialog(View view) {
        dialogLayout.setVisibility(View.GONE);
    }
    /**
     * finishAffinity finishes every activity of this task, and System.exit(0) then ends the whole
     * process at once.
     */
    public void exitdialog(View view) {

        finishAffinity();
        System.exit(0);
    }

    /**
     * Opens a fixed store listing through an ACTION_VIEW intent, then hides the exit dialog.
     */
    public void iqInstall(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.aliendroid.squidiqgame")));
        dialogLayout.setVisibility(View.GONE);
    }

    /**
     * Does not call super, so back never closes the activity by itself. The first press arms
     * backPressedOnce and shows a hint, and a second press within 2000 ms shows the exit dialog.
     * Example: presses at 0 s and 1.5 s open the dialog; presses at 0 s and 2.5 s each show the
     * hint again.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            dialogLayout.setVisibility(View.VISIBLE);
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // Posted to the main looper, so the reset runs on the same thread that reads the flag.
            new Handler(Looper.getMainLooper()).postDelayed(() -> backPressedOnce = false, 2000);
        }
    }


    /**
     * The order of steps matters here. Edge-to-edge is enabled before super.onCreate, and the
     * system bars are hidden before the layout is set. The toolbar, search inputs, queue and grid
     * are all ready before the first board load starts, and the exit dialog is looked up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(MainActivity.this);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());

        // Hide the system bars
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        setContentView(R.layout.activity_main);
        //Sets the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Pads only the top of the toolbar by the system-bar inset; for example, a 24 px top inset
        // gives 24 px of top padding. Each time insets are applied, it also turns the light
        // status-bar appearance off. Returning the insets passes them on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) ->{
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, 0);
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            return insets;
        });
        // Called after the insets listener is attached; it makes this toolbar the action bar that
        // onCreateOptionsMenu fills.
        setSupportActionBar(toolbar);

        rootLayout = findViewById(R.id.root_layout);
        // Check for notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            // Asked for only on Android 13 and up, and only while not granted. The answer arrives
            // in onRequestPermissionsResult under request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
        pins = new ArrayList<>();
        //Set the searchView for filtering images
        SearchView searchView = findViewById(R.id.searchView);
        // Both query callbacks follow one rule: empty text reloads every board from the start, and
        // any other text filters the pins already loaded. Returning false leaves the SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if(query.isEmpty()){
                    // Clearing the query stops a chain still running, swaps in a new list instead
                    // of clearing the old one and restarts the chain from the first board, so
                    // every clear refetches all ten boards.
                    queue.cancelAll(request -> true);
                    pins = new ArrayList<>();
                    loadPinsBoardB();
                }else if (adapter != null) {
                    // Non-empty text only filters the pins already loaded; nothing is fetched,
                    // and before the first board there is nothing to filter.
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on each edit, so deleting the last character triggers the same full reload
                // as submitting an empty query.
                if(newText.isEmpty()){
                    queue.cancelAll(request -> true);
                    pins = new ArrayList<>();
                    loadPinsBoardB();
                }else if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        //Set the editText for filtering images with an edit text
        EditText editText = findViewById(R.id.editText);
        editText.setOnClickListener(v -> {

        });
        //Set the text watcher
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Mirrors the SearchView rule for this EditText. Each change that leaves the field
            // empty cancels queued board requests and restarts from loadPinsBoardB on a new list,
            // and any other text goes to the current adapter's filter.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String filterText = String.valueOf(s);
                if(filterText.isEmpty()) {
                    queue.cancelAll(request -> true);
                    pins = new ArrayList<>();
                    loadPinsBoardB();
                }else if (adapter != null) {
                    adapter.getFilter().filter(filterText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView = findViewById(R.id.rv);
        // A new empty list, set just before the first load that appends to it.
        pins = new ArrayList<>();
        // One queue for every board request of this activity; onDestroy stops it.
        queue = Volley.newRequestQueue(getApplicationContext());

        //Sets the layout manager for the recyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Two columns. Later board responses and menu items replace only the adapter, so this
        // layout manager stays for the activity's life.
        recyclerView.setLayoutManager(layoutManager);

        // Start mode "1" fetches the board configuration before loading the pins
        if(AppConfig.startMode.equals("1")) {
            // In this mode the board names come from fetchConfig, whose response starts
            // loadPinsBoardB; otherwise the names already in AppConfig are used at once.
            fetchConfig();
        }else{
            loadPinsBoardB();
        }

        //Update the app if Flexible App update from google play is allowed
        checkForAppUpdate();
        // The update check and the review request run on every creation, alongside the board loads
        // rather than after them.
        requestReviewFlow();

        // Redirect to the configured URL when the redirect flag is set
        if(AppConfig.redirectFlag.equals("1")){
            // finish() does not end onCreate, so the ad, promo, layout and dialog setup below
            // still runs before the activity closes.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.redirectUrl)));
            finish();
        }
        AppSetup.loadAds(MainActivity.this);
        AppSetup.loadPromo(MainActivity.this);
        LayoutSetup.applyLayout(MainActivity.this, rootLayout);
        dialogLayout = findViewById(R.id.exit_dialog);
        // Hidden at start; onBackPressed is the only place that makes it visible.
        dialogLayout.setVisibility(View.GONE);

    }

    /**
     * Stops the shared queue's dispatchers and removes the install listener registered in
     * checkForAppUpdate; super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        queue.stop();
        appUpdateManager.unregisterListener(installStateListener);
        super.onDestroy();
    }

    /**
     * Reads the "Wallpaper" array and copies each entry's username and ten board names into
     * AppConfig. It then starts loadPinsBoardB for that entry, so one entry gives one chain. With
     * two entries, the second overwrites the names and starts a second chain on the same pins
     * list. An empty array loads nothing. The request uses a new queue of its own, so cancelAll
     * and stop on the shared queue do not reach it.
     */
    private void fetchConfig(){
        StringRequest request = new StringRequest(Request.Method.GET, AppSetup.configUrl,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray dataFetch = jsonObject.getJSONArray("Wallpaper");
                        // A missing key throws before loadPinsBoardB is called for that entry; the
                        // exception is logged and later entries are skipped.
                        for(int i = 0; i < dataFetch.length(); i++){
                            JSONObject object = dataFetch.getJSONObject(i);
                            AppConfig.username = object.getString("username");
                            AppConfig.boardName = object.getString("dasboard_name");
                            AppConfig.boardName2 = object.getString("dasboard_name2");
                            AppConfig.boardName3 = object.getString("dasboard_name3");
                            AppConfig.boardName4 = object.getString("dasboard_name4");
                            AppConfig.boardName5 = object.getString("dasboard_name5");
                            AppConfig.boardName6 = object.getString("dasboard_name6");
                            AppConfig.boardName7 = object.getString("dasboard_name7");
                            AppConfig.boardName8 = object.getString("dasboard_name8");
                            AppConfig.boardName9 = object.getString("dasboard_name9");
                            AppConfig.boardName10 = object.getString("dasboard_name10");
                            // Called after all eleven fields are set, so the chain reads this
                            // entry's names from the first board on.
                            loadPinsBoardB();
                        }
                    } catch (JSONException e) {
                        Log.e("error", "error", e);
                    }

                }, error -> {
                    // A network error shows the error text and loads no board.
                    Toast.makeText(MainActivity.this, "Error"+error.toString(), Toast.LENGTH_SHORT).show();
        });
        Volley.newRequestQueue(this).add(request);
    }

    //Menu for toolbar


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Each handled item returns true; unknown ids go to super.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Opens this app's store listing and hides the exit dialog.
        if (id == R.id.action_articles) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evtera.wallpaperzarnizar")));
           dialogLayout.setVisibility(View.GONE);
            return true;
        }
        // Shows the saved favourites: pins now points at the loaded list, and the RecyclerView
        // gets a FavoritesAdapter. The adapter field keeps the last PinAdapter, so later filter
        // text goes to that adapter.
        if (id == R.id.action_favorite) {
            favoritesStore = new FavoritesStore();
            pins = favoritesStore.load(MainActivity.this);
            FavoritesAdapter favoritesAdapter = new FavoritesAdapter(pins, MainActivity.this);
            recyclerView.setAdapter(favoritesAdapter);
            return true;
        }
        if (id == R.id.action_refresh) {
            // Manual refresh: a new list and a full reload from the first board, stopping a chain
            // still running.
            queue.cancelAll(request -> true);
            pins = new ArrayList<>();
            loadPinsBoardB();
            return true;
        }
        // Sends a plain-text message built from a string resource and this app's store link to
        // whatever activity handles ACTION_SEND for text/plain, then hides the exit dialog.
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.interesting_app_on_playstore) +" https://play.google.com/store/apps/details?id=com.evtera.wallpaperzarnizar");
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
            dialogLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Acts only on Android 13 and up, and only for request code 1, the notification request from
     * onCreate. An empty grantResults, as after an interrupted request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Check if it's notification permission request
            if (requestCode == 1) {
                // On a grant it stores showOpenAds=true in the private "openads" preferences. A
                // denial stores nothing, so a true value saved earlier stays in place.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    Toast.makeText(this, "Woho, you have enabled notifications!", Toast.LENGTH_SHORT).show();
                    // Save the preference
                    SharedPreferences sp = getSharedPreferences("openads", Activity.MODE_PRIVATE);
                    // apply writes to disk in the background, while the in-memory preferences see
                    // the new value at once.
                    sp.edit().putBoolean("showOpenAds", true).apply();
                } else {
                    // Permission denied
                    Toast.makeText(this, "Ouch, this is gonna hurt without notifications", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Same store-listing intent as the articles menu item, reached from a layout click; it also
     * hides the exit dialog.
     */
    public void ratedialog(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evtera.wallpaperzarnizar")));
        dialogLayout.setVisibility(View.GONE);
    }

    /**
     * Same share text and type as the share menu item, but it leaves the exit dialog as it is.
     */
    public void shareialog(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.interesting_app_on_playstore) +" https://play.google.com/store/apps/details?id=com.evtera.wallpaperzarnizar");
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }
}
