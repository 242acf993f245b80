package nortatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.bluetooth.BluetoothConnectionException;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program as NortaTix starts it, on the emulated stack, against the player stand-in from
 * stubs/ serving a folder the test fills. The tests run in order on one connection.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest
{
    static Process player;
    /**
     * A StringBuffer, because the reader thread appends to it while test threads read it.
     */
    static final StringBuffer requests = new StringBuffer();
    static File folder;

    @BeforeClass
    public static void startPlayerAndProgram() throws Exception
    {
        ServerSocket socket = new ServerSocket(0);
        String port = String.valueOf(socket.getLocalPort());
        socket.close();

        folder = Files.createTempDirectory("player").toFile();
        tune("SONGA.MP3", 64000);
        tune("SONGB.MP3", 100);

        // rmiRegistry=true makes the child host the emulator's registry, and this JVM only
        // connects to it. The stub file goes straight to the java launcher as source.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Dbluecove.stack=emulator",
                "-Dbluecove.emu.rmiRegistry=true", "-Dbluecove.emu.rmiRegistryHost=localhost",
                "-Dbluecove.emu.rmiRegistryPort=" + port, "stubs/Player.java", folder.getPath());
        // Merging standard error into one stream lets a single thread drain all of the child's
        // output, which keeps the child from blocking on a full pipe.
        builder.redirectErrorStream(true);
        player = builder.start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(player.getInputStream()));
        new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println("player: " + line);
                    requests.append(line).append('\n');
                }
            } catch (Exception ignore) {}
        }).start();
        waitFor(() -> requests.indexOf("Player ready") >= 0);

        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
        NortaTix.main(new String[0]);
        // sprogress is null until the search dialog builds it. The search has ended once its text
        // equals the BTcomplete string.
        waitFor(() -> SearchAndSelect.sprogress != null
                && SMPlayout.bundle.getString("BTcomplete").equals(SearchAndSelect.sprogress.getText()));
    }

    @AfterClass
    public static void stopPlayer()
    {
        player.destroy();
    }

    @Test
    public void test1SearchListsPlayerWithCount()
    {
        // Entry 0 is a header with the device count. Entry 1 is the device, given as a 12-digit
        // hex address, a space and its name; ServiceSearch splits that address off.
        assertEquals(2, SearchAndSelect.slistModel.size());
        assertEquals("1 " + SMPlayout.bundle.getString("BTfound"), SearchAndSelect.slistModel.get(0));
        assertTrue(SearchAndSelect.slistModel.get(1).toString().matches("[0-9A-F]{12} .*"));
    }

    @Test
    public void test2CommandsWhileNotConnectedWarnAndSendNothing() throws Exception
    {
        for (AbstractButton button : new AbstractButton[] { SMPlayout.bList, SMPlayout.bUpload })
        {
            JOptionPane pane = clickIntoDialog(button, JOptionPane.class);
            assertEquals(SMPlayout.bundle.getString("Reconnect"), pane.getMessage());
            SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        }
        assertFalse(requests.toString().contains("request"));
    }

    @Test
    public void test2FailedConnectWarnsAndStaysNotConnected() throws Exception
    {
        // The player's address, on a channel where it offers no service.
        String address = SearchAndSelect.slistModel.get(1).toString().split(" ")[0];
        // This URL goes into the static vector, which ServiceSearch clears when it next runs, so
        // the URL does not outlast this test.
        ServiceSearch.serviceFound.add("btspp://" + address + ":9;authenticate=false;encrypt=false;master=false");
        // The constructor runs on its own thread so this thread can find and close the warning
        // dialog. get then rethrows the failure wrapped in an ExecutionException.
        FutureTask<RFclient> connect = new FutureTask<>(RFclient::new);
        new Thread(connect).start();
        JOptionPane pane = dialog(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        ExecutionException failed = assertThrows(ExecutionException.class, connect::get);
        assertTrue(failed.getCause() instanceof BluetoothConnectionException);
        assertFalse(SMPlayout.BT);
        assertEquals(SMPlayout.bundle.getString("BTnon"), SMPlayout.bConn.getText());
    }

    @Test
    public void test3PickFillsPlaylist() throws Exception
    {
        Window dialog = showing(SearchAndSelect.class);
        JList devices = find(dialog, JList.class);
        SwingUtilities.invokeAndWait(() -> devices.setSelectedIndex(1));
        waitFor(() -> playlist().equals("[SONGA.MP3, SONGB.MP3]"));
        assertTrue(SMPlayout.BT);
    }

    @Test
    public void test4ListShowsAddedTune() throws Exception
    {
        // Written straight into the folder, so only the List button's new request can bring it
        // into the playlist.
        tune("SONGC.MP3", 100);
        SwingUtilities.invokeAndWait(() -> SMPlayout.bList.doClick());
        waitFor(() -> playlist().equals("[SONGA.MP3, SONGB.MP3, SONGC.MP3]"));
    }

    @Test
    public void test5DeleteSelectedRemovesTune() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            NortaTix.list.setSelectedIndex(1);
            SMPlayout.bDelSel.doClick();
        });
        assertEquals("[SONGA.MP3, SONGC.MP3]", playlist());
        waitFor(() -> !new File(folder, "SONGB.MP3").exists());
        assertEquals(2, folder.list().length);
    }

    @Test
    public void test6ResumeShowsTuneIconAndPosition() throws Exception
    {
        // SONGA.MP3 plays 4 seconds: played for one, paused at about a quarter of 80.
        SwingUtilities.invokeAndWait(() -> SMPlayout.bResume.doClick());
        waitFor(() -> icon().endsWith("sppopen.png") && "SONGA.MP3".equals(SMPlayout.jLabel3.getText()));
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> SMPlayout.bResume.doClick());
        waitFor(() -> icon().endsWith("sppclosed.png") && SMPlayout.jProgressBar1.getValue() > 1);
        int position = SMPlayout.jProgressBar1.getValue();
        assertTrue("position " + position, position >= 15 && position < 80);
        SwingUtilities.invokeAndWait(() -> SMPlayout.bResume.doClick());
        waitFor(() -> icon().endsWith("sppopen.png"));
    }

    @Test
    public void test7QueueAndUnqueueFiles() throws Exception
    {
        // Each file sits in its own temporary folder. The queue is checked by name in upListModel
        // and by full path in pathListModel, and the two are kept in step.
        File one = music("one.mp3", 10);
        File two = music("two.mp3", 10);
        choose(one, two);
        assertEquals("[one.mp3, two.mp3]", NortaTix.upListModel.toString());
        assertEquals("[" + one.getAbsolutePath() + ", " + two.getAbsolutePath() + "]", NortaTix.pathListModel.toString());
        assertEquals("one.mp3", SMPlayout.bFile.getText());

        SwingUtilities.invokeAndWait(() -> {
            NortaTix.upList.setSelectedIndex(0);
            SMPlayout.bUpDelSel.doClick();
        });
        assertEquals("[two.mp3]", NortaTix.upListModel.toString());
        assertEquals("[" + two.getAbsolutePath() + "]", NortaTix.pathListModel.toString());

        // Cancelling resets the file label to the Nofile text but leaves two.mp3 queued; the next
        // removal empties the queue.
        JFileChooser chooser = clickIntoDialog(SMPlayout.bSelect, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> chooser.cancelSelection());
        waitFor(() -> SMPlayout.bundle.getString("Nofile").equals(SMPlayout.bFile.getText()));

        SwingUtilities.invokeAndWait(() -> {
            NortaTix.upList.setSelectedIndex(0);
            SMPlayout.bUpDelSel.doClick();
        });
        assertEquals(0, NortaTix.pathListModel.size());
    }

    @Test
    public void test8UploadSendsEachFileUnderItsOwnName() throws Exception
    {
        File big = music("my song-1.mp3", 20000);
        File small = music("Other Tune", 300);
        // A queued file that is gone by the time of the upload holds up none of the others.
        File gone = music("gone.mp3", 500);
        choose(gone, big, small);
        gone.delete();
        final int[] most = new int[1];
        // Registered before the click, so it records the largest value the bar reaches during the
        // upload.
        SMPlayout.jProgressBar2.addChangeListener(e -> most[0] = Math.max(most[0], SMPlayout.jProgressBar2.getValue()));
        SwingUtilities.invokeAndWait(() -> SMPlayout.bUpload.doClick());
        waitFor(() -> NortaTix.upListModel.isEmpty() && SMPlayout.bUpload.isEnabled());
        assertEquals(0, NortaTix.pathListModel.size());
        // The expected names show the conversion: my song-1.mp3 arrives as MYSONG1.MP3, and Other
        // Tune, which has no extension, arrives as OTHERTUN.MP3.
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(folder, "MYSONG1.MP3").toPath()));
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(folder, "OTHERTUN.MP3").toPath()));
        assertTrue("progress " + most[0], most[0] > 1);
        waitFor(() -> playlist().equals("[GONE.MP3, MYSONG1.MP3, OTHERTUN.MP3, SONGA.MP3, SONGC.MP3]"));
    }

    @Test
    public void test9DeleteAllAsksFirst() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> NortaTix.list.setSelectedIndex(0));
        JOptionPane no = clickIntoDialog(SMPlayout.bDel, JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> no.setValue(JOptionPane.NO_OPTION));
        waitFor(() -> !no.isShowing());
        // After No, the half-second pause gives any stray X request time to show in the output.
        // All five tunes remain.
        Thread.sleep(500);
        assertFalse(requests.toString().contains("request X"));
        assertEquals(5, folder.list().length);

        JOptionPane yes = clickIntoDialog(SMPlayout.bDel, JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> yes.setValue(JOptionPane.YES_OPTION));
        waitFor(() -> playlist().equals("[" + SMPlayout.bundle.getString("NoTunes") + "]"));
        assertEquals(0, folder.list().length);
    }

    /** Waits up to 60 seconds for the condition, and fails if it never holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // The condition is checked before each 100 ms sleep, so one that already holds returns at
        // once. A timeout throws the assertion error that fails the calling test.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static void tune(String name, int size) throws Exception
    {
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[size]);
    }

    static File music(String name, int size) throws Exception
    {
        // Seeding Random with the size gives the same content on every run. A fresh temporary
        // folder for each file lets the given names stand unchanged.
        File file = new File(Files.createTempDirectory("music").toFile(), name);
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(file.toPath(), data);
        return file;
    }

    static String playlist()
    {
        return NortaTix.listModel.toString();
    }

    static String icon()
    {
        // Icons are matched by the end of their description, which holds the image file name when
        // the ImageIcon was built from a URL. An icon of any other type fails the cast.
        return ((ImageIcon) SMPlayout.jLabel4.getIcon()).getDescription();
    }

    /** Puts the files into the upload queue through the Select button's file chooser. */
    static void choose(File... files) throws Exception
    {
        // The chooser is modal, so it is opened through clickIntoDialog. The wait expects the
        // queue to hold exactly these files, so the queue must be empty beforehand.
        JFileChooser chooser = clickIntoDialog(SMPlayout.bSelect, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
        waitFor(() -> NortaTix.upListModel.size() == files.length);
    }

    /** Clicks a button that opens a modal dialog, and returns the dialog's component of the type. */
    static <T extends Component> T clickIntoDialog(AbstractButton button, Class<T> type) throws Exception
    {
        // invokeLater, not invokeAndWait: the click opens a modal dialog and does not return until
        // the dialog closes, which would block this thread before it could reach the dialog.
        SwingUtilities.invokeLater(() -> button.doClick());
        return dialog(type);
    }

    /** Waits for a showing dialog that holds a component of the type, and returns that component. */
    static <T extends Component> T dialog(Class<T> type) throws Exception
    {
        // A one-element array, because the lambda cannot assign a local. It keeps the first match,
        // taking showing windows in the order Window.getWindows gives them.
        final Object[] found = new Object[1];
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window.isShowing() && (found[0] = find(window, type)) != null)
                    return true;
            return false;
        });
        return type.cast(found[0]);
    }

    static Window showing(Class<? extends Window> type) throws Exception
    {
        // Unlike dialog, this loop does not stop early, so the last showing window of the type is
        // returned.
        final Window[] found = new Window[1];
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window.isShowing() && type.isInstance(window))
                    found[0] = window;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Depth-first over child components only, not the container itself. Returns the first match in
     * component order, or null when there is none.
     */
    static <T extends Component> T find(Container container, Class<T> type)
    {
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container)
            {
                T inner = find((Container) child, type);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }
}
