/*
 * Checks that DatabaseOperation, run as a thread, hands its key and a DatabaseWrapper around the
 * shared DatabaseManager database to the RecordStore and then posts message 7. With the
 * isOperationStop flag of DatabaseTask already set, it does neither. Each run is joined before the
 * main looper is idled, so any posted message is delivered before the assertions.
 */
package com.cy.privatespace.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseManager;
import unnamed.DatabaseOperation;
import unnamed.DatabaseTask;
import unnamed.DatabaseWrapper;
import unnamed.RecordStore;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperationTest {

    @Test
    public void savesThroughStoreAndSends7UnlessStopped() throws Exception {
        List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        List<String> keys = new ArrayList<>();
        List<DatabaseWrapper> saved = new ArrayList<>();
        RecordStore store = (key, database) -> {
            keys.add(key);
            saved.add(database);
        };

        DatabaseOperation op = new DatabaseOperation(store, handler, "/music/");
        op.start();
        op.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("/music/"), keys);
        assertSame(DatabaseManager.getInstance().getDatabase(), saved.get(0).database);
        assertEquals(List.of(7), messages);

        DatabaseOperation stopped = new DatabaseOperation(store, handler, "/video/");
        Field stop = DatabaseTask.class.getDeclaredField("isOperationStop");
        stop.setAccessible(true);
        // Set through reflection before start, so the flag is already up when the thread begins.
        stop.setBoolean(stopped, true);
        stopped.start();
        stopped.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the store nor the handler saw the stopped run.
        assertEquals(1, keys.size());
        assertEquals(1, messages.size());
    }
}
