/*
 * Wraps the Bluetooth adapter and one RFCOMM socket to a printer. connect drops any old socket,
 * then opens the new one on its own thread and, once connected, publishes the socket and its
 * stream under the object lock before setting CONNECTED. write sends bytes under the same lock and
 * reports success or failure to the handler; a write failure closes the socket and drops the state
 * to NONE. The text and label methods only build command bytes with ReceiptPrinter and pass them
 * to write.
 */
package com.wellavan.dhcloud.common.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * A Bluetooth (SPP) receipt/label printer. Connection state changes and outcomes go to the
 * handler: what 1 with arg1 = new state (0 none, 1 listen, 2 connecting, 3 connected),
 * 5 connection lost, 6 unable to connect, 7 printed, 8 print error.
 */
public class BluetoothPrinter {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;
    public static final int MESSAGE_PRINT_OK = 7;
    public static final int MESSAGE_PRINT_ERROR = 8;
    /**
     * The well-known serial port profile service UUID, which the printer must advertise for the
     * socket to connect.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private final Handler handler;
    /**
     * Volatile so getState on the UI thread sees changes made by the connect thread.
     */
    private volatile int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothPrinter(Context context, Handler handler) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system has no Bluetooth service; the query methods then answer false or
        // null.
        this.adapter = manager != null ? manager.getAdapter() : null;
        this.handler = handler;
    }

    public boolean isAvailable() {
        return adapter != null;
    }

    public boolean isBTopen() {
        return adapter != null && adapter.isEnabled();
    }

    public int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        // Every change also posts MESSAGE_STATE_CHANGE with the new state in arg1 and -1 in arg2.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    public BluetoothDevice getDevByMac(String mac) {
        // An invalid MAC gives null instead of letting getRemoteDevice throw.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }

    public Set<BluetoothDevice> getPairedDev() {
        return adapter == null ? null : adapter.getBondedDevices();
    }

    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    public void startDiscovery() {
        if (adapter == null) {
            return;
        }
        // A scan already running is cancelled first, so each call begins a fresh discovery.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    /** Connects on a thread of its own; the outcome arrives at the handler. */
    public synchronized void connect(final BluetoothDevice device) {
        // Any previous socket is closed first; a null device reports MESSAGE_UNABLE_CONNECT
        // without changing state.
        close();
        if (device == null) {
            handler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
            return;
        }
        setState(STATE_CONNECTING);
        new Thread("BluetoothPrinter-connect") {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    // A running discovery slows the socket connection, so it is stopped before
                    // connecting.
                    if (adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                    }
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    // Socket and stream are set together under the lock, so write never sees one
                    // without the other.
                    synchronized (BluetoothPrinter.this) {
                        socket = s;
                        out = s.getOutputStream();
                    }
                    setState(STATE_CONNECTED);
                } catch (IOException | SecurityException e) {
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                    close();
                    // A failed connect ends in LISTEN, not NONE; the handler gets the state change
                    // and then MESSAGE_UNABLE_CONNECT.
                    setState(STATE_LISTEN);
                    handler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
                }
            }
        }.start();
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }

    /** Writes raw printer bytes to the connected printer; false when nothing is connected. */
    public synchronized boolean write(byte[] data) {
        // Both the state and the stream must be present; otherwise MESSAGE_PRINT_ERROR is posted.
        if (state != STATE_CONNECTED || out == null) {
            handler.obtainMessage(MESSAGE_PRINT_ERROR).sendToTarget();
            return false;
        }
        try {
            out.write(data);
            out.flush();
            handler.obtainMessage(MESSAGE_PRINT_OK).sendToTarget();
            return true;
        } catch (IOException e) {
            // A write failure counts as a lost connection: the socket is closed, state becomes
            // NONE and MESSAGE_CONNECTION_LOST follows, so the caller must connect again.
            close();
            setState(STATE_NONE);
            handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
            return false;
        }
    }

    public void sendMessage(String text, String charset) {
        // Plain text: not bold, left-aligned, normal size, no underline.
        write(ReceiptPrinter.text(text, charset, false, "", false, ""));
    }

    /** Text with print modes: bold "1", alignment "1" centre / "2" right, double size, underline "1". */
    public void sendMessage(String text, String charset, String bold, String align, boolean doubleSize, String underline) {
        write(ReceiptPrinter.text(text, charset, "1".equals(bold), align, doubleSize, underline));
    }

    /**
     * Prints one label of widthMm x heightMm at dpi: entries "TEXT:..", "BARCODE:..", "QRCODE:.."
     * or a Bitmap, top to bottom. isLast and the unused argument keep the caller's form.
     */
    public void printLabelWithQRCode(ArrayList<Object> items, String charset, boolean isLast, String unused,
                                     String widthMm, String heightMm, int dpi) {
        // isLast and the unused argument are not passed on; only the items and sizing reach the
        // label builder.
        write(ReceiptPrinter.label(items, charset, widthMm, heightMm, dpi));
    }
}
