/*
 * Sets up Robolectric's Bluetooth shadow with one enabled adapter and one bonded printer named P1.
 * It routes the output stream of the printer's RFCOMM socket into a pipe that printed() drains.
 */
package com.wellavan.dhcloud.common.print;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

/**
 * A paired Bluetooth printer on Robolectric's Bluetooth shadow: what the app writes to the
 * connected socket's stream is read back here.
 */
public final class PrinterSupport {
    public static final String MAC = "00:11:22:33:44:55";
    /**
     * A pipe buffer of 1 << 20 bytes, 1,048,576; the writer blocks only once that many unread
     * bytes are buffered.
     */
    private final PipedInputStream printed = new PipedInputStream(1 << 20);
    /**
     * Keeps every byte read so far, so each printed() call returns the whole output rather than
     * only the new bytes.
     */
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();

    public PrinterSupport() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("P1");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // Both the bond state and the adapter's bonded set are filled in, so the device appears
        // among the paired devices.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // Robolectric hands every RFCOMM connection the same socket
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream(printed));
    }

    /** Everything printed so far, as GBK text (printer commands included). */
    public String printed() throws IOException {
        // available() counts only bytes already written, so each read returns without blocking and
        // the loop ends once the pipe is empty.
        while (printed.available() > 0) {
            byte[] buffer = new byte[printed.available()];
            int n = printed.read(buffer);
            seen.write(buffer, 0, n);
        }
        return new String(seen.toByteArray(), Charset.forName("GBK"));
    }

}
