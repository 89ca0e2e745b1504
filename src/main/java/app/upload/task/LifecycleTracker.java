/*
 * Connects upload tasks to the screens that show them. Activities and fragments implementing
 * UploadConfig are stored in registeredHosts under their base URL when resumed, and removed when
 * paused. The dispatch methods find the host by a task's source path and call the first listener
 * whose task id matches. Registering a host replays the current state of every stored task for
 * that URL, so a screen that was paused still receives results it missed. Fragment callbacks only
 * reach fragments of FragmentManagers passed to registerFragmentCallbacks.
 */
package app.upload.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.upload.task.api.ResourceTask;
import app.upload.task.api.TaskManager;
import app.upload.task.api.TaskObserver;
import app.upload.task.api.UploadConfig;
import app.upload.task.api.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class LifecycleTracker {
    /**
     * One host per base URL: a second host with the same URL replaces the first, and pausing
     * either one removes the entry.
     */
    private HashMap<String, UploadConfig> registeredHosts = new HashMap<>();

    private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentDestroyed(fm, f);
        }

        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle bundle) {
            super.onFragmentCreated(fm, f, bundle);
        }

        // onFragmentPaused unregisters UploadConfig fragments and onFragmentResumed registers them.
        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f) {
            if (f instanceof UploadConfig) {
                UploadConfig configurable = (UploadConfig) f;
                unregisterHost(configurable);
            }
        }

        @Override
        public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
            if (!(fragment instanceof UploadConfig)) {
                return;
            }
            UploadConfig configurable = (UploadConfig) fragment;
            registerHost(configurable);
        }
    };


    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!(activity instanceof UploadConfig)) {
                return;
            }
            UploadConfig configurable = (UploadConfig) activity;
            registerHost(configurable);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof UploadConfig) {
                UploadConfig configurable = (UploadConfig) activity;
                unregisterHost(configurable);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    void succeedTask(ResourceTask task, TaskManager taskManager) {
        // All dispatchers rely on the task's source path equalling the base URL its host
        // registered under; UploadTaskManager.registerTask sets it.
        if (!registeredHosts.containsKey(task.getSourcePath())) {
            return;
        }
        for (TaskObserver listener : registeredHosts.get(task.getSourcePath()).getListeners())
            if (TextUtils.equals(task.getTaskId(), listener.getTaskId())) {
                listener.onSuccess(taskManager);
                break;
            }

    }

    void updateTask(ResourceTask task, TaskManager taskManager) {
        if (!registeredHosts.containsKey(task.getSourcePath())) {
            return;
        }
        // Like the other dispatchers, this notifies only the observer of the host whose id
        // matches.
        for (TaskObserver listener : registeredHosts.get(task.getSourcePath()).getListeners())
            if (TextUtils.equals(task.getTaskId(), listener.getTaskId())) {
                listener.onUpdate(taskManager);
                break;
            }

        // Registers the task with the host when no listener carries its id yet.
        addHostTask(task);
    }

    void completeTask(ResourceTask task) {
        if (!registeredHosts.containsKey(task.getSourcePath())) {
            return;
        }
        for (TaskObserver listener : registeredHosts.get(task.getSourcePath()).getListeners())
            if (TextUtils.equals(task.getTaskId(), listener.getTaskId())) {
                listener.onMessage(task.getFailMessage());
                // The task is marked complete only once a matching listener has received it.
                // Otherwise it keeps its publish state and is delivered again when a host for its
                // URL registers.
                task.complete();
                break;
            }
    }

    void publishTask(ResourceTask task) {
        if (!registeredHosts.containsKey(task.getSourcePath())) {
            return;
        }
        for (TaskObserver listener : registeredHosts.get(task.getSourcePath()).getListeners())
            if (TextUtils.equals(task.getTaskId(), listener.getTaskId())) {
                listener.onResult(task.getResult());
                task.complete();
                break;
            }
    }

    private void registerHost(UploadConfig configurable) {
        // Disabled hosts are neither stored nor sent replays.
        if (!configurable.isEnabled()) {
            return;
        }
        // The host is stored before replaying because every dispatcher below first looks it up in
        // this map.
        registeredHosts.put(configurable.getBaseUrl(), configurable);

        // Iterates a copy, so listener changes made by getEndpoint during the loop do not affect
        // the iteration.
        List<TaskObserver> listeners = new ArrayList<>(configurable.getListeners());
        for (TaskObserver listener : listeners) {
            // Each listener whose task is no longer in the store is handed back to the host
            // through getEndpoint.
            resetHostTask(configurable.getBaseUrl(), listener.getTaskId());
        }

        // findTasks returns a copy or null; the null case ends here.
        List<ResourceTask> tasks = UploadManager.Holder.getInstance().getTaskManager().findTasks(configurable.getBaseUrl());
        if (CollectionUtil2.isEmpty(tasks)) {
            return;
        }
        for (ResourceTask task :
                tasks) {
            addHostTask(task);
            // Replays by state: published results go to onResult, failed publishing to onMessage,
            // upload success or failure to onSuccess or onFail, completed tasks are skipped, and
            // any other state is sent as a progress update.
            switch (task.getState()) {
                case PUBLISH_SUCCESS:
                    publishTask(task);
                    break;
                case PUBLISH_FAIL:
                    completeTask(task);
                    break;
                case SUCCESS:
                    succeedTask(task, UploadManager.Holder.getInstance().getTaskManager());
                    break;
                case FAIL:
                    failTask(task, UploadManager.Holder.getInstance().getTaskManager());
                    break;
                case COMPLETE:
                    break;
                default:
                    updateTask(task, UploadManager.Holder.getInstance().getTaskManager());
                    break;
            }

        }
    }

    void failTask(ResourceTask task, TaskManager taskManager) {
        if (!registeredHosts.containsKey(task.getSourcePath())) {
            return;
        }
        for (TaskObserver listener : registeredHosts.get(task.getSourcePath()).getListeners())
            if (TextUtils.equals(task.getTaskId(), listener.getTaskId())) {
                listener.onFail(taskManager);
                break;
            }
    }

    private void unregisterHost(UploadConfig configurable) {

        registeredHosts.remove(configurable.getBaseUrl());
    }

    void unregisterFragmentCallbacks(FragmentManager fragmentManager) {
        fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
    }

    void registerFragmentCallbacks(FragmentManager fragmentManager) {
        // The true flag also reports fragments nested inside other fragments of this manager.
        fragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
    }

    void registerActivityCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    public boolean resetHostTask(String baseUrl, String taskId) {
        // Returns true only when a host is registered for the URL and the store holds no task with
        // that id; in that case getEndpoint(taskId) is called on the host.
        if (!registeredHosts.containsKey(baseUrl)) {
            return false;
        }
        UploadConfig configurable = registeredHosts.get(baseUrl);
        ResourceTask task = UploadManager.Holder.getInstance().getTaskManager().obtainTask(baseUrl, taskId);
        if (task == null) {
            configurable.getEndpoint(taskId);
            return true;
        }
        return false;
    }

    /**
     * Asks the host for observers via getObservers(task) only when the host is registered and none
     * of its listeners already has the task's id; returns whether it asked.
     */
    public boolean addHostTask(ResourceTask task) {
        if (!registeredHosts.containsKey(task.getSourcePath())) {
            return false;
        }
        UploadConfig configurable = registeredHosts.get(task.getSourcePath());
        boolean addState = true;

        for (TaskObserver listener : configurable.getListeners()) {
            if (TextUtils.equals(listener.getTaskId(), task.getTaskId())) {
                addState = false;
            }
        }

        if (addState) {
            configurable.getObservers(task);
        }
        return addState;

    }
}
