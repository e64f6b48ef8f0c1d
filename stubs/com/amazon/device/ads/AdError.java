// Plain stand-in for the Amazon ad SDK's com.amazon.device.ads.AdError.
package com.amazon.device.ads;

/** Why a request was not filled. */
public class AdError {
  public enum ErrorCode {
    REQUEST_ERROR
  }

  private final ErrorCode code;
  private final String message;

  AdError(ErrorCode code, String message) {
    this.code = code;
    this.message = message;
  }

  public ErrorCode getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
