/*
 * Checks the byte-at-a-time MCU frame parser and the McuParse dispatcher. feed() pushes the bytes
 * one by one and keeps the last complete frame the parser returns. pack() builds a frame from a
 * command, a payload and a length. Corrupting one byte must make the parser drop the frame, and
 * leading noise must not stop it from finding a later good frame. McuParse must ignore a brake
 * frame with no data, a short date frame and an unknown command, and call the date listener only
 * for a full date frame.
 */
package com.eltenix.mcu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eltenix.protocol.McuParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameParsingTest {
    private static McuDef.Frame feed(McuDef.Parser parser, byte[] bytes) {
        McuDef.Frame last = null;
        for (byte b : bytes) {
            McuDef.Frame frame = parser.feed(b);
            if (frame != null) {
                last = frame;
            }
        }
        return last;
    }

    @Test
    public void badShortAndUnknownPacketsAreDropped() {
        McuDef.Parser parser = new McuDef.Parser();
        byte[] bad = McuDef.pack((byte) 0x0B, new byte[]{1}, 1);
        // Overwrites the byte at index 4 of the packed frame, so the frame no longer passes the
        // parser's checks.
        bad[4] = 0;
        assertNull(feed(parser, bad));
        // Noise, then a good frame: found.
        byte[] good = McuDef.pack((byte) 0x0B, new byte[]{1}, 1);
        // Noise that includes a lone HEAD0 leaves the parser mid-search. The good frame fed next
        // must still be found.
        McuDef.Frame frame = feed(parser, new byte[]{0x13, McuDef.HEAD0, 0x00});
        assertNull(frame);
        frame = feed(parser, good);
        assertNotNull(frame);
        assertArrayEquals(new byte[]{1}, frame.data);

        List<String> calls = new ArrayList<>();
        McuParse parse = new McuParse();
        parse.setBrakeListener(b -> calls.add("brake" + b));
        parse.setSystemTimeListener(new McuParse.SystemTimeListener() {
            public void updateSystemDate(int year, int mon, int day) {
                calls.add("date" + year + "-" + mon + "-" + day);
            }

            public void updateSystemTime(int hour, int min, int sec) {
                calls.add("time");
            }
        });
        parse.parse(McuDef.CMD_BRAKE, new byte[0], 0);
        // Only two of the three date bytes, so no listener is called.
        parse.parse(McuDef.CMD_DATE, new byte[]{26, 12}, 2);
        parse.parse((byte) 0x7F, new byte[]{1}, 1);
        assertEquals(List.of(), calls);
        parse.parse(McuDef.CMD_DATE, new byte[]{26, 1, 31}, 3);
        // The listener gets the first byte plus 2000 as the year, the month byte minus one, and
        // the day byte unchanged.
        assertEquals(List.of("date2026-0-31"), calls);
    }
}
