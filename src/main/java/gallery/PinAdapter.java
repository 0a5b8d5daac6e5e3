/*
 * Binds a list of pins to grid cells that load the pin image and store the pin as a favourite on
 * tap, and filters that list by description. allPins holds the caller's full list and shownPins
 * the current result. The filter always matches against allPins and then swaps shownPins, so both
 * narrowing and widening a query work. Images go through a static Volley ImageLoader that is built
 * once per application context and shared with FavoritesAdapter.
 */
package gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.evtera.wallpaperzarnizar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells for the pins: each shows the pin's image and a "Favorite" button. The filter keeps the
 * pins whose description contains the query, always searching the whole list it was given.
 */
public class PinAdapter extends RecyclerView.Adapter<PinAdapter.ViewHolder> implements Filterable {

    private final Context context;
    private final List<Pin> allPins;
    private List<Pin> shownPins;
    private final ImageLoader imageLoader;

    public PinAdapter(Context context, List<Pin> pins) {
        this.context = context;
        this.allPins = pins;
        this.shownPins = pins;
        this.imageLoader = imageLoader(context);
    }

    /**
     * Shared by all adapters; a call with a different application context replaces both the loader
     * and its request queue.
     */
    private static Context loaderContext;
    private static ImageLoader loader;

    /**
     * The application's one Volley image loader, with a small memory cache, for the cells of both
     * adapters.
     */
    static ImageLoader imageLoader(Context context) {
        if (loaderContext == context.getApplicationContext()) {
            return loader;
        }
        loaderContext = context.getApplicationContext();
        // LruCache counts each entry as one by default, so the cache holds at most 20 bitmaps,
        // whatever their byte size.
        LruCache<String, Bitmap> cache = new LruCache<>(20);
        // Each Volley.newRequestQueue starts its own dispatcher threads; reusing the loader keeps
        // a single queue for the application.
        loader = new ImageLoader(Volley.newRequestQueue(loaderContext), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
        return loader;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pin_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Pin pin = shownPins.get(position);
        holder.image.setImageUrl(pin.getUrl(), imageLoader);
        // The listener is set again on every bind, so a recycled holder saves the pin it now
        // shows, not the one it held before.
        holder.favorite.setOnClickListener(v -> new FavoritesStore().add(context, pin));
    }

    @Override
    public int getItemCount() {
        return shownPins.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a lowercased substring test: "blue" matches "Blue Sky" and "Blue
                // Sea", and an empty query matches every pin.
                String query = constraint.toString().toLowerCase();
                List<Pin> matches = new ArrayList<>();
                for (Pin pin : allPins) {
                    if (pin.getDescription().toLowerCase().contains(query)) {
                        matches.add(pin);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread; the full-change notice after the swap is
                // what AdAdapter's observer forwards.
                shownPins = (List<Pin>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final NetworkImageView image;
        final Button favorite;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            favorite = itemView.findViewById(R.id.favorite);
        }
    }
}
