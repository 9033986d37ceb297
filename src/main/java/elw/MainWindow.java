/*
 * A Swing window for recording entries: a time field, a masked number field and a free-text pane,
 * which Save appends to a text file in the working directory. The constructor opens that file for
 * appending before building the interface, so every handler can rely on the writer existing. The
 * first key typed into the number field after startup or Clear All stamps the current time,
 * tracked by the shared newText flag. Ctrl+S and Ctrl+N work anywhere in the window and run the
 * same save and clear-all steps as the buttons.
 */
package elw;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.MaskFormatter;

public class MainWindow {

	private JFrame frame;
	private JTextField textField_zeit;
	private JLabel lblZeit;
	private JFormattedTextField textField_rufnr;
	private JTextPane textPane;
	private JPanel panel_text;
	/**
	 * True until the first key is typed into the number field; only clearAll sets it back to true.
	 */
	public boolean newText = true;
	/**
	 * Opened once in the constructor and reused by every save.
	 */
	private BufferedWriter out;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// A look-and-feel failure is only printed, and the application continues with the default
		// look and feel.
		try {
			// Set System L&F
		    UIManager.setLookAndFeel(
		        UIManager.getSystemLookAndFeelClassName());
		}
		catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
		} 
		// The window is created and shown on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MainWindow window = new MainWindow();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public MainWindow() {
		try {
			// Append mode keeps entries from earlier runs, and the relative path resolves against
			// the working directory. If opening fails the program exits, so initialize never runs
			// without a writer.
			FileWriter fw = new FileWriter(new File("./ELW-FastWrite-Protokoll.txt"), true);
			out = new BufferedWriter(fw);
			
		} catch (IOException e) {
			System.err.println(e.getMessage());
			System.exit(-1);
		}
		initialize();
	}
	
	/**
	 * Create a separate printjob for the given component
	 * and send it to the printer
	 * 
	 * @param comp
	 */
	public void printPanel(Component comp) {
		   PrintHelper myPrintJob = new PrintHelper(comp);
		   myPrintJob.print();
	}
	
	/**
	 * Only panel_text is printed, which holds the labels, fields and text pane but not the
	 * buttons, since those are added directly to the content pane.
	 */
	public void print() {
		printPanel(panel_text);
	}
	
	public void save() {
		
	      // Example entry: "Zeit: 12:05:30\nFunkrufnr.: 12-34-56\nText: hello\n\n", with the blank
	      // line separating entries. The fields are not cleared afterwards.
	      String msg = "Zeit: " + textField_zeit.getText() + "\n"
	    		  + "Funkrufnr.: " + textField_rufnr.getText() + "\n"
	    		  + "Text: " + textPane.getText() + "\n\n";
	      
	      try {
			System.out.println(msg);
			out.write(msg);
			// Flushing makes each entry reach the file immediately instead of waiting in the
			// buffer.
			out.flush();
		} catch (IOException e) {
			System.err.println(e.getMessage());
			// On failure the fields keep their contents, so the user can try saving again.
			JOptionPane.showMessageDialog(frame, "Entry not saved: " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
		}

	}
	
	public void setCurrentTime() {
		// Stores time of day only, on a 24-hour clock, with no date.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time = sdf.format(new Date());
        textField_zeit.setText(time);
	}
	
	public void clearTextPane() {
		textPane.setText("");
		textPane.requestFocusInWindow();
	}

	public void clearAll() {
		clearTextPane();
		textField_zeit.setText("");
		textField_rufnr.setText("");
		// Re-arms the time stamp, so the next key typed into the number field records a fresh
		// time.
		newText = true;
		focusFunkrufnr();
	}
	
	public void focusFunkrufnr() {
		textField_rufnr.requestFocusInWindow();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame("ELW FastWrite");
		frame.setBounds(100, 100, 712, 371);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The null layout means every component sits at fixed pixel bounds, and resizing the frame
		// does not move anything.
		frame.getContentPane().setLayout(null);
		frame.addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowOpened(WindowEvent e) {
		    	// Puts the cursor in the number field as soon as the window appears, so typing
		    	// starts there.
		    	focusFunkrufnr();
		    }
		});
		
		JButton btnPrint = new JButton("Print");
		btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				print();
			}
		});

		btnPrint.setBounds(153, 277, 133, 44);
		frame.getContentPane().add(btnPrint);
		
		JButton btnClearText = new JButton("Clear Text");
		btnClearText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearTextPane();
			}
		});
		btnClearText.setBounds(553, 275, 133, 48);
		frame.getContentPane().add(btnClearText);
		
		JButton btnClearAll = new JButton("Clear All");
		btnClearAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearAll();
			}
		});
		btnClearAll.setBounds(410, 277, 133, 44);
		frame.getContentPane().add(btnClearAll);
		

		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(10, 277, 133, 44);
		frame.getContentPane().add(btnSave);
		
		KeyStroke keySave = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK);
		KeyStroke keyClear = KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK);
		Action performSave = new AbstractAction("Save") {
		    private static final long serialVersionUID = 6208086806981002458L;
		    public void actionPerformed(ActionEvent e) {
		    	save();
		    }
		};
		Action performClear = new AbstractAction("Clear") {
			private static final long serialVersionUID = 3922563682413012767L;
		    public void actionPerformed(ActionEvent e) {
		    	clearAll();
		    }
		};
		// Button without bounds; it only carries the Ctrl+S / Ctrl+N key bindings for the whole window
		JButton btnPerformSave = new JButton(performSave);
		// These action names must match the ones the input map entries below point to.
		btnPerformSave.getActionMap().put("performSave", performSave);
		btnPerformSave.getActionMap().put("performClear", performClear);
		// WHEN_IN_FOCUSED_WINDOW makes the keystrokes fire whichever component in the window has
		// focus, including the text pane.
		btnPerformSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keySave, "performSave");
		btnPerformSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyClear, "performClear");
		frame.getContentPane().add(btnPerformSave);
		
		panel_text = new JPanel();
		panel_text.setBounds(0, 0, 696, 264);
		frame.getContentPane().add(panel_text);
		panel_text.setLayout(null);
		
		lblZeit = new JLabel("Zeit");
		lblZeit.setBounds(10, 11, 18, 14);
		panel_text.add(lblZeit);
		
		textField_zeit = new JTextField();
		textField_zeit.setBounds(81, 8, 86, 20);
		panel_text.add(textField_zeit);
		textField_zeit.setColumns(10);
		
		JLabel lblFunkrufnr = new JLabel("Funkrufnr.");
		lblFunkrufnr.setBounds(10, 42, 51, 14);
		panel_text.add(lblFunkrufnr);
		
		// The mask accepts six digits with fixed hyphens. For example, typing 123456 shows
		// 12-34-56.
		textField_rufnr = new JFormattedTextField(createFormatter("##-##-##"));
		textField_rufnr.setBounds(81, 39, 86, 20);
		panel_text.add(textField_rufnr);
		textField_rufnr.addKeyListener(new KeyAdapter()
		{
		    public void keyTyped(KeyEvent event)
		    {
		        // keyTyped fires for every character typed, but the flag lets only the first one
		        // stamp the time until clearAll resets it.
		        if (newText)
		        {
		        	setCurrentTime();
		            newText = false;
		        }

		    }
		});
		textField_rufnr.setColumns(10);
		
		JLabel lblText = new JLabel("Text");
		lblText.setBounds(10, 70, 22, 14);
		panel_text.add(lblText);
		
		textPane = new JTextPane();
		textPane.setBounds(81, 70, 605, 183);
		panel_text.add(textPane);
		
		JLabel lblWebsite = new JLabel("AuthorSite.example");
		lblWebsite.setBounds(308, 292, 78, 14);
		frame.getContentPane().add(lblWebsite);
		lblWebsite.setEnabled(false);
	}
	
	/**
	 * MaskFormatter throws ParseException for a malformed mask, and the program then exits, so
	 * callers never receive null.
	 */
	protected MaskFormatter createFormatter(String s) {
		MaskFormatter formatter = null;
		try {
			formatter = new MaskFormatter(s);
		} catch (ParseException exc) {
			System.err.println("formatter is bad: " + exc.getMessage());
			System.exit(-1);
		}
		return formatter;
	}
}
