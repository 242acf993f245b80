/*
 * Builds the main Swing window of a music player and turns its button clicks into short byte
 * commands written to RFclient.pOutput. The constructor loads the localised strings and creates a
 * playlist panel and an upload-list panel, whose constructors install the shared list models and
 * JLists in NortaTix. It then nests everything into a vertical stack of header, three-column body,
 * track strip with progress bar, and status line. actionPerformed dispatches on the clicked
 * button: upload-side buttons edit the paired name and path models or start a FileUploader, while
 * device-side buttons check the BT flag, set Interpret.pFlag and write a command frame. Many
 * widgets and transfer counters are public static so other classes can reach them, so the
 * constructor must run before anything touches them.
 */
package nortatix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Static widget and flag fields are reassigned by every constructor call, so the last SMPlayout
 * built owns them, and actionPerformed identifies the clicked button by comparing references
 * against those static fields.
 */
public class SMPlayout extends JFrame implements ActionListener{
    private final JLabel jLabel1;
    public static JLabel jLabel3 ;          //song title
    public static JLabel jLabel4 ;          //track strip
    private JLabel jLabel5;
    private final JLabel jLabel7;           //Simple music Player
    private JLabel jLabel8;                 
    private JLabel jLabel9;
    private JLabel jLabel10;
    private JLabel jLabel11;                //upload bar Tag

    
    //panels
    private final JPanel jPanel1;
    private final JPanel jPanel2;
    private final JPanel jPanel3;
    private final JPanel jPanel4;
    private final JPanel jPanel5;
    private final JPanel jPanel6;
    private final JPanel jPanel7;
    public JPanel jPanel8;                  //Upload panel
    public JPanel jPanel9;                  //Download panel
    public JPanel jPanel10;                 //holds 2 halves of panel
    private final JPanel jPanel20;          //download list
    private final JPanel jPanel30;          //upload list
    
    /**
     * Both bars are static so code outside this frame can update them; the constructor gives
     * jProgressBar1 a range of 0 to 80 and jProgressBar2 a range of 0 to 100.
     */
    public static JProgressBar jProgressBar1;
    public static JProgressBar jProgressBar2;
    public static JTextField bFile;
    /**
     * Static so other classes read the same localised strings; it is null until the constructor
     * loads it, and getString throws MissingResourceException for a key the bundle lacks.
     */
    public static ResourceBundle bundle;    
    //buttons
    //upload
    public static JButton bSelect;
    public static JButton bUpload;
    public static JButton bUpDelSel;
    //download
    public static JButton bList;
    public static JButton bDel;
    public static JButton bDelSel;
    public static JButton bResume;
    //connection
    public static JTextField bConn;
    //interaction (with operating sys)
    public JFileChooser fc;
    /**
     * bUpload and every device-side button check this flag first and only show a warning dialog
     * while it is false.
     */
    public static boolean BT;               //bluetooth connection flag
    
    /**
     * QL, QX and QR share their first two bytes and their last byte; QD has only the first two
     * bytes plus its own byte, because the selected name's bytes are written straight after it.
     */
    public static byte QL[] = {0x7F, 0x3E, 0x4C, 0x7F};        //query contents 'L'
    private final byte QX[] = {0x7F, 0x3E, 0x58, 0x7F};        //remove all 'X'
    private final byte QD[] = {0x7F, 0x3E, 0x44};              //remove file 'D'
    private final byte QR[] = {0x7F, 0x3E, 0x52, 0x7F};        //restore playback 'R'
    private final byte DD[] = {0x00, 0x7F};
    
    //file uploading public so the uploader can see it
    public static volatile long sendLength = 0;                  //length of file transfered
    /**
     * volatile makes a write on one thread visible to a reader on another without locking, but it
     * gives no atomicity, so a read-modify-write such as an increment is not protected.
     */
    public static volatile long originalLength;                  //original length of the file
    public static volatile int txed;                           //check up on txed
    
    public volatile long Txed = 0;                            //check if file Tx has finished
    /**
     * Static and volatile so a value set on another thread is seen by the event thread; it starts
     * false.
     */
    public static volatile boolean uploading = false;            //check if Tx has finished
    private int prog = 1;                       //for progress indicator
    private float quot = 0;                     //progress divider
    
    public SMPlayout(){
        super();
        
         //Try to use Nimbus
        try {
            // Applies the first installed look-and-feel named Nimbus; if none matches, the default
            // stays, and each caught exception is only logged so construction carries on.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
        }
        //create Resource bundle to localise strings
        bundle = ResourceBundle.getBundle("nortatix/strings");
        // Every new frame starts disconnected, so upload, list, delete and resume only warn until
        // other code sets BT to true.
        BT =false;                  //no bluetooth connection
        
        /////////////////////////////////////////////////////////
        //Things to do with upload                             //
        ///////////////////////////////////////////////////////////
        
        //create file chooser for Upload
        fc = new JFileChooser();
        
        jPanel1 = new JPanel();
        
        jPanel2 = new JPanel();
        // The dark panels share one grey with 0x2E in each channel; jPanel1, jPanel8, jPanel9 and
        // jPanel10 keep the look-and-feel default background.
        jPanel2.setBackground(new Color(0x2E, 0x2E, 0x2E));
        
        jPanel3 = new JPanel();
        jPanel3.setBackground(new Color(0x2E, 0x2E, 0x2E));
        
        jPanel4 = new JPanel();
        jPanel4.setBackground(new Color(0x2E, 0x2E, 0x2E));
        
        jPanel5 = new JPanel();
        jPanel5.setBackground(new Color(0x2E, 0x2E, 0x2E));
               
        jPanel6 = new JPanel();
        jPanel6.setBackground(new Color(0x2E, 0x2E, 0x2E));
        
        jPanel7 = new JPanel();
        jPanel7.setBackground(new Color(0x2E, 0x2E, 0x2E));
        
        jPanel8 = new JPanel();
       
        
        jPanel9 = new JPanel();
        
        jPanel10 = new JPanel();
                  
        //playlist section
        
        jPanel20 = new playList(); 
        // Constructing playList above also created NortaTix.listModel and list, which
        // bDelSel and valueChanged use. bundle must already be loaded for this border title.
        jPanel20.setBorder(BorderFactory.createTitledBorder(bundle.getString("Playlist"))); 
       
        
        // Its constructor creates NortaTix.upListModel, NortaTix.upList and
        // NortaTix.pathListModel, which bSelect and bUpDelSel later read, and needs bundle already
        // loaded for the border title.
        jPanel30 = new upList();
        jPanel30.setBorder(BorderFactory.createTitledBorder(bundle.getString("Uplist")));
        
        // Each setContentPane replaces the previous content pane, so the final call with jPanel1
        // decides what the frame shows; jPanel20 and jPanel30 reach the window by being added to
        // jPanel3.
        this.setContentPane(jPanel20);
        jPanel20.setVisible(true);
        this.setContentPane(jPanel30);
        jPanel30.setVisible(true);
        
        //jProgressBar1
        jProgressBar1 = new JProgressBar(0,80);
        jProgressBar1.setBackground(new Color(0x2E, 0x2E, 0x2E));
        jProgressBar1.setForeground(new Color(255, 140, 0));
                
        // With a range of 0 to 80, a value of 1 shows a small filled part at startup.
        jProgressBar1.setValue(1);
        //
        jLabel1 = new JLabel();
        jLabel1.setBackground(new Color(0x2E, 0x2E, 0x2E));
        jLabel1.setForeground(new Color(255, 140, 0));
        jLabel1.setText(bundle.getString("Current"));
        // Unbounded width with the minimum height as the maximum lets a BoxLayout parent stretch
        // the label sideways but never taller; jLabel3, jLabel7 and jLabel11 use the same pattern.
        jLabel1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jLabel1.getMinimumSize().height));
        //display song title in jLabel3
        
        jLabel3 = new JLabel();
        jLabel3.setBackground(new Color(0x2E, 0x2E, 0x2E));
        jLabel3.setForeground(new Color(184, 134, 11));
        jLabel3.setText(bundle.getString("Tune"));
        jLabel3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jLabel3.getMinimumSize().height));
               
        //track strip image jLabel4
        jLabel4 = new JLabel();
        
        // The leading slash makes this lookup absolute from the classpath root, while the
        // ic_launcher.png lookup at the end of the constructor has no slash and so resolves inside
        // the nortatix package.
        jLabel4.setIcon(new ImageIcon(getClass().getResource("/nortatix/sppopen.png")));
        jLabel4.setMaximumSize(new Dimension(256, 63));
        
        //Header jLabel7
        jLabel7 = new JLabel(bundle.getString("SMP"), SwingConstants.RIGHT);
        jLabel7.setBackground(new Color(0x2E, 0x2E, 0x2E));
        jLabel7.setForeground(new Color(255, 140, 0));
        jLabel7.setMaximumSize(new Dimension(Integer.MAX_VALUE, jLabel7.getMinimumSize().height));
        
        //upload bar jLabel11
        jLabel11 = new JLabel();
        jLabel11.setBackground(new Color(0x2E, 0x2E, 0x2E));
        jLabel11.setForeground(new Color(184, 134, 11));
        jLabel11.setText(bundle.getString("uStatus"));
        // The height cap is taken from jLabel3's minimum size, not from jLabel11's own.
        jLabel11.setMaximumSize(new Dimension(Integer.MAX_VALUE, jLabel3.getMinimumSize().height));
               
        //Frame
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(bundle.getString("Title"));
              
        //jPanel2 (header text)  
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER));
        jPanel2.add(jLabel7);
        this.setContentPane(jPanel2);
         
        //top jPanel4 (Status image plus progress bar)
        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanel4.add(jLabel4);
        // Adds a fixed 50-pixel horizontal gap between the track strip and the progress bar.
        jPanel4.add(Box.createRigidArea(new Dimension(50,0)));
        jPanel4.add(jProgressBar1);
        this.setContentPane(jPanel4);
        //Add a border
        jPanel4.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black),jPanel4.getBorder()));
        
        //jPanel5 (holds status indicators: download status and song playing)
        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanel5.add(jLabel1);
        jPanel5.add(jLabel3);
       
        this.setContentPane(jPanel5);
        jPanel5.setSize(jPanel3.getWidth(), jLabel1.getHeight());
        //Add a border
        jPanel5.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black),jPanel5.getBorder()));
        
        //////////////////////////////////////////////////////////////////////////
        //UPLOAD BOX  (enclosed in jPanel8)                                      //
        ////////////////////////////////////////////////////////////////////////////
        
        //bFile jTextField shows the first selected file
       
        bFile = new JTextField(bundle.getString("Nofile"), 20);
        // bFile's preferred size of 100 by 30 also becomes the maximum size of every button, the
        // progress bar and bConn below, so the BoxLayout columns keep them equal width instead of
        // stretching them.
        bFile.setPreferredSize(new Dimension(100, 30));
        bFile.setMaximumSize(bFile.getPreferredSize());
        bFile.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Read-only display of the first upload-list name, or the no-file text after a cancelled
        // selection.
        bFile.setEditable(false);
        
        bSelect = new JButton(bundle.getString("Select"));//select multiple files
        bSelect.addActionListener(this);
        bSelect.setPreferredSize(new Dimension(100, 30));
        bSelect.setMaximumSize(bFile.getPreferredSize());
        bSelect.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        bUpload = new JButton(bundle.getString("Upload")); //upload the selected files
        bUpload.addActionListener(this);
        bUpload.setPreferredSize(new Dimension(100, 30));
        bUpload.setMaximumSize(bFile.getPreferredSize());
        bUpload.setAlignmentX(Component.LEFT_ALIGNMENT);
       
        bUpDelSel = new JButton(bundle.getString("RemSel")); //remove file selected from the upList
        bUpDelSel.addActionListener(this);
        bUpDelSel.setPreferredSize(new Dimension(100, 30));
        bUpDelSel.setMaximumSize(bFile.getPreferredSize());
        bUpDelSel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        //set jprogressbar2 (upload)
        jProgressBar2 = new JProgressBar(0,100);
        jProgressBar2.setBackground(new Color(0x2E, 0x2E, 0x2E));
        jProgressBar2.setForeground(new Color(255, 140, 0));
        jProgressBar2.setValue(0);
        jProgressBar2.setPreferredSize(new Dimension(100,30));
        jProgressBar2.setMaximumSize(bFile.getPreferredSize());
        jProgressBar2.setAlignmentX(Component.LEFT_ALIGNMENT);
        jProgressBar2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        
       
        //jPanel8
        jPanel8.setLayout(new BoxLayout(jPanel8, BoxLayout.PAGE_AXIS)); //holds upload buttons
        // Boxes below stack top to bottom in the order they are added: file field, select, upload,
        // remove, status label, progress bar.
        jPanel8.setBorder(BorderFactory.createTitledBorder(bundle.getString("PC")));
        jPanel8.setAlignmentX(Component.LEFT_ALIGNMENT);

        jPanel8.add(bFile);
        jPanel8.add(bSelect);
        jPanel8.add(bUpload);
        jPanel8.add(bUpDelSel);
        jPanel8.add(jLabel11);
        jPanel8.add(jProgressBar2);
        // jPanel8 is capped at 200 by 400 and jPanel9 at 200 by 800, which fixes the width of the
        // left control column inside jPanel3.
        jPanel8.setPreferredSize(new Dimension(200, 400));
        jPanel8.setMaximumSize(jPanel8.getPreferredSize());
        jPanel8.setVisible(true);
        this.setContentPane(jPanel8);
      
       ////////////////////////////////////////////////////////////////////////////
       //DOWNLOADER (jPanel9)                                                   //
       //////////////////////////////////////////////////////////////////////////////
       
       //buttons
       
       bConn = new JTextField(bundle.getString("BTnon"), 20);
       bConn.setPreferredSize(new Dimension(100, 30));
       bConn.setMaximumSize(bFile.getPreferredSize());
       bConn.setAlignmentX(Component.LEFT_ALIGNMENT);
       // Read-only status field that starts with the not-connected text; any change to it has to
       // come from other code.
       bConn.setEditable(false);
       
       bList = new JButton(bundle.getString("List")); //Get list
       bList.addActionListener(this);
       bList.setPreferredSize(new Dimension(100, 30));
       bList.setMaximumSize(bFile.getPreferredSize());
       bList.setAlignmentX(Component.LEFT_ALIGNMENT);
       
       bDel = new JButton(bundle.getString("Delete")); //remove all 'X
       bDel.addActionListener(this);
       bDel.setPreferredSize(new Dimension(100, 30));
       bDel.setMaximumSize(bFile.getPreferredSize());
       bDel.setAlignmentX(Component.LEFT_ALIGNMENT);
       //
       bDelSel = new JButton(bundle.getString("DelSel")); //remove selected file 'D
       bDelSel.addActionListener(this);
       bDelSel.setPreferredSize(new Dimension(100, 30));
       bDelSel.setMaximumSize(bFile.getPreferredSize());
       bDelSel.setAlignmentX(Component.LEFT_ALIGNMENT);
       
       bResume = new JButton(bundle.getString("Resume")); //resume play mode
       bResume.addActionListener(this);
       bResume.setPreferredSize(new Dimension(100, 30));
       bResume.setMaximumSize(bFile.getPreferredSize());
       bResume.setAlignmentX(Component.LEFT_ALIGNMENT);
       
       //JPanel9
       jPanel9.setLayout(new BoxLayout(jPanel9, BoxLayout.PAGE_AXIS));
       jPanel9.setBorder(BorderFactory.createTitledBorder(bundle.getString("Title")));
       
       jPanel9.setAlignmentX(Component.LEFT_ALIGNMENT);
       jPanel9.add(bConn);
       jPanel9.add(bList);
       // Delete-selected sits above delete-all in the column because add order sets the vertical
       // order.
       jPanel9.add(bDelSel);
       jPanel9.add(bDel);
       jPanel9.add(bResume);
       
       jPanel9.setPreferredSize(new Dimension(200, 800));
       jPanel9.setMaximumSize(jPanel9.getPreferredSize());
       jPanel9.setVisible(true);
       this.setContentPane(jPanel9);
       
       //jPanel10 holding jPanel8 & jPanel9
       
       jPanel10.setLayout(new BoxLayout(jPanel10, BoxLayout.Y_AXIS));
       jPanel10.add(jPanel8);
       jPanel10.add(jPanel9);
       this.setContentPane(jPanel10);
       
        
        //jPanel3 3 panels   left to right
        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.X_AXIS));        
        // Left to right: the control column, the upload list, then the device playlist.
        jPanel3.add(jPanel10); 
        jPanel3.add(jPanel30); 
        jPanel3.add(jPanel20); 
        
        this.setContentPane(jPanel3);
              
        //Add a border
        jPanel3.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black),jPanel3.getBorder()));
         
        //set panel 1 with 4 elements
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));        
        
        // Window order from top to bottom: header, the three-column body, the track strip with
        // progress bar, then the status line.
        jPanel1.add(jPanel2);
        jPanel1.add(jPanel3);
        jPanel1.add(jPanel4);
        jPanel1.add(jPanel5);
       
        // Set after adding so the status row can never be taller than jLabel1's cap, which equals
        // its minimum height; without it the Y_AXIS BoxLayout could give spare height to this row.
        jPanel5.setMaximumSize(new Dimension(Integer.MAX_VALUE, jLabel1.getMaximumSize().height));
        this.setContentPane(jPanel1);
        jPanel1.setVisible(true);
        // pack sizes the frame to its children's preferred sizes; the frame is not made visible
        // here, so the caller must do that.
        this.pack();
        //Add Icon
        setIconImage(new ImageIcon(getClass().getResource("ic_launcher.png")).getImage());
        
    }

/**
 * Handles the upload and download panel buttons.
 * @param ae the button event
 */  
   @Override             
    public void actionPerformed(ActionEvent ae) {

        Object source = ae.getSource();
        // Holds the bytes of a selected name; only the bDelSel branch writes them to the stream.
        byte tag[];
        if (source == bSelect) {
            System.out.println("bSelect");
            
            //allow selection of files and directories
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            
            //set the filter for the type of file to be seen in the filebrowser to mp3
            FileNameExtensionFilter filter = new FileNameExtensionFilter("Music Files", "mp3");
            // The filter hides non-mp3 files in the dialog, but FILES_AND_DIRECTORIES still lets a
            // directory be chosen, and it is then added by path like a file.
            fc.setFileFilter(filter);
            fc.setMultiSelectionEnabled(true);
            //open the browser as a dialog
            int returnVal = fc.showOpenDialog(jPanel8);
            // Cleared before the dialog result is checked, so Interpret.file is null after every
            // bSelect click, whether files were chosen or not.
            Interpret.file = null;
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File[] files = fc.getSelectedFiles();
                // Appends each file to pathListModel and upListModel in the same order, keeping
                // the two index-aligned for bUpDelSel; choosing the same file twice adds it twice.
                for(int k = 0; k<= files.length-1; k++)
                {
                    //add strings of file names
                    NortaTix.pathListModel.addElement(files[k].getAbsolutePath());
                    NortaTix.upListModel.addElement(files[k].getName());
                }
                  // Shows the first entry of the whole upload list, not of this pick: after two
                  // picks of three files each, it still shows the first file of the first pick.
                  bFile.setText(NortaTix.upListModel.firstElement().toString());
            } else 
            {
                // Cancelling resets only the field text; names already in the upload list stay.
                bFile.setText(bundle.getString("Nofile"));
                Interpret.file = null;
            } 
        } else if (source == bUpload) { 
            //Warn if BT connection isn't allowed
            System.out.println("bUpload");
            if (BT == false){
                        JOptionPane.showMessageDialog(bUpload,bundle.getString("Reconnect"), bundle.getString("NoBTWarning"), JOptionPane.WARNING_MESSAGE);
            }
                    
            else {  //deactivate buttons while uploading
                    // All seven buttons are disabled before the upload starts so no other command
                    // or list change can interleave; in this class only the playlist selection
                    // listener enables any of them again, and only bDelSel and bDel.
                    bUpDelSel.setEnabled(false);
                    bDelSel.setEnabled(false);
                    bDel.setEnabled(false);
                    bResume.setEnabled(false);
                    bSelect.setEnabled(false);
                    bList.setEnabled(false);
                    bUpload.setEnabled(false);
                    // The handler calls start() and returns without waiting, so the event thread
                    // is not held for the transfer.
                    FileUploader ful = new FileUploader();
                    ful.start();
            }
            
        } else if (source == bUpDelSel) { 
        System.out.println("bUpDelSel");
        // Purely local: this branch never checks BT and sends nothing, it only edits the upload
        // list.
        int index = NortaTix.upList.getSelectedIndex();
                if (index != -1) { //something is selected
                
                String stg = (String) NortaTix.upList.getSelectedValue();
                tag = stg.getBytes();
                // The same index is removed from both models so names and full paths stay paired.
                NortaTix.upListModel.remove(index);
                NortaTix.pathListModel.remove(index);
                int size = NortaTix.upListModel.getSize();

                // After a removal the selection moves to the item that took its place, or to the
                // new last item; with three entries, removing index 2 leaves size 2, so index
                // drops to 1.
                if (size != 0) { //Nonempty list.
                    if (index == NortaTix.upListModel.getSize()) {
                        //removed item in last position
                        index--;
                    } 
                    //Select an index.                            
                    NortaTix.upList.setSelectedIndex(index);
                    //Make sure the selected index is visible.
                    NortaTix.upList.ensureIndexIsVisible(index);
                 } 
                }
        } else if (source == bList) { 
            //request new list
            System.out.println("bList");
            if (BT == false){
                        JOptionPane.showMessageDialog(bList,bundle.getString("Reconnect"), bundle.getString("NoBTWarning"), JOptionPane.WARNING_MESSAGE);
                }
                  else{
                    // pFlag is assigned before the frame is written, so it already holds L when
                    // the bytes go out.
                    Interpret.pFlag = "L";
                    try {
                        // write and flush sit in separate try blocks: a failed write is logged and
                        // flush is still tried, and neither failure is shown to the user.
                        RFclient.pOutput.write(QL);
                    } catch (IOException ex) {
                        Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    try {
                        RFclient.pOutput.flush();
                    } catch (IOException ex) {
                        Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    System.out.println(">L\r\n");
                  }
        } else if (source == bDel)
        {
        System.out.println("bDel");
            if (BT== false)
            {
                JOptionPane.showMessageDialog(bDel,bundle.getString("Reconnect"), bundle.getString("NoBTWarning"), JOptionPane.WARNING_MESSAGE);
            }
            else
            {
                //remove all 'X'
                int response = JOptionPane.showConfirmDialog(bDel, bundle.getString("DeleteAll"),
                bundle.getString("FileDeleteWarning"),JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (response == JOptionPane.YES_OPTION) 
                {
                    Interpret.pFlag = "X";
                    try {
                        RFclient.pOutput.write(QX);
                    } catch (IOException ex) {
                        Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    try {
                        RFclient.pOutput.flush();
                    } catch (IOException ex) {
                        Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    System.out.println(">X\r\n");
                }
                else
                {
                    Interpret.pFlag = "I";
                }
            }    
        }  
        
        else if (source == bDelSel) { 
                System.out.println("bDelSel");
                if (BT== false)
                {
                    JOptionPane.showMessageDialog(bDelSel, bundle.getString("Reconnect"), bundle.getString("NoBTWarning"), JOptionPane.WARNING_MESSAGE);
                }
                else
                {

                    // Works on the device playlist in NortaTix.list, not the upload list, and does
                    // nothing when no row is selected.
                    int index = NortaTix.list.getSelectedIndex();
                    if (index != -1) { //something is selected
                    String stg = (String) NortaTix.list.getSelectedValue();
                    // getBytes() uses the platform default charset, so a name with non-ASCII
                    // characters may encode to different bytes on different machines.
                    tag = stg.getBytes();
                    // The row leaves the local list before anything is written, so it is gone even
                    // if the write later fails; once the list becomes empty, the cleared selection
                    // makes valueChanged disable bDelSel and bDel.
                    NortaTix.listModel.remove(index);
                    int size = NortaTix.listModel.getSize();
                    if (size != 0) { //Nonempty list.
                        if (index == NortaTix.listModel.getSize()) {
                                        //removed item in last position
                            index--;
                        } 

                        //Select an index.                            
                        NortaTix.list.setSelectedIndex(index);

                        //Make sure the selected index is visible.
                        NortaTix.list.ensureIndexIsVisible(index);                            
                    } 
                        
                        //Send the detail
                        Interpret.pFlag = "D";
                        // The frame is QD followed directly by the name bytes, with no terminator
                        // or length, and one flush follows both writes.
                        try {
                            RFclient.pOutput.write(QD);
                        } catch (IOException ex) {
                            Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        try {
                            RFclient.pOutput.write(tag);
                        } catch (IOException ex) {
                            Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        try {
                            RFclient.pOutput.flush();
                        } catch (IOException ex) {
                            Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        System.out.println(">D"+stg+"\r\n");
                    }
                }
        } 
        else if (source == bResume) {
                System.out.println("bResume");
                if (BT== false)
                {
                    JOptionPane.showMessageDialog(bResume, bundle.getString("Reconnect"), bundle.getString("NoBTWarning"), JOptionPane.WARNING_MESSAGE);
                }
                else
                {
                //send to media player - resume or switch to player TAG
                Interpret.pFlag = "R";
                try {
                    // Same write-then-flush pattern as the list command, with pFlag already set to
                    // R.
                    RFclient.pOutput.write(QR);
                } catch (IOException ex) {
                    Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                }
                try {
                    RFclient.pOutput.flush();
                } catch (IOException ex) {
                    Logger.getLogger(SMPlayout.class.getName()).log(Level.SEVERE, null, ex);
                }
                System.out.println(">R\r\n");
                }
        } 
        else {
            // Any event source other than the seven registered buttons ends here with
            // UnsupportedOperationException.
            throw new UnsupportedOperationException("Failed to create new client");
       }
    }
    //the class modularises playlist. 
    class playList extends JPanel  
                             implements ListSelectionListener {
        
        /**
         * Replaces NortaTix.listModel and list each time it runs; bDelSel reads through
         * NortaTix.list, so that must stay the JList shown here.
         */
        public playList(){
        // BorderLayout puts the scrolling list in the centre and a LINE_AXIS button row, which
        // receives no buttons, along the bottom.
        super(new BorderLayout());  //a JPanel
        // A fresh model replaces any earlier NortaTix.listModel, so entries in a previous model
        // are no longer shown.
        NortaTix.listModel = new DefaultListModel<>();               //static modifier for GUI interaction
       
        //Create the list and put it in a scroll pane.
        NortaTix.list = new JList<>(NortaTix.listModel);    //static modifier by SMP
        NortaTix.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Index 0 of an empty model selects nothing, and the listener is added only afterwards, so
        // valueChanged cannot run here while bDelSel and bDel are still null.
        NortaTix.list.setSelectedIndex(0);
        NortaTix.list.addListSelectionListener(this);
        //Place it inside the JScrollPane
        JScrollPane listScrollPane = new JScrollPane(NortaTix.list); 
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
        add(listScrollPane, BorderLayout.CENTER);
        add(buttonPane, BorderLayout.PAGE_END);
    }
    
        //Listener must implement ListSelectionListener
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Skips the intermediate events fired while a selection is still changing and acts
            // once it settles: both delete buttons are enabled exactly when a row is selected.
            if (e.getValueIsAdjusting() == false) {

                //disable buttons as appropriate
                if (NortaTix.list.getSelectedIndex() == -1) {
                //No selection
                    SMPlayout.bDelSel.setEnabled(false); //delete selected file 
                    SMPlayout.bDel.setEnabled(false);    //delete all
                } else {
                    //Selection
                    SMPlayout.bDelSel.setEnabled(true); //delete selected file 
                    SMPlayout.bDel.setEnabled(true);    //delete all
                }
            }
    }
    
    }
    
    
    //create List JPane for upload
    class upList extends JPanel  
                             implements ListSelectionListener {
        
        /**
         * Besides the list and its model, this constructor creates
         * NortaTix.pathListModel. bSelect and bUpDelSel assume it exists and keep it
         * index-for-index with upListModel.
         */
        public upList(){
        super(new BorderLayout());  //a JPanel
        // Replaces any earlier upload model; pathListModel is replaced at the end of this
        // constructor, so the two start empty together.
        NortaTix.upListModel = new DefaultListModel<>();                //for GUI
       
        //Create the list and put it in a scroll pane.
        NortaTix.upList = new JList<>(NortaTix.upListModel);    //GUI
        NortaTix.upList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // As in playList, this selects nothing in the empty model and comes before the listener is
        // added.
        NortaTix.upList.setSelectedIndex(0);
        NortaTix.upList.addListSelectionListener(this);
        //Place it inside the JScrollPane
        JScrollPane upListScrollPane = new JScrollPane(NortaTix.upList); 
        JPanel upbuttonPane = new JPanel();
        upbuttonPane.setLayout(new BoxLayout(upbuttonPane, BoxLayout.LINE_AXIS));
        add(upListScrollPane, BorderLayout.CENTER);
        add(upbuttonPane, BorderLayout.PAGE_END);
        //full paths of the files to upload, parallel to upListModel
        NortaTix.pathListModel = new DefaultListModel<>();
    }
    
        //Listener must implement ListSelectionListener
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Only settled selection changes pass this check, and nothing is done with them;
            // bUpDelSel reads the selected index itself when clicked.
            if (e.getValueIsAdjusting() == false) {
            }
        }
    }
                         
}
