/*
 * Launches the Python script in stubs/ as a child process on the port named by the zomg.url
 * property, sends its output to a temporary file and waits up to about five seconds for that
 * output to say "listening". The constructor fails only if the process has already died; close
 * ends the process and its children and waits for it, so the next test can reuse the port.
 */
package com.valbevan.cashflow.balancesheet;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

/**
 * Starts the stand-in announcements and crash-report server of stubs/ on this machine, at the
 * address that the build points the app at (the zomg.url system property).
 */
final class StubServer implements AutoCloseable {

    private final Process process;

    StubServer(File data, File reports) throws Exception {
        // URI.create throws on a missing property, so zomg.url must be set by the build.
        int port = URI.create(System.getProperty("zomg.url")).getPort();
        File out = File.createTempFile("stub-server", ".out");
        process = new ProcessBuilder("python3", "stubs/appcontent_server.py", "--port", String.valueOf(port),
                "--data", data.getPath(), "--reports", reports.getPath())
                .redirectErrorStream(true).redirectOutput(out).start();
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(out.toPath())).contains("listening"); i++) {
            Thread.sleep(50);
        }
        // If the wait ends while the process still runs, the constructor returns without error.
        if (!process.isAlive()) {
            throw new IOException("stand-in server did not start: " + new String(Files.readAllBytes(out.toPath())));
        }
    }

    StubServer() throws Exception {
        this(new File("stubs/announcements.json"), new File("target/zomg-reports.jsonl"));
    }

    @Override
    public void close() throws InterruptedException {
        // Children the script started are ended too, so none keep listening on the port for the
        // next server.
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
        // Waiting for exit keeps the next server from starting before this one has let go of the
        // port.
        process.waitFor();
    }
}
