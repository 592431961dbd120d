package cn.thinkingdata.remoteconfig.task;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.thinkingdata.remoteconfig.TDRemoteConfigSettings;
import cn.thinkingdata.remoteconfig.receiver.ActivityLifecycleTracker;
import cn.thinkingdata.remoteconfig.utils.RemoteConfigHelper;

import java.util.ArrayList;

/**
 * Schedules the fetches nobody asks for, on its own thread. Message 1 fetches the normal templates
 * (30 s after a switch from debug mode), message 2 polls the debug templates every 30 s while any
 * remain, message 3 fetches one template (obj) again. The fetches themselves run on TaskExecutor,
 * which alone changes the lists.
 */
public final class ConfigUpdateCoordinator {
    private static final long DEBUG_POLL_INTERVAL = 30000L;
    private static ConfigUpdateCoordinator instance;

    public final ArrayList<ConfigTask> debugTasks = new ArrayList<>();
    public final ArrayList<ConfigTask> normalTasks = new ArrayList<>();
    public final Handler handler;
    private Context context;

    private ConfigUpdateCoordinator() {
        HandlerThread thread = new HandlerThread("TDRemoteConfigCoordinator");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                final ConfigTask task = msg.obj instanceof ConfigTask ? (ConfigTask) msg.obj : null;
                final int what = msg.what;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(what, task);
                    }
                });
            }
        };
    }

    public static synchronized ConfigUpdateCoordinator getInstance() {
        if (instance == null) {
            instance = new ConfigUpdateCoordinator();
        }
        return instance;
    }

    private void handle(int what, ConfigTask task) {
        if (what == 1) {
            for (Object normal : RemoteConfigHelper.copyTasks(normalTasks)) {
                FetchConfigTask.fetch((ConfigTask) normal);
            }
        } else if (what == 2) {
            for (Object debug : RemoteConfigHelper.copyTasks(debugTasks)) {
                FetchConfigTask.fetch((ConfigTask) debug);
            }
            if (debugTasks.size() > 0 && !handler.hasMessages(2)) {
                handler.sendEmptyMessageDelayed(2, DEBUG_POLL_INTERVAL);
            }
        } else if (what == 3 && task != null) {
            FetchConfigTask.fetch(task);
        }
    }

    /**
     * Registers the foreground and background tracker with the application, once per application.
     */
    public synchronized void setContext(Context context) {
        Context app = context.getApplicationContext();
        if (this.context != app) {
            this.context = app;
            ((Application) app).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }
    }

    /**
     * Adds the template to the debug or the normal list by its mode; a debug template starts the
     * debug polling.
     */
    public void update(TDRemoteConfigSettings settings) {
        ConfigTask task = new ConfigTask(settings.appId, settings.templateCode);
        if (settings.mode == TDRemoteConfigSettings.TDRemoteConfigMode.DEBUG) {
            task.isDebug = true;
            if (!debugTasks.contains(task)) {
                debugTasks.add(task);
            }
            if (!handler.hasMessages(2)) {
                handler.sendEmptyMessageDelayed(2, DEBUG_POLL_INTERVAL);
            }
        } else if (!normalTasks.contains(task)) {
            normalTasks.add(task);
        }
    }

    /**
     * Fetches the template again 60 s later.
     */
    public void enqueue(String appId, String templateCode) {
        handler.sendMessageDelayed(handler.obtainMessage(3, new ConfigTask(appId, templateCode)), 60000L);
    }
}
