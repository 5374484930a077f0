/*
 * Turns device motion into yaw, pitch and roll in degrees for 360-degree video and hands them to a
 * VRDeviceListener. start picks sensors based on Common.isLandscapeOrientation() and registers
 * this object with them: gravity plus magnetic field in landscape, the game rotation vector
 * otherwise. onSensorChanged then converts each reading through a rotation matrix into angles, and
 * it repeats the landscape check on every event, so the branch taken depends on that value at that
 * moment. setEnabled(true) must come before start for anything to happen, and stop clears the
 * listener and unregisters.
 */
package com.prinorix.video;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Handler;

import com.prinorix.app.Common;

import java.util.List;

import timber.log.Timber;

/**
 * Custom sensor manager to detect motion/orientation changes for VR videos and compute movements
 */

public final class VRSensor implements SensorEventListener {
    /**
     * Weight of the newest sample in lowPass: each new reading counts 75% and the running value
     * 25%.
     */
    private static final float ALPHA = 0.75f;

    private Sensor sensorGravity = null;
    private Sensor sensorMagnet = null;
    private Sensor sensorRotation = null;
    /**
     * Reused output buffers so no arrays are allocated per event; the 9-element arrays hold 3x3
     * matrices in the form SensorManager accepts, and orientation receives azimuth, pitch and roll
     * in radians.
     */
    private float[] orientation = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] rotationTempMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];

    private SensorManager sensorManager;
    private VRDeviceListener listener;

    /**
     * Filtered readings that stay null until the first event of each type; the landscape branch
     * waits until both are set.
     */
    private float[] gravitySensorValues;
    private float[] magnetSensorValues;

    private boolean isEnabled;

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Sensors are looked up only while sensorManager is null, on the first start or after stop;
     * otherwise start only registers again. The magnetic sensor is chosen only when the GPS
     * provider is listed. The no-argument Handler binds to the calling thread's Looper, so start
     * must run on a Looper thread, and the reset about 2 s later fires only if a listener is still
     * set.
     */
    public void start(Context context, VRDeviceListener listener) {
        if (!isEnabled) return;
        this.listener = listener;
        if (this.sensorManager == null) {
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            if (Common.isLandscapeOrientation()) {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_GRAVITY);
                if (sensors.size() > 0) {
                    sensorGravity = sensors.get(0);
                }

                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    List<Sensor> sensorsM = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                    if (sensorsM.size() > 0) {
                        sensorMagnet = sensorsM.get(0);
                    }
                }
            } else {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_GAME_ROTATION_VECTOR);
                if (sensors.size() > 0) {
                    sensorRotation = sensors.get(0);
                }
            }
        }

        boolean supports360Orientation = false;

        // Neither is registered alone, because getRotationMatrix needs gravity and magnetic field
        // together.
        if (sensorGravity != null && sensorMagnet != null) {
            this.sensorManager.registerListener(this, sensorGravity, SensorManager.SENSOR_DELAY_GAME);
            this.sensorManager.registerListener(this, sensorMagnet, SensorManager.SENSOR_DELAY_GAME);

            supports360Orientation = true;
        }

        if (sensorRotation != null) {
            this.sensorManager.registerListener(this, sensorRotation, SensorManager.SENSOR_DELAY_GAME);

            supports360Orientation = true;
        }

        if (supports360Orientation) {
            Timber.d("SUPPORTS 360 ORIENTATION CONTROL");
        } else {
            Timber.d("360 ORIENTATION CONTROL NOT SUPPORTED");
        }

        // reset the orientation after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // stop nulls the listener, so stopping within the 2 s delay suppresses this reset.
                if (VRSensor.this.listener != null) {
                    VRSensor.this.listener.onResetOrientation();
                }
            }
        }, 2000L);
    }

    /**
     * Also a no-op when disabled, unless sensors are still registered from an earlier start, in
     * which case they are unregistered.
     */
    public void stop() {
        if (!isEnabled && this.sensorManager == null) return;
        listener = null;

        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
            // Clearing the manager makes the next start look the sensors up again.
            this.sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (Common.isLandscapeOrientation()) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {
                // The values are cloned because lowPass keeps its first input array as its state;
                // without the copy that state would be the event's own array.
                gravitySensorValues = lowPass(sensorEvent.values.clone(), gravitySensorValues);
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetSensorValues = lowPass(sensorEvent.values.clone(), magnetSensorValues);
            }

            // No angle can be computed until both sensors have reported once, so nothing is sent
            // before then.
            if (gravitySensorValues == null || magnetSensorValues == null) {
                return;
            }

            SensorManager.getRotationMatrix(rotationTempMatrix, inclinationMatrix, gravitySensorValues, magnetSensorValues);

            // Remaps the device frame, with Y as the new X axis and -Z as the new Y axis, before
            // the angles are read.
            SensorManager.remapCoordinateSystem(rotationTempMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z, rotationMatrix);
            SensorManager.getOrientation(rotationMatrix, orientation);
            //azimuth -180 to 180, pitch -90 to 90, roll -180 to 180
            float azimuth = (float) ((orientation[0] * 180 / Math.PI) + 180);
            // Radians become degrees shifted into non-negative ranges: an azimuth of -π/2 gives
            // -90 + 180 = 90, so azimuth spans 0..360 and pitch 0..180.
            float pitch = (float) ((orientation[1] * 180 / Math.PI) + 90);
            float roll = (float) (orientation[2] * 180 / Math.PI);

            // Roll is wrapped instead of shifted, so -30 becomes 330 while 30 stays 30.
            if (roll < 0) {
                roll += 360;
            }

            if (listener != null) {
                listener.onOrientationUpdated(azimuth, pitch, roll);
            }
        } else {
            // Here the rotation vector goes straight to the matrix, with no filtering and no wait
            // for other sensors.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
                SensorManager.getOrientation(rotationMatrix, orientation);

                //azimuth -180 to 180, pitch -90 to 90, roll -180 to 180
                float azimuth = (float) ((orientation[0] * 180 / Math.PI) + 180);
                float pitch = (float) ((orientation[1] * 180 / Math.PI) + 90);
                float roll = (float) (orientation[2] * 180 / Math.PI);

                if (listener != null) {
                    // Pitch and roll are negated and roll is not wrapped, so this branch sends
                    // pitch in -180..0 and roll in -180..180, unlike the landscape branch.
                    listener.onOrientationUpdated(azimuth, -pitch, -roll);
                }
            }
        }
    }

    /**
     * Smooths in place by moving output 75% of the way toward input, e.g. output 10 and input 14
     * give 10 + 0.75 * 4 = 13. With no previous state the input array itself becomes the state,
     * and both arrays are taken to have the same length.
     */
    private float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Receives onOrientationUpdated with the degree values from onSensorChanged, and
     * onResetOrientation once about 2 s after each start that runs while enabled.
     */
    public interface VRDeviceListener {
        void onOrientationUpdated(float yawDegrees, float pitchDegrees, float rollDegrees);
        void onResetOrientation();
        void shiftCameraPosition(float x, float y, float z);
    }
}
