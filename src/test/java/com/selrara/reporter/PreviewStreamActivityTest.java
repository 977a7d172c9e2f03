/*
 * Drives PreviewStreamActivity under Robolectric through one scenario. It types a stream address,
 * presses play and waits for the player to report back. It then checks pausing, muting, the
 * small/full size toggle and how a player error reaches the state text. Each click is followed by
 * draining the main looper, because the UI changes asserted here only show once the work queued on
 * the main thread has run.
 */
package com.selrara.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.quabetia.player.ExoPlayerController;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreviewStreamActivityTest {

    @Test
    public void playPauseMuteResizeAndError() throws Exception {
        ActivityController<PreviewStreamActivity> screen = Robolectric.buildActivity(PreviewStreamActivity.class).setup();
        PreviewStreamActivity a = screen.get();
        a.mEditText.setText("rtmp://127.0.0.1/live/cam");
        // The first press must show "preparing" with the spinner visible at once, before any
        // player report has arrived.
        click(a.playBtn);
        assertEquals("preparing", a.stateText.getText().toString());
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        String debug = a.debugText.getText().toString();
        // Polls at most 200 times with 50 ms real sleeps, about 10 s in all, until the debug text
        // changes. Real sleeps are mixed with looper idling so that work finishing on another
        // thread and posting back to the main thread can land. If the text never changes, the
        // assertion below fails.
        for (int i = 0; i < 200 && debug.equals(a.debugText.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(debug, a.debugText.getText().toString());

        // Moves the paused main looper's clock one second ahead, so tasks posted with a delay of
        // up to a second run and the state can reach "ready".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ready", a.stateText.getText().toString());
        assertEquals(View.GONE, a.progressBar.getVisibility());
        // A second press while ready is expected to pause, which puts the play icon back; the
        // check reads the resource id the drawable was created from.
        click(a.playBtn);
        assertEquals(android.R.drawable.ic_media_play, shadowOf(a.playBtn.getDrawable()).getCreatedFromResId());

        // Mute is read from the system AudioManager's music stream; two presses must turn it on
        // and then back off.
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        click(a.muteBtn);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        click(a.muteBtn);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // Records the width before toggling; the first press must give a positive pixel width, and
        // the second must restore exactly the recorded value.
        int full = a.aspectRatioFrameLayout.getLayoutParams().width;
        click(a.smallBtn);
        assertTrue(a.aspectRatioFrameLayout.getLayoutParams().width > 0);
        click(a.smallBtn);
        assertEquals(full, a.aspectRatioFrameLayout.getLayoutParams().width);

        // Reaches the controller through three private fields by reflection. Calling handleError
        // directly stands in for a renderer failure, and the state text must then equal the
        // exception's toString().
        ExoPlayerController controller = (ExoPlayerController) field(field(field(a, "quabetiaPlayer"), "mQuabetiaExoMedia"), "player");
        controller.handleError(new IllegalStateException("renderer failed"));
        assertEquals("java.lang.IllegalStateException: renderer failed", a.stateText.getText().toString());
        screen.destroy();
    }

    /**
     * Clicks, then drains the main looper so listeners and anything they post run before the next
     * assertion.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks only at fields declared on the object's own runtime class; getDeclaredField does not
     * search superclasses, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
