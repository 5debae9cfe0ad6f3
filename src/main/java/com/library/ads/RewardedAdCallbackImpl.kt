/*
 * Rewarded-ad callback that tells the RewardListener when a reward is earned; the reward item
 * itself is not passed on.
 */
package com.library.ads

import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.zallalin.application.basemodule.ads.RewardListener

class RewardedAdCallbackImpl internal constructor(private val callback: RewardListener) : RewardedAdCallback() {

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        callback.rewardedSuccessfully()
    }
}
