/*
 * Builds the chat window: a channel list on the left, a read-only message area in the middle, a
 * user list on the right, and an input field with a send button along the bottom, plus a menu with
 * a quit item. Each component is created by its getter on the first call and reused after that, so
 * the layout code and the controller share the same instances. The constructor assembles
 * everything through buildGui. The menu entries are stored in a table under their labels so the
 * controller can attach listeners to them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Both lists use a DefaultListModel, which the controller casts back to when it adds channels
	 * and users.
	 */
	private JList channel, users;
    private JTextField field;
    private JTextArea area;
    private JMenuBar menu;
    private JButton valid;
    private JPanel panel;
    /**
     * Keys are the menu labels "Quitter" and "Fichier"; the controller looks up "Quitter" to
     * attach its exit handler.
     */
    private Hashtable<String, Object> menuItems = new Hashtable<String, Object>();

    public MainFrame(String title)
        	throws HeadlessException {
    	super(title);
    	buildGui();
    }

    public JList getChannel() {
    	if (channel == null) {
    		channel = new JList(new DefaultListModel());
    		channel.setBorder(new LineBorder(Color.BLACK));
    	}
    	return channel;
    }

    public JList getUsers() {
    	if (users == null) {
    		users = new JList(new DefaultListModel());
    		users.setBorder(new LineBorder(Color.BLACK));
    	}
    	return users;
   }

    public JTextArea getArea() {
    	if (area == null) {
    		area = new JTextArea();
    		area.setBorder(new LineBorder(Color.BLACK));
    		// Not editable, so text only arrives by appending from code, but enabled so it is not
    		// drawn as a disabled control.
    		area.setEditable(false);
    		area.setEnabled(true);
    	}
    	return area;
    }

    public JTextField getField() {
    	if (field == null) {
    		field = new JTextField();
    		field.setEditable(true);
    		field.setBorder(new LineBorder(Color.BLACK));
    	}
    	return field;
    }
    
    public JButton getValid() {
    	if (valid == null) {
    		valid = new JButton("Envoyer");
    		valid.setBorder(new LineBorder(Color.BLACK));
    	}
    	return valid;
    }
    
    /**
     * menuItems is set at declaration, so this returns the table that getMenu filled.
     */
    public Hashtable<String, Object> getMenuItems() {
    	if (menuItems == null) {
    		menuItems = new Hashtable<String, Object>();
    	}
    	return menuItems;
    }
    
    /**
     * Puts the menu and its item into menuItems while building the bar, so the table is filled
     * only once getMenu has run, which buildGui does during construction.
     */
    private JMenuBar getMenu() {
         if (this.menu == null) {
        	 this.menu = new JMenuBar();
             JMenu fichier = new JMenu("Fichier");
             JMenuItem quitter = new JMenuItem("Quitter");
             fichier.add(quitter);
             getMenuItems().put("Quitter", quitter);
             this.menu.add(fichier);
             getMenuItems().put("Fichier", fichier);
         }
         return this.menu;
     }
    
    /**
     * Nests three BorderLayout panels: each list sits under its title label, and the field takes
     * the spare width beside the button on the east.
     */
    private JPanel getPanel() {
    	if (panel == null) {
    		panel = new JPanel();
    		JPanel p1, p2, p3;
    		p1 = new JPanel();
    		p1.setLayout(new BorderLayout());
    		JLabel lab2 = new JLabel("    Channels    ");
    		lab2.setBorder(new LineBorder(Color.BLACK));
    		p1.add(lab2, BorderLayout.NORTH);
    		p1.add(getChannel(), BorderLayout.CENTER);
    		p2 = new JPanel();
    		p2.setLayout(new BorderLayout());
    		JLabel lab1 = new JLabel("      Users      ");
    		lab1.setBorder(new LineBorder(Color.BLACK));
    		p2.add(lab1, BorderLayout.NORTH);
    		p2.add(getUsers(), BorderLayout.CENTER);
    		p3 = new JPanel();
    		p3.setLayout(new BorderLayout());
    		p3.add(getField(), BorderLayout.CENTER);
    		p3.add(getValid(), BorderLayout.EAST);
    		panel.setLayout(new BorderLayout());
    		panel.add(p1, BorderLayout.WEST);
    		panel.add(getArea(), BorderLayout.CENTER);
    		panel.add(p2,  BorderLayout.EAST);
    		panel.add(p3, BorderLayout.SOUTH);
    	}
    	return panel;
    }
    
    private void buildGui() {
    	this.setJMenuBar(getMenu());
        setContentPane(getPanel());
        setSize(new Dimension(800, 600));
    	// EXIT_ON_CLOSE ends the whole process when the window closes, which has the same effect
    	// as the quit item.
    	setDefaultCloseOperation(EXIT_ON_CLOSE);
    }
}
