/*
 * Stand-in for the portable music player, a device these machines lack. It is not the player's
 * firmware: a plain program that hosts BlueCove's emulated stack, offers the serial port service
 * and answers the link's requests from the files in a folder.
 *
 * Run with bluecove and bluecove-emu on the class path:
 *   java -cp CLASSPATH -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true
 *        -Dbluecove.emu.rmiRegistryHost=localhost stubs/Player.java FOLDER
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class Player
{
    private static final int BLOCK = 8192;
    private static final int BYTES_A_SECOND = 16000;

    private final File folder;
    private DataInputStream in;
    private OutputStream out;

    // Play state of the first tune
    private String tune;
    private boolean playing;
    private long playedMillis;
    private long startedAt;

    Player(File folder)
    {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException
    {
        Player player = new Player(new File(args[0]));
        player.folder.mkdirs();

        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:" + new UUID(0x1101) + ";name=Player");
        System.out.println("Player ready at " + LocalDevice.getLocalDevice().getBluetoothAddress());

        while (true)
        {
            StreamConnection connection = notifier.acceptAndOpen();
            System.out.println("connected");
            try
            {
                player.serve(connection);
            }
            catch (IOException ex)
            {
                System.out.println("connection lost: " + ex);
            }
            connection.close();
            System.out.println("disconnected");
        }
    }

    private void serve(StreamConnection connection) throws IOException
    {
        in = connection.openDataInputStream();
        out = connection.openOutputStream();

        int b;
        while ((b = in.read()) != -1)
        {
            // A request starts with 0x7F '>' and a letter.
            if (b != 0x7F || in.read() != '>')
                continue;
            int letter = in.read();
            System.out.println("request " + (char) letter);
            switch (letter)
            {
                case 'L': in.read(); list(); break;
                case 'A': upload(); break;
                case 'D': delete(); break;
                case 'X': in.read(); deleteAll(); break;
                case 'R': in.read(); resume(); break;
                default: break;
            }
        }
    }

    private String[] tunes()
    {
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    private void reply(String line) throws IOException
    {
        out.write((line + "\r\n").getBytes("ISO-8859-1"));
        out.flush();
    }

    private void list() throws IOException
    {
        String[] names = tunes();
        if (names.length == 0)
        {
            reply("@&");
            return;
        }
        for (String name : names)
            reply("@2" + name);
        reply("@+");
    }

    // Name up to 0x00 0x7F; the size as 8 bytes; then the data in blocks, each answered.
    private void upload() throws IOException
    {
        StringBuilder name = new StringBuilder();
        int b;
        while ((b = in.read()) != 0x00)
            name.append((char) b);
        in.read();
        reply("@+");

        long size = in.readLong();
        reply("@+");

        FileOutputStream file = new FileOutputStream(new File(folder, name.toString()));
        byte[] buf = new byte[BLOCK];
        long left = size;
        while (left > 0)
        {
            int n = (int) Math.min(BLOCK, left);
            in.readFully(buf, 0, n);
            file.write(buf, 0, n);
            left -= n;
            reply(left > 0 ? "@+" : "@#");
        }
        file.close();
        System.out.println("stored " + name + " " + size + " bytes");
    }

    // The name has no terminator: it ends three characters after its dot.
    private void delete() throws IOException
    {
        StringBuilder name = new StringBuilder();
        int b;
        while ((b = in.read()) != '.')
            name.append((char) b);
        name.append('.');
        for (int i = 0; i < 3; i++)
            name.append((char) in.read());
        boolean deleted = new File(folder, name.toString()).delete();
        System.out.println("deleted " + name + " " + deleted);
        reply("@+");
    }

    private void deleteAll() throws IOException
    {
        for (String name : tunes())
            new File(folder, name).delete();
        reply("@&");
    }

    // Toggles playing and paused of the first tune; the position runs 0..80 over the tune.
    private void resume() throws IOException
    {
        String[] names = tunes();
        if (names.length == 0)
        {
            reply("@&");
            return;
        }
        long now = System.currentTimeMillis();
        if (!names[0].equals(tune))
        {
            tune = names[0];
            playing = false;
            playedMillis = 0;
        }
        if (playing)
            playedMillis += now - startedAt;
        else
            startedAt = now;
        playing = !playing;

        long played = playedMillis + (playing ? now - startedAt : 0);
        long length = Math.max(1, new File(folder, tune).length());
        int position = (int) Math.min(80, played * BYTES_A_SECOND / 1000 * 80 / length);

        reply("@+");
        reply("@2" + tune);
        reply("@1" + (playing ? "T" : "P") + (char) (0x10 + 80 - position));
    }
}
