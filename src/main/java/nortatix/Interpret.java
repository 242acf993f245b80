package nortatix;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class Interpret implements Runnable
{
    public Thread t;
    /**
     * "I" is command mode, "L" means a list was requested, and "M" means list lines are arriving.
     */
    public static volatile String pFlag = "I";
    public static File file;
    public static volatile String filename;
    boolean suspended = false;
    /**
     * ack and EOD are volatile because FileUploader spins on them from another thread and must see
     * each change.
     */
    public static volatile boolean ack;
    public static volatile boolean EOD;
    volatile boolean listMode = false;

    String lineRead = null;


    @Override
    public void run()
    {
        ack = false;
        EOD = false;

        while (true)
        {
            try
            {
                lineRead = RFclient.bReader.readLine();
            }
            catch (IOException ex)
            {
                System.out.println("Interpret.lineRead IO - catch");
                // The link is gone: the last line is not read again, and the reader ends.
                break;
            }

            // readLine gives null at end of stream, which ends the reader. Any line shorter than
            // two characters is skipped.
            if ( lineRead == null )
                break;
            if ( lineRead.length() >= 2 )
            {
                ////////////////////////...Ack...////////////////////////
                // Packet acknowledged
                if (lineRead.substring(0, 2).equals("@+"))
                {
                    ack = true;
                    listMode = false;
                    pFlag = "I";        // Return to command mode.
                    System.out.println("ack");
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException ex)
                    {
                        Logger.getLogger(Interpret.class.getName()).log(Level.SEVERE, null, ex);
                        System.out.println("Interpret.sleep - catch");
                    }
                }
                // End of data transmission
                if ( lineRead.substring( 0,2 ).equals("@#") )
                {
                    ack = true;
                    EOD = true;
                    pFlag = "I";        // Return to command mode.
                    System.out.println("sack");
                }

                // No MP3 files on the server
                if ( lineRead.substring(0, 2).equals("@&")  )
                {
                    // Display message
                    NortaTix.listModel.clear();
                    NortaTix.listModel.addElement( SMPlayout.bundle.getString("NoTunes") );
                    pFlag = "I";          // Return to command mode.
                    System.out.println("fack");
                }

                ////////////////////////...Media list...////////////////////////
                // When media list is requested
                if (pFlag.equals("L"))
                {
                    // Clear list
                    NortaTix.listModel.clear();
                    // The line that switches into list mode also reaches the "M" check below in
                    // the same pass. If it starts with "@2" it is added to the list.
                    ack = false;
                    listMode = true;
                    pFlag = "M";        // Media list received
                }

                // Received data list
                if (pFlag.equals("M"))
                {
                    // Populate data list
                    if ( lineRead.substring(0, 2).equals("@2") )
                    {
                        NortaTix.listModel.addElement( lineRead.substring(2) );
                    }
                    else
                    {
                        // End of list
                        pFlag = "I";         // Return to command mode.
                        listMode = false;
                    }
                }// end-If

                ////////////////////////...Now playing...////////////////////////
                if (pFlag.equals("I") && !listMode )            // Command mode
                {
                    // Current tune name
                    if ( lineRead.substring(0, 2).equals("@2") )
                    {
                        SMPlayout.jLabel3.setText(lineRead.substring(2));
                    }

                    // Current state (playing/paused) and position
                    if ( lineRead.length() >= 4 )
                        if ( lineRead.substring(0, 2).equals("@1") )
                        {
                            // A third character of "T" shows the open icon and "P" shows the
                            // closed icon.
                            if ( lineRead.substring(2, 3).equals("T") )
                            {
                                SMPlayout.jLabel4.setIcon(new ImageIcon( getClass().getResource("/nortatix/sppopen.png")));
                            }
                            if ( lineRead.substring(2, 3).equals("P") )
                            {
                                SMPlayout.jLabel4.setIcon(new ImageIcon( getClass().getResource("/nortatix/sppclosed.png")));
                            }

                            // charAt(3) exists because the line length was checked to be 4 or
                            // more. The position is that char minus 0x10, counted down from 80.
                            // Example: 0x20 gives 16, so the bar shows 64.
                            int progress = lineRead.charAt(3);
                            progress = progress - 0x10;
                            progress = 80 - progress;

                            SMPlayout.jProgressBar1.setValue(progress);
                        }// end-If
                }// end-If

            }// end-If

        }// While-end
    }//run-end


    /**
     * The thread is created only once. While t is set, later calls do nothing.
     */
    public void start()
    {
        if (t == null)
        {
          t = new Thread( this );
          t.start();
        }
    }// end-start

    void suspend()
    {
        suspended = true;
    }

    synchronized void resume()
    {
        suspended = false;
        notify();
    }

}// main class
