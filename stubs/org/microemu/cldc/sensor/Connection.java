/*
 * Stand-in for the phone's accelerometer (a device), opened by MicroEmulator's Connector for the
 * "sensor:" scheme. Readings come from standard input, one line "x y" a reading, and reach the
 * listener as two channels, so a tilt can be typed while the game runs.
 */
package org.microemu.cldc.sensor;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, SensorConnection, Runnable {

    private DataListener listener;

    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    public void setDataListener(DataListener listener, int bufferSize) {
        this.listener = listener;
        Thread reader = new Thread(this, "accelerometer");
        reader.setDaemon(true);
        reader.start();
    }

    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                String[] values = line.trim().split("\\s+");
                if (values.length == 2) {
                    listener.dataReceived(this, new Data[] {channel(Integer.parseInt(values[0])),
                            channel(Integer.parseInt(values[1]))}, false);
                }
            }
        } catch (Exception e) {
        }
    }

    private static Data channel(final int value) {
        return new Data() {
            public int[] getIntValues() {
                return new int[] {value};
            }
        };
    }

    public void close() {
        listener = null;
    }
}
