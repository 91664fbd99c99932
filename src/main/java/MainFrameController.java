/*
 * Runs the chat client's logic. It builds the window, hooks up the quit item and the send button,
 * and opens a socket to a server on the local machine at port 23078. Only if that succeeds does it
 * start a thread that reads server lines until the stream ends. Each line is dispatched by its
 * prefix: NICK stores the nickname, JOIN updates the user and channel lists, and MSG prints a chat
 * line, while other lines are ignored. Pressing send turns plain text into a /msg to the selected
 * channel and passes slash commands through unchanged.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.DefaultListModel;
import javax.swing.JMenuItem;

public class MainFrameController implements Runnable{
    private MainFrame view;
    private Thread listen;
    private String nick;
    private Socket s;
    private DataOutputStream writer;
    public MainFrameController(String name) {
    	view = new MainFrame(name);
    	// Listeners are attached before connecting so the window works even when the connection
    	// fails; the window is shown last.
    	connectListener();
    	connect();
    	if (s != null)
    		getListen().start();
    	view.setVisible(true);
    }

    private void connect() {
    	try {
			// On failure s stays null, the window says so and nothing is read or sent.
			s = new Socket("127.0.0.1", 23078);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Only this branch reports to the window; an unknown host is just printed.
			view.getArea().append("==> Cannot connect to the server: " + e.getMessage() + "\n");
		}
    }
    
	public void run() {
		listenAndPlay();
	}
    
    private void listenAndPlay() {
    	try {
			BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String tmp;
			// readLine returns null when the server closes the connection, which ends the loop and
			// with it the reader thread.
			while ((tmp = br.readLine()) != null)
				parseLine(tmp);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Expects "JOIN <channel> <nick>". For example, "JOIN #a bob" reports that bob joined #a.
	 */
	private void joinChan(String tmp) {
		String[] s = tmp.split(" ");
		if (s.length < 3)
			view.getArea().append("==> Unknow Message :" + tmp + "\n");
		else {
			DefaultListModel users = (DefaultListModel) view.getUsers().getModel();
			// A nick already in the list is not added again, so repeated joins leave a single
			// entry.
			if (!users.contains(s[2]))
				users.addElement(s[2]);
			// Only a join by the nick from the latest NICK line adds the channel to the channel
			// list. Before any NICK line arrives, nick is null, so every join is reported as
			// another user's.
			if (s[2].equals(nick)) {
				((DefaultListModel) view.getChannel().getModel()).addElement(s[1]);
				view.getArea().append("==> You join the channel " + s[1] + "\n");
			}
			else
				view.getArea().append("==> " + s[2] + " join the channel " + s[1] + "\n");
		}
	}

	/**
	 * Expects "MSG <channel> <nick> <text>". For example, "MSG #a bob hi" shows "[#a] bob : hi".
	 */
	private void showMsg(String tmp) {
		// The limit of 4 keeps spaces in the text: "MSG #a bob hi there" gives s[3] = "hi there".
		String[] s = tmp.split(" ", 4);
		if (s.length < 4)
			view.getArea().append("==> Unknow Message :" + tmp + "\n");
		else
			view.getArea().append("[" + s[1] + "] " + s[2] + " : " + s[3] + "\n");
	}

	private void parseLine(String tmp) {
		if (tmp.startsWith("NICK")) {
			// Skips the four letters and two more characters, so "NICK :bob" yields "bob".
			nick = tmp.substring("NICK".length() + 2);
			view.getArea().append("==> Your nickname is now " + nick + "\n");
		}
		else if (tmp.startsWith("JOIN")) 
			joinChan(tmp);
		else if (tmp.startsWith("MSG"))
			showMsg(tmp);
	}

	private Thread getListen() {
		if (listen == null)
			listen = new Thread(this);
		return listen;
	}
    
    private void connectListener() {
    	((JMenuItem)view.getMenuItems().get("Quitter")).addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) { }
			public void mouseEntered(MouseEvent e) { }
			public void mouseExited(MouseEvent e) { }
			public void mousePressed(MouseEvent e) {
				System.exit(0);
			}
			public void mouseReleased(MouseEvent e) { }
    	});
    	view.getValid().addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) { }
			public void mouseEntered(MouseEvent e) { }
			public void mouseExited(MouseEvent e) { }
			// Sends the field's current text on press; the field itself is left unchanged.
			public void mousePressed(MouseEvent e) {
				send_msg(view.getField().getText());
			}
			public void mouseReleased(MouseEvent e) { }
    	});
    }
    
    private DataOutputStream getWriter() {
    	try {
			// Created on the first send and reused for every later write on the same socket.
			if (writer == null)
				writer = new DataOutputStream(s.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return writer;
    }
    
    private void send(String s) {
    	try {
	    	// Sends nothing before a connection exists or for empty text; each message gets a
	    	// trailing newline as its line terminator.
	    	if (this.s != null && !s.equals("") && s != null)
				getWriter().writeBytes(s + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    // Input starting with '/' is a command and is sent as typed
    private Boolean isMsg(String str) {	
    	if (str != null && !str.equals("") && str.charAt(0) == '/')
    		return false;
    	return true;
    }
    
    private void send_msg(String msg) {
    	if (isMsg(msg)) {
    		String chan = (String) view.getChannel().getSelectedValue();
    		// Plain text needs a selected channel. With #a selected, "hello" is sent as "/msg #a
    		// hello"; with no channel selected, nothing is sent.
    		if (msg != null && !msg.equals("") && chan != null)
    			send("/msg " + chan + " " + msg);
    	}
    	else
    		send(msg);
    }
}
