// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd: it has no ad and gives no reward.
package unnamed;

public class RewardedVideoAd {
}
