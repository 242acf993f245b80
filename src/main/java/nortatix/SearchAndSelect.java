/*
 * Shows a dialog for picking a device and runs the discovery work on its own thread. The
 * constructor builds and shows the dialog with a placeholder entry and a read-only status field.
 * start then runs RemoteDeviceDiscovery on a background thread, which is expected to fill
 * slistModel and sprogress through their static references. When the user picks an entry, its text
 * is saved in SelectedName, the connect button is relabelled, a ServiceSearch is begun and the
 * dialog closes. The statics point only to the most recently constructed dialog.
 */
package nortatix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//BluetoothDevice selection class
public class SearchAndSelect extends JDialog implements Runnable, ListSelectionListener {

     /**
      * Static, so while one discovery thread runs, start() on any dialog launches no other; once
      * it has ended, a later dialog's start() launches a new one.
      */
     public static Thread td;
     private static JList slist;
     public static DefaultListModel slistModel;
     public static JTextField sprogress;
     private static JPanel panel;
     public static String SelectedName;

    /**
     * Clears the static list, model and last selection first, so anything reading them never sees
     * a previous dialog's state.
     */
    public SearchAndSelect() {
        setAlwaysOnTop(true);
        slist = null;
        slistModel = null;
        SelectedName = null;
        setTitle(SMPlayout.bundle.getString("BTsearch"));
        setIconImage(new ImageIcon(getClass().getResource("ic_launcher.png")).getImage());
        setLocationRelativeTo(SMPlayout.bUpload);
        setResizable(true);
        setBackground(new Color(46, 46, 46));
        setForeground(new Color(46, 46, 46));
        setPreferredSize(new Dimension(300, 300));
        setMinimumSize(getPreferredSize());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
               
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(new Color(46, 46, 46));
        panel.setForeground(new Color(46, 46, 46));
        panel.setPreferredSize(new Dimension(300, 250));
        panel.setMaximumSize(panel.getPreferredSize());
        panel.setOpaque(true);
                
        // Create jlist and add contents.
        slistModel = new DefaultListModel();
        slistModel.addElement("Searching ...");

        slist = new JList(slistModel);
        slist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The placeholder is selected before the listener is attached on the next line, so this
        // selection does not fire valueChanged and start a service search.
        slist.setSelectedIndex(0);
        slist.addListSelectionListener(this);
        slist.setVisibleRowCount(5);
        
        JScrollPane listScrollPane = new JScrollPane(slist);
        
        //Setup progress pane
        sprogress = new JTextField(null, 20);
        sprogress.setPreferredSize(new Dimension(100, 30));
        sprogress.setMinimumSize(sprogress.getPreferredSize());
        sprogress.setAlignmentX(Component.LEFT_ALIGNMENT);
        sprogress.setEditable(false);
        sprogress.setText(SMPlayout.bundle.getString("BTscan"));
        sprogress.setVisible(true);
        
        //Add to the dialog
        panel.add(listScrollPane, BorderLayout.CENTER);
        panel.add(sprogress, BorderLayout.PAGE_END);
        
        setContentPane(panel);
        
        panel.revalidate();
        panel.repaint();
        panel.setVisible(true);
        setVisible(true);
        this.revalidate();
        pack();
    }
    
    //Thread to do remote search using new RemoteDeviceDiscovery().
    @Override
    public void run() {
         // performs inquiry and populates display
        try {
            // Constructing RemoteDeviceDiscovery does the whole inquiry on thread td, off the
            // event thread; a NullPointerException thrown from it is reported as a warning dialog
            // anchored to the upload button.
            new RemoteDeviceDiscovery();
        }catch (NullPointerException ex) {
            JOptionPane.showMessageDialog(SMPlayout.bUpload,
                    SMPlayout.bundle.getString("NoTune"), SMPlayout.bundle.getString("NoFileWarning"), JOptionPane.WARNING_MESSAGE);
        }
    }

    //ListSelectionListener code
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Stored in a static field, so the chosen name stays readable after this dialog is
        // disposed; the next constructor resets it to null.
        SelectedName = slist.getSelectedValue().toString();
        slist.setSelectedIndex(slist.getSelectedIndex());
        slist.setSelectionForeground(Color.blue);
        SMPlayout.bConn.setText(NortaTix.bundled.getString("BTCtg"));
        SMPlayout.bConn.setForeground(Color.blue);
        // ServiceSearch is created before dispose, so the search starts while the dialog is still
        // open and then the dialog closes.
        new ServiceSearch();
        dispose();
    }
    
    public void start()
    {
        // td is not cleared when its thread ends, so it is isAlive that allows a new thread once a
        // finished search has left td set.
        if (td == null || !td.isAlive()) {
            td = new Thread(this);
            td.start();
        }
    }
}
