package org.mitetra.javaclasses;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.mitetra.service.PlayerService;

/**
 * Counts the app's live activities. When the last one is destroyed, and not only recreated for a
 * configuration change, the user has left the app and playback is stopped.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int liveActivities = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        liveActivities++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        liveActivities--;
        if (liveActivities == 0 && !activity.isChangingConfigurations()) {
            Intent intent = new Intent(activity, PlayerService.class);
            intent.setAction(Constants.NOTIFY_STOP);
            activity.startService(intent);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
