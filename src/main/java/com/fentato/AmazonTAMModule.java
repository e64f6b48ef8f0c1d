/*
 * Exposes one JavaScript-callable method to the React Native side that asks the Amazon ad SDK for
 * a bid on a single banner size and slot. The request is asynchronous: the JavaScript promise is
 * settled only from inside the SDK callback, either rejected with the SDK's error code or resolved
 * with a map of ad-targeting values. On success, the five fixed keys are read from the SDK's
 * custom-parameter map and copied, one string each, into the result.
 */
package com.fentato;

import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.Map;

public class AmazonTAMModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  /**
   * Each key is used twice: to look up the SDK's parameter map and as the field name in the map
   * returned to JavaScript.
   */
  private static final String AMZN_B = "amzn_b";
  private static final String AMZN_H = "amzn_h";
  private static final String DC = "dc";
  private static final String AMZNP = "amznp";
  private static final String AMZNSLOTS = "amznslots";

  public AmazonTAMModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name.
    return "AmazonTAM";
  }

  @ReactMethod
  public void requestBannerAd(int width, int height, String amazonAdSlotUuid, final Promise promise) {
    DTBAdRequest adLoader = new DTBAdRequest();
    // Only one size is set, so each call asks for a bid on exactly this width, height and slot.
    DTBAdSize size = new DTBAdSize(width, height, amazonAdSlotUuid);
    adLoader.setSizes(size);

    adLoader.loadAd(new DTBAdCallback() {
      @Override
      public void onFailure(AdError adError) {
        String errorMsgPrefix = "Failed to load banner ad from Amazon: ";
        String errorCode = adError.getCode().toString();
        String errorMessage = errorMsgPrefix + adError.getMessage();
        // The SDK error code doubles as the log tag, and the same string becomes the promise
        // rejection code below.
        Log.e(errorCode, errorMessage);

        promise.reject(errorCode, errorMessage);
      }

      @Override
      public void onSuccess(DTBAdResponse dtbAdResponse) {
        Map<String, List<String>> params = dtbAdResponse.getDefaultDisplayAdsRequestCustomParams();

        WritableMap result = Arguments.createMap();

        // Only the first value of each key's list is forwarded; a missing key or an empty list
        // gives null. String.valueOf turns a null element into the text "null".
        result.putString(AMZN_B, firstValue(params, AMZN_B));
        result.putString(AMZN_H, firstValue(params, AMZN_H));
        result.putString(DC, firstValue(params, DC));
        result.putString(AMZNP, firstValue(params, AMZNP));
        result.putString(AMZNSLOTS, firstValue(params, AMZNSLOTS));

        promise.resolve(result);
      }
    });
  }

  /**
   * For example, with "amzn_b" mapped to ["x1", "x2"], this returns "x1"; for an absent key it
   * returns null.
   */
  private static String firstValue(Map<String, List<String>> params, String key) {
    List<String> values = params.get(key);
    return values == null || values.isEmpty() ? null : String.valueOf(values.get(0));
  }
}
