/*
 * Checks that the reverse signal is read from a GPIO value file under the directory named by the
 * JANCARHW_GPIO environment variable. Writing 0 must report BackCar1 and writing 1 must report
 * BackCar0, so the line is active low. tearDown deletes the file so a later test starts without
 * it.
 */
package com.eltenix.mcu;

import static org.junit.Assert.assertTrue;

import com.eltenix.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GpioBackCarTest {
    private final File value = new File(System.getenv("JANCARHW_GPIO"), "gpio51/value");
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
        value.delete();
    }

    @Test
    public void gpioLevelTurnsBackCarOnAndOff() throws Exception {
        unit = new Unit().start();
        Unit.States states = new Unit.States();
        unit.manager.registerJacStateListener(states);
        // The file and its directory are created only after the unit has started.
        value.getParentFile().mkdirs();
        Files.writeString(value.toPath(), "0\n");
        assertTrue(states.saw("BackCar1"));
        Files.writeString(value.toPath(), "1\n");
        assertTrue(states.saw("BackCar0"));
    }
}
