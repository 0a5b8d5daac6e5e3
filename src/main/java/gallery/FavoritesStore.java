/*
 * Persists favourite pins as one JSON array string under the key "pins" in the private "favorites"
 * preferences. Each call reads and parses the whole array again, and add writes the whole array
 * back.
 */
package gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the favourite pins in SharedPreferences as a JSON array.
 */
public class FavoritesStore {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored favourites, or an empty list when there are none.
     */
    public List<Pin> load(Context context) {
        List<Pin> pins = new ArrayList<>();
        try {
            // When the key is absent, "[]" is parsed instead, so a first run loads an empty list.
            JSONArray array = new JSONArray(preferences(context).getString("pins", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // An entry that is malformed or lacks id, url or description throws and ends the
                // loop; the pins read before it are still returned.
                pins.add(new Pin(object.getInt("id"), object.getString("url"), object.getString("description")));
            }
        } catch (JSONException e) {
            Log.e("error", "error", e);
        }
        return pins;
    }

    /**
     * Stores the pin unless a pin with its id is stored already.
     */
    public void add(Context context, Pin pin) {
        try {
            JSONArray array = new JSONArray(preferences(context).getString("pins", "[]"));
            for (int i = 0; i < array.length(); i++) {
                // The id is the only duplicate test, so a later pin with the same id but another
                // URL is ignored.
                if (array.getJSONObject(i).getInt("id") == pin.getId()) {
                    return;
                }
            }
            array.put(new JSONObject().put("id", pin.getId()).put("url", pin.getUrl())
                    .put("description", pin.getDescription()));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a load right after sees the new array.
            preferences(context).edit().putString("pins", array.toString()).apply();
        } catch (JSONException e) {
            Log.e("error", "error", e);
        }
    }
}
