package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import java.util.ArrayList;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.xml.MyXPathNodeIterator;
import com.ti.ccstudio.debug.memoryserver.xml.XmlDeviceInfoHandler;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;
import com.ti.ccstudio.debug.memoryserver.xml.XmlHelper;

/**
 * The memory hierarchy of one memory page of a core, read from the &lt;Caches&gt; element of
 * the core in the device description: one &lt;Cache&gt; element per cache with Name, Level
 * (an {@link EnumMemoryLevelIndex} name), Id, Page, LineSize, NumSets, NumWays, TagRamAdrs, DataRamAdrs, IsProgram,
 * IsData, DirtyBitAccessible, LruSupported and Enabled.
 */
public class MemoryHierarchyHandler {

	private final ArrayList<MemoryTypeDescriptor> listOfTargetCaches = new ArrayList<MemoryTypeDescriptor>();

	public MemoryHierarchyHandler(TargetHandler target, short page) {
		XmlDeviceInfoHandler xml = target.getInfo().getXmlDeviceInfoHandler();
		// Without a parsed device description the list stays empty.
		if (xml.getXpathNav() == null) {
			return;
		}
		XmlHelper h = new XmlHelper();
		MyXPathNodeIterator it = xml.getXpathNav().select(xml.getPathToActiveDeviceCore() + "/Caches/Cache"); //$NON-NLS-1$
		for (XmlElement c = it.moveToFirst(); c != null; c = it.next()) {
			// Caches of other pages are skipped; a Cache element without a Page counts as page 0.
			if (h.getInt(c, "Page", 0, 0) != page) { //$NON-NLS-1$
				continue;
			}
			EnumMemoryLevelIndex level;
			try {
				// A missing or unknown Level name falls back to NONE instead of failing.
				level = EnumMemoryLevelIndex.valueOf(h.getString(c, "Level", "NONE", 0)); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IllegalArgumentException e) {
				level = EnumMemoryLevelIndex.NONE;
			}
			// Defaults: Id is the list position, Name is the level's name, line size 32, 0 sets
			// (so no tag RAM handler), 1 way, no tag or data RAM (-1), data but not program,
			// enabled.
			listOfTargetCaches.add(new MemoryTypeDescriptor(target, h.getLong(c, "Id", listOfTargetCaches.size(), 0), //$NON-NLS-1$
					h.getString(c, "Name", level.name(), 0), level, page, true, //$NON-NLS-1$
					h.getBoolean(c, "IsProgram", false, 0), h.getBoolean(c, "IsData", true, 0), //$NON-NLS-1$ //$NON-NLS-2$
					h.getInt(c, "LineSize", 32, 0), h.getInt(c, "NumSets", 0, 0), h.getInt(c, "NumWays", 1, 0), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					h.getLong(c, "TagRamAdrs", -1, 0), h.getLong(c, "DataRamAdrs", -1, 0), //$NON-NLS-1$ //$NON-NLS-2$
					h.getBoolean(c, "DirtyBitAccessible", false, 0), //$NON-NLS-1$
					h.getBoolean(c, "LruSupported", false, 0), h.getBoolean(c, "Enabled", true, 0))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ArrayList<MemoryTypeDescriptor> getListOfTargetCaches() {
		return listOfTargetCaches;
	}

	/**
	 * Marks the tag RAM of every cache stale, so it is read again.
	 */
	public void invalidate() {
		// Caches without tag RAM decoding have no handler and are skipped.
		for (MemoryTypeDescriptor m : listOfTargetCaches) {
			if (m.getCacheTagRamHandler() != null) {
				m.getCacheTagRamHandler().invalidate();
			}
		}
	}
}
