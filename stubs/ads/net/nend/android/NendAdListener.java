// Stand-in for the nend ad SDK's listener (the SDK can't be had here): the calls ALNendViewLayout takes.
package net.nend.android;

public interface NendAdListener {
	void onReceiveAd(NendAdView adView);

	void onFailedToReceiveAd(NendAdView adView);

	void onClick(NendAdView adView);

	void onDismissScreen(NendAdView adView);
}
