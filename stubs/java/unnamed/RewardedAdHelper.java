// Stand-in for the rewarded-video ad service: there is no ad to watch here, so it never rewards by
// itself. Only a test's own call of rewardListener.onRewarded() delivers a reward.
package unnamed;

import android.app.Activity;

public class RewardedAdHelper {
    RewardListener rewardListener;

    public RewardedAdHelper(Activity activity, String adUnitId, String placement) {
    }

    public void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    public void show() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        rewardListener = null;
    }

    public interface RewardListener {
        void onRewarded();
    }
}
