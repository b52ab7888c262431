/*
 * Registers a "stream" mode whose thread makes random records and passes each to the input
 * connected to output 0. The constructor fixes output 0's format to five fields: Tree, Module,
 * File, Function and PC. The thread refills one shared record array and holds the processor lock
 * while the consumer handles it. It ends after 10,000,000 records, on stop, or on the first error,
 * then sends end-of-data.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;

import java.util.HashMap;

public class DataGeneratorDP extends AbstractDataSource
{
	private static String module = "Module_";
	private static String file = "File_";
	private static String function = "Function_";

	@Override
	public void configure(DataModel dm) throws DataModel.ConfigurationException
	{
		super.configure(dm);
	}

	public DataGeneratorDP()
	{
		addMode(new AbstractDataSource.ModeInfo("stream", new DataGeneratorThread("Generator")));
		this.mode = "stream";
		setOutputChannels();
	}

	@Override
	public DataSourceThread createThread(ModeInfo info)
	{
		// Each call returns a new thread, named differently from the one registered in the
		// constructor.
		return new DataGeneratorThread("Data generator");
	}

	static class FieldInfo
	{
		String name = "NONAME";
		Class type = Label.class;
		IChannelDescriptor.DisplayFormat displayFormat;
	};

	static class ChannelInfo extends ChannelDescriptor
	{

		private static final long serialVersionUID = 1L;
		String name;

		public ChannelInfo(String srcName)
		{
			super(srcName);
			this.name = srcName;
		}

		HashMap<String, FieldInfo> fields = new HashMap<String, FieldInfo>();

		void add(FieldInfo field)
		{
			// Fields are keyed by name, so adding a name twice keeps the first and leaves the
			// descriptor unchanged.
			if (!this.fields.containsKey(field.name))
			{
				this.fields.put(field.name, field);
				this.addField(field.name, field.type, field.displayFormat);
			}
		}
	}

	private void createDVTFormatChannel(ChannelInfo chan)
	{
		// channel consist of fixed field set
		FieldInfo f = new FieldInfo();
		// One FieldInfo is reused and changed for every field. addField receives the values
		// current at each call, so only PC, which is added after displayFormat is set, gets the
		// hex format.
		f.name = "Tree";
		f.type = Label.class;
		chan.add(f);

		f.name = "Module";
		f.type = Label.class;
		chan.add(f);

		f.name = "File";
		f.type = Label.class;
		chan.add(f);

		f.name = "Function";
		f.type = Label.class;
		chan.add(f);

		f.name = "PC";
		f.type = ULong.class;
		f.displayFormat = IChannelDescriptor.DisplayFormat.Hex;
		chan.add(f);
	}

	private void setOutputChannels()
	{
		ChannelInfo chanDVT = new ChannelInfo("Channel");
		createDVTFormatChannel(chanDVT);
		DataProcessor.Output output = null;

		// Output 0 is reused when it already exists, so a repeated call replaces its format
		// instead of adding outputs.
		if (this.outputs.size() == 0)
		{
			output = new DataProcessor.Output();
			output.setFormat(chanDVT);
			this.outputs.add(output);
		}
		else
		{
			this.outputs.get(0).setFormat(chanDVT);
		}
	};

	public class DataGeneratorThread extends DataSourceThread
	{
		IDataField[] record;
		int worked = 0;
		int total = 0;

		public DataGeneratorThread()
		{
			super();
		}

		public DataGeneratorThread(String modeName)
		{
			super(modeName);
		}

		private IDataField[] createRecord() throws IllegalAccessException, InstantiationException
		{
			// The same array is returned for every record and overwritten by fillTheRecord, so a
			// consumer that keeps it past processInput will see later values.
			if (record != null)
			{
				return record;
			}

			// create the record from output channel descriptor
			record = getOutput(0).getFormat().createRecord();
			return record;
		};

		@Override
		public void run()
		{
			super.run();
			reset();
			
			int maxRecords2generate = 10000000;
			int generatedRecord = 0;
			total = maxRecords2generate;
			long startTime = System.currentTimeMillis();

			try
			{

				while (!stopped && generatedRecord < maxRecords2generate)
				{
					// reset requested
					if (reset)
					{
						reset();
					}
					
					// if paused then wait until some event will wake the
					// thread
					if (pause)
					{
						pause();
					}

					try
					{
						IDataField[] record = fillTheRecord();

						// we want to send data from producer thread to consumer thread
						// that can be in another producer thread; typically GUI thread
						// to guarantee correct screen refresh; to provide correct data
						// movement we lock this data processor until data are processed 
						// by consumer thread; 
						try
						{
							lock();
							// With nothing connected to output 0, the record is generated but
							// dropped.
							if (getOutput(0).getInput() != null)
							{
								getOutput(0).getInput().processInput(record);
							}							
						}
						catch (Exception e)
						{
							Logger.error("Error while proceesing input data", e, this.getName());
							this.stopped = true;
						}
						finally
						{
							unlock();
						}
						
						newSample();
					}
					// for exception caused by data record creation data
					// flow stopped
					catch (Exception e)
					{
						Logger.error("Error while gennerating data: ", e, this.getName());
						this.stopped = true;
					}
					// The count advances even when generation failed, and progress is reported
					// after each record against the 10,000,000 total.
					generatedRecord++;
					worked = generatedRecord;
					updateProgress(worked,  total);
				}
			}
			catch (Exception e)
			{
				Logger.error("IOException while reading from input file", e, this.getName());
			}

			long endTime = System.currentTimeMillis();
			long totalTime = endTime - startTime;
			System.out.println("-----Total time (ms) =" + totalTime);
			
			// Runs once the loop exits, whether through stop, an error or the record limit.
			sendEndOfData();
			done();
		}

		private IDataField[] fillTheRecord() throws IllegalAccessException,
				InstantiationException
		{
			IDataField[] record = createRecord();

			// put data to records
			int moduleID = getRandom(5);
			// IDs range from 0 to 5, 0 to 10 and 0 to 20. Example: IDs 3, 7 and 12 give
			// "Module_3", "Module_3__File_7", "Module_3 __File_7__Function_12" and the tree label
			// "3.7.12".
			String moduleName = module + moduleID;
			record[1] = new Label(moduleName);

			int fileID = getRandom(10);
			String fileName = file + fileID;
			record[2] = new Label(moduleName + "__" + fileName);

			int functionId = getRandom(20);
			String functionName = function + functionId;
			record[3] = new Label(moduleName + " __" + fileName + "__"
					+ functionName);

			record[4] = new ULong(getRandom(2000000000));
			
			String treeName = moduleID + "." + fileID + "." + functionId;
			
			record[0] = new Label(treeName);
			return record;
		}

		@Override
		public void done()
		{
			super.done();
		}
		
		@Override
		public void reset()
		{
			super.reset();
			updateProgress(worked, total);
		};
	}

	// get int in range [0,max]
	public static int getRandom(int max)
	{
		// Math.random lies in [0, 1), so scaling by max + 1 and truncating gives 0 to max
		// inclusive. Example: 0.99 with max 5 gives 5.94, which truncates to 5.
		double random = Math.random();
		return (int) (random * (max + 1));
	}
}
