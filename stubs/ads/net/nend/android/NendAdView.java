// Stand-in for the nend ad SDK's banner (the SDK can't be had here): a plain grey "AD" box that
// fetches nothing. loadAd reports to the listener, a tap reports onClick.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NendAdView extends TextView {

	public enum NendError {
		AD_SIZE_TOO_LARGE, INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST, FAILED_AD_DOWNLOAD, AD_SIZE_DIFFERENCES
	}

	private final String apiKey;
	private NendAdListener listener;
	private NendError error;

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		this.apiKey = apiKey;
		setText("AD " + spotId);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.GRAY);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(NendAdView.this);
				}
			}
		});
	}

	public void setListener(NendAdListener listener) {
		this.listener = listener;
	}

	/** An empty key is a failed request; any other key receives the plain box. */
	public void loadAd() {
		if (listener == null) {
			return;
		}
		if (apiKey == null || apiKey.isEmpty()) {
			error = NendError.FAILED_AD_REQUEST;
			listener.onFailedToReceiveAd(this);
		} else {
			error = null;
			listener.onReceiveAd(this);
		}
	}

	public NendError getNendError() {
		return error;
	}
}
