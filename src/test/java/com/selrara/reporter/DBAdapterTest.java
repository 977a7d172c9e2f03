/*
 * Exercises DBAdapter's queries on one database: four rows are added, a text row with an empty
 * path and two pending files in group g1 plus a complete file in g2; the test then checks the
 * pending and finished lists, one row's completion, the group-and-path lookup and deletion.
 */
package com.selrara.reporter;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    @Test
    public void pendingFinishedAndItemRules() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.addUserFiles("", 0, 0, "g1", "pending", "", "title", "text", 1, 0);
        // The returned row id is reused for the update and for the per-id pending lookup.
        long first = db.addUserFiles("/a.jpg", 0, 10, "g1", "pending", "", "title", "text", 0, 0);
        db.addUserFiles("/b.jpg", 0, 20, "g1", "pending", "", "title", "text", 0, 0);
        db.addUserFiles("/c.mp4", 30, 30, "g2", "complete", "r1", "", "", 0, 1);

        Cursor pending = db.getUserFilesPending();
        assertEquals(3, pending.getCount());
        pending.moveToFirst();
        // The text row, with its empty path, comes first among the pending rows.
        assertEquals("", pending.getString(pending.getColumnIndex("filepath")));
        pending.close();

        db.updateUserFiles((int) first, 10, 10, "complete");
        Cursor finished = db.getUserFiles();
        // After the update the finished list holds the g2 file and the newly complete one, with
        // /c.mp4 first.
        assertEquals(2, finished.getCount());
        finished.moveToFirst();
        assertEquals("/c.mp4", finished.getString(finished.getColumnIndex("filepath")));
        finished.close();
        assertEquals(0, db.getUserFilesPending((int) first).getCount());

        assertEquals(1, db.getItem("g2", "/c.mp4").getCount());
        // getItem matches group and path together, so the same path in g1 finds nothing.
        assertEquals(0, db.getItem("g1", "/c.mp4").getCount());

        db.deleteUserFiles();
        assertEquals(0, db.getUserFilesPending().getCount());
        db.close();
    }
}
