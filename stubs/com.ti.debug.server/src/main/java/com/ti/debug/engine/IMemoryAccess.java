/*
 * Stand-in for the debug server's IMemoryAccess (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import java.util.List;

public interface IMemoryAccess {
	IDspMemory createDspMemory(IDspValue address, int length, short page);
	IDspMemory createDspMemory(IRegister register);
	IDspValue createDspValue(IDspValue.Type type, long value);
	List<IDspValue.SupportedType> getSupportedTypes(int page);
	void requestMemoryFill(IDspValue address, int page, int length, IDspValue value, IStringEventListener listener);
	void requestMemoryLoad(IDspValue address, int page, int length, String file, IStringEventListener listener);
	void requestMemoryLoadData(IDspValue address, int page, int length, String file, IStringEventListener listener);
	void requestMemoryLoadRaw(IDspValue address, int page, String file, int unitSize, boolean swap, IStringEventListener listener);
	ICancelable requestMemoryRead(IDspMemory memory, IObjectEventListener<IMemoryAccessEventData> listener);
	void requestMemorySaveBin(IDspValue address, int page, int length, String file, IStringEventListener listener);
	void requestMemorySaveCoff(String file, int page, long[] addresses, int[] lengths, IStringEventListener listener);
	void requestMemorySaveData(IDspValue address, int page, int length, String file, int format, boolean option, IStringEventListener listener);
	void requestMemorySaveRaw(IDspValue address, int page, int length, String file, int unitSize, boolean swap, IStringEventListener listener);
	ICancelable requestMemoryWrite(IDspMemory memory, IObjectEventListener<IMemoryAccessEventData> listener);

	/** Number formats of the memory data file. */
	enum FileFormat {
		FIO_CSTYLEHEX, FIO_SIGNINT, FIO_SIGNLONG, FIO_FLOAT, FIO_ADDRESSABLE_UNIT
	}
}
