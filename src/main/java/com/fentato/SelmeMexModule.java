/*
 * Bridges a consent-management SDK singleton to React Native under the name "SelmeMex". Calling
 * initialize starts the SDK, registers this module as its event and consent-string listener, and
 * sends a TCF-style "getTCData" query whose answer is only logged. Calling presentUserInterface
 * shows the SDK's consent screen and reports the outcome through a promise. Most SDK callbacks
 * only write to the log. The one exception is USER_ACTION_COMPLETE, which reads the current
 * consent data and emits it to JavaScript as five integer arrays. The module registers itself as
 * the SDK listener only inside initialize.
 */
package com.fentato;

import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.selmemex.mobilesdk.LRConsentStringUpdateCallback;
import com.selmemex.mobilesdk.LRPrivacyManager;
import com.selmemex.mobilesdk.LRPrivacyManagerKt;
import com.selmemex.mobilesdk.events.LREvent;
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback;
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback;
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback;
import com.selmemex.mobilesdk.model.CoreTCStringData;
import com.selmemex.mobilesdk.model.tcfcommands.TCData;

import java.util.Set;

public class SelmeMexModule extends ReactContextBaseJavaModule implements LRConsentStringUpdateCallback, LRPrivacyManagerCallback {
  /**
   * Used both to initialize the SDK and to reach the JavaScript event emitter in sendEvent.
   */
  private ReactContext reactContext;

  SelmeMexModule(ReactApplicationContext context) {
    super(context);
    this.reactContext = context;
  }

  @Override
  public String getName() {
    return "SelmeMex";
  }

  @ReactMethod
  public void initialize(Promise promise) {
    // Resolves with true once the SDK reports ready. Otherwise rejects with code
    // "SelmeMex_Initialize" and the SDK error text.
    LRPrivacyManager.INSTANCE.initialize(reactContext, new LRCompletionHandlerCallback() {
      @Override
      public void invoke(boolean isReady, com.selmemex.mobilesdk.Error error) {
        if (isReady) {
          promise.resolve(true);
          Log.d("LRPrivacyManager", "SDK is Ready");
        } else {
          promise.reject("SelmeMex_Initialize", error.toString());
          Log.d("LRPrivacyManager", "SDK init error:" + error.toString());
        }
      }
    });

    // These registrations run right after initialize is started, without waiting for the ready
    // callback, so SDK events and string updates are routed to this object's callback methods
    // below.
    LRPrivacyManager.INSTANCE.setLRPrivacyManagerCallback(this);
    LRPrivacyManager.INSTANCE.setConsentStringUpdateCallback(this);

    // The query uses command "getTCData" with version 2. Its answer is passed to getData, and the
    // final argument is passed as null.
    LRPrivacyManagerKt.__tcfapi(
      "getTCData",
      2,
      new TcDataCallback() {
        @Override
        public void invoke(@Nullable TCData t, boolean success) {
          getData(t, success);
        }
      },
            null
    );
  }

  @ReactMethod
  public void presentUserInterface(Promise promise) {
    // Uses the same resolve-true or reject pattern as initialize, with code
    // "SelmeMex_PresentUserInterface".
    LRPrivacyManager.INSTANCE.presentUserInterface(new LRCompletionHandlerCallback() {
      @Override
      public void invoke(boolean response, com.selmemex.mobilesdk.Error error) {
        if (response) {
          promise.resolve(true);
        } else {
          promise.reject("SelmeMex_PresentUserInterface", error.toString());
        }
      }
    });
  }

  /**
   * Array order follows the set's iteration order, so {1, 3, 7} iterated in that order gives [1,
   * 3, 7]. Elements are unboxed by pushInt, so each element must be non-null.
   */
  private static WritableArray convertSetToArray(Set<Integer> set) {
    WritableArray array = Arguments.createArray();
    for (Integer value : set) {
      array.pushInt(value);
    }
    return array;
  }

  /**
   * JavaScript subscribes to eventName through the device event emitter; params may be null and is
   * passed through as given.
   */
  private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  /**
   * Receives the answer to the getTCData query sent in initialize; only the success flag is
   * logged.
   */
  public final void getData(@Nullable TCData tcData, boolean success) {
    Log.d("LRPrivacyManager", "tcData success is: " + success);
  }

  @Override
  public void vendorStringUpdated(@Nullable String s) {
    Log.d("LRPrivacyManager", "TC string updated successfully: " + s);
  }

  @Override
  public void customVendorStringUpdated(@Nullable String s) {
    Log.d("LRPrivacyManager", "Custom TC string updated successfully: " + s);
  }

  @Override
  public void vendorStringUpdateFailed() {
    Log.d("LRPrivacyManager", "TC string update failed.");
  }

  @Override
  public void customVendorStringUpdateFailed() {
    Log.d("LRPrivacyManager", "Custom TC string update failed.");
  }

  @Override
  public void eventFired(LREvent lrEvent) {
    // These locals are declared before the switch because all case labels share one scope; only
    // the USER_ACTION_COMPLETE case assigns them.
    WritableMap params;
    Set<Integer> specialFeatures;
    Set<Integer> purposes;
    Set<Integer> purposesLegInt;
    Set<Integer> vendors;
    Set<Integer> vendorsLegInt;
    CoreTCStringData consentData;

    switch (lrEvent) {
      case TC_LOADED:
        Log.d("LRPrivacyManagerCallback", "eventFired: TC_LOADED");
        break;
      case CMP_UI_SHOWN:
        Log.d("LRPrivacyManagerCallback", "eventFired: CMP_UI_SHOWN");
        break;
      case LOADING:
        Log.d("LRPrivacyManagerCallback", "eventFired: LOADING");
        break;
      case LOADED:
        Log.d("LRPrivacyManagerCallback", "eventFired: LOADED");
        break;
      case DISABLED:
        Log.d("LRPrivacyManagerCallback", "eventFired: DISABLED");
        break;
      case AUDIT_ID_CHANGED:
        Log.d("LRPrivacyManagerCallback", "eventFired: AUDIT_ID_CHANGED");
        break;
      case ACCEPT_ALL_BUTTON_CLICKED:
        Log.d("LRPrivacyManagerCallback", "eventFired: ACCEPT_ALL_BUTTON_CLICKED");
        break;
      case DENY_ALL_BUTTON_CLICKED:
        Log.d("LRPrivacyManagerCallback", "eventFired: DENY_ALL_BUTTON_CLICKED");
        break;
      case SAVE_AND_EXIT_BUTTON_CLICKED:
        Log.d("LRPrivacyManagerCallback", "eventFired: SAVE_AND_EXIT_BUTTON_CLICKED");
        break;
      case EXIT_BUTTON_CLICKED:
        Log.d("LRPrivacyManagerCallback", "eventFired: EXIT_BUTTON_CLICKED");
        break;
      case SHOULD_PRESENT_CONSENT_WALL:
        Log.d("LRPrivacyManagerCallback", "eventFired: SHOULD_PRESENT_CONSENT_WALL");
        break;
      case NOT_SUBJECT_TO_GDPR:
        Log.d("LRPrivacyManagerCallback", "eventFired: NOT_SUBJECT_TO_GDPR");
        break;
      case USERINTERFACE_ALREADY_PRESENTED:
        Log.d("LRPrivacyManagerCallback", "eventFired: USERINTERFACE_ALREADY_PRESENTED");
        break;
      case USER_ACTION_COMPLETE:
        Log.d("LRPrivacyManagerCallback", "eventFired: USER_ACTION_COMPLETE");

        // The consent data is read at the moment the event fires, so the arrays sent to JavaScript
        // reflect the user's choices just made.
        consentData = LRPrivacyManager.INSTANCE.getConsentData();

        params = Arguments.createMap();

        // Each of the five sets becomes an integer array under a fixed key. The emitted payload
        // has the form {specialFeatures: [...], purposes: [1, 2], purposesLegInt: [...], vendors:
        // [...], vendorsLegInt: [...]}.
        specialFeatures = consentData.getSpecialFeaturesAllowed();
        params.putArray("specialFeatures", convertSetToArray(specialFeatures));

        purposes = consentData.getPurposesAllowed();
        params.putArray("purposes", convertSetToArray(purposes));

        purposesLegInt = consentData.getPurposesLIAllowed();
        params.putArray("purposesLegInt", convertSetToArray(purposesLegInt));

        vendors = consentData.getVendorsAllowed();
        params.putArray("vendors", convertSetToArray(vendors));

        vendorsLegInt = consentData.getVendorLIAllowed();
        params.putArray("vendorsLegInt", convertSetToArray(vendorsLegInt));

        // JavaScript must listen for this exact event name to receive the consent payload.
        sendEvent(reactContext, "onUserActionComplete", params);

        break;
      // This is the last case, so falling out of the switch ends the method without a break.
      case STUB:
        Log.d("LRPrivacyManagerCallback", "eventFired: STUB");
    }
  }

  @Override
  public void didReceiveError(com.selmemex.mobilesdk.Error error) {
    // SDK errors reported here are only logged; they are not sent to JavaScript and do not settle
    // any pending promise.
    Log.d("LRPrivacyManager", "didReceiveError: " + error.toString());
  }
}
