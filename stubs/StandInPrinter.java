// Stand-in printer for machines without one: a print service lookup offering one printer, also
// the default, that writes each job as PostScript to printout.ps in the working directory. The
// JDK's own PostScript stream print service does the rendering.

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

public class StandInPrinter extends PrintServiceLookup {

	public PrintService getDefaultPrintService() {
		// A fresh service per lookup, so each job gets its own stream. The file is opened on the
		// first byte written, so a cancelled job leaves it as it was.
		OutputStream out = new OutputStream() {
			private OutputStream file;

			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				if (file == null) {
					file = new FileOutputStream("printout.ps");
				}
				file.write(b, off, len);
			}
		};
		return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript")[0]
				.getPrintService(out);
	}

	public PrintService[] getPrintServices() {
		return getPrintServices(null, null);
	}

	/**
	 * Attributes are ignored here, unlike the platform lookup, which also filters by them.
	 */
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		PrintService service = getDefaultPrintService();
		if (flavor != null && !service.isDocFlavorSupported(flavor)) {
			return new PrintService[0];
		}
		return new PrintService[] { service };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}
}
