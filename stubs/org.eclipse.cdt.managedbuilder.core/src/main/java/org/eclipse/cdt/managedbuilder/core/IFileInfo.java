// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IFileInfo: a configuration's settings for a file.
package org.eclipse.cdt.managedbuilder.core;

public interface IFileInfo extends IResourceConfiguration {
}
