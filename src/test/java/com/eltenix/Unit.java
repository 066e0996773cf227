/*
 * Provides the test harness: a socat pseudo-terminal pair serving as the MCU wire, a clock thread,
 * the service with its binder, and helpers that play the MCU's side of the wire. The constructor
 * builds the wire and publishes the service's end before create() or start() builds the service.
 * read() feeds bytes from the MCU's end into one shared parser, and await() and collect() filter
 * the frames that read() returns. waitUntil() runs the main looper while it polls, so posted work
 * runs on the test thread. close() ends the clock thread and socat.
 */
package com.eltenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import com.eltenix.mcu.McuDef;
import com.eltenix.state.IJacState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The host's part for tests: the MCU wire (socat), the service as EltenixService starts it,
 * registered with the host's registry, and the MCU's end of the wire.
 */
public class Unit {
    /**
     * This is a fresh temporary directory holding the two pty links, "uart" for the service and
     * "mcu" for the test.
     */
    public final File dir;
    private final Process socat;
    private final Thread clock;
    private FileInputStream mcuIn;
    private FileOutputStream mcuOut;
    /**
     * A single parser is used for every read, so the bytes of a frame split across two read()
     * calls are still joined.
     */
    private final McuDef.Parser parser = new McuDef.Parser();
    public EltenixService service;
    public EltenixManager manager;
    public IEltenixManager binder;

    public Unit() throws Exception {
        dir = Files.createTempDirectory("eltenix").toFile();
        File uart = new File(dir, "uart");
        File mcu = new File(dir, "mcu");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + uart, "pty,raw,echo=0,link=" + mcu)
                .redirectErrorStream(true).start();
        // socat creates the links asynchronously, so the streams can only be opened once both
        // paths exist. The wait gives up after 5 s.
        waitUntil(() -> uart.exists() && mcu.exists(), 5000);
        mcuIn = new FileInputStream(mcu);
        mcuOut = new FileOutputStream(mcu);
        // This publishes the service's end of the wire, and it runs before any create(), so a
        // service built afterwards sees the path.
        SystemProperties.set("persist.eltenix.uart", uart.getPath());
        // Robolectric's clock stands still: move it with the real one, for the service's timers.
        clock = new Thread(() -> {
            long last = System.nanoTime();
            while (!Thread.interrupted()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                long now = System.nanoTime();
                // The shadow clock moves by the real time that has passed since the last tick, so
                // a 500 ms timer in the service fires after about 500 ms of wall time.
                ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
                last = now;
            }
        });
        // As a daemon thread, it cannot keep the JVM alive if close() is never called.
        clock.setDaemon(true);
        clock.start();
    }

    /** Whether this process holds the service's end of the wire open. */
    public boolean uartOpen() throws IOException {
        // toRealPath follows the link to the actual pty device, which is what the fd links in
        // /proc/self/fd point to.
        Path uart = new File(dir, "uart").toPath().toRealPath();
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds) {
            try {
                // A descriptor can close between the listing and this read, and its IOException is
                // skipped.
                if (Files.readSymbolicLink(fd.toPath()).equals(uart)) {
                    return true;
                }
            } catch (IOException e) {
                // closed while listed
            }
        }
        return false;
    }

    /** Creates the service and registers its binder with the host's registry. */
    public Unit create() {
        service = Robolectric.buildService(EltenixService.class).create().get();
        // onBind(null) returns the service's binder, and asInterface wraps it as IEltenixManager.
        binder = IEltenixManager.Stub.asInterface(service.onBind(null));
        // Registering the binder first lets getSystemService below find JAC_SERVICE. The cast on
        // the next line relies on that lookup returning an EltenixManager.
        ShadowServiceManager.addBinderService(EltenixManager.JAC_SERVICE, IEltenixManager.class, binder);
        manager = (EltenixManager) service.getSystemService(EltenixManager.JAC_SERVICE);
        return this;
    }

    /** create(), then waits for the heartbeat-start frame on the wire. */
    public Unit start() throws Exception {
        create();
        // A null here means no heartbeat frame arrived within 5 s. Frames with other commands are
        // consumed while it waits.
        if (await(McuDef.CMD_HEARTBEAT, 5000) == null) {
            throw new AssertionError("no heartbeat start");
        }
        return this;
    }

    public void close() {
        // Interrupting the thread ends the clock loop, either at its check or during its sleep.
        clock.interrupt();
        socat.destroy();
    }

    public void mcuWrite(byte cmd, int... data) throws Exception {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Only the low 8 bits of each int are kept, so 0x1FF is sent as 0xFF.
            bytes[i] = (byte) data[i];
        }
        mcuWriteRaw(McuDef.pack(cmd, bytes, bytes.length));
    }

    public void mcuWriteRaw(byte[] frame) throws Exception {
        mcuOut.write(frame);
        mcuOut.flush();
    }

    /** The next frame the MCU reads, or null after ms. */
    public McuDef.Frame read(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // A non-positive ms returns null at once. Bytes are fed one at a time, and the loop sleeps
        // 5 ms when none are waiting.
        while (System.currentTimeMillis() < end) {
            if (mcuIn.available() > 0) {
                McuDef.Frame frame = parser.feed((byte) mcuIn.read());
                if (frame != null) {
                    return frame;
                }
            } else {
                Thread.sleep(5);
            }
        }
        return null;
    }

    /** The next frame with cmd, passing over others, or null after ms. */
    public McuDef.Frame await(byte cmd, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        McuDef.Frame frame;
        // Frames with any other command are read and dropped, so they are lost to later calls.
        while ((frame = read(end - System.currentTimeMillis())) != null) {
            if (frame.cmd == cmd) {
                return frame;
            }
        }
        return null;
    }

    /** Frames with cmd read within ms. */
    public List<McuDef.Frame> collect(byte cmd, long ms) throws Exception {
        List<McuDef.Frame> frames = new ArrayList<>();
        long end = System.currentTimeMillis() + ms;
        McuDef.Frame frame;
        // Unlike await, this always waits the full ms and keeps every frame that has the given
        // command.
        while ((frame = read(end - System.currentTimeMillis())) != null) {
            if (frame.cmd == cmd) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** Runs the main looper until cond holds; false after ms. */
    public static boolean waitUntil(BooleanSupplier cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled before each check, so the test thread handles anything the
            // service posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            // When the condition fails, the loop sleeps 10 ms before idling and checking again. If
            // ms runs out it returns false without throwing.
            Thread.sleep(10);
        }
        return false;
    }

    /** The next activity started, or null after ms. */
    public static Intent nextActivity(long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The one-element array lets the lambda store the intent, because a lambda cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    /** The stand-in DSP's lines written from now on: call dsp.get() to read them. */
    public static Supplier<List<String>> dsp() {
        File log = new File(System.getenv("JANCARHW_LOG"));
        // The file length is noted when dsp() is called, and each get() reads again from that
        // mark. A later get() therefore also returns the lines an earlier get() already returned.
        long mark = log.length();
        return () -> {
            try (RandomAccessFile f = new RandomAccessFile(log, "r")) {
                f.seek(mark);
                List<String> lines = new ArrayList<>();
                String line;
                while ((line = f.readLine()) != null) {
                    // The "jancarhw: " prefix is removed, so lines compare as "setVolume slot=1
                    // value=20".
                    lines.add(line.replace("jancarhw: ", ""));
                }
                return lines;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        };
    }

    /** An IJacState listener that writes down each call, as "Mute1". */
    public static class States extends IJacState.Stub {
        /**
         * The list is synchronized because binder calls can add entries from threads other than
         * the test thread.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        public boolean saw(String call) throws Exception {
            // This polls for up to 5 s and runs the main looper while it waits.
            return waitUntil(() -> calls.contains(call), 5000);
        }

        public void OnBrake(int s) { calls.add("Brake" + s); }
        public void OnBackCar(int s) { calls.add("BackCar" + s); }
        public void OnDisplay(int s) { calls.add("Display" + s); }
        public void OnMute(int s) { calls.add("Mute" + s); }
        public void OnPhone(int s) { calls.add("Phone" + s); }
        public void OnLamp(int s) { calls.add("Lamp" + s); }
        public void OnPower(int s) { calls.add("Power" + s); }
        public void OnGis(int s) { calls.add("Gis" + s); }
        public void OnGpsVisable(int s) { calls.add("GpsVisable" + s); }
    }
}
