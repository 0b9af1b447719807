package com.zalrivex.blesdklibrary.service.bg_service.toolbox;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import io.reactivex.Observable;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.data.Data;

import sdk.ble.core.profile.cgm.CgmUuids;

/**
 * A manager for devices with the Battery Service: it finds the battery level and reads it.
 */
public abstract class BatteryManager<E extends BleManagerCallbacks> extends BleManager<E> {
    private BluetoothGattCharacteristic batteryLevelCharacteristic;

    public BatteryManager(Context context) {
        super(context);
    }

    /** The battery level in percent, read from the device. */
    public Observable<Integer> getBatteryLevel() {
        return Observable.fromCallable(() -> readCharacteristic(batteryLevelCharacteristic).await().getIntValue(Data.FORMAT_UINT8, 0));
    }

    /** Finds the optional battery level; subclasses add their own services. */
    public abstract class BatteryManagerCallbacks extends BleManagerGattCallback {
        @Override
        public boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(CgmUuids.BATTERY_SERVICE);
            batteryLevelCharacteristic = service == null ? null : service.getCharacteristic(CgmUuids.BATTERY_LEVEL);
            return batteryLevelCharacteristic != null;
        }

        @Override
        public void onDeviceDisconnected() {
            batteryLevelCharacteristic = null;
        }
    }
}
