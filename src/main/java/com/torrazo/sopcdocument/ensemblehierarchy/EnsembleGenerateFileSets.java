/*
 * Offers two file sets for a nested-ensemble module, one for VHDL and one for Verilog, each naming
 * a synthesis and a simulation purpose. Generation opens a "report.htm" stream from the callbacks,
 * falling back to a discarding stream if that fails. It writes an HTML header with a style sheet
 * copied from the classpath, then validates the ensemble and passes the module and its
 * IModuleSystem2 extension to EntityHDLWriter. Messages go through a DumpLogger that forwards each
 * to the original logger and also writes non-progress, non-empty ones into the report. An
 * Exception during generation is logged with its stack trace rather than thrown, and the report
 * then gets its footer and is closed.
 */
package com.torrazo.sopcdocument.ensemblehierarchy;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.hdlwriter.EntityHDLWriter;
import com.torrazo.hdlwriter.EntityHdlOptions;
import com.torrazo.sopcmodel.util.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EnsembleGenerateFileSets implements IModuleGenerateFileSets {

	/**
	 * generateSet casts this to EnsembleInstance; any other module type fails there, and the
	 * failure is logged as a generation exception.
	 */
	private IModule system;
	
	public EnsembleGenerateFileSets(IModule module) {
		system = module;
	}

	@Override
	public List<IFileSet> getAvailableFilesets() {
		// A new list is built on each call and wrapped as unmodifiable.
		List<IFileSet> filesets = new ArrayList<IFileSet>(2);
		filesets.add(new SopcFileSet(EFilesetPurpose.SYNTH_VHDL, EFilesetPurpose.SIM_VHDL));
		filesets.add(new SopcFileSet(EFilesetPurpose.SYNTH_VERILOG, EFilesetPurpose.SIM_VERILOG));
		return Collections.unmodifiableList(filesets);
	}
	
	class SopcFileSet implements IFileSet {
		private EFilesetPurpose[] purposes;
		
		public SopcFileSet(EFilesetPurpose ... purposes) {
			this.purposes = purposes;
		}
		
		@Override
		public String getDisplayName() {
			return null;
		}

		@Override
		public Collection<EFilesetPurpose> getPurpose() {
			return Arrays.asList(purposes);
		}
		
		@Override
		public void generate(String outputName, IMessageLogger logger,
				IGenerateCallbacks link) {
			// Only the first purpose drives generation: the VHDL set generates with SYNTH_VHDL,
			// and SIM_VHDL appears only in getPurpose.
			generateSet( outputName, logger, link, purposes[0]);
		}
	}

	void generateSet(String outputName, IMessageLogger origLogger,
			IGenerateCallbacks link, final EFilesetPurpose purpose) {
		OutputStream logOutStream = null;
		try {
			logOutStream = link.getOutputStream("report.htm", FileType.OTHER, IGenerateCallbacks.FileCategory.REPORT);
		} catch (Exception e) {
			logException(origLogger, e);
			// The failure can only go to the original logger because DumpLogger does not exist
			// yet; the no-op sink lets the rest of the report code run unchanged.
			logOutStream = new OutputStream(){
				@Override
				public void write(int b) throws IOException {}};
		}
		PrintStream logStream = new PrintStream(logOutStream);
		logStream.println("<html>");
		logStream.println("<head>");
		// outputName is escaped because it is placed inside HTML.
		logStream.println(String.format("<title>Generation report for %s</title>", escapeHtml(outputName)));
		logStream.println("<meta http-equiv=\"Content-Style-Type\" content=\"text/css\">");
		logStream.println("<style type=\"text/css\">");
		copyStyleSheet(logStream);
		logStream.println("</style>");
		logStream.println("</head>");
		logStream.println("<body>");
		logStream.println(String.format("<h1>Generation report for %s</h1>", escapeHtml(outputName)));
		// Created after the header is written, so every message it records lands inside the body.
		DumpLogger logger = new DumpLogger(origLogger, logStream);
		
		logger.logMessage(EMessageLevel.Info, "Starting generation");
		try 
		{
			((EnsembleInstance)system).getEnsemble().validate(null);
			IModuleSystem2 system2 = (IModuleSystem2)system.getExtension(IModuleSystem2.class);
			EntityHdlOptions options = new EntityHdlOptions(purpose);
			options.setHeaderComment(EnsembleMessages.HDL_HEADER_COMMENT.toString());
			EntityHDLWriter.writeHDL(outputName,
					system, system2, options, link, logger, null);
		} catch (Exception e) {
			// Going through the DumpLogger puts the error and each stack frame both into the
			// original logger and into the report.
			logException(logger, e);
		}
		logger.logMessage(EMessageLevel.Info, "Finished generation");
		logStream.println("</body>");
		logStream.println("</html>");
		// Closing the PrintStream also closes the stream obtained from the callbacks.
		logStream.close();
	}

	private void logException(IMessageLogger logger, Exception e) {
		String format = "Generation exception: %s";
		String description = String.format(format, e.toString());
		logGenerationMessage(logger, EMessageLevel.Error, description);
		StackTraceElement[] stack = e.getStackTrace();
		// Each stack frame becomes its own Error-level message after the summary line.
		for ( StackTraceElement element: stack)
		{
			logGenerationMessage(logger, EMessageLevel.Error, element.toString());
		}
	}

	private void logGenerationMessage(IMessageLogger logger, EMessageLevel level, String description) {
		Message m = Message.create(EMessageID.GenerationRelated);
		m.setLevel(level);
		m.setProblemDescription(description);
		m.setObject(system);
		m.setObjectName(system.getElementClass().getName());
		logger.receiveMessage(m);
	}

	private void copyStyleSheet(PrintStream logStream) {
		String className = EnsembleGenerateFileSets.class.getName();
		// The +1 keeps the trailing dot; for a class with no package lastIndexOf gives -1, so the
		// prefix is empty and the resource is looked up at the classpath root.
		int lastDot = className.lastIndexOf('.') + 1;
		// Builds a classpath path in this class's package, for example
		// "com/torrazo/sopcdocument/ensemblehierarchy/report_style.css".
		String resourceName = className.substring(0, lastDot).replace('.', '/') + "report_style.css";
		InputStream istream = EnsembleGenerateFileSets.class.getClassLoader().getResourceAsStream(resourceName);
		// A missing style sheet just leaves the style block empty.
		if (istream == null) { return; }
		// The reader uses the platform default charset; a read error stops copying silently,
		// leaving whatever lines were already written.
		try (BufferedReader pin = new BufferedReader(new InputStreamReader(istream))) {
			String line;
			do {
				line = pin.readLine();
				if (line != null) {
					logStream.println(line);
				}
			} while (line != null);
		} catch (IOException e) {
			// ignore
		}
	}

	//===========================================
	// A logger that passes messages on to its parent
	//   and also writes them into the report.
	//
	private static class DumpLogger implements IMessageLogger {
	
		private IMessageLogger parent;
		private PrintStream logStream;
		
		
		public DumpLogger(IMessageLogger parent, PrintStream logStream) {
			this.parent = parent;
			this.logStream = logStream;
		}
		
		@Override
		public void receiveMessage(IMessage message)
		{
			parent.receiveMessage(message);
			EMessageLevel level = message.getLevel();
			// Progress messages still reach the parent but are left out of the report.
			if (level == EMessageLevel.Progress) { return; }
			
			String text = message.getProblemDescription();
			if (text == null || text.length() == 0) {
				return;
			}
			logMessage(level, text);
		}
		
		void logMessage( EMessageLevel level, String text) {
			// The level names both the CSS class and the prefix, so an Error message becomes a div
			// of class "mError" whose text starts "Error: "; only the message text is escaped.
			logStream.println(String.format("<div class=\"m%s\">%s: %s</div>",
					level.toString(), level.toString(), escapeHtml(text)) );
		}
	}

	private static String escapeHtml(String text) {
		// String.valueOf turns null into "null". Ampersands are replaced first so the entities
		// added afterwards are not escaped again, so "a<b & c" becomes "a&lt;b &amp; c".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
