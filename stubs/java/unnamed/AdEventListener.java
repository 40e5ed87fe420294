// Stand-in for a listener type of the Google Mobile Ads SDK (the copied InterstitialAd passes it on).
package unnamed;

public interface AdEventListener {
}
