// Stand-in for Google Mobile Ads' RewardItem (play-services-ads is not on Maven Central). No reward
// is ever given here, and callers read nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
