package com.eltenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.eltenix.mcu.McuDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example (README): Robolectric is the host. It makes the MCU wire, starts
 * EltenixService, registers its binder, tells it the system is ready, and prints what the service
 * did for a few seconds: its log, the pages and services it started, and the MCU's frames.
 */
@RunWith(RobolectricTestRunner.class)
public class EltenixStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Unit wire = new Unit().create();
        System.out.println("== version: " + wire.manager.getVersion());
        wire.binder.notifySystemReady();

        long end = System.currentTimeMillis() + 3000;
        McuDef.Frame frame;
        while ((frame = wire.read(end - System.currentTimeMillis())) != null) {
            McuDef.LogHex("== MCU wire", frame.cmd, frame.data, frame.len);
        }
        Unit.waitUntil(() -> false, 100);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("== service started: " + intent.getComponent().flattenToShortString());
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("== page launched: " + intent.getComponent().flattenToShortString());
        }
        wire.close();
    }
}
