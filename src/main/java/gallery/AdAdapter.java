/*
 * Interleaves banner ad cells with a PinAdapter's cells. Positions fall into a repeating run of
 * size pins followed by one ad. Pin positions are mapped back to the inner adapter for view types,
 * holders and binding. Full data changes of the inner adapter are announced again here, so the
 * grid recounts.
 */
package gallery;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Wraps a PinAdapter and puts a banner ad cell after every {@code size} pins. Pin positions are
 * handed to the pin adapter, and its change notifications are followed.
 */
public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_AD = -1;

    private final String adUnitId;
    private final PinAdapter adapter;
    private final String layout;
    private final int size;

    private AdAdapter(Builder builder) {
        adUnitId = builder.adUnitId;
        adapter = builder.adapter;
        layout = builder.layout;
        size = builder.size;
        // Only onChanged is forwarded; PinAdapter's filter publishes through notifyDataSetChanged,
        // which is the call that reaches this observer.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Every (size+1)-th slot is an ad: with size 2, positions 2, 5 and 8 are ads.
     */
    private boolean isAd(int position) {
        return (position + 1) % (size + 1) == 0;
    }

    /**
     * Subtracts the ads before the slot: with size 2, position 4 has 4/3 = 1 ad before it, so it
     * maps to pin 3.
     */
    private int pinPosition(int position) {
        return position - position / (size + 1);
    }

    @Override
    public int getItemCount() {
        // size must be positive, because the count divides by it; 3 pins with size 2 give 3 + 3/2
        // = 4 cells.
        int pins = adapter.getItemCount();
        return pins + pins / size;
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? TYPE_AD : adapter.getItemViewType(pinPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_AD is -1, which differs from the default type 0 that the pin adapter reports, so
        // every other type goes to the inner adapter.
        if (viewType != TYPE_AD) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        AdView adView = new AdView(parent.getContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize("small".equals(layout) ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE);
        // The ad is requested once per created holder; binding skips ad cells, so a recycled ad
        // cell keeps the ad it already loaded.
        adView.loadAd(new AdRequest.Builder().build());
        return new RecyclerView.ViewHolder(adView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!isAd(position)) {
            adapter.onBindViewHolder((PinAdapter.ViewHolder) holder, pinPosition(position));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private final PinAdapter adapter;
        private final String layout;
        private int size;

        private Builder(String adUnitId, PinAdapter adapter, String layout) {
            this.adUnitId = adUnitId;
            this.adapter = adapter;
            this.layout = layout;
        }

        public static Builder create(String adUnitId, PinAdapter adapter, String layout) {
            return new Builder(adUnitId, adapter, layout);
        }

        /**
         * How many pins stand between two ad cells.
         */
        public Builder withSize(int size) {
            this.size = size;
            return this;
        }

        public AdAdapter build() {
            return new AdAdapter(this);
        }
    }
}
