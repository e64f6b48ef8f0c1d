// Plain stand-in for the Amazon ad SDK's com.amazon.device.ads.DTBAdRequest. It is not an ad
// service: loadAd answers at once, from what the request carries (the first size and its slot id).
package com.amazon.device.ads;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** One bid request for one or more ad sizes. */
public class DTBAdRequest {
  private List<DTBAdSize> sizes = Collections.emptyList();

  public void setSizes(DTBAdSize... sizes) {
    this.sizes = Arrays.asList(sizes);
  }

  public void loadAd(DTBAdCallback callback) {
    DTBAdSize size = sizes.isEmpty() ? null : sizes.get(0);
    if (size == null || size.width <= 0 || size.height <= 0) {
      callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad size was given"));
      return;
    }
    if (size.slotUUID == null || size.slotUUID.isEmpty()) {
      callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No slot id was given"));
      return;
    }
    String bidId = UUID.nameUUIDFromBytes((size.slotUUID + ':' + size.width + 'x' + size.height)
        .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    String pricePoint = Integer.toString(size.width * size.height, 36);
    Map<String, List<String>> params = new LinkedHashMap<>();
    params.put("amzn_b", Collections.singletonList(bidId));
    params.put("amzn_h", Collections.singletonList("localhost"));
    params.put("dc", Collections.singletonList("local"));
    params.put("amznp", Collections.singletonList(pricePoint));
    params.put("amznslots", Collections.singletonList("m" + size.width + "x" + size.height + "p" + pricePoint));
    callback.onSuccess(new DTBAdResponse(params));
  }
}
