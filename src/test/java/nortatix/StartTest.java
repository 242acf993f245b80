package nortatix;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The start without a player: the progress panel, and the search with no emulator listening.
 */
public class StartTest
{
    @Test
    public void progressPanelReachesUProgressAfterASecond() throws Exception
    {
        pFrame panel = new pFrame();
        panel.uProgress = 60;
        panel.start();
        assertEquals(0, panel.pbar.getValue());
        panel.th.join(5000);
        assertEquals(60, panel.pbar.getValue());
    }

    @Test
    public void searchWithoutStackShowsBTstackInRed() throws Exception
    {
        // The emulated stack is chosen, but nothing listens on the port it is pointed at.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));

        NortaTix.main(new String[0]);

        PlayerTest.waitFor(() -> SearchAndSelect.sprogress != null
                && SMPlayout.bundle.getString("BTstack").equals(SearchAndSelect.sprogress.getText()));
        assertEquals(SMPlayout.bundle.getString("BTstack"), SearchAndSelect.sprogress.getText());
        assertEquals(Color.red, SearchAndSelect.sprogress.getForeground());

        // Once that search has ended, a new dialog's start() searches again.
        SearchAndSelect.td.join(5000);
        SwingUtilities.invokeAndWait(() -> new SearchAndSelect().start());
        PlayerTest.waitFor(() -> SMPlayout.bundle.getString("BTstack").equals(SearchAndSelect.sprogress.getText()));
    }
}
