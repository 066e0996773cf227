/*
 * Checks that a token holding key focus makes handleGlobalKey return false for media play. Focus
 * is kept while any holder remains and ends when the last holder leaves or its binder dies.
 */
package com.eltenix.key;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.view.KeyEvent;

import com.eltenix.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyFocusTest {
    /** An app's token whose death the test can play. */
    static class Token extends Binder {
        IBinder.DeathRecipient recipient;

        /**
         * Storing the recipient instead of linking to a real process lets the test call
         * binderDied() itself.
         */
        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            this.recipient = recipient;
        }

        @Override
        public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
            this.recipient = null;
            return true;
        }
    }

    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    private boolean play() {
        return unit.manager.handleGlobalKey(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_UP);
    }

    @Test
    public void focusHoldersTakeTheKeysUntilTheyLeaveOrDie() throws Exception {
        unit = new Unit().start();
        Token a = new Token();
        Token b = new Token();
        unit.manager.requestKeyFocus(a);
        // While a holds focus, play() returns false.
        assertFalse(play());
        unit.manager.requestKeyFocus(b);
        // Adding b and then removing it leaves a as the holder.
        unit.manager.abandonKeyFocus(b);
        // a still holds it.
        assertFalse(play());
        unit.manager.abandonKeyFocus(a);
        // When no holder is left, play() returns true again.
        assertTrue(play());

        unit.manager.requestKeyFocus(a);
        assertFalse(play());
        // A holder's death clears its focus just as abandonKeyFocus does.
        a.recipient.binderDied();
        assertTrue(play());
    }
}
