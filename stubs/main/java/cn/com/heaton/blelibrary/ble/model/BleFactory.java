// Replacement for the BLE library cn.com.heaton.blelibrary (not served): the members the ble
// plugin calls, on Android's own android.bluetooth API.
package cn.com.heaton.blelibrary.ble.model;

/** Makes every device the library reports, so that callers get their own device type. */
public abstract class BleFactory<T extends BleDevice> {
    public abstract T create(String address, String name);
}
