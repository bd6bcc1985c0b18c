/*
 * Checks the hand-over of analytics events: saveEvent should land each event in EventStore under
 * its type, while a broadcast with unparseable bytes is logged and one whose code is not 1 stores
 * nothing.
 */
package com.dortefen.xinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortefen.wmda.data.EventProto;
import com.dortefen.wmda.multiprocess.MultiProcessManager;
import com.dortefen.wmda.store.EventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Analytics events handed to the main process by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class EventHandOverTest {

    /**
     * An event with only its name set, enough to tell events apart in the store.
     */
    private static EventProto.Event event(String name) {
        EventProto.Event event = new EventProto.Event();
        event.name = name;
        return event;
    }

    @Test
    public void savedEventsArriveInTheStoreByTheirType() throws Exception {
        MultiProcessManager.getInstance(AppHost.app()).saveEvent(11, event("open"));
        MultiProcessManager.getInstance(AppHost.app()).saveEvent(12, event("click"));
        // Delivery is asynchronous, so the test waits until the last saved event arrives and then
        // expects the first to be there too.
        assertTrue(AppHost.waitFor(() -> EventStore.getInstance().getEvents(12).size() == 1));
        assertEquals("open", EventStore.getInstance().getEvents(11).get(0).name);
        assertEquals("click", EventStore.getInstance().getEvents(12).get(0).name);
    }

    @Test
    public void badBytesAreLoggedAndBroadcastsWithoutCode1StoreNothing() throws Exception {
        Intent bad = new Intent("com.dortefen.wmda.broadcast").setPackage(AppHost.app().getPackageName())
                .putExtra("code", 1).putExtra("save_type", 21).putExtra("save_event", new byte[]{(byte) 0xFF});
        AppHost.app().sendBroadcast(bad);
        // A copy with code 2 and well-formed event bytes under the same type 21: it must not be
        // stored either.
        AppHost.app().sendBroadcast(new Intent(bad).putExtra("code", 2)
                .putExtra("save_event", EventProto.Event.toByteArray(event("x"))));
        // idle(0) runs the broadcasts already queued on the main looper without moving its clock.
        AppHost.idle(0);
        assertTrue(ShadowLog.getLogsForTag("MainProcessBroadcastReceiver").stream()
                .anyMatch(log -> log.msg.startsWith("多进程广播异常")));
        assertTrue(EventStore.getInstance().getEvents(21).isEmpty());
    }
}
