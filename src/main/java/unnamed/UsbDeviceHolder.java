/*
 * Holds one USB device's handles: the device, its connection, an input reader session, an output
 * driver and a name. close tears these down in a fixed order and resets every field to null.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class UsbDeviceHolder implements UsbDeviceInfo {
    public UsbDevice device = null;
    public UsbDeviceConnection connection = null;
    public UsbMidiReader session = null;
    public OutputPortHandle driver = null;
    public String deviceName = null;

    @Override
    public boolean hasSession() {
        return this.session != null;
    }

    @Override
    public String getDeviceName() {
        return this.deviceName;
    }

    @Override
    public boolean hasDriver() {
        return this.driver != null;
    }

    public OutputPortHandle getDriver() {
        return this.driver;
    }

    /**
     * The session is stopped first, then the driver, then the connection. Each field is nulled
     * once handled, so a second close does nothing.
     */
    public void close(boolean closeConnection) {
        UsbMidiReader session = this.session;
        if (session != null) {
            session.stopReader();
            this.session = null;
        }
        OutputPortHandle driver = this.driver;
        if (driver != null) {
            driver.close();
            this.driver = null;
        }
        UsbDeviceConnection connection = this.connection;
        if (connection != null) {
            // With closeConnection false the reference is dropped but the connection stays open.
            if (closeConnection) {
                connection.close();
            }
            this.connection = null;
        }
        this.deviceName = null;
        this.device = null;
    }
}
