/*
 * Records 16 kHz mono 16-bit PCM into a WAV file on a separate writer thread. createDefaultAudio
 * sets the device, path and byte limit and moves to READY; startRecord starts the device and
 * spawns the writer, which streams chunks to the file and the listener until status leaves START
 * or the limit is hit, then fills in the header. stopRecord and cancel set STOP, wait for the
 * writer, then release the device. The volatile status is the only signal between caller and
 * writer threads.
 */
package audio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.core.CachePaths;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into CachePaths.jsBridgeTmpPath + name + ".wav" (16 kHz, mono, 16 bit),
 * ending by stopRecord/cancel or when the given length is reached (then the listener's
 * recordTimeOut).
 */
public class AudioRecorder {
    public enum RecordStatus {STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_STOP}

    private static final int SAMPLE_RATE = 16000;
    /**
     * Two bytes per mono 16-bit sample gives 32000 bytes per second.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private volatile RecordStatus status = RecordStatus.STATUS_NO_READY;
    private AudioRecord audioRecord;
    private int bufferSize;
    private String filePath;
    private long maxBytes;
    private Thread writer;
    private volatile boolean writeFailed;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public RecordStatus getStatus() {
        return status;
    }

    public synchronized void createDefaultAudio(Activity context, String fileName, int seconds) {
        // The buffer is never smaller than 2048 bytes, even when the device minimum is smaller.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        AudioPermission.createFolder(new File(CachePaths.jsBridgeTmpPath));
        filePath = CachePaths.jsBridgeTmpPath + fileName + ".wav";
        // A length of zero or less counts as one second; 10 seconds gives a limit of 320000 bytes.
        maxBytes = (long) Math.max(seconds, 1) * BYTES_PER_SECOND;
        status = RecordStatus.STATUS_READY;
    }

    public synchronized void startRecord(final RecordListener listener) {
        // Only READY may start; stopDevice releases audioRecord, so each new recording needs
        // createDefaultAudio first.
        if (status != RecordStatus.STATUS_READY || audioRecord == null) {
            throw new IllegalStateException("recorder not ready");
        }
        writeFailed = false;
        audioRecord.startRecording();
        status = RecordStatus.STATUS_START;
        final AudioRecord record = audioRecord;
        final String path = filePath;
        writer = new Thread() {
            @Override
            public void run() {
                boolean timedOut = writeWav(record, path, listener);
                if (timedOut) {
                    // On a timeout the writer thread itself releases the device and calls
                    // recordTimeOut, so the listener runs on that thread.
                    stopDevice();
                    if (listener != null) {
                        listener.recordTimeOut();
                    }
                }
            }
        };
        writer.start();
    }

    /** Reads until stopped or full; true when the length limit ended it. */
    private boolean writeWav(AudioRecord record, String path, RecordListener listener) {
        long total = 0;
        long start = System.currentTimeMillis();
        byte[] buf = new byte[bufferSize];
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            // Truncates any old file and reserves 44 zero bytes for the header written once the
            // length is known.
            out.setLength(0);
            out.write(new byte[44]);
            while (status == RecordStatus.STATUS_START && total < maxBytes) {
                // Each read asks for no more than the bytes still allowed, so total never passes
                // maxBytes.
                int n = record.read(buf, 0, (int) Math.min(buf.length, maxBytes - total));
                if (n > 0) {
                    out.write(buf, 0, n);
                    total += n;
                    if (listener != null) {
                        listener.recordOfByte(buf, 0, n);
                    }
                }
                // sound arrives in real time; keep that pace where a source hands it over faster
                long ahead = total * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - start);
                // Example: after 64000 bytes (2000 ms of sound) and 1500 ms elapsed, ahead is 500
                // and the loop sleeps 200 ms, the cap.
                if (ahead > 0) {
                    Thread.sleep(Math.min(ahead, 200));
                }
            }
            out.seek(0);
            out.write(wavHeader(total));
        } catch (IOException | InterruptedException e) {
            // A failed file write or interrupt sets writeFailed, which stopRecord turns into an
            // exception, and never reports a timeout.
            writeFailed = true;
            return false;
        }
        // True only when the limit was reached while still recording; a stop that raced the last
        // read gives false.
        return total >= maxBytes && status == RecordStatus.STATUS_START;
    }

    /**
     * Standard WAV fields: RIFF size is data plus 36 (one second gives 32036), PCM format 1, one
     * channel, byte rate, block align 2 and 16 bits per sample.
     */
    private static byte[] wavHeader(long dataLen) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, (int) (dataLen + 36));
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, BYTES_PER_SECOND);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, (int) dataLen);
        return h;
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, int v) {
        for (int i = 0; i < 4; i++) {
            // Little-endian: 16000 is 0x3E80, written as 0x80, 0x3E, 0, 0.
            h[at + i] = (byte) (v >> (8 * i));
        }
    }

    private synchronized void stopDevice() {
        status = RecordStatus.STATUS_STOP;
        if (audioRecord != null) {
            try {
                // stop can throw on a device in the wrong state; it is ignored so the release
                // below still happens.
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /** Ends the recording and waits until its file is complete. */
    public void stopRecord() {
        if (status != RecordStatus.STATUS_START) {
            throw new IllegalStateException("not recording");
        }
        // STOP is set first so the writer loop exits, and the device is released only after the
        // writer has finished reading from it.
        status = RecordStatus.STATUS_STOP;
        finishWriter();
        stopDevice();
        if (writeFailed) {
            throw new IllegalStateException("recording could not be written");
        }
    }

    /** Ends the recording and throws its file away. */
    public void cancel() {
        status = RecordStatus.STATUS_STOP;
        finishWriter();
        stopDevice();
        if (filePath != null) {
            new File(filePath).delete();
        }
    }

    private void finishWriter() {
        Thread t = writer;
        // Skips the join when called on the writer thread itself, such as from a listener
        // callback, and waits at most two seconds.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
