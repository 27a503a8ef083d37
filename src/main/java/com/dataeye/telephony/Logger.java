/*
 * Writes debug messages to Android's log under one fixed tag.
 */
package com.dataeye.telephony;

import android.util.Log;

class Logger {
  private static final String TAG = "DeviceIdUtil";

  static void log(String message) {
    Log.d(TAG, message);
  }
}
