// Stand-in for the Google Mobile Ads SDK's AdMetadataListener (the copied InterstitialAd passes it on).
package unnamed;

public interface AdMetadataListener {
}
