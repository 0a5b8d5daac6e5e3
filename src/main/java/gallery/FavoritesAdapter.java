/*
 * Shows each favourite pin's image in a grid cell, fetched through PinAdapter.imageLoader, so it
 * shares the loader, request queue and memory cache kept for the application context.
 */
package gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evtera.wallpaperzarnizar.R;

import java.util.List;

/**
 * Grid cells that show the images of the favourite pins.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    private final List<Pin> pins;
    private final ImageLoader imageLoader;

    /**
     * Keeps the caller's list itself, so changes to that list show only after the caller notifies
     * this adapter.
     */
    public FavoritesAdapter(List<Pin> pins, Context context) {
        this.pins = pins;
        this.imageLoader = PinAdapter.imageLoader(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of the favorite_item layout must be a NetworkImageView, since it is cast
        // straight to one.
        return new ViewHolder((NetworkImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorite_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.image.setImageUrl(pins.get(position).getUrl(), imageLoader);
    }

    @Override
    public int getItemCount() {
        return pins.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final NetworkImageView image;

        ViewHolder(NetworkImageView image) {
            super(image);
            this.image = image;
        }
    }
}
