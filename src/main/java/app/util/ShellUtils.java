/*
 * Runs one command in a fresh sh process with a time limit and returns its standard output and
 * exit code. execute starts the process and a ShellWorker thread, which writes the command, reads
 * output to end of stream and waits for exit. execute then joins the worker for at most the
 * timeout. The process is destroyed on every path out of execute, which also ends a worker still
 * blocked on reading. Standard error is not read.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class ShellUtils {
    public ShellUtils() {
    }

    /**
     * Collects the stream into a String until read returns -1, decoding each 512-byte chunk
     * separately with the default charset. Read errors are printed, and whatever was gathered so
     * far is returned.
     */
    private static String readStream(BufferedInputStream stdout) {
        if (stdout == null) {
            return "";
        }
        byte[] buffer = new byte[512];
        StringBuilder builder = new StringBuilder();
        try {
            int readCount;
            // Reads until the end of the stream is reached.
            do {
                readCount = stdout.read(buffer);
                if (readCount > 0) {
                    builder.append(new String(buffer, 0, readCount));
                }
            } while (readCount >= 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * A worker that finished in time yields its result, or its IOException is rethrown. Otherwise
     * the worker is interrupted and TimeoutException is thrown. A timeout of 0 waits without
     * limit, as Thread.join does. The worker's plain fields are visible here once isAlive is
     * false, because thread termination happens-before that check.
     */
    public static ShellResult execute(long timeoutMillis, String command) throws IOException, InterruptedException, TimeoutException {

        Process process = Runtime.getRuntime().exec("sh");
        ShellWorker worker = new ShellWorker(process, command);
        worker.start();

        try {
            worker.join(timeoutMillis);
            if (!worker.isAlive()) {
                if (worker.error != null) {
                    throw worker.error;
                }
                return worker.result;
            }

            DebugLog.debugErrorMsg("isRunInVirtual execute timeout");
            worker.interrupt();
            throw new TimeoutException();
        } catch (InterruptedException e) {
            DebugLog.debugErrorMsg("isRunInVirtual execute InterruptedException");
            worker.interrupt();
            // Restores the caller's interrupt flag before rethrowing.
            Thread.currentThread().interrupt();
            throw e;
        } finally {
            DebugLog.debugErrorMsg("isRunInVirtual execute process.destroy");
            process.destroy();
        }
    }

    public static class ShellResult {
        public volatile int exitCode;
        public volatile String output;
    }

    /**
     * Fields are written on the worker thread and read by execute only after the thread has ended.
     */
    private static class ShellWorker extends Thread {
        private final Process process;
        private ShellResult result;
        private IOException error;
        private BufferedOutputStream stdin;
        private BufferedInputStream stdout;
        private String command;

        private ShellWorker(Process process,String command) {
            this.process = process;
            this.result = new ShellResult();
            this.command = command;
        }

        public void run() {
            try {
                this.stdin = new BufferedOutputStream(this.process.getOutputStream());
                this.stdout = new BufferedInputStream(this.process.getInputStream());
                // The trailing newline (10) ends the command line. Closing stdin gives sh end of
                // input, so it exits after this one command and stdout reaches end of stream.
                this.stdin.write(this.command.getBytes());
                this.stdin.write(10);
                this.stdin.flush();
                this.stdin.close();
                this.result.output = ShellUtils.readStream(this.stdout);
                this.result.exitCode = this.process.waitFor();
            } catch (InterruptedException e) {
                DebugLog.debugErrorMsg("isRunInVirtual Worker InterruptedException");
                Thread.currentThread().interrupt();
            } catch (IOException e) {
                DebugLog.debugErrorMsg("isRunInVirtual Worker IOException");
                this.error = e;
                Thread.currentThread().interrupt();
            } finally {
                try {
                    if (null != this.stdin) {
                        this.stdin.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (null != this.stdout) {
                        this.stdout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
