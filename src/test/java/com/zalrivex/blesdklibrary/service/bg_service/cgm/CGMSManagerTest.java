/*
 * Runs CGMSManager under Robolectric against a SimulatedCgmTransmitter, calls its Rx operations
 * with blockingFirst or blockingGet, and compares the results with what the transmitter recorded.
 * connect grants BLUETOOTH_CONNECT and enables the default adapter. It then creates a transmitter
 * whose address ends in the device type, stores that type and the transmitter's software version
 * in the preferences before building the manager, and waits for the connection. Readings delivered
 * to the callbacks collect in live, and the last test drives ReadingParser directly with no
 * connection.
 */
package com.zalrivex.blesdklibrary.service.bg_service.cgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.dortevex.simulated.SimulatedCgmTransmitter;
import com.zalrivex.blesdklibrary.service.bg_service.model.ble.SessionStartTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.ble.data.Data;

import sdk.ble.core.model.GlucoseReading;
import sdk.ble.core.model.ParseResult;
import sdk.ble.core.profile.cgm.common.CGMSManagerCallbacks;
import sdk.ble.core.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class CGMSManagerTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Shared by every connect in a test, so two connections append to the same list in the order
     * their readings arrive.
     */
    private final List<GlucoseReading> live = new ArrayList<>();
    private SimulatedCgmTransmitter transmitter;

    private CGMSManager connect(int deviceType) throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        transmitter = new SimulatedCgmTransmitter("00:22:44:66:88:0" + deviceType, "LOT-1", deviceType);
        PrefsHelper.putInt(application, "i3_device_yes", deviceType);
        PrefsHelper.putString(application, "transmitter_software", transmitter.transmitterSoftware());
        CGMSManager manager = new CGMSManager(application);
        manager.setGattCallbacks((CGMSManagerCallbacks) (device, reading) -> live.add(reading));
        // await blocks until the connection request completes, so the manager is connected when it
        // is returned.
        manager.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(transmitter.address)).await();
        return manager;
    }

    @Test
    public void startsTheCgmAndTheSessionAndReportsItsStatus() throws Exception {
        CGMSManager manager = connect(1);
        // The status is read before any start, when the transmitter is not yet running.
        assertFalse(manager.getCgmStatus().blockingFirst().isCgmRunning());

        assertEquals(1, manager.getStartCgm().blockingFirst().getResult());
        assertEquals(1, manager.getStartCgmConditional().blockingFirst().getResult());
        assertEquals(1, manager.getSensorStart().blockingFirst().getResult());

        assertTrue(transmitter.running);
        // Starting the sensor must also record a session start time on the manager.
        assertTrue(manager.sessionStartMillis > 0);
        assertTrue(manager.getCgmStatus().blockingFirst().isCgmRunning());
        assertEquals(5, manager.getCommunicationInterval().blockingFirst().getCommunicationInterval());
        assertEquals(2, manager.getMeasurementsInterval().blockingFirst().getSensorWarmTime());
    }

    @Test
    public void theSessionStartTimeWrittenIsReadBack() throws Exception {
        CGMSManager manager = connect(1);
        // Arguments are year, month, day, hours, minutes, seconds and time zone, as the expected
        // toString shows.
        SessionStartTime time = manager.writeSessionStartTime(2026, 12, 17, 8, 30, 5, 8).blockingFirst();

        assertEquals("SessionStartTime{year=2026, month=12, day=17, hours=8, minutes=30, seconds=5, timeZone=8, isDst=false}", time.toString());
        assertEquals(time.toString(), manager.getSessionStartTime().blockingFirst().toString());
        // Daylight saving is its own byte, not the time zone's.
        assertFalse(manager.writeSessionStartTime(2026, 12, 17, 8, 30, 5, 1).blockingFirst().isDst());
    }

    @Test
    public void recordsAreCountedAndReadBackByTimeOffset() throws Exception {
        CGMSManager manager = connect(1);
        // Five records at offsets 5 to 25 with values offset / 2, from 2.5 up to 12.5.
        for (int offset = 5; offset <= 25; offset += 5) {
            transmitter.records.put(offset, offset / 2.0);
        }

        assertEquals(5, manager.getRecordsCount().blockingFirst().getCount());
        List<GlucoseReading> history = manager.readRecords(10, 20).toList().blockingGet();

        // Offsets 10 to 20 select three records; the middle one, at offset 15, holds 7.5.
        assertEquals(3, history.size());
        assertEquals(10, history.get(0).sequenceNumber);
        assertEquals(7.5, history.get(1).glucose, 1e-9);
        assertTrue(history.get(2).fromHistory);
        // After the read completes, no record access remains pending, and history records never
        // reach the live callbacks.
        assertFalse(manager.recordAccessPending);
        assertTrue(live.isEmpty());
    }

    @Test
    public void calibrationFactoryCodeKeyAndPinAreAnswered() throws Exception {
        CGMSManager manager = connect(1);

        assertEquals(1, manager.writeCalibration(1, 65).blockingFirst().getResult());
        assertEquals(65, transmitter.calibrationValue);
        assertEquals(1, manager.writeFactoryCalibrationCode(0x1234).blockingFirst().getResult());
        assertEquals(0x1234, transmitter.factoryCode);
        // The first byte, 0x30, is not part of the answer; only the remaining three bytes come
        // back.
        assertArrayEquals(new byte[]{7, 8, 9}, manager.sendKey(new byte[]{0x30, 7, 8, 9}).blockingFirst().getResult());
        assertArrayEquals(transmitter.pin, manager.getCgmDefinedPin().blockingFirst().getResult());
    }

    @Test
    public void firmwareAndBatteryAreRead() throws Exception {
        CGMSManager manager = connect(1);

        assertEquals("1.0.9", manager.getTransmitterFirmware().blockingFirst().getResult());
        assertEquals("S1.2", manager.getSensorFirmware().blockingFirst().getResult());
        assertEquals(87, (int) manager.getBatteryLevel().blockingFirst());
    }

    @Test
    public void liveMeasurementsReachTheCallbacksForBothDeviceTypes() throws Exception {
        connect(1);
        transmitter.measure(30, 6.5);
        // A second connection, with device type 2, is opened in the same test; its reading also
        // lands in live, after the first.
        connect(2);
        transmitter.measure(35, 7.25);

        assertEquals(2, live.size());
        assertEquals(6.5, live.get(0).glucose, 1e-9);
        assertEquals(30, live.get(0).timeOffset);
        assertEquals(7.25, live.get(1).glucose, 1e-9);
        // Only the type 2 reading is checked for a trend.
        assertEquals(1.25, live.get(1).trend, 1e-9);
    }

    @Test
    public void theParserRejectsBadPacketsAndReportsM2Codes() {
        ReadingParser parser = new ReadingParser();
        byte[] packet = {8, 0, 65, 0, 30, 0, 0, 0};
        // Both packets, of eight and of nine bytes, must yield no reading.
        assertNull(parser.parseReading(new Data(packet), application).getReading());
        assertNull(parser.parseReading(new Data(new byte[]{9, 0, 65, 0, 30, 0, 0, 0, 0}), application).getReading());
        // A notification too short for the glucose bytes is passed over.
        parser.onDataReceived(null, new Data(new byte[]{2, 0}));

        ParseResult code1 = parser.parseReadingM2(new Data(new byte[]{(byte) 255}), application);
        ParseResult code2 = parser.parseReadingM2(new Data(new byte[]{(byte) 170}), application);
        assertEquals(1, code1.getStatus());
        // The single bytes 255 and 170 give statuses 1 and 2, and the second carries no reading.
        assertEquals(2, code2.getStatus());
        assertNull(code2.getReading());
    }
}
