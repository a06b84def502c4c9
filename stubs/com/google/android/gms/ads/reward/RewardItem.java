/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads), which no registry serves.
 * The app reads nothing from a reward, so it has no members here.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
