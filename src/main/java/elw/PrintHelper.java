package elw;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints one component on a single page, scaled down to fit the page's imageable area
 */
public class PrintHelper implements Printable {

	private Component comp;

	public PrintHelper(Component comp) {
		this.comp = comp;
	}

	/**
	 * Shows the print dialog and prints when the user confirms it
	 */
	public void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				System.err.println(e.getMessage());
			}
		}
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
		// Everything fits on page 0, so any later index ends the job.
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2d = (Graphics2D) g;
		// Translate before scaling, so the margin offset stays in page units.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		// Shrinks only, never enlarges: a 900-wide component on a 450-wide imageable area gets
		// scale 0.5.
		double scale = Math.min(1, Math.min(pf.getImageableWidth() / comp.getWidth(),
				pf.getImageableHeight() / comp.getHeight()));
		g2d.scale(scale, scale);
		comp.printAll(g2d);
		return PAGE_EXISTS;
	}
}
