/*
 * Drives demoActivity's three tiles under Robolectric after writing an image, a video and a
 * document to the emulated storage. Each click must start an activity for result with code 233 or
 * 234, and the latest toast lists every path picked so far, in order. The second tile's pick adds
 * the video, a cancelled pick adds nothing, and a later pick from the third tile adds the
 * document.
 */
package com.selrara.reporter;

import static com.selrara.reporter.NewUploadActivityTest.pick;
import static com.selrara.reporter.NewUploadActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void tilesPickEachKindAndToastAllPaths() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File image = write(new File(storage, "DCIM/a.jpg"), 1);
        File video = write(new File(storage, "Movies/v.mp4"), 1);
        File doc = write(new File(storage, "Download/d.pdf"), 1);
        demoActivity a = Robolectric.buildActivity(demoActivity.class).setup().get();

        a.findViewById(R.id.ly_ansr).performClick();
        // peek leaves the started intent queued, whereas the cancel case takes it with get so that
        // it can answer it.
        assertEquals(233, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        pick(a, 0);
        assertEquals("[" + image + "]", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ly_rgue).performClick();
        assertEquals(233, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        pick(a, 0);

        a.findViewById(R.id.ly_stats).performClick();
        ShadowActivity.IntentForResult cancelled = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(234, cancelled.requestCode);
        // A cancel with no data still shows a toast, which lists only the two earlier paths.
        shadowOf(a).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[" + image + ", " + video + "]", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ly_stats).performClick();
        pick(a, 0);
        assertEquals("[" + image + ", " + video + ", " + doc + "]", ShadowToast.getTextOfLatestToast());
    }
}
