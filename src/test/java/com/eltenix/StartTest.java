/*
 * Checks that starting the service sends the heartbeat-start frame over the MCU wire, reports its
 * version string and starts the Bluetooth and CAN bus services.
 */
package com.eltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void serviceStartsBootServicesAndSendsHeartbeatStart() throws Exception {
        // start() waits for the heartbeat-start frame on the MCU's side of the wire.
        unit = new Unit().start();
        // The manager is the host-registry proxy set up by Unit.create(), so this call goes
        // through the binder.
        assertEquals("build@2018-8-22 09:20:49", unit.manager.getVersion());
        Application app = RuntimeEnvironment.getApplication();
        Set<String> started = new HashSet<>();
        Intent intent;
        // The loop drains Robolectric's queue of started services. Only class names are kept, so
        // order and duplicates do not matter.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains("com.eltenix.bt.BtService"));
        assertTrue(started.contains("com.eltenix.canbus.CanBusService"));
    }
}
