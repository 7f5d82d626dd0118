/*
 * Stand-in for the phone's JSR-256 sensor API: what the game asks of a found sensor.
 */
package javax.microedition.sensor;

public interface SensorInfo {

    String getUrl();
}
