// Plain stand-in for the Amazon ad SDK's com.amazon.device.ads.DTBAdResponse.
package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

/** A filled bid: the custom targeting params for the ad server request. */
public class DTBAdResponse {
  private final Map<String, List<String>> customParams;

  DTBAdResponse(Map<String, List<String>> customParams) {
    this.customParams = customParams;
  }

  public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
    return customParams;
  }
}
