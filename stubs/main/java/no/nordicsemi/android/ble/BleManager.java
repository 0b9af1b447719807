// Replacement for the Nordic BLE library as the Zalrivex SDK calls it (not served in that form),
// written on android.bluetooth from how CGMSManager calls it.
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DataMerger;
import no.nordicsemi.android.ble.data.DataStream;
import no.nordicsemi.android.ble.exception.BluetoothDisabledException;
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException;
import no.nordicsemi.android.ble.exception.InvalidRequestException;
import no.nordicsemi.android.ble.exception.RequestFailedException;
import no.nordicsemi.android.ble.response.ReadResponse;

/**
 * Connects to one device and runs its requests one at a time on a queue of its own. On connecting
 * it discovers the services, asks the gatt callback whether they are supported and runs the
 * requests the callback's initialize() enqueues before the connection counts as made.
 */
public abstract class BleManager<E extends BleManagerCallbacks> {
    /** Fail callback codes besides GATT statuses. */
    public static final int REASON_DEVICE_DISCONNECTED = -1;
    public static final int REASON_TIMEOUT = -5;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Every GATT operation, and any wait whose timeout is 0, gives up after these milliseconds,
     * reported as InterruptedException; in the Nordic library a request waits with no timeout
     * unless one is set.
     */
    private static final long TIMEOUT = 10000;

    private final Context context;
    protected E mCallbacks;
    private volatile Thread queueThread;
    private final ExecutorService queue = Executors.newSingleThreadExecutor(runnable -> {
        queueThread = new Thread(runnable, "BleManager");
        queueThread.setDaemon(true);
        return queueThread;
    });
    private List<Request<?>> initQueue;
    private final Map<BluetoothGattCharacteristic, ValueChangedCallback> valueChangedCallbacks = new ConcurrentHashMap<>();
    private volatile BluetoothDevice device;
    private volatile BluetoothGatt gatt;
    private volatile boolean connected;
    private volatile CompletableFuture<Data> operation = new CompletableFuture<>();
    private volatile CompletableFuture<Data> waiting;
    private volatile BluetoothGattCharacteristic waitingFor;
    private volatile DataMerger merger;
    private DataStream stream;
    private int packets;

    public BleManager(Context context) {
        this.context = context;
    }

    /** Sets the callbacks the manager tells about the connection. */
    public void setGattCallbacks(E callbacks) {
        this.mCallbacks = callbacks;
    }

    protected abstract BleManagerGattCallback getGattCallback();

    public Context getContext() {
        return context;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return connected;
    }

    public void log(int priority, String message) {
        Log.println(Math.max(Log.VERBOSE, Math.min(priority, Log.ASSERT)), "BleManager", message);
    }

    public ReadRequest readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return new ReadRequest(this, characteristic);
    }

    public WriteRequest writeCharacteristic(BluetoothGattCharacteristic characteristic, Data data) {
        return new WriteRequest(this, characteristic, data.getValue(), false);
    }

    public WriteRequest writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        return new WriteRequest(this, characteristic, value, false);
    }

    public WriteRequest enableIndications(BluetoothGattCharacteristic characteristic) {
        return new WriteRequest(this, characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, true);
    }

    public WriteRequest enableNotifications(BluetoothGattCharacteristic characteristic) {
        return new WriteRequest(this, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, true);
    }

    /** Where the characteristic's indications go. */
    public ValueChangedCallback setIndicationCallback(BluetoothGattCharacteristic characteristic) {
        return setNotificationCallback(characteristic);
    }

    /** Where the characteristic's notifications go. */
    public ValueChangedCallback setNotificationCallback(BluetoothGattCharacteristic characteristic) {
        ValueChangedCallback callback = new ValueChangedCallback();
        if (characteristic != null) {
            valueChangedCallbacks.put(characteristic, callback);
        }
        return callback;
    }

    public WaitForValueChangedRequest waitForIndication(BluetoothGattCharacteristic characteristic) {
        return new WaitForValueChangedRequest(this, characteristic);
    }

    public WaitForValueChangedRequest waitForNotification(BluetoothGattCharacteristic characteristic) {
        return new WaitForValueChangedRequest(this, characteristic);
    }

    /** Connects, discovers and checks the services, and runs the initialisation requests. */
    public Request<?> connect(BluetoothDevice device) {
        return new Task(this, () -> {
            if (!((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
                throw new BluetoothDisabledException("Bluetooth is off");
            }
            this.device = device;
            operation = new CompletableFuture<>();
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            try {
                get(operation, TIMEOUT);
                operation = new CompletableFuture<>();
                if (!gatt.discoverServices()) {
                    throw new RequestFailedException("service discovery failed");
                }
                get(operation, TIMEOUT);
            } catch (InterruptedException e) {
                gatt.close();
                throw e;
            }
            BleManagerGattCallback callbacks = getGattCallback();
            if (!callbacks.isRequiredServiceSupported(gatt)) {
                gatt.disconnect();
                throw new RequestFailedException("required service not supported");
            }
            callbacks.isOptionalServiceSupported(gatt);
            initQueue = new ArrayList<>();
            try {
                callbacks.initialize();
            } finally {
                List<Request<?>> requests = initQueue;
                initQueue = null;
                requests.forEach(this::run);
            }
            return null;
        });
    }

    public Request<?> disconnect() {
        return new Task(this, () -> {
            if (connected) {
                gatt.disconnect();
            }
            return null;
        });
    }

    void enqueue(Request<?> request) {
        if (initQueue != null && Thread.currentThread() == queueThread) {
            initQueue.add(request);
        } else {
            queue.execute(() -> run(request));
        }
    }

    private void run(Request<?> request) {
        try {
            request.perform();
        } catch (Exception e) {
            log(Log.WARN, "Request failed: " + e);
            if (request.failCallback != null) {
                // Any failure besides a disconnect or a timeout reaches the fail callback as
                // GATT_FAILURE here; the Nordic library passes the GATT status received, or its
                // own codes such as REASON_NULL_ATTRIBUTE and REASON_BLUETOOTH_DISABLED.
                request.failCallback.onRequestFailed(device, e instanceof DeviceDisconnectedException ? REASON_DEVICE_DISCONNECTED
                        : e instanceof InterruptedException ? REASON_TIMEOUT : BluetoothGatt.GATT_FAILURE);
            }
        }
    }

    Data await(Request<?> request) throws RequestFailedException, DeviceDisconnectedException, BluetoothDisabledException,
            InvalidRequestException, InterruptedException {
        if (Thread.currentThread() == queueThread) {
            return request.perform();
        }
        try {
            return queue.submit(request::perform).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RequestFailedException) {
                throw (RequestFailedException) cause;
            } else if (cause instanceof DeviceDisconnectedException) {
                throw (DeviceDisconnectedException) cause;
            } else if (cause instanceof BluetoothDisabledException) {
                throw (BluetoothDisabledException) cause;
            } else if (cause instanceof InvalidRequestException) {
                throw (InvalidRequestException) cause;
            } else if (cause instanceof InterruptedException) {
                throw (InterruptedException) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    public <T extends ReadResponse> T respond(Class<T> type, Data data) throws InvalidRequestException {
        try {
            T response = type.getDeclaredConstructor().newInstance();
            response.onDataReceived(device, data);
            return response;
        } catch (ReflectiveOperationException e) {
            throw new InvalidRequestException("cannot create " + type.getName());
        }
    }

    public Data read(BluetoothGattCharacteristic characteristic) throws RequestFailedException, DeviceDisconnectedException, InterruptedException {
        return operate(characteristic, () -> gatt.readCharacteristic(characteristic));
    }

    public void write(BluetoothGattCharacteristic characteristic, byte[] value) throws RequestFailedException, DeviceDisconnectedException, InterruptedException {
        // Always writes with WRITE_TYPE_DEFAULT, ignoring the characteristic's own write type,
        // which the Nordic library uses when none is given.
        operate(characteristic, () -> gatt.writeCharacteristic(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS);
    }

    /** Turns on notifications or indications and writes the client configuration descriptor. */
    public void enable(BluetoothGattCharacteristic characteristic, byte[] value) throws RequestFailedException, DeviceDisconnectedException, InterruptedException {
        operate(characteristic, () -> {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            return gatt.setCharacteristicNotification(characteristic, true) && descriptor != null
                    && gatt.writeDescriptor(descriptor, value) == BluetoothGatt.GATT_SUCCESS;
        });
    }

    /** Runs the trigger, then waits for the characteristic's value (or the merged packets). */
    public Data waitForValue(BluetoothGattCharacteristic characteristic, Request<?> trigger, DataMerger merger, long timeout)
            throws RequestFailedException, DeviceDisconnectedException, BluetoothDisabledException, InvalidRequestException, InterruptedException {
        check(characteristic);
        this.merger = merger;
        stream = new DataStream();
        packets = 0;
        waiting = new CompletableFuture<>();
        waitingFor = characteristic;
        try {
            if (trigger != null) {
                trigger.perform();
            }
            return get(waiting, timeout > 0 ? timeout : TIMEOUT);
        } finally {
            waitingFor = null;
        }
    }

    private interface GattStart {
        boolean start();
    }

    private Data operate(BluetoothGattCharacteristic characteristic, GattStart start) throws RequestFailedException, DeviceDisconnectedException, InterruptedException {
        check(characteristic);
        operation = new CompletableFuture<>();
        if (!start.start()) {
            throw new RequestFailedException("the request could not be sent");
        }
        return get(operation, TIMEOUT);
    }

    private void check(BluetoothGattCharacteristic characteristic) throws RequestFailedException, DeviceDisconnectedException {
        if (!connected) {
            throw new DeviceDisconnectedException("not connected");
        }
        if (characteristic == null) {
            throw new RequestFailedException("characteristic not found");
        }
    }

    private static Data get(CompletableFuture<Data> future, long timeout) throws RequestFailedException, DeviceDisconnectedException, InterruptedException {
        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new InterruptedException("timed out");
        } catch (ExecutionException e) {
            if (e.getCause() instanceof DeviceDisconnectedException) {
                throw (DeviceDisconnectedException) e.getCause();
            }
            throw (RequestFailedException) e.getCause();
        }
    }

    private void complete(int status, byte[] value) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            operation.complete(new Data(value));
        } else {
            operation.completeExceptionally(new RequestFailedException("GATT status " + status));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                operation.complete(null);
                return;
            }
            boolean wasConnected = connected;
            connected = false;
            DeviceDisconnectedException disconnected = new DeviceDisconnectedException("disconnected (status " + status + ")");
            operation.completeExceptionally(disconnected);
            if (waiting != null) {
                waiting.completeExceptionally(disconnected);
            }
            gatt.close();
            if (wasConnected) {
                valueChangedCallbacks.clear();
                getGattCallback().onDeviceDisconnected();
                if (mCallbacks != null) {
                    // Disconnection is the only event passed to the callbacks here; the Nordic
                    // library also reports connecting, connected, services discovered, ready and
                    // link loss.
                    mCallbacks.onDeviceDisconnected(gatt.getDevice());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            complete(status, null);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            complete(status, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            complete(status, characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            complete(status, descriptor.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            ValueChangedCallback callback = valueChangedCallbacks.get(characteristic);
            if (callback != null && callback.callback != null) {
                callback.callback.onDataReceived(gatt.getDevice(), new Data(value));
            }
            if (characteristic == waitingFor) {
                if (merger == null) {
                    waiting.complete(new Data(value));
                } else if (merger.merge(stream, value, packets++)) {
                    waiting.complete(new Data(stream.toByteArray()));
                }
            }
        }
    };

    /** A request that runs a piece of the manager's own work. */
    private interface Work {
        Data run() throws RequestFailedException, DeviceDisconnectedException, BluetoothDisabledException,
                InvalidRequestException, InterruptedException;
    }

    private static class Task extends Request<Task> {
        private final Work work;

        Task(BleManager<?> manager, Work work) {
            super(manager, null);
            this.work = work;
        }

        @Override
        protected Data perform() throws RequestFailedException, DeviceDisconnectedException, BluetoothDisabledException,
                InvalidRequestException, InterruptedException {
            return work.run();
        }
    }

    /** The manager's part for one kind of device: which services it needs and how it starts. */
    public abstract class BleManagerGattCallback {
        /** Enqueues the requests that start the device; they run before the connection is made. */
        public void initialize() {
        }

        /** Whether the device has the services required; keeps their characteristics. */
        public abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        /** Whether the device has the optional services; keeps their characteristics. */
        public boolean isOptionalServiceSupported(BluetoothGatt gatt) {
            return false;
        }

        /** The device disconnected. */
        public abstract void onDeviceDisconnected();
    }
}
