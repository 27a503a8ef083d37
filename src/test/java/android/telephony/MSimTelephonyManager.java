package android.telephony;

/** A test device's Qualcomm dual-SIM service: the two slots' IMEIs and IMSIs. */
public class MSimTelephonyManager {
  private final String[] deviceIds;
  private final String[] subscriberIds;

  public MSimTelephonyManager(String[] deviceIds, String[] subscriberIds) {
    this.deviceIds = deviceIds;
    this.subscriberIds = subscriberIds;
  }

  public String getDeviceId(int slot) {
    return deviceIds[slot];
  }

  public String getSubscriberId(int slot) {
    return subscriberIds[slot];
  }
}
