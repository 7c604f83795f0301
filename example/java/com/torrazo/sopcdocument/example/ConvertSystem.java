package com.torrazo.sopcdocument.example;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcdocument.ReadDocument;
import com.torrazo.sopcdocument.ReadPTF;
import com.torrazo.sopcdocument.WriteDocument;
import com.torrazo.sopclibrary.Librarian;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.Message;

import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads the system file named on the command line (a .ptf file is imported, any other is read as
 * a system document) with the stand-in component library, and writes it as a system document to
 * standard output. Warnings and errors go to standard error.
 */
public class ConvertSystem
{
    public static void main(String[] args) throws Exception
    {
        // The file name in args[0] is required; with no arguments this throws
        // ArrayIndexOutOfBoundsException. Files.readString decodes the file as UTF-8.
        String text = Files.readString(Path.of(args[0]));
        // Only warnings and errors are printed; Progress and Info messages are dropped.
        IMessageLogger logger = message ->
        {
            if (message.getLevel() == EMessageLevel.Warning || message.getLevel() == EMessageLevel.Error)
                System.err.println(Message.messageToString(message));
        };
        // The choice rests only on the name ending, and endsWith is case-sensitive, so "x.PTF" is
        // read as a system document.
        Ensemble ensemble = args[0].endsWith(".ptf") ? ReadPTF.read(text, Librarian.create(), logger)
            : ReadDocument.read(text, Librarian.create(), logger);
        // Null means the text could not be read; the error has already gone to standard error.
        if (ensemble == null)
            System.exit(1);
        WriteDocument.write(ensemble, new OutputStreamWriter(System.out));
    }
}
