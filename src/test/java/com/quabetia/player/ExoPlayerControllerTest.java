/*
 * Two Robolectric tests of ExoPlayerController: one records every listener callback through a
 * dynamic proxy and checks what is reported across prepare, stop, a second prepare and release;
 * the other reads the private player field by reflection and checks setTrackDisabled and which of
 * the cue and metadata calls reach their listeners.
 */
package com.quabetia.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer.aa;
import com.google.android.exoplayer.g.a.d;
import com.google.android.exoplayer.h.a_2;
import com.google.android.exoplayer.i_2;
import com.quabetia.player.listener.PlayerEventListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerControllerTest {

    private final ExoPlayerController controller = new ExoPlayerController();

    @Test
    public void stateAfterPrepareAndAfterStop() {
        List<String> states = new ArrayList<>();
        // Every listener method is accepted and logged as its first two arguments joined by a
        // space, such as "true 2".
        controller.addListener((PlayerEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayerEventListener.class}, (proxy, method, args) -> {
                    states.add(args[0] + " " + args[1]);
                    return null;
                }));
        controller.prepare(new aa[4], null);
        controller.setPlayWhenReady(true);
        // idle runs only the messages already due; idleFor advances the clock by a second so that
        // delayed messages also run.
        shadowOf(Looper.getMainLooper()).idle();
        // The engine is still idle (1): reported as preparing.
        assertEquals(List.of("true 2"), states);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.stop();
        // The engine then reports idle; a stopped controller stays at 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("true 2", "true 4", "true 2"), states);
        // Released with no lifecycle listener: the engine drops the pending ready state.
        controller.prepare(new aa[4], null);
        controller.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Still three entries: nothing is reported after release.
        assertEquals(3, states.size());
    }

    @Test
    public void trackSelectionRules() throws Exception {
        Field field = ExoPlayerController.class.getDeclaredField("player");
        field.setAccessible(true);
        i_2 engine = (i_2) field.get(controller);

        engine.a(0, 1);
        // Two true calls followed by one false restore the earlier value of 1, so repeated
        // disables do not stack.
        controller.setTrackDisabled(true);
        controller.setTrackDisabled(true);
        assertEquals(-1, engine.a(0));
        controller.setTrackDisabled(false);
        assertEquals(1, engine.a(0));

        List<Object> received = new ArrayList<>();
        // Both listeners append to one list, so its final order shows which of the four calls got
        // through.
        controller.setCueListener(received::add);
        controller.setMetadataListener(received::add);
        List<a_2> cues = List.of(new a_2());
        List<d> metadata = List.of(new d());
        // Text (2) starts deselected, metadata (3) selected.
        controller.a(cues);
        controller.a((Object) metadata);
        engine.a(2, 0);
        engine.a(3, -1);
        controller.a(cues);
        controller.a((Object) metadata);
        // Only the first metadata call and the second cue call arrive, after the two engine.a
        // calls swapped the selections.
        assertEquals(List.of(metadata, cues), received);
    }
}
