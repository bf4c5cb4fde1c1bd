// Stand-in for the Telink mesh app's TelinkMeshApplication: the app's Application singleton that
// holds the MeshInfo, takes every event of MeshService and hands it, on the main thread, to the
// listeners registered for its type. On/off status notifications update the node first and are
// followed by a NODE_STATUS_CHANGED event. The app declares it as its Application class.
package com.telink.ble.mesh;

import android.app.Application;
import android.os.Handler;

import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventHandler;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelinkMeshApplication extends Application implements EventHandler {
    public static final String EVENT_TYPE_NODE_STATUS_CHANGED = "com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED";

    private static TelinkMeshApplication instance;
    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();
    private MeshInfo meshInfo;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(getMainLooper());
        meshInfo = MeshInfo.load(this);
    }

    public static TelinkMeshApplication getInstance() {
        return instance;
    }

    public MeshInfo getMeshInfo() {
        return meshInfo;
    }

    public void addEventListener(String eventType, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Removes the listener from every event type. */
    public void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    @Override
    public void onEventHandle(final Event<String> event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event instanceof StatusNotificationEvent) {
                    StatusNotificationEvent status = (StatusNotificationEvent) event;
                    NodeInfo node = meshInfo.getDeviceByMeshAddress(status.getSrc());
                    if (node != null && status.getMessage() instanceof OnOffStatusMessage) {
                        node.setOnOff(((OnOffStatusMessage) status.getMessage()).getPresentOnOff());
                        dispatch(new Event<>(EVENT_TYPE_NODE_STATUS_CHANGED));
                    }
                }
                dispatch(event);
            }
        });
    }

    private void dispatch(Event<String> event) {
        List<EventListener<String>> list = listeners.get(event.getType());
        if (list != null) {
            for (EventListener<String> listener : new ArrayList<>(list)) {
                listener.performed(event);
            }
        }
    }
}
