/*
 * Looks up the serial port profile service on the device chosen in SearchAndSelect, puts the
 * connection URLs it finds into the shared static serviceFound vector, and then constructs
 * RFclient. The chosen entry is matched by Bluetooth address against
 * RemoteDeviceDiscovery.devicesDiscovered, so the device inquiry must have filled that vector
 * first. The search runs asynchronously on the stack's thread, and the constructor waits on a
 * local monitor until the listener's completion callback wakes it.
 */
package nortatix;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * The constructor searches the device picked in SearchAndSelect for the serial port service and
 * blocks until the search completes. It fills serviceFound, then creates RFclient, which connects.
 */
public class ServiceSearch
{

    /**
     * Vector containing the connection URLs of the serial port services found
     */
    public static final Vector<String> serviceFound = new Vector<String>();

    // Serial port profile
    private static final UUID SERIAL_PORT = new UUID(0x1101);

    ServiceSearch()
    {
        // Shared only by this constructor and its listener. The lock is held from before
        // searchServices until wait() releases it, so a completion that arrives early blocks in
        // its synchronized block instead of notifying before anyone waits.
        final Object serviceSearchCompletedEvent = new Object();

        // The vector is static, so URLs from an earlier search would otherwise stay in it.
        serviceFound.clear();

        // The list entry reads "address name"; the address picks the device found by the inquiry.
        String address = SearchAndSelect.SelectedName.split(" ")[0];

        // Used only with searchServices, so the two inquiry callbacks have nothing to do and stay
        // empty.
        DiscoveryListener listener = new DiscoveryListener()
        {

            public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod)
            {
            }

            public void inquiryCompleted(int discType)
            {
            }

            public void serviceSearchCompleted(int transID, int respCode)
            {
                System.out.println("Service search completed! " + respCode);

                synchronized(serviceSearchCompletedEvent)
                {
                    serviceSearchCompletedEvent.notifyAll();
                }
            }

            public void servicesDiscovered(int transID, ServiceRecord[] servRecord)
            {
                for (int i = 0; i < servRecord.length; i++)
                {
                    // A record whose URL comes back null offers no connection and is skipped, so
                    // the vector may stay empty.
                    String url = servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                    if (url != null)
                    {
                        serviceFound.addElement(url);
                        System.out.println("service found " + url);
                    }
                }
            }
        };

        for (int i = 0; i < RemoteDeviceDiscovery.devicesDiscovered.size(); i++)
        {
            RemoteDevice btDevice = (RemoteDevice) RemoteDeviceDiscovery.devicesDiscovered.elementAt(i);

            // Each device with the selected address gets its own blocking search in turn. When
            // none matches, nothing is searched and RFclient is still created below with the
            // vector empty.
            if (btDevice.getBluetoothAddress().equals(address))
            {
                synchronized(serviceSearchCompletedEvent)
                {
                    try
                    {
                        System.out.println("search services on " + address);
                        // A null attribute set asks only for the default attributes, and the UUID
                        // set narrows the search to the serial port profile.
                        LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(null, new UUID[] { SERIAL_PORT }, btDevice, listener);
                        // Waits until serviceSearchCompleted notifies. If starting the search
                        // fails, the exception is logged and the loop goes on.
                        serviceSearchCompletedEvent.wait();
                    }
                    catch (BluetoothStateException ex)
                    {
                        Logger.getLogger(ServiceSearch.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch (InterruptedException ex)
                    {
                        Logger.getLogger(ServiceSearch.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }

        // Nothing else creates the client, so the connection is made from here.
        try
        {
            new RFclient();
        }
        catch (IOException ex)
        {
            Logger.getLogger(ServiceSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InterruptedException ex)
        {
            Logger.getLogger(ServiceSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (NullPointerException ex)
        {
            Logger.getLogger(ServiceSearch.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
