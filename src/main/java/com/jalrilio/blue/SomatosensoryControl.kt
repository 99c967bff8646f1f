/*
 * Turns accelerometer and magnetometer readings into a device orientation in degrees and publishes
 * it through a StateFlow. startControl registers this object as a sensor listener. Each event
 * updates the stored vector for its sensor, then rebuilds the rotation matrix and orientation from
 * the latest pair and emits the result. stopControl unregisters the listener.
 */
package com.jalrilio.blue

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.jalrilio.blue.data.AxisShort
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 体感控制请调用startControl方法开启，调用stopControl结束
 * 执行startControl后会将获取的真实姿态数据存入somatosensoryAxis
 */
class SomatosensoryControl(private val context: Context) : SensorEventListener {

    private var sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * 体感发送数
     */
    val somatosensoryAxis by lazy { MutableStateFlow(AxisShort()) as StateFlow<AxisShort> }

    /**
     * 加速度计
     */
    private var accValues = FloatArray(3)

    /**
     * 磁场
     */
    private var magValues = FloatArray(3)

    /**
     * 旋转矩阵
     */
    private val inR = FloatArray(9)

    private val result = FloatArray(3)

    /**
     * Each event replaces only its own sensor's vector, and the orientation is then rebuilt from
     * the latest pair. Until both sensors have reported, the other vector is still all zeros.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        when (event?.sensor?.type) {
            Sensor.TYPE_ACCELEROMETER -> accValues = event!!.values.clone()
            Sensor.TYPE_MAGNETIC_FIELD -> magValues = event!!.values.clone()
        }

        // Passing null skips the inclination matrix, so only inR feeds getOrientation.
        SensorManager.getRotationMatrix(inR, null, accValues, magValues)
        SensorManager.getOrientation(inR, result)

        // getOrientation gives radians: [0] azimuth, [1] pitch, [2] roll. Each is converted to
        // degrees (π/2 → 90) and emitted as roll=roll, tilt=pitch, pan=azimuth.
        val azimuth = Math.toDegrees(result[0].toDouble())
        val pitch = Math.toDegrees(result[1].toDouble())
        val roll = Math.toDegrees(result[2].toDouble())


        (somatosensoryAxis as MutableStateFlow<AxisShort>).tryEmit(
            AxisShort(
                roll = roll,
                tilt = pitch,
                pan = azimuth
            )
        )
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * 开始记录体感数据
     */
    fun startControl() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI)
        // Gyroscope events match neither branch in onSensorChanged, so they store nothing. They
        // only re-emit the orientation built from the stored readings.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI)
    }

    fun stopControl() {
        // Removes this listener from every sensor in a single call.
        sensorManager.unregisterListener(this)
    }

}
