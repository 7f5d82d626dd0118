/*
 * Stand-in for the phone's JSR-256 sensor API: receives the readings, one Data per channel.
 */
package javax.microedition.sensor;

public interface DataListener {

    void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
