/*
 * Reads a text file one character at a time on a background thread and turns it into records on
 * several outputs, one per channel. A channel descriptor XML file, parsed by XMLContentHandler
 * into ChannelInfo and FieldInfo entries, gives each channel a regex and a replacement template
 * for each field. setOutputChannels builds one output with a Tap per channel from those entries.
 * The thread grows a buffer until it fully matches the pattern of a non-ignored channel, fills the
 * record's Label fields and hands the record to that output's input under the model lock. Flow
 * control starts and stops the thread, or pauses it after samplesPerRun records.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class RegExTextFileReader extends DataProcessor implements IFlowControl.ISource, DataModel.IDetachEvent,ITrigger.IActionProvider{

		/**
		 * Resolved through SolutionManager when the stream is first opened; null means no file,
		 * which ends the reader thread at its next read.
		 */
		private String fileName = "stream";

		private String channelDescriptorFileName = "";
		/**
		 * Records to send before the reader thread pauses; 0 means it never pauses. currentSample
		 * counts down from this value.
		 */
		private int samplesPerRun = 0;
		private final static String msgStart = "Start";
		private final static String msgStop = "Stop";
		/**
		 * Channels parsed from the descriptor, in document order; an index here is also the output
		 * index the reader thread delivers to.
		 */
		ArrayList<ChannelInfo> channelsInfo;

		public void setFileName(String fileName) {
			lock();
			// Closing first drops the cached stream, so the next read opens the new file from its
			// start.
			closeInputStreams();
			this.fileName = fileName;
			try {
				configure(model);			
			} catch (DataModel.ConfigurationException e) {
				Logger.error(
						"Configuration Exception when trying to set the fileName",
						e);
				// With no file set, fileInputStream() returns null and the reader thread ends.
				this.fileName = null;
			}
			unlock();
		}

		public String getFileName() {
			return fileName;
		}

		public static Object getFileNameInfo() {
			return new PropertyInfo(1);
		}

		public void resetFileName() {
			setFileName(null);
		}

		public void setChannelDescriptorFileName(String channelDescriptorFileName) {
			lock();
			closeInputStreams();
			this.channelDescriptorFileName = channelDescriptorFileName;
			// Outputs are rebuilt from the descriptor before configure runs, so configure runs
			// with the new outputs in place.
			setOutputChannels();
			try{
			configure(model);			
			} catch (DataModel.ConfigurationException e) {
				Logger.error(
						"Configuration Exception when trying to set the channelDescriptorFileName",
						e);
				// On failure fileName is cleared; with the stream closed above, the reader thread
				// then finds no file and ends.
				fileName = null;
			}
			unlock();	
		}

		public String getChannelDescriptorFileName() {
			return channelDescriptorFileName;
		}

		public static Object getChannelDescriptorFileNameInfo() {
			return new PropertyInfo(1);
		}

		public void resetChannelDescriptorFileName() {
			setChannelDescriptorFileName(null);
		}

		/**
		 * Null-safe wrappers around the model lock; the setters and record delivery in the reader
		 * thread both take it, so outputs do not change while a record is delivered.
		 */
		private void lock(){
			if(model != null)
				model.lock();
		}
		private void  unlock(){
			if(model != null)
				model.unLock();
		}
		private void setOutputChannels() {

			XMLContentHandler contentHandler = null;
			try{
				// A null descriptor name, as set by resetChannelDescriptorFileName, leaves the
				// existing outputs and channels as they are.
				if(this.channelDescriptorFileName == null)
					return;
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				// Descriptor files must not pull in external entities
				parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				ParserAdapter parser = new ParserAdapter(
						parserFactory.newSAXParser().getParser());
				contentHandler = new XMLContentHandler();
				parser.setContentHandler(contentHandler);
				// contentHandler is created before the file is opened, so a missing file still
				// leaves a handler with no records.
				FileInputStream fis = new FileInputStream(SolutionManager.getDefault().findAbsoluteFileName(
						channelDescriptorFileName));
				parser.parse(new InputSource(fis));  
				fis.close();
			}
			catch (FileNotFoundException e) {
				Logger.error("channelDescriptor xml file not found", e);

			}
			catch (IOException e) {
				Logger.error(
						"IOException while trying to load channelDescriptor xml file",
						e);
			}
			catch (SAXException e) {
				Logger.error(
						"SAXException while trying to parse channelDescriptor xml file",
						e);
			}
			catch (ParserConfigurationException e) {
				Logger.error(
						"ParserConfigurationException while trying to parse channelDescriptor xml file",
						e);
			}
			catch (FactoryConfigurationError e) {
				Logger.error(
						"FactoryConfigurationError while trying to parse channelDescriptor xml file",
						e);
			}
			// With no handler or no channel records, outputs and channelsInfo stay unchanged; for
			// example, a missing file gives 0 channels and nothing below runs.
			int numChannels = (contentHandler != null) ? contentHandler.records.size() : 0;
			if ((contentHandler != null) && (numChannels != 0)) {
				channelsInfo =contentHandler.records;
				Tap[] taps = new Tap[numChannels];
				boolean newOutputs = numChannels != outputs.size();
				if (newOutputs) {
					// A change in count discards every output; the loop then appends one per
					// channel in order, so output i belongs to channel i.
					outputs.clear();
				}
				for (int i = 0; i < numChannels; i++) {
					Output output = new Output();
					//Add fields
					ChannelInfo record = channelsInfo.get(i);
					// Ignored channels get an output with no Tap, so output indexes match the
					// channel indexes that matchChannel returns.
					if (record.ignore == false) {
						int numFields = record.fields.size();
						for (int j = 0; j < numFields; j++) {
							FieldInfo field = record.fields.get(j);
							// Registers each parsed field name and type on the channel descriptor
							// that is set as this output's format below.
							record.addField(field.name, field.type);
						}
						// Outputs are rebuilt only when their count differed from the channel count,
						// so setting the same descriptor again reuses the existing outputs.
						if (newOutputs) {
							taps[i] = new Tap();
							taps[i].setName(record.name());
							taps[i].addInput();
							if (model != null) {
								// The Tap's input is connected to this output through the model
								// only when one is attached.
								model.connectOutput(output, taps[i].getInput(0));
							}
							outputs.add(output);

						}
						((DataProcessor.Output) getOutput(i)).setFormat(record);

					}
					else if (newOutputs) {
						outputs.add(output);
					}
				}

			}
		}
	

		/**
		 * SAX handler that collects one ChannelInfo per channel element and adds each field
		 * element to the most recent channel; other elements are ignored.
		 */
		static class XMLContentHandler extends DefaultHandler {

			private ChannelInfo currentRecord; 
			private FieldInfo currentField;
			ArrayList<ChannelInfo> records;

			public XMLContentHandler() {
				records = new ArrayList<ChannelInfo>();
			}


			public void startElement(String namespaceURI, String localName,
					String qName, Attributes atts) throws SAXException {

				if (localName.equals("channel")) {
					currentRecord = new ChannelInfo(atts.getValue("name"));
					String pattern = atts.getValue("pattern");
					// Only the exact value "yes" marks a channel as ignored; such channels still
					// get an output but are never matched.
					if ("yes".equals(atts.getValue("ignore")))
						currentRecord.ignore = true;
					if (pattern != null)
						currentRecord.pattern = Pattern.compile(pattern);
					//Add channel info to records
                    records.add(currentRecord);
				}
				else if (localName.equals("field")) {
					//Add the current field information
					FieldInfo field  = new FieldInfo();
					field.name = atts.getValue("name");
					try {
						// An unknown class name is logged and leaves type null, and the field is
						// still added.
						field.type = Class.forName(atts.getValue("type"));
					} catch (ClassNotFoundException e) {
						Logger.error("ClassNotFoundException",e);
					}
					// translate is a replacement template for Matcher.replaceAll, so it can refer
					// to groups such as $1.
					field.translate = atts.getValue("translate");
					currentRecord.add(field);
				}
			}
		}
		/**
		 * Descriptor for one channel: its name, the regex a whole buffered record must match,
		 * whether it is ignored, and its fields in document order.
		 */
		static class ChannelInfo extends  ChannelDescriptor{
			private static final long serialVersionUID = 1L;
			String name;
			Pattern pattern;
			public ChannelInfo(String channelName) {
				super(channelName);
				name = channelName;
			}
			boolean ignore = false;
			ArrayList<FieldInfo> fields = new ArrayList<FieldInfo>();;
			void add(FieldInfo field){
				fields.add(field);
			};
		}	
		static class FieldInfo{
			String name;
			Class type;
			String translate;
		}

		private FileInputStream fileInputStream = null;
		/**
		 * Opens the data file lazily and caches the stream; returns null when no file is set or
		 * the file cannot be found, which the reader thread treats as the end of input.
		 */
		private  FileInputStream fileInputStream() {
			if (fileName == null){
				return null;
			}
			if (fileInputStream != null) {
				return fileInputStream;
			}
			try {
				fileInputStream =  new FileInputStream(SolutionManager.getDefault()
						.findAbsoluteFileName(fileName));
			} catch (FileNotFoundException e) {
				Logger.log("Input file not found",e);

			}

			return fileInputStream;
		}
		private FileInputStream channelDescriptor = null;


		public void onDetached() {
			super.onDetached();
			stop();
			closeInputStreams();
		}

		private void closeInputStreams() {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
					fileInputStream = null;
				}	
			} catch (IOException e) {
				Logger.error(
						"IOException while trying to close input files", e);
			}

		}
		/**
		 * Closing the stream makes the next run start at the file's beginning; currentSample 0
		 * lets start() begin a fresh counted run.
		 */
		public void reset() {
			closeInputStreams();
			currentSample = 0;
		}
		// IFlowControl.ISource methods
		private boolean flow = false;
		FileReaderThread fileReaderThread;

		public boolean getFlow() {
			return flow;
		}

		public void setFlow(boolean on) {
			if (on) {
				start();
			} else {
				stop();
			}
		}

		/**
		 * A counted run that has paused (currentSample 0) restarts the countdown and wakes the
		 * thread, or replaces the thread if it has ended. Otherwise an existing thread is replaced
		 * only once it has stopped, and with no thread one is created. Example: with samplesPerRun
		 * 3, after three records currentSample is 0 and the thread waits; start() sets it to 3 and
		 * goOn() resumes the thread.
		 */
		private void start() {
			if (samplesPerRun != 0 && currentSample == 0) {
				currentSample = samplesPerRun;
				if(fileReaderThread != null){
					if(fileReaderThread.stopSending == true){
							fileReaderThread = new  FileReaderThread();
							fileReaderThread.start();         
					}				
					fileReaderThread.goOn();
				}
				else{
						fileReaderThread = new  FileReaderThread();
						fileReaderThread.start();         
				}
			}
			else if(fileReaderThread != null){
				if(fileReaderThread.stopSending == true){
						fileReaderThread = new  FileReaderThread();
						fileReaderThread.start();         
				}
			}
			else{
					fileReaderThread = new  FileReaderThread();
					fileReaderThread.start();         
			}
		}
	
		/**
		 * Only sets the flag and wakes a paused thread; the thread ends at its next loop check and
		 * closes the file itself.
		 */
		private void stop() {
			if(fileReaderThread != null){
				fileReaderThread.stopSending();
			}
		}

		/**
		 * Sets both the run length and the countdown, then starts or resumes reading.
		 */
		public void runAndStopAfter(int nSamples) {
			samplesPerRun = nSamples;
			currentSample = nSamples;
			start();
		}

		public int getSamplesPerRun() {
			return samplesPerRun;
		}

		public void setSamplesPerRun(int samplesPerRun) {
			this.samplesPerRun = samplesPerRun;
		}


		public int getNumInputs() {
			// Data Sources should not have any inputs
			return 0;
		}

		public IInput getInput(int nInput) {
			// Data Sources should not have any inputs
			return null;
		}
		private ArrayList<ITrigger.IAction> actions = null;
		/**
		 * Built once and cached; the Start and Stop trigger actions act on this reader.
		 */
		public ArrayList<ITrigger.IAction> getActions() {

			if (actions != null) {
				return actions;
			}

			actions = new ArrayList<ITrigger.IAction>();

			actions.add(new TriggerAction.Start(this));
			actions.add(new TriggerAction.Stop(this));

			return actions;
		}
		/**
		 * Records left before the thread pauses; shared by start(), reset() and the reader thread.
		 */
		int currentSample = 0;
		class FileReaderThread extends Thread{

			/**
			 * Set by stopSending() or when run() ends; start() then creates a new thread, because
			 * a Thread cannot be started twice.
			 */
			boolean stopSending = false;

			public FileReaderThread() {
				super("FileReaderThread");
			}
			public synchronized void stopSending() {
			  this.stopSending = true;   
			  this.notifyAll();
			}
           
			
			synchronized void goOn(){
				this.notifyAll();
			}
			/**
			 * Called after each delivered record in a counted run; when the countdown reaches 0,
			 * the thread waits on its own monitor until goOn() or stopSending() notifies it.
			 */
			synchronized void newSample(){

					if(--currentSample == 0){
						try {
							this.wait();
						} catch (InterruptedException e) {
							Logger.error(e.getMessage(),e);
						}
					}								

			}

			public void run() {				  
				
				// Characters read since the last matched record; the buffer is tested against
				// every channel after each character.
				StringBuffer stringBuffer = new StringBuffer();
          
				while (stopSending == false )
				{  
					try{   
						if (fileInputStream() != null){
							int newChar = RegExTextFileReader.this.fileInputStream.read();
							if (newChar != -1){
								stringBuffer.append((char)newChar);
								// Because the whole buffer must match, a record ends at the first
								// character that completes it: with pattern T=\d+; the buffer T=4
								// fails and T=42; matches on the ';'.
								int matchedChannel = matchChannel(stringBuffer.toString());
								if(matchedChannel != -1){							
									IDataField[] record = parseFields(matchedChannel, stringBuffer);
									lock();
									// A record for an output with no connected input is dropped,
									// but the buffer is still cleared.
									if (RegExTextFileReader.this.getOutput(matchedChannel).getInput() != null)
										RegExTextFileReader.this.getOutput(matchedChannel).getInput().processInput(record);
									unlock();
									stringBuffer = new StringBuffer();
									if (samplesPerRun != 0)
										newSample();
								}
							}
							else{
								// End of file ends the thread; the stream is closed and cleared
								// below, so a later run opens the file again.
								break;
							}
						}
						else{
							break;
						}
                        
					}
					catch (IOException e) {
						// A read error ends the thread; record creation errors below are only
						// logged, and reading continues without clearing the buffer.
						Logger.error("IOException" , e);
						break;
					} catch (IllegalAccessException e) {
						Logger.error("IllegalAccessException" , e);

					} catch (InstantiationException e) {
						Logger.error("InstantiationException" , e);					
					}
				}   
              
				stopSending = true ;
				try {
					if (RegExTextFileReader.this.fileInputStream != null) {
						fileInputStream.close();
						fileInputStream = null;
					}
				} catch (IOException e) {
					Logger.error(
							"IOException when trying to close the input file", e);
				}		
			}
			/**
			 * Returns the index of the first non-ignored channel whose pattern matches the entire
			 * input, or -1.
			 */
			private int  matchChannel(CharSequence input){
				int numChannels = channelsInfo.size();
				for (int i = 0 ; i < numChannels; i ++){
					ChannelInfo channel = channelsInfo.get(i);
					Matcher matcher = channel.pattern.matcher(input);
					if(matcher.matches() && !channel.ignore){
						matcher.reset();
						return i;
					}
				}
				return -1;
			}
			/**
			 * Creates an empty record from the output format and sets each Label field i to the
			 * whole buffer passed through replaceAll with field i's translate template; for
			 * example, pattern T=(\d+); with translate $1 turns T=42; into 42. Non-Label fields
			 * stay as createRecord made them.
			 */
			private IDataField[] parseFields(int channelId,StringBuffer input) throws IllegalAccessException, InstantiationException{
				ChannelInfo channel = channelsInfo.get(channelId);
				String stringToMatch = input.toString();
				Matcher matcher = channel.pattern.matcher(input);
				IChannelDescriptor descriptor = getOutput(channelId).getFormat();	                
				IDataField[] result = descriptor.createRecord();
               
				int numFields = channel.fields.size();
				for(int i = 0; i< numFields; i++ ){
					FieldInfo field = channel.fields.get(i);
					if( (result[i] instanceof Label))
						((Label)result[i]).setText(matcher.replaceAll(field.translate));
				}

				return result;
			}
		}
		
     
		private long total = 0;
		private IProgress.ISource progressMonitor;

		public synchronized void setProgress(IProgress.ISource progressMonitor) {
			this.progressMonitor = progressMonitor ;
		}
		
			public IProgress.ISource getProgress() {
			return progressMonitor;
		}
		public static Object getProgressInfo() {
			return new PropertyInfo(7);
		}

	

}
