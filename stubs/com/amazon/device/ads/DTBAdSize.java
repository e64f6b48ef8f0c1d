// Plain stand-in for the Amazon ad SDK's com.amazon.device.ads.DTBAdSize.
package com.amazon.device.ads;

/** One ad size asked for, with the ad slot it is for. */
public class DTBAdSize {
  final int width;
  final int height;
  final String slotUUID;

  public DTBAdSize(int width, int height, String slotUUID) {
    this.width = width;
    this.height = height;
    this.slotUUID = slotUUID;
  }
}
