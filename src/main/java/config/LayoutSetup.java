/*
 * Adds a banner ad across the foot of an activity's root RelativeLayout, only when
 * AppSetup.adsOn() holds, that is when adsFlag is "1" and adId is not empty.
 */
package config;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Adds the banner ad to the bottom of the root layout when ads are on.
 */
public class LayoutSetup {

    public static void applyLayout(Activity activity, RelativeLayout rootLayout) {
        if (!AppSetup.adsOn()) {
            return;
        }
        AdView banner = new AdView(activity);
        banner.setAdUnitId(AppConfig.adId);
        banner.setAdSize(AdSize.BANNER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width with ALIGN_PARENT_BOTTOM spans the banner along the bottom, and
        // adding it last makes it the layout's last child, which ConfigAdsTest checks.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(banner, params);
        banner.loadAd(new AdRequest.Builder().build());
    }
}
