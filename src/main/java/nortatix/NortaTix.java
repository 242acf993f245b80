/*
 * Starts the player by scheduling GUI setup on the Swing event thread. Setup builds and shows the
 * main SMPlayout window, loads the shared string bundle into a static field, and then launches a
 * SearchAndSelect dialog whose background thread searches for devices. The static list models are
 * volatile so that threads other than the event thread see current references.
 */
package nortatix;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public class NortaTix {
    
    static ResourceBundle bundled;
    public static volatile JList list; //List of transfered files
    public static volatile DefaultListModel listModel;
    public static volatile JList upList; //List of transfered files
    public static volatile DefaultListModel upListModel;
    public static volatile JList pathList; //List of files in current directory
    public static volatile DefaultListModel pathListModel;
    public static boolean proceed = false;
    public static String url;
    
    /**
     * Hands all window construction to the event thread, so main returns at once.
     */
    public static void main(String[] args) {        
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                createAndShowGUI();
            }
        });
    }
    
    private static void createAndShowGUI() {        
        System.out.println("Sample Works Ltd: "+"Simple Music Player");
        
        SMPlayout SMP = new SMPlayout();
        SMP.setSize(800, 700);
        SMP.setLocationRelativeTo(null);
        
        // Loaded before the device dialog is created, since SearchAndSelect.valueChanged reads
        // NortaTix.bundled when an entry is picked.
        bundled = ResourceBundle.getBundle("nortatix/strings");
        
        SMP.setVisible(true);
                    //Start searching for devices
        try {
            // Waits one second after the main window becomes visible before the search dialog
            // opens; this runs on the event thread itself.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(NortaTix.class.getName()).log(Level.SEVERE, null, ex);
        }
            SearchAndSelect client = new SearchAndSelect();
            client.start();
    }

}
