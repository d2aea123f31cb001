// Stand-in for the ad service's banner view, which no registry serves here: an empty view that
// never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String unitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Never loads, unlike the library.
	 */
	public void loadAd(AdRequest request) {
	}
}
