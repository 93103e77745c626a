package cn.com.jalnorio.xlzx.ui.view.ThirdViews.sensorimageview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zaldevo.base.asyncimage.MCImageView;

/**
 * A picture that leans with the phone: while started, the gravity sensor's sideways tilt moves it
 * sideways (by the lean factor times its width at a full tilt), one step of the move step
 * duration at a time. pause stops following the sensor, resume and start follow it again.
 */
public class OrientationSensorImageView extends MCImageView implements SensorEventListener {

    private final SensorManager sensorManager;
    private int moveStepDuration = 30;
    private float leanFactor = 0.5f;

    public OrientationSensorImageView(Context context) {
        super(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setMoveStepDuration(int moveStepDuration) {
        this.moveStepDuration = moveStepDuration;
    }

    public void setLeanFactor(float leanFactor) {
        this.leanFactor = leanFactor;
    }

    public void start() {
        resume();
    }

    public void resume() {
        // A device without a gravity sensor gets no readings, and the picture stays where it is.
        Sensor gravity = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (gravity != null) {
            sensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void pause() {
        if (sensorManager != null) {
            // Unregisters from every sensor. Call this before the view goes away, since the
            // manager keeps this listener until then.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // x is the sideways part of gravity: 0 held upright, about 9.8 on its side.
        float tilt = Math.max(-1f, Math.min(1f, event.values[0] / SensorManager.GRAVITY_EARTH));
        // For example, x of 4.9 gives a tilt of 0.5; with a lean of 0.5 and a width of 400 px, the
        // picture moves 100 px. Each reading starts a fresh move toward the latest target.
        animate().translationX(-tilt * leanFactor * getWidth()).setDuration(moveStepDuration).start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
