/*
 * Stand-in for the phone's JSR-256 sensor API: the open sensor that hands readings to a listener.
 */
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {

    void setDataListener(DataListener listener, int bufferSize);
}
