/*
 * Stores an event sent from another process of the app. The save_type and serialized event extras
 * written by MultiProcessManager are parsed back into an Event and passed to EventStore. Only code
 * 1 leads to a save. Any failure is logged and swallowed, so nothing is stored for that broadcast.
 */
package com.dortefen.wmda.multiprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortefen.wmda.data.EventProto;
import com.dortefen.wmda.log.Logger;
import com.dortefen.wmda.store.EventStore;

public class MainProcessBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "MainProcessBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "已接收多进程广播");
        try {
            int code = intent.getIntExtra("code", 0);
            switch (code) {
                case 1:
                    Logger.info(TAG, "收到广播，进行事件存储");
                    // When the sender put no save_type, 1 is used.
                    int saveType = intent.getIntExtra("save_type", 1);
                    byte[] eventBytes = intent.getByteArrayExtra("save_event");
                    // A payload that fails to parse throws here and goes to the catch below, which
                    // skips the save.
                    EventProto.Event event = EventProto.Event.parseFrom(eventBytes);
                    // 存储数据
                    EventStore.getInstance().save(saveType, event);
                    break;
            }
        } catch (Exception e) {
            Logger.info(TAG, "多进程广播异常：" + e.toString());
        }
    }
}
