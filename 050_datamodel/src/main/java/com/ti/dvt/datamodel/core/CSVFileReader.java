package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.dvt.datamodel.util.CSVUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Data source that reads a CSV file. The first line is a header; every later line becomes one
 * record on a single output channel.
 */
public class CSVFileReader extends AbstractDataSource {
    String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        try {
            lock();

            // The old reader is closed so the header is read from the new file.
            // setOutputChannels() opens the file to read that header, and the second close makes
            // the thread start again from the top.
            closeFile(); // close the old file

            this.fileName = fileName; // set the new file name

            setOutputChannels();
            closeFile(); // reopen the file next time
        } finally {
            unlock();
        }
    }

    @Override
    public void configure(DataModel model) throws DataModel.ConfigurationException {
        super.configure(model);

        // reread the fileName since it is a configurable property
        setFileName(fileName);
    }

    public void resetFileName() {
        fileName = null;
    }

    public PropertyInfo getFileNameInfo() {
        return new PropertyInfo(1);
    }

    private String separator = String.valueOf(CSVUtil.getSeparator());

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public CSVFileReader() {
        addMode(new ModeInfo("file", new FileReaderThread("CSV File Reader")));

        mode = "file";
        setOutputChannels();
    }

    @Override
    public DataSourceThread createThread(ModeInfo mode) {
        return new FileReaderThread("CSV File Reader");
    }

    private LineNumberReader lineNumberReader = null;
    private FileReader fileReader = null;

    private LineNumberReader lineNumberReader() {
        // Without a model the path cannot be resolved, so the reader is not opened.
        if (model == null)
            return null;

        if (fileName == null || fileName.length() == 0) {
            closeFile();
            return null;
        }
        if (lineNumberReader != null) {
            return lineNumberReader;
        }

        // open the file
        try {
            // On FileNotFoundException, the reader stays null and callers treat that as "no file".
            fileReader = new FileReader(DataModel.findAbsoluteFileName(fileName, model, getName()));
            lineNumberReader = new LineNumberReader(fileReader);
        } catch (FileNotFoundException e) {
            Logger.log("Input file not found", e, getName());
        }

        return lineNumberReader;
    }

    private void closeFile() {
        try {
            if (lineNumberReader != null) {
                lineNumberReader.close();
                lineNumberReader = null;
            }

            if (fileReader != null) {
                fileReader.close();
                fileReader = null;
            }

        } catch (IOException e) {
            Logger.error("Cannot close files", e, getName());
        }
    }

    static class FieldInfo implements java.io.Serializable {
        String name = "NONAME";
        Class type = Label.class;
        IChannelDescriptor.DisplayFormat displayFormat;
    }

    static class ChannelInfo extends ChannelDescriptor {
        private static final long serialVersionUID = 1L;

        String name;

        public ChannelInfo(String channelName) {
            super(channelName);
            name = channelName;
        }

        HashMap<String, FieldInfo> fields = new HashMap<String, FieldInfo>();

        void add(FieldInfo field) {
            if (!fields.containsKey(field.name)) {
                fields.put(field.name, field);

                addField(field.name, field.type, field.displayFormat);
            }
        }

    }

    /**
     * A single FieldInfo instance is reused for every field. add() reads the name and type at call
     * time, but the first entry in the fields map ends up pointing to the last values.
     */
    private void createDVTFormatChannel(ChannelInfo channel) {
        FieldInfo f = new FieldInfo();
        f.name = "Time";
        f.type = ULong.class;
        channel.add(f);
        f.name = "Master";
        f.type = Label.class;
        channel.add(f);
        f.name = "Module";
        f.type = Label.class;
        channel.add(f);
        f.name = "EventClass";
        f.type = Label.class;
        channel.add(f);
        f.name = "Event";
        f.type = Label.class;
        channel.add(f);
        f.name = "Data1";
        f.type = Label.class;
        channel.add(f);
        f.name = "Data2";
        f.type = Label.class;
        channel.add(f);
        f.name = "Arg2";
        f.type = UInteger.class;
        channel.add(f);
        f.name = "Arg3";
        f.type = UInteger.class;
        channel.add(f);
        f.name = "Error";
        f.type = UInteger.class;
        channel.add(f);
        f.name = "Logger";
        f.type = Label.class;
        channel.add(f);
    }

    /**
     * <h3> Technique </h3>
     * <ol>
     * <li> if an open input file is possible <ol>
     * <li> then read the first line
     * <li> tokenize on the separator
     * <li> separate field name, type and display format
     * <li> add each field to the channel descriptor; fields without a type are string type
     * <li> add channel to output </ol>
     * <li> else create DVT format output channel
     * </ol>
     */
    private void setOutputChannels() {
        ChannelInfo channel = new ChannelInfo("Channel");
        if (lineNumberReader() == null) {
            createDVTFormatChannel(channel);
        } else {
            try {
                // Each header token has the form name[:type[:display]]. A file with no lines gives
                // a null header, which is treated as an empty header.
                String header = lineNumberReader.readLine();

                StringTokenizer st = new StringTokenizer(header == null ? "" : header, separator);
                while (st.hasMoreElements()) {
                    String f = st.nextToken();

                    StringTokenizer fst = new StringTokenizer(f, ":");
                    if (!fst.hasMoreTokens())
                        break;

                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.name = fst.nextToken().trim();

                    // just read everything as a String, we will convert below if needed
                    fieldInfo.type = StringParserOperator.StringParserLabel.class;

                    if (fst.hasMoreTokens()) {
                        String type = fst.nextToken().trim();

                        if (StringParserOperator.TypeMap.containsKey(type)) {
                            fieldInfo.type = StringParserOperator.TypeMap.get(type).type;
                            fieldInfo.displayFormat = StringParserOperator.TypeMap.get(type).displayFormat;
                        } else {
                            Logger.warn("Type '" + type + "' Not Found, Using string type");
                        }
                    }

                    if (fst.hasMoreTokens()) {
                        String display = fst.nextToken().trim().toLowerCase();
                        // The display text is matched case-insensitively. The prefixes dec, sci
                        // and bin are accepted, but hex must be spelled in full.
                        if (display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Decimal.name()) || display.startsWith("dec")) {
                            fieldInfo.displayFormat = IChannelDescriptor.DisplayFormat.Decimal;
                        } else if (display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Hex.name())) {
                            fieldInfo.displayFormat = IChannelDescriptor.DisplayFormat.Hex;
                        } else if (display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Scientific.name()) || display.startsWith("sci")) {
                            fieldInfo.displayFormat = IChannelDescriptor.DisplayFormat.Scientific;
                        } else if (display.equalsIgnoreCase(IChannelDescriptor.DisplayFormat.Binary.name()) || display.startsWith("bin")) {
                            fieldInfo.displayFormat = IChannelDescriptor.DisplayFormat.Binary;
                        }
                    }

                    channel.add(fieldInfo);

                }
            } catch (IOException e) {
                Logger.error("cannot read the header", e);
                channel.add(new FieldInfo()); // add the empty name
            }

        }

        // add the output channel
        if (outputs.size() == 0) {
            // during configuration, we expect only 1 output channel
            DataProcessor.Output output = new DataProcessor.Output();
            output.setFormat(channel);

            // add it to the output
            outputs.add(output);
        } else {
            // during configuration, we expect only 1 output channel
            outputs.get(0).setFormat(channel);
        }
    }

    public class FileReaderThread extends DataSourceThread {
        public FileReaderThread() {
            super();
        }

        public FileReaderThread(String name) {
            super(name);
        }

        IDataField[] record; // record to fill in for sending to tables

        /**
         * @return the cached record, created on first use
         */
        private IDataField[] record() throws IllegalAccessException, InstantiationException {
            if (record != null)
                return record;

            record = getOutput(0).getFormat().createRecord();

            return record;
        }

        int worked = 0; // how much the file has been read
        int total = 0; // how big the file is

        @Override
        public void run() {
            super.run();

            reset();

            if (lineNumberReader() == null) {
                Logger.error("Input file is null, please check \"File Name\" property and make sure it is pointing to a valid file", getName());
                return; // stopped before we started
            }
            try {
                String header = lineNumberReader.readLine(); // ignore the column headers
                // Progress counts 2 bytes per line ending. Files with single-character newlines
                // therefore overshoot the total taken from the file length.
                if (header != null)
                    worked += header.length() + 2; // add back the newline characters removed by readLine
                while (!stopped) {
                    if (reset)
                        reset();
                    if (pause)
                        pause();
                    // if the file was closed on us (by setting filename to null)
                    if (lineNumberReader == null)
                        break;
                    String line = null;
                    try {
                        line = lineNumberReader.readLine(); // read a line of input
                        // The first empty line ends the input, even if more lines follow.
                        if (line == null || line.equals(""))
                            break;

                        // parse the line and set the record
                        String[] st = tokenize(line);

                        // Extra tokens are ignored. When a line has fewer tokens, the remaining
                        // fields keep their values from the previous line.
                        for (int i = 0; i < Math.min(record().length, st.length); i++) {
                            String field = st[i];
                            if (record()[i] instanceof StringParserOperator.ConstructableFromString) {
                                ((StringParserOperator.ConstructableFromString) record()[i]).setDisplayFormat(getOutput(0).getFormat().getDisplayFormat(i));
                                ((StringParserOperator.ConstructableFromString) record()[i]).fromString(field.trim());
                            } else if (record()[i] instanceof Label) {
                                ((Label) record()[i]).setText(field);
                            }
                        }

                        // send the record to the table
                        try {
                            // The lock keeps setFileName from swapping the file and format while a
                            // record is delivered.
                            lock();
                            if (getOutput(0).getInput() != null)
                                getOutput(0).getInput().processInput(record());
                        } catch (RuntimeException e) {
                            Logger.error("Error while proceesing input data", e, getName());
                            stopped = true; // stop the thread
                        } finally {
                            unlock();
                        }

                        newSample();
                        worked += line.length() + 2; // add back the newline characters removed by readLine
                    } catch (IllegalAccessException e) {
                        Logger.error("Error while reading from input file: " + line, e, getName());
                        stopped = true; // stop the thread
                    } catch (InstantiationException e) {
                        Logger.error("Error while reading from input file: " + line, e, getName());
                        stopped = true; // stop the thread
                    } catch (RuntimeException e) {
                        Logger.error("Error while reading from input file: " + line, e, getName());
                        stopped = true; // stop the thread
                    }
                    // show the progress
                    updateProgress(worked, total);
                }
            } catch (IOException e) {
                Logger.error("IOException while reading from input file", e, getName());
            }

            // signal the end of data
            sendEndOfData();

            done();
        }

        /**
         * Splits a CSV line into tokens, handling double-quoted fields with escaped double quotes.
         */
        private String[] tokenize(String line) {
            // Quoted tokens drop their surrounding quotes and turn "" into ". Example: with a
            // comma separator, a,"b""c",d gives a, b"c, d. skip 2 assumes the separator comes
            // right after the closing quote.
            ArrayList<String> tokens = new ArrayList<String>();
            for (int i = 0; i < line.length() && i != -1;) {
                char c = line.charAt(i);
                int skip; // how much to skip to next token
                int tokenEnd;
                int tokenStart = i;
                boolean hasDoubleQuote = false;
                if (c == '"') {
                    // begins and ends with a double quote
                    tokenStart++; // skip the first double quote
                    skip = 2; // skip the first and last double quote after the token
                    // now look for the ending quote
                    int parseStart = tokenStart;
                    while (true) { // break as soon as we find the end
                        tokenEnd = line.indexOf('"', parseStart);
                        if (tokenEnd == -1) {
                            // unterminated quote, take the rest of the line
                            tokenEnd = line.length();
                            break;
                        }
                        if (tokenEnd + 1 < line.length() && line.charAt(tokenEnd + 1) == '"') {
                            // this is a double quote inside the token, keep looking for the end
                            parseStart = tokenEnd + 2; // skip the double quote
                            hasDoubleQuote = true;
                            continue;
                        }
                        break; // we found the end
                    }
                } else {
                    skip = 1; // skip only the last separator
                    tokenEnd = line.indexOf(separator, i);
                    if (tokenEnd == -1)
                        tokenEnd = line.length();
                }

                String token = line.substring(tokenStart, tokenEnd);
                if (hasDoubleQuote)
                    token = token.replace("\"\"", "\""); // unescape the double quotes

                tokens.add(token);

                i = tokenEnd + skip;
            } // for each token

            // A trailing separator means one more, empty, field. The loop stops at the end of the
            // line and would not add it.
            if (line.endsWith(separator))
                tokens.add(""); // need to add a blank token

            return tokens.toArray(new String[tokens.size()]);
        }

        /**
         * close files
         */
        @Override
        public void done() {
            super.done();
            closeFile();
        }

        @Override
        public void reset() {
            super.reset();
            closeFile(); // we will open it the next time that we need it
            worked = 0;
            total = 0;
            if (fileName != null && fileName.length() > 0) {
                // The total is the file size in bytes, cast to int. Files over 2 GB overflow it.
                total = (int) new File(DataModel.findAbsoluteFileName(fileName, model, getName())).length();
            }
            updateProgress(worked, total);
        }

    } // FileReaderThread

}
