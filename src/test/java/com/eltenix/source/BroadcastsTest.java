/*
 * Sends system and app broadcasts to a started unit and checks where each ends up. After
 * notifySystemReady the first source page opens, and the unmute frame marks when observing starts.
 * A USB mount after that opens the music page for the device root, unless autoplay is off. GIS
 * audio on and off broadcasts are counted, so the state turns off only once every on has been
 * matched by an off. Activity state broadcasts move the GPS visibility flag, a debug broadcast
 * makes the debug property be read, and a call broadcast reports the call state and opens the call
 * page.
 */
package com.eltenix.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.eltenix.Unit;
import com.eltenix.common.LogDebug;
import com.eltenix.data.DataStore;
import com.eltenix.mcu.McuDef;
import com.eltenix.state.JacState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    private void top(String pkg) {
        // Builds a complete foreground state change for a package's Main class, with every extra
        // the handler reads.
        app.sendBroadcast(new Intent("android.activity.action.STATE_CHANGED").putExtra("package", pkg)
                .putExtra("class", pkg + ".Main").putExtra("state", "foreground").putExtra("pid", 1));
    }

    private static List<String> gis(Unit.States states) {
        // Keeps only the Gis entries from the state log, in order.
        return states.calls.stream().filter(c -> c.startsWith("Gis")).collect(Collectors.toList());
    }

    @Test
    public void observedBroadcastsReachPagesAndListeners() throws Exception {
        // Set before start so a steady wait of zero applies to the mount below.
        SystemProperties.set(DataStore.PERSIST_KEY_MOUNTSTEADY, "0");
        unit = new Unit().start();
        Unit.States states = new Unit.States();
        unit.manager.registerJacStateListener(states);
        unit.binder.notifySystemReady();
        assertEquals("com.eltenix.radio", Unit.nextActivity(5000).getComponent().getPackageName());

        // Observing starts before the unmute frame; the mount must come after the (zero) steady wait.
        assertEquals(0, unit.await(McuDef.CMD_MUTE, 5000).data[0]);
        long observing = SystemClock.uptimeMillis();
        // Uptime counts in milliseconds; this spin makes the mount's time strictly greater than
        // the recorded unmute time.
        assertTrue(Unit.waitUntil(() -> SystemClock.uptimeMillis() > observing, 5000));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/usb0/Music")));
        Intent music = Unit.nextActivity(5000);
        assertEquals("com.eltenix.music.MusicActivity", music.getComponent().getClassName());
        assertEquals("/storage/usb0", music.getStringExtra("device"));
        SystemProperties.set(DataStore.PERSIST_KEY_AUTOPLAY, "false");
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/usb1")));
        // With autoplay false, the second mount opens nothing within 500 ms.
        assertNull(Unit.nextActivity(500));

        app.sendBroadcast(new Intent("android.media.GIS_AUDIO_STATUS_ACTION").putExtra("android.media.EXTRA_GIS_AUDIO_STATUS_TYPE", true));
        app.sendBroadcast(new Intent("android.media.GIS_AUDIO_STATUS_ACTION").putExtra("android.media.EXTRA_GIS_AUDIO_STATUS_TYPE", true));
        app.sendBroadcast(new Intent("android.media.GIS_AUDIO_STATUS_ACTION").putExtra("android.media.EXTRA_GIS_AUDIO_STATUS_TYPE", false));
        // Two on, one off: GIS still on.
        assertTrue(states.saw("Gis1"));
        // Gis0 is already in the log ahead of the first on. The second on adds nothing, and one
        // off leaves the count above zero.
        assertEquals(List.of("Gis0", "Gis1"), gis(states));
        app.sendBroadcast(new Intent("android.media.GIS_AUDIO_STATUS_ACTION").putExtra("android.media.EXTRA_GIS_AUDIO_STATUS_TYPE", false));
        // The second off brings the count to zero, which appends Gis0.
        assertTrue(Unit.waitUntil(() -> gis(states).equals(List.of("Gis0", "Gis1", "Gis0")), 5000));

        // Two incomplete state broadcasts, one with only a pid and one with only a state, come
        // before the complete ones.
        app.sendBroadcast(new Intent("android.activity.action.STATE_CHANGED").putExtra("pid", 1));
        app.sendBroadcast(new Intent("android.activity.action.STATE_CHANGED").putExtra("state", "foreground"));
        top("com.eltenix.navi");
        assertTrue(states.saw("GpsVisable1"));
        top("com.eltenix.music");
        // Passes only when a GpsVisable0 is recorded after the first GpsVisable1, once the map
        // page has left the foreground.
        assertTrue(Unit.waitUntil(() -> states.calls.lastIndexOf("GpsVisable0") > states.calls.indexOf("GpsVisable1"), 5000));

        SystemProperties.set(LogDebug.PERSIST_KEY_DEBUG, "2");
        app.sendBroadcast(new Intent("android.debug.serial"));
        // Polls IS_DEBUG_READ until the serial debug broadcast has made LogDebug read the property
        // set just above.
        assertTrue(Unit.waitUntil(LogDebug::IS_DEBUG_READ, 5000));

        app.sendBroadcast(new Intent("com.eltenix.call.state.change").putExtra("call_type", 4).putExtra("call_number", "5550100"));
        assertTrue(states.saw("Phone4"));
        Intent call = Unit.nextActivity(5000);
        assertEquals("com.eltenix.bt.CallActivity", call.getComponent().getClassName());
        // A call_type of 4 is reported as Phone4 and reaches the call page as the enum
        // eCall_Incoming, with the number passed through unchanged.
        assertEquals(JacState.eCallState.eCall_Incoming, call.getSerializableExtra("call_type"));
        assertEquals("5550100", call.getStringExtra("call_number"));
    }
}
