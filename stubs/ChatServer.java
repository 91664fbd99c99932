// Stand-in for the chat server that the client connects to; it is not part of the client.
// It speaks the line forms that MainFrameController reads. Start it with: java stubs/ChatServer.java
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ChatServer implements Runnable {
	// Members of each channel; every access holds the lock of this map.
	private static final Map<String, Set<ChatServer>> channels = new HashMap<>();
	private static int count;
	private final Socket socket;
	private final PrintWriter out;
	private String nick;

	private ChatServer(Socket socket, String nick) throws IOException {
		this.socket = socket;
		this.out = new PrintWriter(socket.getOutputStream());
		this.nick = nick;
	}

	public static void main(String[] args) throws IOException {
		try (ServerSocket server = new ServerSocket(23078, 50, InetAddress.getByName("127.0.0.1"))) {
			while (true) {
				ChatServer conn = new ChatServer(server.accept(), "user" + (++count));
				conn.send("NICK: " + conn.nick);
				new Thread(conn).start();
			}
		}
	}

	public void run() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
			String line;
			while ((line = in.readLine()) != null)
				handle(line);
		} catch (IOException e) {
			// The client is gone: it leaves its channels below.
		}
		synchronized (channels) {
			for (Set<ChatServer> members : channels.values())
				members.remove(this);
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private void handle(String line) {
		String[] p = line.split(" ", 3);
		synchronized (channels) {
			if (p[0].equals("/nick") && p.length > 1) {
				nick = p[1];
				send("NICK: " + nick);
			}
			else if (p[0].equals("/join") && p.length > 1) {
				Set<ChatServer> members = channels.computeIfAbsent(p[1], k -> new LinkedHashSet<>());
				if (members.contains(this))
					return;
				for (ChatServer m : members)
					send("JOIN " + p[1] + " " + m.nick);
				members.add(this);
				for (ChatServer m : members)
					m.send("JOIN " + p[1] + " " + nick);
			}
			else if (p[0].equals("/msg") && p.length > 2)
				for (ChatServer m : channels.getOrDefault(p[1], Set.of()))
					m.send("MSG " + p[1] + " " + nick + " " + p[2]);
		}
	}

	private void send(String line) {
		out.print(line + "\n");
		out.flush();
	}
}
