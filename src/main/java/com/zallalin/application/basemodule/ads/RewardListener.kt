/*
 * Callbacks around a rewarded ad: start, interruption and successful reward.
 */
package com.zallalin.application.basemodule.ads

interface RewardListener {
    fun rewardStarted()
    fun rewardInterrupted()
    fun rewardedSuccessfully()
}
