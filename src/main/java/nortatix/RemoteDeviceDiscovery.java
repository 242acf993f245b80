/*
 * Runs a Bluetooth general inquiry and blocks the calling thread until it ends, collecting each
 * found device into a shared vector and a "address name" row in the selection list. The anonymous
 * listener fills both on each discovery callback and wakes the waiting constructor when the
 * inquiry completes, through a shared lock object. The constructor then writes the device count
 * into the list's first row and warns when none were found.
 */
package nortatix;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.swing.JOptionPane;

public class RemoteDeviceDiscovery
{

    /**
     * Vector containing the devices discovered
     */
    public static final Vector devicesDiscovered = new Vector();

    RemoteDeviceDiscovery()
    {
        final Object inquiryCompletedEvent = new Object();

        // Clearing here means each new search reports only its own devices.
        devicesDiscovered.clear();

        DiscoveryListener listener = new DiscoveryListener()
        {

            public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod)
            {
                try
                {
                    System.out.println("Device " + btDevice.getBluetoothAddress() + " found");
                    // The device is stored before its name is looked up, so a failing name lookup
                    // still counts it but adds no list row.
                    devicesDiscovered.addElement(btDevice);

                    // If the friendly name is null, shortName stays null and the row reads as the
                    // address followed by "null".
                    String shortName = null;
                    if (btDevice.getFriendlyName(false) != null)
                    {
                        // Names are cut to 13 characters: "LivingRoomSpeakerX" shows as
                        // "LivingRoomSpe".
                        if ( btDevice.getFriendlyName(false).length() >= 13 )
                            shortName = btDevice.getFriendlyName(false).substring(0, 13);
                        else
                            shortName = btDevice.getFriendlyName(false);
                    }

                    SearchAndSelect.slistModel.addElement(btDevice.getBluetoothAddress() + " " + shortName);

                    System.out.println("     name " + btDevice.getFriendlyName(false));
                }
                catch (IOException ex)
                {
                    System.out.println("RemoteDeviceDiscovery.class.getName() " + RemoteDeviceDiscovery.class.getName());
                    Logger.getLogger(RemoteDeviceDiscovery.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            public void inquiryCompleted(int discType)
            {
                System.out.println("Device Inquiry completed! " + discType);
                SearchAndSelect.sprogress.setText ( SMPlayout.bundle.getString("BTcomplete") );

                // The notifying thread must hold the same lock as the waiter; it can only take it
                // once the constructor is inside wait().
                synchronized(inquiryCompletedEvent)
                {
                    inquiryCompletedEvent.notifyAll();
                }
            }

            public void serviceSearchCompleted(int transID, int respCode)
            {
            }

            public void servicesDiscovered(int transID, ServiceRecord[] servRecord)
            {
            }
        };

        // The lock is taken before the inquiry starts, so completion cannot notify before the
        // constructor is waiting.
        synchronized(inquiryCompletedEvent)
        {
            boolean started = false;
            try
            {
                started = LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, listener);
            }
            catch (BluetoothStateException ex)
            {
                SearchAndSelect.sprogress.setText ( SMPlayout.bundle.getString("BTstack") );
                SearchAndSelect.sprogress.setForeground(Color.red);
                Logger.getLogger(RemoteDeviceDiscovery.class.getName()).log(Level.SEVERE, null, ex);
            }

            // When the inquiry failed to start, the constructor returns at once without waiting.
            if (started)
            {
                try
                {
                    System.out.println("wait for device inquiry to complete...");
                    inquiryCompletedEvent.wait();

                    // Row 0 is replaced by the count, overwriting whatever entry was there.
                    SearchAndSelect.slistModel.set (0, devicesDiscovered.size() + " " + SMPlayout.bundle.getString("BTfound") );

                    System.out.println(devicesDiscovered.size() +  " device(s) found");

                    // Warn in the case of no devices found
                    if ( devicesDiscovered.isEmpty() )
                        JOptionPane.showMessageDialog ( SMPlayout.bUpload, SMPlayout.bundle.getString("BTnotFound"), SMPlayout.bundle.getString("BTnotFoundW"), JOptionPane.WARNING_MESSAGE);
                }
                catch (InterruptedException ex)
                {
                    Logger.getLogger(RemoteDeviceDiscovery.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
