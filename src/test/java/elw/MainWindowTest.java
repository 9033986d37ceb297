/*
 * Each test launches the window through MainWindow.main, finds its fields by walking the component
 * tree, then drives them with synthetic key events and button clicks run on the event dispatch
 * thread. The test checks field contents, dialogs, printed pixels and the log file. The frame and
 * field references are set in start and are used by every test and helper, and stop disposes the
 * window after each test. The log file persists between tests, so log checks compare against the
 * content read before acting.
 */
package elw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window that MainWindow.main opens. Runs under a display (Xvfb on CI) with the
 * working directory in target/, where the log file is written.
 */
public class MainWindowTest {

	/**
	 * Relative, so it resolves against the working directory.
	 */
	private static final Path LOG = Paths.get("ELW-FastWrite-Protokoll.txt");

	private JFrame frame;
	private JTextField zeit;
	private JFormattedTextField rufnr;
	private JTextPane text;

	@Before
	public void start() throws Exception {
		MainWindow.main(new String[0]);
		onEdt(() -> {
			// Windows from earlier tests were disposed and are no longer showing; if several
			// frames show, the last one in getFrames order wins.
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing()) {
					frame = (JFrame) f;
				}
			}
		});
		// find returns the first depth-first match, so this relies on the window holding one
		// formatted field and one text pane.
		rufnr = find(frame, JFormattedTextField.class, null);
		text = find(frame, JTextPane.class, null);
		// A JFormattedTextField is itself a JTextField, hence the c != rufnr check; the time field
		// is the other text field beside it.
		for (Component c : ((Container) rufnr.getParent()).getComponents()) {
			if (c instanceof JTextField && c != rufnr) {
				zeit = (JTextField) c;
			}
		}
	}

	@After
	public void stop() throws Exception {
		onEdt(() -> frame.dispose());
	}

	@Test
	public void mainOpensTheWindow() {
		assertTrue(frame.isShowing());
		assertEquals("ELW FastWrite", frame.getTitle());
	}

	@Test
	public void firstKeyInCallNumberStampsTimeUntilClearAll() throws Exception {
		LocalTime before = LocalTime.now().truncatedTo(ChronoUnit.SECONDS);
		key(rufnr, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '1');
		LocalTime stamp = LocalTime.parse(zeit.getText());
		// before is truncated because the stamp holds whole seconds: at 10:00:00.7, before is
		// 10:00:00 and a stamp of 10:00:00 passes.
		assertTrue(!stamp.isBefore(before) && !stamp.isAfter(LocalTime.now()));

		// A second key must not overwrite a time that is already set.
		onEdt(() -> zeit.setText("kept"));
		key(rufnr, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '2');
		assertEquals("kept", zeit.getText());

		click("Clear All");
		key(rufnr, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '3');
		assertTrue(zeit.getText().matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void saveAppendsEntriesToTheLog() throws Exception {
		String old = log();
		fill("12:00:00", "12-34-56", "first");
		click("Save");
		onEdt(() -> text.setText("second"));
		click("Save");
		assertEquals(old + "Zeit: 12:00:00\nFunkrufnr.: 12-34-56\nText: first\n\n"
				+ "Zeit: 12:00:00\nFunkrufnr.: 12-34-56\nText: second\n\n", log());
	}

	@Test
	public void saveTellsTheUserWhenTheLogCannotBeWritten() throws Exception {
		// A window whose log is /dev/full: every flush fails as on a full disk.
		Files.deleteIfExists(LOG);
		// Needs a system with /dev/full and permission to create symbolic links.
		Files.createSymbolicLink(LOG, Paths.get("/dev/full"));
		// Recreates the window with the link in place; finally removes the link even if start
		// throws.
		onEdt(() -> frame.dispose());
		try {
			start();
		} finally {
			Files.delete(LOG);
		}
		fill("12:00:00", "12-34-56", "lost");
		AbstractButton save = find(frame, AbstractButton.class, "Save");
		// Posted without waiting: invokeAndWait would not return until the click handler does, and
		// the handler may wait on its dialog.
		EventQueue.invokeLater(() -> save.doClick());
		JOptionPane[] pane = new JOptionPane[1];
		// Polls for about five seconds; if no dialog appears, pane[0] stays null and the
		// assertions below throw.
		for (int i = 0; i < 100 && pane[0] == null; i++) {
			Thread.sleep(50);
			onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						pane[0] = find((JDialog) w, JOptionPane.class, null);
						// Closing the dialog lets the click handler finish so stop can dispose the
						// frame.
						w.dispose();
					}
				}
			});
		}
		assertEquals(JOptionPane.ERROR_MESSAGE, pane[0].getMessageType());
		assertTrue(pane[0].getMessage().toString().startsWith("Entry not saved: "));
	}

	@Test
	public void ctrlSSavesAndCtrlNClearsFromTheTextPane() throws Exception {
		String old = log();
		fill("08:15:00", "65-43-21", "keys");
		onEdt(() -> text.requestFocusInWindow());
		// A Ctrl key press carries no character, so CHAR_UNDEFINED; the pane must handle the press
		// itself.
		key(text, KeyEvent.KEY_PRESSED, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED);
		assertEquals(old + "Zeit: 08:15:00\nFunkrufnr.: 65-43-21\nText: keys\n\n", log());

		key(text, KeyEvent.KEY_PRESSED, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_N, KeyEvent.CHAR_UNDEFINED);
		assertEquals("", text.getText());
		assertEquals("", zeit.getText());
		// The empty mask shows spaces in the digit places and keeps its dashes.
		assertEquals("  -  -  ", rufnr.getText());
	}

	@Test
	public void clearTextKeepsHeaderAndClearAllEmptiesAll() throws Exception {
		fill("09:00:00", "11-22-33", "message");
		click("Clear Text");
		assertEquals("", text.getText());
		assertEquals("09:00:00", zeit.getText());
		assertEquals("11-22-33", rufnr.getText());

		onEdt(() -> text.setText("message"));
		click("Clear All");
		assertEquals("", text.getText());
		assertEquals("", zeit.getText());
		assertEquals("  -  -  ", rufnr.getText());
	}

	@Test
	public void callNumberMaskRefusesLettersAndGroupsDigits() throws Exception {
		// The mask drops the letters, and the six digits fill the places left to right.
		for (char c : "a1b23456".toCharArray()) {
			key(rufnr, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, c);
		}
		assertEquals("12-34-56", rufnr.getText());
	}

	@Test
	public void printHelperDrawsPanelScaledIntoImageableArea() throws Exception {
		fill("10:00:00", "12-34-56", "print me");
		PrintHelper helper = new PrintHelper(text.getParent());
		PageFormat pf = new PageFormat();
		// One pixel per point of the default page.
		BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		int[] result = new int[2];
		onEdt(() -> {
			Graphics2D g = page.createGraphics();
			// A white page lets any non-white pixel count as drawn.
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, page.getWidth(), page.getHeight());
			result[0] = helper.print(g, pf, 0);
			result[1] = helper.print(g, pf, 1);
		});
		assertEquals(Printable.PAGE_EXISTS, result[0]);
		assertEquals(Printable.NO_SUCH_PAGE, result[1]);

		// Bounding box of drawn pixels; maxY stays -1 if nothing was drawn.
		int minX = page.getWidth(), maxX = -1, minY = page.getHeight(), maxY = -1;
		for (int y = 0; y < page.getHeight(); y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				// Masks off the alpha byte before comparing with white.
				if ((page.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
			}
		}
		double right = pf.getImageableX() + pf.getImageableWidth();
		// The panel is wider than the imageable area: it fills the width and is not cut off.
		assertTrue(minX >= pf.getImageableX() && minY >= pf.getImageableY());
		// The scale is the smallest of 1, the width ratio and the height ratio; a panel 500 wide
		// in an area 400 wide gives 0.8 and ends at the right edge, with 2 pixels allowed for
		// rounding.
		assertTrue(maxX < right && maxX >= right - 2);
		assertTrue(maxY < pf.getImageableY() + pf.getImageableHeight());
		assertNotEquals(-1, maxY);
	}

	private void fill(String time, String callNumber, String message) throws Exception {
		onEdt(() -> {
			zeit.setText(time);
			rufnr.setText(callNumber);
			text.setText(message);
		});
	}

	private void click(String label) throws Exception {
		AbstractButton button = find(frame, AbstractButton.class, label);
		onEdt(() -> button.doClick());
	}

	private void key(Component target, int id, int modifiers, int code, char ch) throws Exception {
		// dispatchEvent delivers straight to the target, whatever has the focus.
		onEdt(() -> target.dispatchEvent(new KeyEvent(target, id, System.currentTimeMillis(), modifiers, code, ch)));
	}

	private static String log() throws Exception {
		// A missing log reads as empty, so comparisons work on a first run.
		return Files.exists(LOG) ? new String(Files.readAllBytes(LOG), StandardCharsets.UTF_8) : "";
	}

	private static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run, so the caller sees its effects; exceptions thrown in r reach the
		// caller wrapped in InvocationTargetException.
		EventQueue.invokeAndWait(r);
	}

	private static <T extends Component> T find(Container root, Class<T> type, String label) {
		for (Component c : root.getComponents()) {
			// A label is only checked on buttons, so pass one only with a button type; a null
			// label takes the first component of that type.
			if (type.isInstance(c) && (label == null || label.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no component in the subtree matches.
		return null;
	}
}
