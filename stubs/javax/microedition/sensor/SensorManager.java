/*
 * Stand-in for the phone's JSR-256 sensor API (a device; no registry serves it). It knows one
 * sensor, the accelerometer, whose connection org.microemu.cldc.sensor.Connection opens.
 */
package javax.microedition.sensor;

public class SensorManager {

    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if (!"acceleration".equals(quantity)) {
            return new SensorInfo[0];
        }
        return new SensorInfo[] {new SensorInfo() {
            public String getUrl() {
                return "sensor:acceleration";
            }
        }};
    }
}
