package nortatix;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.bluetooth.BluetoothConnectionException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.swing.JOptionPane;

/**
 * Opens the connection to the found service, sets the shared static streams that FileUploader and
 * Interpret use, starts the reader, and requests the media list.
 */
public class RFclient
{
    public static InputStream inStream;

    public static BufferedReader bReader;

    public static StreamConnection streamConnection;
    private final OutputStream outstream;
    public static DataOutputStream pOutput;

    public RFclient() throws IOException, InterruptedException, NullPointerException, BluetoothConnectionException
    {
        // Check whether the server supports SPP or not
        for (int i = 0; i < ServiceSearch.serviceFound.size(); i++) 
        {
            // url ends up as the last entry of serviceFound. A null entry exits the program.
            NortaTix.url = ServiceSearch.serviceFound.elementAt(i);

            if (NortaTix.url == null) 
            {
                System.out.println("Device does not support Simple SPP Service.");
                System.exit(0); // exit if we couldn't find.
            }
        }

        // Connect to the server
        try
        {
            streamConnection = (StreamConnection) Connector.open(NortaTix.url);
        }
        catch ( BluetoothConnectionException exBT ) 
        {
            JOptionPane.showMessageDialog ( SMPlayout.bUpload, SMPlayout.bundle.getString("NoTune"), SMPlayout.bundle.getString("NoFileWarning"),JOptionPane.WARNING_MESSAGE);

            SMPlayout.BT = false;

            // `BT` disconnect indication
            SMPlayout.bConn.setText(NortaTix.bundled.getString("BTnon"));
            SMPlayout.bConn.setForeground(Color.RED);

            // No connection was opened, so there are no streams to open and no reader to start.
            throw exBT;
        }

        // Output stream to the server device
        outstream = streamConnection.openOutputStream();
        // Output is buffered, so bytes reach the server only on flush. Every command here and in
        // FileUploader is followed by a flush.
        BufferedOutputStream binaryWriter = new BufferedOutputStream(outstream);
        pOutput = new DataOutputStream(binaryWriter);

        // `BT` connect indication
        SMPlayout.BT = true;

        // Readable stream
        inStream = streamConnection.openInputStream();

        bReader = new BufferedReader(new InputStreamReader(inStream));

        // Reset an existing path if exists
        Interpret.pFlag = "I";

        // Get an action going
        Interpret interpret = new Interpret();
        // Interpret reads bReader, so it must start only after bReader is assigned.
        interpret.start();

        // The pause gives the reader thread time to start before the list request goes out.
        Thread.sleep(2000);

        // Send the ">L" command, the Interpret thread parses the CR/LF'd list.
        pOutput.write(SMPlayout.QL);

        // Enable path and command sending
        Interpret.pFlag = "L";
        System.out.println(">L\r\n");

        // Flush path
        pOutput.flush();

    }// end-RFclient

}// main-class
