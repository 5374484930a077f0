/*
 * A lazily created singleton that keeps weakly referenced listeners. The accelerometer is
 * registered when the listener list reaches one entry and unregistered once it is empty. Each
 * sensor event is classified into an orientation, and listeners are notified only when that value
 * changes.
 */
package com.prinorix.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.prinorix.app.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Derives the device orientation (0, 90, 180 or 270) from the accelerometer
 * and notifies weakly referenced listeners when it changes.
 */

public class SensorOrientationChangeNotifier {

    private static SensorOrientationChangeNotifier instance;
    /**
     * Weak references let listeners be garbage collected without removal; cleared entries are
     * pruned during notification.
     */
    private ArrayList<WeakReference<Listener>> listeners;
    /**
     * Starts at 0, so isPortrait reports true before any sensor event arrives.
     */
    private int orientation;
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListener;


    private SensorOrientationChangeNotifier() {
        this.listeners = new ArrayList<WeakReference<Listener>>(3);
        this.orientation = 0;
        this.sensorEventListener = new NotifierSensorEventListener();
        // Depends on App.getInstance() already holding a context when the singleton is first
        // created.
        sensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Returns the singleton of this class.
     *
     * @return the singleton of this class.
     */
    public static SensorOrientationChangeNotifier getInstance() {
        if (instance == null) {
            instance = new SensorOrientationChangeNotifier();
        }
        return instance;
    }

    public static void add(Listener listener) {
        getInstance().addListener(listener);
    }

    public static void remove(Listener listener) {
        getInstance().removeListener(listener);
    }

    /**
     * Adds a listener.
     *
     * @param listener the listener.
     */
    private void addListener(Listener listener) {
        // Duplicates, compared by identity, are ignored.
        if (get(listener) == null) {
            listeners.add(new WeakReference<>(listener));
        }
        // Registration happens when the list holds exactly one entry after the add, which is
        // normally the first listener.
        if (listeners.size() == 1) {
            sensorManager.registerListener(
                    sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Removes the listener.
     *
     * @param listener the listener.
     */
    private void removeListener(Listener listener) {
        WeakReference<Listener> ref = get(listener);
        if (ref != null) {
            listeners.remove(ref);
        }
        // The sensor is unregistered whenever the list is empty afterwards, even if the listener
        // was never found.
        if (listeners.size() == 0) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * Returns the reference of the given listener.
     *
     * @param listener the listener.
     * @return the reference of the given listener.
     */
    private WeakReference<Listener> get(Listener listener) {
        for (WeakReference<Listener> ref : listeners) {
            // Compares by reference; a cleared reference yields null and so never matches a
            // non-null listener.
            if (ref.get() == listener) {
                return ref;
            }
        }
        return null;
    }

    private void notifyListeners() {
        // Cleared references are collected and removed after the loop, because removing from the
        // ArrayList during the for-each would throw ConcurrentModificationException.
        List<WeakReference<Listener>> refsToBeRemoved =
                new ArrayList<WeakReference<Listener>>();
        for (WeakReference<Listener> ref : listeners) {
            if (ref.get() == null) {
                refsToBeRemoved.add(ref);
            } else {
                ref.get().onOrientationChange(orientation);
            }
        }
        for (WeakReference<Listener> ref : refsToBeRemoved) {
            listeners.remove(ref);
        }
    }

    public static boolean isPortrait() {
        // 0 and 180 count as portrait, while 90 and 270 count as landscape.
        if (getInstance().orientation == 0 ||
                getInstance().orientation == 180) {
            return true;
        }
        return false;
    }

    public static boolean isLandscape() {
        return !isPortrait();
    }

    public int getOrientation() {
        return this.orientation;
    }

    public interface Listener {
        void onOrientationChange(int screenOrientation);
    }

    private class NotifierSensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // An axis counts as pointing down when it exceeds 5 in magnitude while
            // the other stays within ±5; otherwise the previous orientation is kept.
            float x = event.values[0];
            float y = event.values[1];
            // For example, x=0.3, y=9.8 gives 0; x=-9.8, y=0.2 gives 90; x=4, y=4 matches no
            // branch and keeps the old value.
            int oldOrientation = orientation;
            int newOrientation = 0;
            if (x < 5 && x > -5 && y > 5) {
                newOrientation = 0;
            } else if (x < -5 && y < 5 && y > -5) {
                newOrientation = 90;
            } else if (x < 5 && x > -5 && y < -5) {
                newOrientation = 180;
            } else if (x > 5 && y < 5 && y > -5) {
                newOrientation = 270;
            } else {
                newOrientation = oldOrientation;
            }
            // Notification runs on the thread that delivers sensor events, and only when the
            // classified orientation differs from the stored one.
            if (orientation != newOrientation) {
                orientation = newOrientation;
                notifyListeners();
            }
        }

        /**
         * Accuracy changes do not affect the orientation and are ignored.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
