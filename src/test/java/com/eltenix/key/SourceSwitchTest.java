/*
 * Checks that the mode key steps through the sources in a fixed cycle, and that a press made while
 * reversing is held back until reversing ends. mode() reads the activity each press starts. It
 * then fakes a running task whose base activity is that component, so the service sees the page it
 * launched as on top. The cycle wraps from the fourth source back to the first. While the MCU
 * reports reverse, a press starts nothing. When reverse ends, the next source opens once.
 */
package com.eltenix.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.view.KeyEvent;

import com.eltenix.Unit;
import com.eltenix.data.DataStore;
import com.eltenix.mcu.McuDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SourceSwitchTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    /** Presses mode, then plays the framework: the launched page's task is running. */
    private String mode() throws Exception {
        unit.manager.sendKeyEvent(KeyDef.KeyType.KEY_MODE.nativeInt, KeyEvent.ACTION_UP);
        Intent intent = Unit.nextActivity(5000);
        if (intent == null) {
            return null;
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = intent.getComponent();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(List.of(task));
        // The package name is returned so callers can compare it against the expected source in
        // the cycle.
        return intent.getComponent().getPackageName();
    }

    @Test
    public void modeStepsThroughTheSourceCycleAndWaitsForBackCar() throws Exception {
        unit = new Unit().start();
        assertEquals("com.eltenix.radio", mode());
        assertEquals("com.eltenix.music", mode());
        assertEquals("com.eltenix.video", mode());
        assertEquals("com.eltenix.bt.music", mode());
        assertEquals("com.eltenix.radio", mode());

        // Back-car frames from the MCU count only while this property is true.
        SystemProperties.set(DataStore.PERSIST_KEY_MCUBC, "true");
        Unit.States states = new Unit.States();
        unit.manager.registerJacStateListener(states);
        unit.mcuWrite(McuDef.CMD_BACKCAR, 1);
        assertTrue(states.saw("BackCar1"));
        // While reversing, the press launches nothing within the wait, so mode() returns null
        // before faking a task.
        assertNull(mode());
        unit.mcuWrite(McuDef.CMD_BACKCAR, 0);
        assertEquals("com.eltenix.music", Unit.nextActivity(5000).getComponent().getPackageName());
        // A second null within 500 ms shows the held launch is not repeated.
        assertNull(Unit.nextActivity(500));
    }
}
