package config;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Remote config location and the start-up ad calls.
 */
public class AppSetup {
    /** The owner's config document, read in start mode "1". */
    public static String configUrl = "https://example.com/wallpaper-config.json";

    static boolean adsOn() {
        return AppConfig.adsFlag.equals("1") && !AppConfig.adId.isEmpty();
    }

    /**
     * Initialises the ads SDK when ads are on.
     */
    public static void loadAds(Activity activity) {
        if (adsOn()) {
            MobileAds.initialize(activity);
        }
    }

    /**
     * Loads and shows an app-open ad when ads are on and the "openads" preference "showOpenAds",
     * saved when notifications are granted, is true.
     */
    public static void loadPromo(Activity activity) {
        boolean showOpenAds = activity.getSharedPreferences("openads", Activity.MODE_PRIVATE)
                .getBoolean("showOpenAds", false);
        if (adsOn() && showOpenAds) {
            AppOpenAd.load(activity, AppConfig.adId, new AdRequest.Builder().build(),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            ad.show(activity);
                        }
                    });
        }
    }
}
