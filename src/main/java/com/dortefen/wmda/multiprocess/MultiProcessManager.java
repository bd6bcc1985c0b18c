/*
 * Moves analytics events from the calling thread to a broadcast that a receiver in the app's own
 * package can store. getInstance lazily builds one shared instance from the first Context it gets.
 * That instance looks up the current process name and the package name, then starts a background
 * HandlerThread. saveEvent queues each event on that thread as a Message, with the save type as
 * what and the event as obj. EventHandler then serializes the event into an Intent and sends it.
 * The IEventService callbacks only set or clear the eventService reference.
 */
package com.dortefen.wmda.multiprocess;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.dortefen.wmda.IEventService;
import com.dortefen.wmda.data.EventProto;
import com.dortefen.wmda.log.Logger;

import java.util.List;

public class MultiProcessManager {
    private static final String TAG = "MultiProcessManager";
    /**
     * Set once under the class lock in getInstance, so a Context passed on later calls is ignored.
     */
    private static MultiProcessManager sInstance;
    private Context mContext;
    private EventHandler eventHandler;
    /**
     * These placeholders stay when no Context was given or the process lookup finds no match, and
     * isMainProcess then compares them.
     */
    private String processName = "unknown_process_name";
    private String packageName = "unknown_package_name";
    private final boolean enabled = true;
    private IEventService eventService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            eventService = IEventService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            eventService = null;
        }
    };

    /**
     * With a null Context no handler is created and mContext stays null. Because the singleton is
     * never rebuilt, every later saveEvent call then returns early.
     */
    private MultiProcessManager(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            Logger.info(TAG, "Context为空");
            return;
        }
        mContext = context.getApplicationContext();
        processName = getCurrentProcessName();
        packageName = mContext.getPackageName();
        Logger.info(TAG, "当前进程名：" + processName + "，当前包名：" + packageName);
        // Events are serialized and broadcast on this background-priority thread, one message at a
        // time in posting order, away from the caller's thread.
        HandlerThread thread = new HandlerThread("Wmda.MultiProcessEventSaveThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        eventHandler = new EventHandler(thread.getLooper());
        if (!isMainProcess()) {
        }
    }

    public static synchronized MultiProcessManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MultiProcessManager(context);
        }
        return sInstance;
    }

    /**
     * Returns at once without waiting for delivery. A null event is dropped, as is any call made
     * before a handler exists.
     */
    public void saveEvent(int saveType, EventProto.Event event) {
        if (mContext == null) {
            Logger.info(TAG, "Context为空");
            return;
        }
        if (eventHandler == null || event == null) {
            return;
        }
        synchronized (eventHandler) {
            Message message = eventHandler.obtainMessage(saveType);
            message.obj = event;
            eventHandler.sendMessage(message);
        }
    }

    /**
     * Always returns true, because sending does not confirm that the broadcast was received.
     * setPackage limits delivery to receivers inside this app's package.
     */
    private boolean sendSaveBroadcast(int saveType, EventProto.Event event) {
        Logger.info(TAG, "以广播方式多进程存储Event");
        Intent intent = new Intent("com.dortefen.wmda.broadcast");
        intent.putExtra("code", 1);
        intent.putExtra("save_type", saveType);
        intent.putExtra("save_event", EventProto.Event.toByteArray(event));
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
        return true;
    }

    private int getPid() {
        return android.os.Process.myPid();
    }

    /**
     * Scans the running-process list for a matching pid. The placeholder is returned when there is
     * no Context, the list is null, or no entry matches.
     */
    private String getProcessNameByPid(int pid){
        if (mContext == null) {
            return "unknown_process_name";
        }
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        if (procList == null) {
            return "unknown_process_name";
        }
        for (ActivityManager.RunningAppProcessInfo info : procList) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "unknown_process_name";
    }

    public String getCurrentProcessName() {
        return getProcessNameByPid(getPid());
    }

    /**
     * True only when the process name equals the package name, which is the app's default process.
     * For package com.x running in process com.x:push, the result is false.
     */
    public boolean isMainProcess() {
        try {
            return packageName.equals(processName);
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
        return false;
    }

    /**
     * Runs on the background thread's looper, so sendSaveBroadcast never runs on the thread that
     * called saveEvent.
     */
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A failed cast or send is caught and logged, so one bad message does not stop the
                // thread from handling the rest.
                EventProto.Event event = (EventProto.Event) msg.obj;
                // 获取存储类型
                int what = msg.what;
                // 发送存储消息
                sendSaveBroadcast(what, event);
            } catch (Exception e) {
                Logger.error(TAG, "解析Event失败：" + e.toString());
            }
        }
    }

}
