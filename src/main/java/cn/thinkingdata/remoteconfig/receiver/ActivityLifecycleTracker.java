/*
 * Counts started activities by class name to detect when the app moves between foreground and
 * background, and on each such transition schedules a FetchConfigTask for the shared
 * ConfigUpdateCoordinator on the TaskExecutor. A fetch is queued when the first activity starts
 * while the list is empty, and again when a stop leaves the list empty; the other lifecycle
 * callbacks do nothing.
 */
package cn.thinkingdata.remoteconfig.receiver;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.thinkingdata.remoteconfig.task.ConfigUpdateCoordinator;
import cn.thinkingdata.remoteconfig.task.FetchConfigTask;
import cn.thinkingdata.remoteconfig.task.TaskExecutor;

import java.util.ArrayList;

/**
 * 用于监听 App 是否呈现在前台
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Class names of the activities now started; empty means no activity is visible. A name is
     * never added twice, so two started instances of one class share a single entry.
     */
    public final ArrayList startedActivityNames = new ArrayList();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            return;
        }
        // Checked before the name is added, so only the step from no started activity to one, such
        // as at launch or on return to the foreground, triggers a fetch.
        if (this.startedActivityNames.size() == 0) {
            ConfigUpdateCoordinator coordinator = ConfigUpdateCoordinator.getInstance();
            TaskExecutor.getInstance().execute(new FetchConfigTask(coordinator));
        }
        String name = activity.getClass().getName();
        if (!this.startedActivityNames.contains(name)) {
            this.startedActivityNames.add(name);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removal is by class name; if that leaves the list empty the app counts as backgrounded
        // and another fetch is queued.
        this.startedActivityNames.remove(activity.getClass().getName());
        if (this.startedActivityNames.size() == 0) {
            ConfigUpdateCoordinator coordinator = ConfigUpdateCoordinator.getInstance();
            TaskExecutor.getInstance().execute(new FetchConfigTask(coordinator));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


}
