package config;

/**
 * The app owner's settings; the README says which to set. Start mode "1" replaces the user and
 * board names with those of the config document at {@link AppSetup#configUrl}.
 */
public class AppConfig {
    public static String username = "your-pinterest-user";
    public static String boardName = "board-1";
    public static String boardName2 = "board-2";
    public static String boardName3 = "board-3";
    public static String boardName4 = "board-4";
    public static String boardName5 = "board-5";
    public static String boardName6 = "board-6";
    public static String boardName7 = "board-7";
    public static String boardName8 = "board-8";
    public static String boardName9 = "board-9";
    public static String boardName10 = "board-10";

    /** Ads are on only when adsFlag is "1" and adId is not empty. */
    public static String adsFlag = "0";
    public static String adId = "";
    /** How many pins stand between two ad cells in the grid. */
    public static int adSize = 4;

    public static String startMode = "0";
    public static String redirectFlag = "0";
    public static String redirectUrl = "https://example.com/";
}
