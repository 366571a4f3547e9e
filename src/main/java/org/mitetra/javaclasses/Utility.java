/*
 * Application subclass that keeps app-wide static lists of languages and news categories, stores
 * the chosen language id in private shared preferences, shows Volley errors as toasts and runs a
 * quint ease-in slide. On creation it registers a tracker for activity lifecycle callbacks.
 */
package org.mitetra.javaclasses;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;

import java.util.ArrayList;

public class Utility extends Application {

    /**
     * Static, so it lives as long as the process and is shared by every activity.
     */
    private static ArrayList<Language> languages = new ArrayList<>();
    public static Drawable playingDrawable;
    public static Drawable selectedDrawable;
    public static ArrayList<NewsCategory> newsCategories = new ArrayList<>();

    public static ArrayList<Language> getLanguages() {
        return languages;
    }

    /**
     * No duplicate check, so adding the same language again lists it twice.
     */
    public static void addLanguage(Language newLanguage) {
        languages.add(newLanguage);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
    }

    @Nullable
    public static String getCurrentLanguageId(Activity activity) {
        // The file name and key must match those used in setCurrentLanguage; returns null until a
        // language has been saved.
        SharedPreferences prefs = activity.getSharedPreferences("AIR World Service", Context.MODE_PRIVATE);
        return prefs.getString("lang", null);
    }

    public static void setCurrentLanguage(Activity activity, String lang) {
        SharedPreferences.Editor prefs = activity.getSharedPreferences("AIR World Service", Context.MODE_PRIVATE).edit();
        prefs.putString("lang", lang);
        // apply writes in the background, so a read right after still sees the new value from
        // memory.
        prefs.apply();
    }

    /**
     * Empties only the news categories; the language list is left as it is.
     */
    public static void clear() {

        newsCategories.clear();
    }


    /**
     * Shows "Error Message: " with the HTTP status, or else the error's class name.
     */
    public static void showVolleyError(Context context, VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // Only a response with a body shows the HTTP status code; anything else falls back to the
        // error's class name.
        if (response != null && response.data != null) {
            Toast.makeText(context, "Error Message: " + response.statusCode, Toast.LENGTH_SHORT).show();
        } else {
            String message = volleyError.getClass().getSimpleName();
            // An anonymous error class has an empty simple name, and then no toast is shown.
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context, "Error Message: " + message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Slides the view's translationY from pos to newPos with quint ease-in, starts at once and
     * returns the running set so the caller can cancel or listen to it.
     */
    public static AnimatorSet quintEaseInAnimation(View v, int duration, int pos, int newPos) {
        AnimatorSet as = new AnimatorSet();
        as.playTogether(
                Glider.glide(Skill.QuintEaseIn, duration, ObjectAnimator.ofFloat(v, "translationY", pos, newPos))
        );

        as.setDuration(duration);
        as.start();
        return as;
    }




}
