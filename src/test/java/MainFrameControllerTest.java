/*
 * Runs a loopback server on port 23078, builds a client the way Main does, and checks its window
 * against lines the server writes and lines the client sends. Each test gets a fresh server,
 * client window and accepted socket from start, and stop disposes of them. Server lines go out
 * through serverSends, window text is polled by waitForText because it shows up asynchronously,
 * and user input goes through type on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays the server on 127.0.0.1:23078 for a client created as Main creates it.
 */
public class MainFrameControllerTest {
	private ServerSocket server;
	private Socket client;
	private BufferedReader in;
	private PrintWriter out;
	private MainFrame frame;

	@Before
	public void start() throws Exception {
		server = new ServerSocket(23078, 1, InetAddress.getByName("127.0.0.1"));
		// The client is built before accept so that its connection waits in the backlog of one;
		// calling accept first would block this thread, the only one that creates the client.
		openClient();
		client = server.accept();
		// With a 5000 ms timeout, in.readLine fails instead of hanging when the client sends
		// nothing.
		client.setSoTimeout(5000);
		in = new BufferedReader(new InputStreamReader(client.getInputStream()));
		out = new PrintWriter(client.getOutputStream(), true);
	}

	private void openClient() {
		new MainFrameController("EPIRC");
		// Disposed frames are not visible, so a window left from an earlier client is skipped.
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame && f.isVisible())
				frame = (MainFrame) f;
	}

	@After
	public void stop() throws Exception {
		frame.dispose();
		client.close();
		server.close();
	}

	private void serverSends(String... lines) {
		for (String line : lines)
			out.print(line + "\n");
		out.flush();
	}

	private void waitForText(String text) throws InterruptedException {
		// At most 100 polls of 50 ms, about five seconds, before the assertion prints the whole
		// text area.
		for (int i = 0; i < 100 && !frame.getArea().getText().contains(text); i++)
			Thread.sleep(50);
		assertTrue(frame.getArea().getText(), frame.getArea().getText().contains(text));
	}

	private void type(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.getField().setText(text);
			JButton valid = frame.getValid();
			// Inside invokeAndWait, the press handler has finished by the time type returns.
			valid.dispatchEvent(new MouseEvent(valid, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, 1, 1, 1, false));
		});
	}

	@Test
	public void nickLineIsShown() throws Exception {
		serverSends("NICK: user1");
		waitForText("==> Your nickname is now user1\n");
	}

	@Test
	public void joinLinesFillTextChannelsAndUsers() throws Exception {
		serverSends("NICK: bob", "JOIN #a bob", "JOIN #a alice", "JOIN #b alice", "JOIN #a");
		// This line has no user, so it is reported as unknown, and since it is sent last its text
		// marks the earlier lines as handled.
		waitForText("==> Unknow Message :JOIN #a\n");
		String text = frame.getArea().getText();
		assertTrue(text, text.contains("==> You join the channel #a\n==> alice join the channel #a\n"));
		assertEquals(Arrays.asList("#a"), Arrays.asList(((DefaultListModel) frame.getChannel().getModel()).toArray()));
		assertEquals(Arrays.asList("bob", "alice"), Arrays.asList(((DefaultListModel) frame.getUsers().getModel()).toArray()));
	}

	@Test
	public void msgLinesPileUpUnderTheNickname() throws Exception {
		serverSends("NICK: bob", "MSG #a alice hi there", "MSG #a alice");
		waitForText("==> Unknow Message :MSG #a alice\n");
		assertEquals("==> Your nickname is now bob\n[#a] alice : hi there\n==> Unknow Message :MSG #a alice\n",
				frame.getArea().getText());
	}

	@Test
	public void plainTextGoesToTheSelectedChannelOnly() throws Exception {
		serverSends("NICK: bob", "JOIN #a bob");
		waitForText("==> You join the channel #a\n");
		type("hi");
		SwingUtilities.invokeAndWait(() -> frame.getChannel().setSelectedValue("#a", false));
		type("");
		type("hello");
		// Neither "hi" typed with no channel selected nor the empty line may reach the socket, so
		// the first line read must be the message to #a.
		assertEquals("/msg #a hello", in.readLine());
	}

	@Test
	public void withoutServerTheWindowSaysSoAndTypingDoesNotFail() throws Exception {
		frame.dispose();
		// With the server closed the new client cannot connect, and stop then disposes that new
		// window.
		server.close();
		openClient();
		waitForText("==> Cannot connect to the server: ");
		type("/join #a");
	}

	@Test
	public void commandIsSentAsTypedOnOneLine() throws Exception {
		type("/join #a");
		assertEquals("/join #a", in.readLine());
	}
}
