package nortatix;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Uploads every queued file to the server, one at a time and in queue order, on its own thread.
 * Each step waits for the server's acknowledgement, which Interpret sets in ack.
 */
public class FileUploader implements Runnable
{
    public Thread tfu;

    private byte tunesize[] = new byte[8];
    private int bufMax = 8192;
    private byte[] buf = new byte[bufMax];

    private int byteCount = 0;

    public static boolean threadOK = false;

    // Server upload command
    private final byte QA[] = { 0x7F, 0x3E, 0x41};     // ">A"
    // Server upload completed
    private final byte DD[] = { 0x00, 0x7F};
    // Server media list request
    public static byte QL[] = { 0x7F, 0x3E, 0x4C, 0x7F };     // ">L"

    private String tune8p3 = "";
    private byte[] bytes;

    private FileInputStream fis;
    private BufferedInputStream bis;

    private int prog = 1;
    private float quot = 0;

    @Override
    public void run()
    {
        // The display names in upListModel and the paths in pathListModel share indexes. The loop
        // runs until the display list is empty.
        while ( NortaTix.upListModel.getSize() > 0 )
        {
            // Get next file in a list
            Interpret.file = new File ( NortaTix.pathListModel.firstElement().toString() );
            Interpret.filename = NortaTix.pathListModel.firstElement().toString();
            SMPlayout.bFile.setText ( NortaTix.upListModel.firstElement().toString() );

            // Truncate to 8.3 file name. The copy below stops at the first dot, so a name with no
            // dot, such as "track01", is taken whole.
            String tune = Interpret.filename.substring( Interpret.filename.lastIndexOf(File.separatorChar)+1 );
            // The name is rebuilt for each file so the previous file's name does not carry over.
            tune8p3 = "";

            // Remove any non-alphanumeric characters
            for ( int i = 0; i < tune.length(); i++ ) 
            {
                // Example: "C:\Music\My Song-1.mp3" gives "My Song-1.mp3", then "MySong1", then
                // "MYSONG1.MP3". A letter at or above 127, such as 'é', becomes '_'. For "a.b.mp3"
                // only "A" is kept, because copying stops at the first dot.
                char letterAt = tune.charAt(i);

                if ( Character.isLetterOrDigit(letterAt) )
                {
                    // if the original character is out of char range
                    if ( letterAt >= 127 )
                    {
                        // default substitute character is "_"
                        letterAt = '_';
                    }

                    tune8p3 += letterAt;
                }
                // Dot stops copying file name
                if (letterAt == '.')
                    break;
            }
            // Conversion to uppercase needed
            tune8p3 = tune8p3.toUpperCase(Locale.ENGLISH);

            // At most 8 characters are kept: "LONGTUNENAME" becomes "LONGTUNE.MP3".
            if ( tune8p3.length() >= 8 )
            {
                tune8p3 = tune8p3.substring(0, 8);
            }
            tune8p3 = tune8p3 + ".MP3";

            // Every character left is ASCII, so each one becomes a single byte.
            bytes = tune8p3.getBytes();
            // The length goes out as 8 big-endian bytes, the ByteBuffer default. Example: 5000
            // becomes 00 00 00 00 00 00 13 88.
            ByteBuffer byteBuffer = ByteBuffer.allocate(8);
            byteBuffer.putLong(Interpret.file.length());
            tunesize = byteBuffer.array();

            SMPlayout.originalLength = Interpret.file.length();
            SMPlayout.sendLength = SMPlayout.originalLength;
            
            SMPlayout.uploading = true;

            // ack is cleared before the command goes out, so only a reply to this command ends the
            // wait below.
            Interpret.ack = false;

            try
            {
                // The header is QA, then the 8.3 name, then DD, then a flush. pOutput is buffered,
                // so nothing is sent before the flush.
                RFclient.pOutput.write(QA);
            }
            catch(IOException ex)
            {
                System.out.println("QA - catch");
                // No acknowledgement comes for a header that did not go out: the upload stops and
                // the file stays queued.
                break;
            }

            try
            {
                RFclient.pOutput.write(bytes);
            }
            catch(IOException ex)
            {
                System.out.println("QA[bytes] - catch");
                break;
            }

            try
            {
                RFclient.pOutput.write(DD);
            }
            catch(IOException ex)
            {
                System.out.println("DD - catch");
                break;
            }

            try
            {
                RFclient.pOutput.flush();
            }
            catch(IOException ex)
            {
                System.out.println("Flush - catch");
                break;
            }

            System.out.println(">Atune8p3");

            // Wait for the server to acknowledge the file name
            while ( Interpret.ack == false ) 
            {
            }
            // Consume the acknowledgement so the next wait needs a fresh one.
            Interpret.ack = false;

            try
            {
                // The file size is sent only after the server has acknowledged the name.
                RFclient.pOutput.write(tunesize);
            }
            catch(IOException ex)
            {
                Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                break;
            }

            try
            {
                RFclient.pOutput.flush();
            }
            catch(IOException ex)
            {
                System.out.println("Flush - catch");
                break;
            }

            // Server received start request and responded
            while ( Interpret.ack == false ) 
            {
            }

            Interpret.ack = false;      // send first packet

            fis = null;
            bis = null;
            try
            {
                fis = new FileInputStream( Interpret.file );
            }
            catch(FileNotFoundException ex)
            {
                System.out.println("fis FNF - catch");
            }

            // With fis null, the first read below fails and ends the file.
            bis = new BufferedInputStream( fis );

            // Each block is flushed and then acknowledged before the next read, so at most 8192
            // bytes are ever unacknowledged. The loop ends at end of file or when the server
            // reports end of data through EOD.
            do
            {
                try
                {
                    byteCount = bis.read( buf, 0, bufMax );
                }
                catch(IOException ex)
                {
                    System.out.println("bis IO - catch");
                    // A failed read ends the file like end of file, so no old block goes out again.
                    byteCount = -1;
                }

                // To track upload progress
                SMPlayout.sendLength = SMPlayout.sendLength - byteCount;

                // End of file reached
                if ( byteCount == -1 )
                    break;

                // Transferring full 8k data packets
                if ( byteCount == bufMax )
                {
                   try
                   {
                       RFclient.pOutput.write(buf);
                   }
                   catch(IOException ex)
                   {
                       Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null,ex);
                       System.out.println("buf IO - catch " + ex.getMessage());
                   }
                }
                // Transferring last packet pieces less than 8k byte by byte
                else
                {
                    byte[] tempB = new byte[1];
                    for ( int i = 0; i < byteCount; i++)
                    {
                        tempB[0] = buf[i];

                        try
                        {
                            RFclient.pOutput.write(tempB);
                        }
                        catch(IOException ex)
                        {
                            System.out.println("tempB IO - catch");
                        }
                    }// end of For

                }// end of `Else Transferring last packet pieces less than 8k`

                try
                {
                    RFclient.pOutput.flush();
                }
                catch(IOException ex)
                {
                    System.out.println("Flush - catch");
                }

                // quot is the percentage still to send. Example: for a 10000 byte file, 1808 bytes
                // remain after the first block. That gives quot 18.08 and prog 82.
                if (SMPlayout.sendLength != 0 && SMPlayout.originalLength != 0 )
                {
                    // Remaining part in percent
                    quot = (float) SMPlayout.sendLength / (float) SMPlayout.originalLength;
                    quot = 100 * quot;
                }
                else
                    quot = 0;

                System.out.println ( quot );
                prog = (100-(int)quot);

                // The progress bar value is kept at 1 or more.
                if ( prog == 0 )
                    prog = 1;

                System.out.println ( prog );
                SMPlayout.jProgressBar2.setValue( prog );

                // Waiting for packet acknowledgement
                while ( Interpret.ack == false )
                {
                }
                Interpret.ack = false;
            }
            while ( byteCount != -1 && Interpret.EOD == false );

            try
            {
                bis.close();
            }
            catch(IOException ex)
            {
                System.out.println("bis.close IO - catch");
            }

            try
            {
                // fis is null when the file could not be opened.
                if ( fis != null )
                    fis.close();
            }
            catch(IOException ex)
            {
                System.out.println("fis.close IO - catch");
            }

            // Both flags are reset here. A leftover EOD would end the next file's loop after its
            // first block.
            Interpret.EOD = false;
            Interpret.ack = false;

            // Remove uploaded file from the list
            NortaTix.upListModel.remove(0);
            // Both lists lose index 0 together, which keeps names and paths paired.
            NortaTix.pathListModel.remove(0);

        }//end-while

        SMPlayout.bFile.setText("");

        // Clear path to initiate media list
        Interpret.pFlag = "L";

        try
        {
            // Once the queue is empty the media list is requested. pFlag is set to "L" before
            // this, so Interpret reads the reply as the list.
            RFclient.pOutput.write(QL);
        }
        catch(IOException ex)
        {
            Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null,ex);
        }

        try
        {
            RFclient.pOutput.flush();
        }
        catch(IOException ex)
        {
            Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null,ex);
        }

            System.out.println(">L\r\n");

        SMPlayout.uploading = false;

        // Enable buttons
        SMPlayout.bDelSel.setEnabled(true);
        SMPlayout.bUpDelSel.setEnabled(true);
        SMPlayout.bDel.setEnabled(true);
        SMPlayout.bResume.setEnabled(true);
        SMPlayout.bSelect.setEnabled(true);
        SMPlayout.bList.setEnabled(true);
        SMPlayout.bUpload.setEnabled(true);

    }//end-run

    /**
     * The thread is created only once. While tfu is set, later calls do nothing.
     */
    public void start()
    {
        if ( tfu == null )
        {
            tfu = new Thread( this );
            tfu.start();
        }
    }// end-start

}// main class
