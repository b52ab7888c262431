package com.ti.common.project.core.internal.legacy;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A path whose segments may hold build-macro or path-variable references such as
 * <code>${PROJECT_ROOT}</code> or <code>${PARENT-1-PROJECT_LOC}</code>.
 * <p>
 * Unlike a plain {@link Path}, the characters inside a macro reference (separators, the device
 * colon) stay part of the reference, and a <code>..</code> segment that follows a macro reference is
 * kept rather than cancelled out, since the macro's value is unknown until it is resolved.
 * </p>
 */
public final class MacroContainingPath implements IPath {

	public static final MacroContainingPath EMPTY = new MacroContainingPath(Path.EMPTY);

	/* markers that stand for the protected characters inside the wrapped path */
	private static final char SLASH = '\u0001';
	private static final char BACKSLASH = '\u0002';
	private static final char COLON = '\u0003';
	private static final String DOT_DOT = "\u0004\u0004"; //$NON-NLS-1$

	private final IPath path;

	public MacroContainingPath(String pathString) {
		this(Path.fromOSString(encode(pathString)));
	}

	private MacroContainingPath(IPath path) {
		this.path = path;
	}

	/**
	 * Creates a path from an OS-specific path string that may contain macro references.
	 */
	public static MacroContainingPath fromOSString(String pathString) {
		return new MacroContainingPath(pathString);
	}

	private static String encode(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		int depth = 0;
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c == '$' && i + 1 < s.length() && s.charAt(i + 1) == '{') {
				++depth;
			}
			else if (c == '}' && depth > 0) {
				--depth;
			}
			else if (depth > 0) {
				if (c == '/') {
					c = SLASH;
				}
				else if (c == '\\') {
					c = BACKSLASH;
				}
				else if (c == ':') {
					c = COLON;
				}
			}
			sb.append(c);
		}

		// keep '..' segments that climb out of a macro reference
		StringBuilder out = new StringBuilder(sb.length());
		String previousSegment = ""; //$NON-NLS-1$
		int start = 0;
		for (int i = 0; i <= sb.length(); ++i) {
			if (i == sb.length() || sb.charAt(i) == '/' || sb.charAt(i) == '\\') {
				String segment = sb.substring(start, i);
				if (segment.equals("..") //$NON-NLS-1$
						&& (previousSegment.contains("${") || previousSegment.equals(DOT_DOT))) { //$NON-NLS-1$
					segment = DOT_DOT;
				}
				out.append(segment);
				if (i < sb.length()) {
					out.append(sb.charAt(i));
				}
				if (segment.length() > 0) {
					previousSegment = segment;
				}
				start = i + 1;
			}
		}
		return out.toString();
	}

	private static String decode(String s) {
		if (s == null) {
			return null;
		}
		return s.replace(DOT_DOT, "..").replace(SLASH, '/').replace(BACKSLASH, '\\').replace(COLON, ':'); //$NON-NLS-1$
	}

	private static IPath unwrap(IPath p) {
		if (p instanceof MacroContainingPath) {
			return ((MacroContainingPath) p).path;
		}
		return p;
	}

	private static MacroContainingPath wrap(IPath p) {
		return new MacroContainingPath(p);
	}

	public IPath addFileExtension(String extension) {
		return wrap(path.addFileExtension(extension));
	}

	public IPath addTrailingSeparator() {
		return wrap(path.addTrailingSeparator());
	}

	public IPath append(String p) {
		String encoded = encode(p);
		String last = path.lastSegment();
		if (last != null && (last.contains("${") || last.equals(DOT_DOT))) { //$NON-NLS-1$
			// keep leading '..' segments that climb out of the last macro reference
			int i = 0;
			while (i < encoded.length()) {
				char c = encoded.charAt(i);
				if (c == '/' || c == '\\') {
					++i;
				}
				else if (encoded.startsWith("..", i) //$NON-NLS-1$
						&& (i + 2 == encoded.length() || encoded.charAt(i + 2) == '/' || encoded.charAt(i + 2) == '\\')) {
					encoded = encoded.substring(0, i) + DOT_DOT + encoded.substring(i + 2);
					i += 2;
				}
				else {
					break;
				}
			}
		}
		return wrap(path.append(Path.fromOSString(encoded)));
	}

	public IPath append(IPath p) {
		if (p instanceof MacroContainingPath) {
			return wrap(path.append(unwrap(p)));
		}
		return p == null ? this : append(p.toOSString());
	}

	public Object clone() {
		return wrap(path);
	}

	public boolean equals(Object obj) {
		if (obj instanceof IPath) {
			return path.equals(unwrap((IPath) obj));
		}
		return false;
	}

	public int hashCode() {
		return path.hashCode();
	}

	public String getDevice() {
		return decode(path.getDevice());
	}

	public String getFileExtension() {
		return decode(path.getFileExtension());
	}

	public boolean hasTrailingSeparator() {
		return path.hasTrailingSeparator();
	}

	public boolean isAbsolute() {
		return path.isAbsolute();
	}

	public boolean isEmpty() {
		return path.isEmpty();
	}

	public boolean isPrefixOf(IPath anotherPath) {
		return path.isPrefixOf(unwrap(anotherPath));
	}

	public boolean isRoot() {
		return path.isRoot();
	}

	public boolean isUNC() {
		return path.isUNC();
	}

	public boolean isValidPath(String p) {
		return path.isValidPath(encode(p));
	}

	public boolean isValidSegment(String segment) {
		return path.isValidSegment(encode(segment));
	}

	public String lastSegment() {
		return decode(path.lastSegment());
	}

	public IPath makeAbsolute() {
		return wrap(path.makeAbsolute());
	}

	public IPath makeRelative() {
		return wrap(path.makeRelative());
	}

	public IPath makeRelativeTo(IPath base) {
		return wrap(path.makeRelativeTo(unwrap(base)));
	}

	public IPath makeUNC(boolean toUNC) {
		return wrap(path.makeUNC(toUNC));
	}

	public int matchingFirstSegments(IPath anotherPath) {
		return path.matchingFirstSegments(unwrap(anotherPath));
	}

	public IPath removeFileExtension() {
		return wrap(path.removeFileExtension());
	}

	public IPath removeFirstSegments(int count) {
		return wrap(path.removeFirstSegments(count));
	}

	public IPath removeLastSegments(int count) {
		return wrap(path.removeLastSegments(count));
	}

	public IPath removeTrailingSeparator() {
		return wrap(path.removeTrailingSeparator());
	}

	public String segment(int index) {
		return decode(path.segment(index));
	}

	public int segmentCount() {
		return path.segmentCount();
	}

	public String[] segments() {
		String[] segments = path.segments();
		for (int i = 0; i < segments.length; ++i) {
			segments[i] = decode(segments[i]);
		}
		return segments;
	}

	public IPath setDevice(String device) {
		return wrap(path.setDevice(device));
	}

	public File toFile() {
		return new File(toOSString());
	}

	public String toOSString() {
		return decode(path.toOSString());
	}

	public String toPortableString() {
		return decode(path.toPortableString());
	}

	public String toString() {
		return decode(path.toString());
	}

	public IPath uptoSegment(int count) {
		return wrap(path.uptoSegment(count));
	}
}
