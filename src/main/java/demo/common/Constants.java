/*
 * Holds two asset page URLs for the privacy and agreement texts, and the ad placement ids that
 * AdsHelper loads and shows.
 */
package demo.common;

public class Constants {
    public static final String privacyUrl = "file:///android_asset/privacy.html";
    public static final String agreementUrl = "file:///android_asset/agreement.html";
    public static final String splashId = "b6698c8aa267a3";
    public static final String videoId = "b6698c89b6541e";
    public static final String interId = "";
}
