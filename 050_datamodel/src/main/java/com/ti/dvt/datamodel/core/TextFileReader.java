/*
 * Reads lines from one or more text files on a background thread and sends each line downstream as
 * a two-field record holding a running sequence number and the line text. Input files come from a
 * comma-separated name list and from semicolon-separated directories whose entries match a regular
 * expression. setFlow and runAndStopAfter start, pause or resume a FileReaderThread, which reads
 * the files in order, skips empty, comment and header lines, and ends with an "End of Data"
 * discontinuity. The caller and the thread share currentSample, samplesPerRun, stopSending and
 * pauseit, and the model lock serializes delivery with property changes.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Reads a sequence of messages from an input text file.
 */
public class TextFileReader 
extends Encoder
implements IFlowControl.ISource2,
		   DataModel.IDetachEvent,
		   ITrigger.IActionProvider{
	
	public static final String SEQUENCEID="SeqID";
	/**
	 * Position of the sequence field in records built from channelDescriptor; the constructor sets
	 * it to 0 because that field is added first, and LINE_INDEX to 1.
	 */
	private static int SEQUENCEID_INDEX;
	public static final String LINE="Line";
	private static int LINE_INDEX;
	
	/**
	 * Comma-separated names, each resolved to an absolute path through SolutionManager when a
	 * reader thread is built.
	 */
	private String fileName=null;
	/**
	 * Must match a whole file name (matches(), not find()) for a file in one of the filePath
	 * directories to be read.
	 */
	private Pattern fileExpression = null;
	private String filePath=null;
	private File[] paths = null;
	
	private String comment;
	 
	/**
	 * Zero means an unbounded run; any other value is the line count of one bounded run.
	 */
	private int samplesPerRun=0;
	private int sequenceId = 0;
	private int m_nHeaderLinesToIgnore = 0;
	private IChannelDescriptor channelDescriptor;
	ArrayList<?> channelsInfo;


	/**
	 * Builds the output format once; every record later sent has exactly these two fields in this
	 * order.
	 */
	public TextFileReader(){
		output = new DataProcessor.Output();
		channelDescriptor=new ChannelDescriptor("TextFile");
		channelDescriptor.addField(SEQUENCEID, ULong.class);
		SEQUENCEID_INDEX = 0;
		channelDescriptor.addField(LINE, Label.class);
		LINE_INDEX = 1;
		output.setFormat(channelDescriptor);
 	}

	/**
	 * An equal non-null value returns early; otherwise, under the model lock, reset() stops any
	 * reader thread and clears the counters before the change is stored and announced.
	 */
	public void setFileName(String fileName) {
		if(this.fileName!=null && fileName!=null && fileName.compareTo(this.fileName)==0 )
			return;// new value is the same as old.
		Object oldV=this.fileName;
		Object newV=fileName;
		try{
			lock();
			reset();
			
			this.fileName=fileName;
			if(model!=null)
				model.firePropertyChangeEvent(this,"fileName", oldV, newV);
		} finally {
			unlock();
		}
	}
	public String getFileName() {
		return fileName;
	}
	public static Object getFileNameInfo(){
		return new PropertyInfo(2);
	}
	public void resetFileName(){
		setFileName(null);
	}

	public void setFileExpression(String fileExpressionString) {
		// An invalid expression throws PatternSyntaxException here, before the lock is taken or
		// any state changes.
		Pattern fileExpression = fileExpressionString == null ? null : Pattern.compile(fileExpressionString);
		if(this.fileExpression!=null && 
				this.fileExpression.equals(fileExpression)  )
			return;// new value is the same as old.
		Object oldV=this.fileExpression;
		Object newV=fileExpression;
		try{
			lock();
			reset();
			
			this.fileExpression=fileExpression;
			if(model!=null)
				model.firePropertyChangeEvent(this,"fileExpression", oldV, newV);
		} finally {
			unlock();
		}
	}
	public String getFileExpression() {
		if (fileExpression != null)
			return fileExpression.pattern();
		return null;
	}
	public static Object getFileExpressionInfo(){
		return new PropertyInfo(0);
	}
	public void resetFileExpression(){
		setFileExpression(null);
	}

	public void setFilePath(String filePath) {
		if(this.filePath!=null && filePath!=null && filePath.compareTo(this.filePath)==0 )
			return;// new value is the same as old.
		Object oldV=this.filePath;
		Object newV=filePath;
		try{
			lock();
			reset();

			this.filePath = filePath;
			if(model!=null)
				model.firePropertyChangeEvent(this,"filePath", oldV, newV);
		} finally {
			unlock();
		}
	}
	public String getFilePath() {
		return filePath;
	}
	public static Object getFilePathInfo(){
		return new PropertyInfo(0);
	}
	public void resetFilePath(){
		setFilePath(null);
	}
	/**
	 * No lock or reset here; the reader thread reads comment for each line, so a change applies
	 * from the next line it checks.
	 */
	public void setComment(String comment){
    	Object oldV=this.comment;
    	Object newV=comment;
		this.comment=comment;
		if(model!=null)
			model.firePropertyChangeEvent(this,"comment", oldV, newV);
    	
    }
	public String getComment(){
		return comment;
	}
	public void resetComment(){
		setComment(null);
	}
	public static Object getCommentInfo(){
		PropertyInfo p=new PropertyInfo();
		p.setDescription("Lines starting with this comment string will be ignored");
		return p;
	}
	private void lock(){
		if(model!=null)
			model.lock();
	}
	private void unlock(){
		if(model!=null)
			model.unLock();
	}
	IDataField[] record=null;
	/**
	 * The field array is created once and reused, so each line overwrites the same two fields and
	 * downstream receives the same array object every time.
	 */
	private IDataField[] record() throws IllegalAccessException, InstantiationException{
		if( record!=null ){
			return record;
		}
		record=channelDescriptor.createRecord();
		return record;
	}
	/**
	 * This method is invoked when the TextFileReader is detached from the
	 * DataModel
	 */
	@Override
	public void onDetached()
	{
		closeInputStreams();
	}
	private void closeInputStreams()
	{
		// Sets the stop flag and wakes a paused or waiting thread so that it can leave its loop. The
		// loop checks stopSending right after pause() or newSample() returns.
		if(fileReaderThread!=null){
			fileReaderThread.stopSending=true;
			fileReaderThread.goOn();
		}
	}
	/**
	 * Dropping the reference does not end the old thread at once: it leaves its loop on its own,
	 * since stopSending is set, and still sends its End of Data discontinuity.
	 */
	@Override
	public void reset(){
		closeInputStreams();
		if(fileReaderThread!=null){
			fileReaderThread=null;
		}
		sequenceId = 0;
		currentSample = 0;
		samplesPerRun = 0;
	}

	private boolean flow=false;
	FileReaderThread fileReaderThread;
	@Override
	public boolean getFlow() {
		return flow;
	}
	@Override
	public void setFlow(boolean on){
		flow=on;
		if(on)
			start();
		else
			stop();
	}
	/**
	 * Example: runAndStopAfter(100) sets both counters to 100, so start() takes its second branch
	 * and resumes a waiting thread or starts a new one that sends 100 lines.
	 */
	@Override
	public void runAndStopAfter(int nSamples) {
		samplesPerRun=nSamples;
		currentSample=nSamples;
		start();
	}
	private void start(){
		// A bounded run whose countdown has finished restarts the countdown. If the thread ended
		// (stopSending set), a new one is started; otherwise it is waiting in newSample() and
		// goOn() releases it.
		if(samplesPerRun!=0 && currentSample==0){
			currentSample=samplesPerRun;
			if(fileReaderThread!=null) {
				if(fileReaderThread.stopSending==true) {
					fileReaderThread = new FileReaderThread();
					fileReaderThread.start();
				}else {
					fileReaderThread.goOn();
				}
			}
			else{
				fileReaderThread = new FileReaderThread();
				fileReaderThread.start();
			}
		}
		else{// samplesPerRun==0 || currentSample!=0
			if(fileReaderThread!=null){
				// A thread that has set stopSending is left as is in this branch, so sending again
				// after End of Data needs reset(), which clears the reference, or the countdown
				// branch above.
				if (!fileReaderThread.stopSending) {
					fileReaderThread.goOn();
				}
			}
			else{
				fileReaderThread = new FileReaderThread();
				fileReaderThread.start();
			}
		}
	}
	/**
	 * Only an unbounded run is paused: the thread sees pauseit at the top of its next iteration
	 * and blocks in pause() until goOn(); a bounded run keeps going until its countdown ends.
	 */
	private void stop(){
		if(fileReaderThread!=null){
			if( samplesPerRun==0 ){// infinite run
				fileReaderThread.pauseit=true;// pause it
			}
			boolean b = fileReaderThread.stopSending;
		}
	}
	public int getSamplesPerRun(){
    	return samplesPerRun;
    }
	public void setSamplesPerRun(int samplesPerRun){
		this.samplesPerRun=samplesPerRun;
	}
	public static PropertyInfo getSamplePerRunInfo(){
		return new PropertyInfo(7);
	}
	
	public int getHeaderLinesToIgnore(){
		return m_nHeaderLinesToIgnore;
	}
	public void setHeaderLinesToIgnore(int headerLinesToIgnore){
		m_nHeaderLinesToIgnore = headerLinesToIgnore;
	}
	
	@Override
	public int getNumInputs() {
		return 0;
	}
	@Override
	public IDataProcessor.IInput getInput(int nInput) {
		return null;
	}
	/**
	 * False before any thread exists; true once the thread has left its loop or been told to stop.
	 */
	public boolean isEndOfData(){
		if( fileReaderThread==null) return false;
		return fileReaderThread.stopSending;
	}
	/**
	 * In a bounded run this is the number already counted, e.g. samplesPerRun 100 with
	 * currentSample 40 gives 60; once a countdown ends samplesPerRun is 0 and the thread's
	 * delivered count is returned instead.
	 */
	public int getSampleCount(){
		if( samplesPerRun==0 ){// infinite run
			return fileReaderThread.nRecords;// return the counter already sent
		}
		else{
			return samplesPerRun-currentSample;
		}
	}/**
	 * List of event handlers
	 */
	private ArrayList<IBuffer.IDiscontinuityEvent> discontinuityEventHandlers=
		new ArrayList<IBuffer.IDiscontinuityEvent>();

	@Override
	public boolean addDiscontinuityEventListener(IBuffer.IDiscontinuityEvent handler) {
		return discontinuityEventHandlers.add(handler);
	}
	@Override
	public boolean removeDiscontinuityEventListener(IBuffer.IDiscontinuityEvent handler) {
		return discontinuityEventHandlers.remove(handler);
	}
	@Override
	public void fireDiscontinuityEvent(String msg) {
		// Called from the reader thread, so handlers run on that thread, in registration order.
		for(int i=0; i<discontinuityEventHandlers.size(); i++ )
			discontinuityEventHandlers.get(i).onDiscontinuity(msg);
	}
	int currentSample=0;
	/**
	 * Reads the input files line by line and sends each line downstream.
	 */
	class FileReaderThread extends Thread {
		/**
		 * Adds each line's length plus 2 and is passed with total (the number of files) to the
		 * progress monitor.
		 */
		long worked=0;
		int nRecords=0;
		boolean stopSending=false;
		boolean pauseit=false;

		/**
		 * The file list is built now from the current properties, so a later change to names, path
		 * or expression only takes effect in a new thread.
		 */
		public FileReaderThread(){
			super("FileReaderThread");
			initialize();
		}
		public synchronized void stopSending(){
			stopSending = true;
		} 
		/**
		 * Both pause() and newSample() wait on this thread object's monitor, so notifyAll releases
		 * whichever one is blocked.
		 */
		synchronized void goOn(){
			notifyAll();
		}
		/**
		 * An interrupt is logged and treated like a wake-up; pauseit is cleared in both cases.
		 */
		synchronized void pause(){
			try {
				wait();
			} catch (InterruptedException e) {
				Logger.error(e.getMessage(), e);
			}
			pauseit=false;
		}
		/**
		 * Runs on the reader thread after each line sent in a bounded run; e.g. with currentSample
		 * 3 the third call reaches 0, clears samplesPerRun, signals a discontinuity downstream and
		 * to listeners, then waits for goOn().
		 */
		synchronized void newSample(){
			currentSample--;
			if(currentSample==0){
				try {
					samplesPerRun=0;
					getOutput(0).getInput().processDiscontinuity("Data Discontinuity");
					fireDiscontinuityEvent("Data Discontinuity");
					wait();
				} catch (InterruptedException e) {
					Logger.error(e.getMessage(), e);
				}
			}
		}
		ArrayList<File>		fileList 	= new ArrayList<File>(); 
		/**
		 * Needs either fileName or both filePath and fileExpression; without them the list stays
		 * empty, readLine returns null, and the thread ends at once with End of Data.
		 */
		public void initialize() {
			fileInt = 0;
			if (fileName == null &&
					(fileExpression == null || filePath == null)) {
				Logger.warn("Input files not provided", this.getName());
				return;
			}
			if (fileName != null && fileName.length() != 0) {
				String[] fileNames = fileName.split(",");
				File[]	names = new File[fileNames.length];
				for (int i=0; i<names.length; i++) {
					names[i] = new File(SolutionManager.getDefault().
							findAbsoluteFileName(fileNames[i], model));
					fileList.add(names[i]);
				}
			}
			// Named files come first, then directory matches in listFiles order; path entries that
			// are not directories add nothing.
			if (filePath != null && filePath.length() != 0 && fileExpression != null) {
				String[] filePaths = filePath.split(";");
				paths = new File[filePaths.length];
				for (int i=0; i<filePaths.length; i++) {
					paths[i] = new File(filePaths[i]);
					if (paths[i].isDirectory()) {
						File[] files = paths[i].listFiles();
						for(int j=0;j<files.length;j++){
							if (fileExpression.matcher(files[j].getName()).matches())
								fileList.add(files[j]);
						}
					}
				}
			}
			total = fileList.size();
		}
		
		private class LineRecord {

			int line;
			String fileName;
			String data;

			public LineRecord(String fileName, int line, String data) {
				this.line = line;
				this.fileName = fileName;
				this.data = data;
			}
			public int getLine() {
				return line;
			}
			public void setLine(int line) {
				this.line = line;
			}
			public String getFileName() {
				return fileName;
			}
			public void setFileName(String fileName) {
				this.fileName = fileName;
			}
			public String getData() {
				return data;
			}
			public void setData(String data) {
				this.data = data;
			}
		}
		
		private BufferedReader lineNumberReader = null;
		private FileReader fileReader = null;
		private File[] files = null;
		private int fileInt = 0;
		private int linesRead = 0;
		private int total = 0;
		
		/**
		 * Returns the next line across the files in list order with a 1-based line number that
		 * restarts for each file; e.g. file a with two lines then file b gives a:1, a:2, b:1. At
		 * end of file or on a read error it closes the file and moves to the next one, returning
		 * null after the last.
		 */
		public LineRecord readLine() {
			LineRecord lineRecord = null;
			String data = null;
			
			// The array is taken on the first call, so later changes to fileList are not seen.
			if (files == null) {
				files = fileList.toArray(new File[0]);
			}
			if (files.length > 0) {
				String filename = files[fileInt].getAbsolutePath();
				// linesRead was reset to 0 when the previous file closed, so the first line of
				// each file is numbered 1.
				int lineNum = linesRead + 1;
				
				try {
					if (fileReader == null) {
						fileReader = new FileReader(files[fileInt]);
						linesRead = 0;
					}
					if (lineNumberReader == null) {
						lineNumberReader = new BufferedReader(fileReader);
					}
					
					try {
						data = lineNumberReader.readLine();
						linesRead++;
					} catch (IOException e) {
						try {
							fileReader.close();
							lineNumberReader.close();
						} catch (IOException e1) {}
						fileReader = null;
						lineNumberReader = null;
						linesRead = 0;
						fileInt++;
						if (fileInt >= files.length) {
							return null;
						}
						return readLine();
					}
					
					if (data != null) {
						lineRecord = new LineRecord(filename, lineNum, data);
					} else {
						try {
							fileReader.close();
							lineNumberReader.close();
						} catch (IOException e) {}
						fileReader = null;
						lineNumberReader = null;
						linesRead = 0;
						fileInt++;
						if (fileInt < files.length) {
							lineRecord = readLine();
						} else {
							return null;
						}
					}
				} catch (FileNotFoundException e) {
					// lineRecord stays null here, so the run loop treats a missing file as the end
					// of all input.
					Logger.log("Input file not found", e);
				}
			}
			
			return lineRecord;
		}
		
		@Override
		public void run() {
			if( progressMonitor!=null ){
				progressMonitor.setThread(this);
			}
			while(!stopSending){
				try {
					//Checkpoint for pause or cancel
					if( progressMonitor!=null ){
						progressMonitor.canContinue(worked,total);
					}
					if(pauseit)
						pause();
					if(stopSending)
						break;// get out of the loop if sending is cancelled

					LineRecord line = readLine();
					if (line != null) {
						// Count the line terminator as well
						worked += line.getData().length() + 2;
						// Consider empty line to be a comment line
						if(line.getData().length() == 0)
							continue;
						//Is this whole line a comment?
						if(comment != null && !comment.equals("") && line.getData().startsWith(comment))
							continue;
						// Line numbers restart for each file, so the header is skipped in every
						// file; empty and comment lines within it also count toward the header.
						if(line.getLine() <= m_nHeaderLinesToIgnore)
							continue;

						((ULong)record()[SEQUENCEID_INDEX]).setLong(sequenceId++);
						((Label)record()[LINE_INDEX]).setText(line.getData());

						// Holding the model lock during delivery keeps a setter's reset() from
						// running in the middle of a record being sent.
						lock();
						if(getOutput(0).getInput()!=null){
							getOutput(0).getInput().processInput(record);
							nRecords++;
						}
						unlock();
						if(samplesPerRun!=0){
							newSample();//if sample per run is notZero
						}
					}else {
						break; // get out of the loop if data feed to file is over
					}

				} catch (IllegalAccessException e) {
					Logger.error("IllegalAccessException when trying to send file contents", e);
				} catch (InstantiationException e) {
					Logger.error("InstantiationException when trying to send file contents to data model", e);
				} 
			}
			if(progressMonitor!=null){
				progressMonitor.done();
			}
			// Marks the thread as finished so isEndOfData and isStoppedOrHalted report it and
			// start() does not resume it.
			stopSending=true;
			//send no more data
			try{
				lock();
				getOutput(0).getInput().processDiscontinuity("End of Data");
				fireDiscontinuityEvent("End of Data");
			} finally {
				unlock();
			}
		}

	}

	private ArrayList<ITrigger.IAction> actions=null;
	private IProgress.ISource progressMonitor;
	@Override
	public ArrayList<ITrigger.IAction> getActions() {
		// The list is built on the first call and then reused, so every caller gets the same two
		// actions.
		if(actions!=null)
			return actions;
		actions=new ArrayList<ITrigger.IAction>();
		actions.add(new TriggerAction.Start(this));
		actions.add(new TriggerAction.Stop(this));

		return actions;
	}
	@Override
    public synchronized void setProgress(IProgress.ISource progressMonitor) {
		this.progressMonitor=progressMonitor;
	}
	@Override
	public IProgress.ISource getProgress() {
		return progressMonitor;
	}
	public static Object getProgressInfo(){
		return new PropertyInfo(7);
	}
	@Override
	public boolean isStoppedOrHalted() {
		// A thread that is paused or waiting after a countdown is alive and not stopping, so it
		// counts as running here.
		if(fileReaderThread==null) return true;

		//if not alive, it is stopped
		if(!fileReaderThread.isAlive())
			return true;

		if(fileReaderThread.stopSending==true){
			return true;
		}
		return false;
	}
}
