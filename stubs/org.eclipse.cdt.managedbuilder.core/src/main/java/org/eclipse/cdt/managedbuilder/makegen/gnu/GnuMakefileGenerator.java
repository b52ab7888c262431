// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator: only the echo escaping for make recipes that callers use.
package org.eclipse.cdt.managedbuilder.makegen.gnu;

public class GnuMakefileGenerator {
	/** An "echo" command line that prints the text as it is, with the shell's and make's special characters escaped. */
	public static String escapedEcho(String string) {
		StringBuilder sb = new StringBuilder("echo '"); //$NON-NLS-1$
		for (char c : string.toCharArray()) {
			if (c == '\'') {
				sb.append("'\"'\"'"); //$NON-NLS-1$
			} else if (c == '$') {
				sb.append("$$"); //$NON-NLS-1$
			} else {
				sb.append(c);
			}
		}
		return sb.append('\'').append(System.getProperty("line.separator")).toString(); //$NON-NLS-1$
	}
}
