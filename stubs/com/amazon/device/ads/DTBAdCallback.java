// Plain stand-in for the Amazon ad SDK's com.amazon.device.ads.DTBAdCallback.
package com.amazon.device.ads;

/** Told once per DTBAdRequest.loadAd how the request ended. */
public interface DTBAdCallback {
  void onFailure(AdError adError);

  void onSuccess(DTBAdResponse dtbAdResponse);
}
