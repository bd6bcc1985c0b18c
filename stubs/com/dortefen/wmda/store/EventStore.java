// Stand-in for the analytics SDK's event store: keeps each saved event in memory, by save type.
package com.dortefen.wmda.store;

import com.dortefen.wmda.data.EventProto;
import com.dortefen.wmda.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventStore {

    private static final String TAG = "EventStore";
    private static final EventStore sInstance = new EventStore();
    private final Map<Integer, List<EventProto.Event>> events = new HashMap<>();

    public static EventStore getInstance() {
        return sInstance;
    }

    public synchronized void save(int saveType, EventProto.Event event) {
        if (!events.containsKey(saveType)) {
            events.put(saveType, new ArrayList<EventProto.Event>());
        }
        events.get(saveType).add(event);
        Logger.info(TAG, "saved event " + event.name + " as type " + saveType);
    }

    public synchronized List<EventProto.Event> getEvents(int saveType) {
        List<EventProto.Event> list = events.get(saveType);
        return list == null ? new ArrayList<EventProto.Event>() : new ArrayList<>(list);
    }
}
