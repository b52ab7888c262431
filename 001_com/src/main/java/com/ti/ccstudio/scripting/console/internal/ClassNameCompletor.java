/*
 * Command-line completion for the script console, built on jline's SimpleCompletor with "." as the
 * delimiter. complete takes the word after the last space or '=', and when a RhinoAdapter is
 * present it lists the public fields and methods of the runtime object named by the word's first
 * segment. If that gives nothing, it offers matching runtime object names merged with the fixed
 * candidates. Members are gathered by reflection over the class and its superclasses, keeping only
 * classes whose names start with one of the allowed prefixes, and walking into field types.
 * Without an adapter it falls back to SimpleCompletor matching.
 */
package com.ti.ccstudio.scripting.console.internal;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import jline.SimpleCompletor;

import org.mozilla.javascript.UniqueTag;

public class ClassNameCompletor extends SimpleCompletor {
	static HashMap<String, String[]> gfCachedClasses = new HashMap<String, String[]>();

	/**
	 * Class-name prefixes that decide which classes in a hierarchy have their members listed; an
	 * empty array lets no class through.
	 */
	private String[] fAutoCompleteClassPrefix;

	private RhinoAdapter fRhionAdapter;

	/**
	 * Field types that are being walked on the current path, which stops the recursion from
	 * looping on self-referencing types.
	 */
	private HashSet<Class<?>> fVisitingClasses = new HashSet<Class<?>>();

	/**
	 * Creates a new SimpleCompletor with the specified list of strings as
	 * candiates. The array of strings supplied will be sorted.
	 */
	public ClassNameCompletor(String[] candiates) throws IOException {
		super(candiates);

		// Candidates are treated as dotted paths split at ".".
		setDelimiter("."); //$NON-NLS-1$

		// This constructor leaves the adapter null, so complete always uses the SimpleCompletor
		// path.
		fAutoCompleteClassPrefix = new String[0];
	}

	/**
	 * Creates a new SimpleCompletor with the specified list of strings as
	 * candiates. The array of strings supplied will be sorted.
	 */
	public ClassNameCompletor(RhinoAdapter rhionAdapter, String[] candiates,
			String[] autoCompleteClassPrefix) {
		super(candiates);

		setDelimiter(".");

		fRhionAdapter = rhionAdapter;
		fAutoCompleteClassPrefix = autoCompleteClassPrefix;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jline.SimpleCompletor#complete(java.lang.String, int,
	 *      java.util.List)
	 */
	public int complete(String buffer, int cursor, List candidates) {
		int retValue = 0;

		String text = buffer;

		// Whichever of the last '=' and the last space comes later marks where the word starts.
		int equalIndex = text.lastIndexOf('=');
		int spaceIndex = text.lastIndexOf(' ');
		// retValue is where the completed word starts in the buffer, just past the delimiter and
		// any following spaces. For "x = fo" it is 3 + 1 = 4.
		int lastDelimiter = equalIndex > spaceIndex ? equalIndex : spaceIndex;
		
		// A delimiter at index 0 is not treated as one, so the whole buffer is completed.
		if (lastDelimiter > 0) {
			text = text.substring(lastDelimiter + 1);
			retValue = lastDelimiter + 1;

			// check for starting spaces
			for (char ch : text.toCharArray()) {
				if (ch == ' ')
					retValue++;
				else
					break;
			}

			text = text.trim();
		}

		// An empty or blank word gives no candidates and returns 0.
		if (text.length() <= 0) {
			return 0;
		}

		if (fRhionAdapter != null) {
			// see if there are more actions
			StringTokenizer st = new StringTokenizer(text, getDelimiter());
			if (st.countTokens() > 0) {
				String objectName = st.nextToken();
				Class<?> runtimeClasses = fRhionAdapter
						.getRuntimeClasses(objectName);
				// The object's members are listed only when its runtime class is known and is not
				// Rhino's UniqueTag marker class.
				if (runtimeClasses != null && !runtimeClasses.equals(UniqueTag.class)) {
					String[] methodsAndFields = getScriptableObjectMethodsAndFields(
							runtimeClasses, objectName,
							fAutoCompleteClassPrefix);

					if (methodsAndFields != null && methodsAndFields.length > 0) {
						for (String obj : methodsAndFields)
							addItemToList(candidates, text, obj);
					}
				}
			}

			// check other objects in the scope
			if (candidates.size() == 0) {
				String[] runtimeObjs = fRhionAdapter.getRuntimeObjects(text);
				runtimeObjs = mergeStringArray(runtimeObjs, (String[]) getCandidates()
						.toArray(new String[0]));

				for (String obj : runtimeObjs)
					addItemToList(candidates, text, obj);
			}
		} else {
			// SimpleCompletor sees only the trimmed word, so its offset is shifted by retValue:
			// for "x = fo" it returns 0 and 4 is reported. A negative result means no match and is
			// passed on unchanged.
			int superValue = super.complete(text, cursor, candidates);
			return superValue < 0 ? superValue : retValue + superValue;
		}

		return retValue;
	}

	/**
	 * Keeps an item that starts with the prefix and has the same number of dotted segments or one
	 * more. For prefix "a.b", "a.b.c" and "a.bc" are kept but "a.b.c.d" is dropped.
	 */
	private void addItemToList(List listToAdd, String prefix, String item) {
		if (!item.startsWith(prefix))
			return;

		int itemCount = new StringTokenizer(item, getDelimiter()).countTokens();
		int prefixCount = new StringTokenizer(prefix, getDelimiter())
				.countTokens();

		if (itemCount - 1 == prefixCount || itemCount == prefixCount)
			listToAdd.add(item);
	}

	protected String[] getScriptableObjectMethodsAndFields(
			Class<?> classToMatch, String prefix, String[] superClassPrefix) {
		return internalGetMethodsAndFields(classToMatch, prefix, superClassPrefix)
				.toArray(new String[0]);
	}

	/**
	 * Recurses into the type of every public field. A field type that is already being walked
	 * on the current path is not entered again.
	 */
	private ArrayList<String> internalGetMethodsAndFields(Class<?> parentClass,
			String parentName, String[] superClassPrefix) {
		ArrayList<String> retClasses = new ArrayList<String>();
		ArrayList<Class<?>> parentClasses = new ArrayList<Class<?>>();

		// Members are read from the class and each superclass up to, but not including, Object,
		// and only from those whose names pass the prefix filter.
		if (hasPrefix(parentClass, superClassPrefix))
			parentClasses.add(parentClass);

		Class<?> superClass = parentClass.getSuperclass();

		while (superClass != null && superClass != Object.class) {
			if (hasPrefix(superClass, superClassPrefix)) {
				parentClasses.add(superClass);
			}

			superClass = superClass.getSuperclass();
		}

		for (int i = 0; i < parentClasses.size(); i++) {
			Method[] declaredMethods = parentClasses.get(i)
					.getDeclaredMethods();
			Field[] declaredFields = parentClasses.get(i).getDeclaredFields();

			for (Field f : declaredFields) {
				if (Modifier.isPublic(f.getModifiers())) {
					Class<?> type = f.getType();
					String childName = parentName + "." + f.getName(); //$NON-NLS-1$
					if (fVisitingClasses.add(type)) {
						try {
							retClasses.addAll(internalGetMethodsAndFields(type,
									childName, superClassPrefix));
						} finally {
							// Removing the type in a finally block clears it even if the walk
							// throws, so a sibling field of the same type is walked again.
							fVisitingClasses.remove(type);
						}
					}
					// Each public field is listed as parentName.fieldName after the entries found
					// beneath it.
					retClasses.add(childName);
				}
			}

			for (Method m : declaredMethods) {
				if (Modifier.isPublic((m.getModifiers()))) {
					String method = parentName + "." + m.getName(); //$NON-NLS-1$

					// Overloads share a name, so each method name appears once per parent.
					if (!retClasses.contains(method)) {
						retClasses.add(method);
					}
				}
			}
		}

		return retClasses;
	}

	/**
	 * A null array yields the other array unchanged, and two nulls yield an empty array. Otherwise
	 * duplicates are removed through a HashSet, so the result's order is not kept.
	 */
	public static String[] mergeStringArray(String[] a1, String[] a2) {
		String[] retArray;

		if (a1 != null && a2 == null) {
			return a1;
		} else if (a1 == null && a2 != null) {
			return a2;
		} else if (a1 == null && a2 == null) {
			return new String[0];
		}

		retArray = new String[a1.length + a2.length];
		System.arraycopy(a1, 0, retArray, 0, a1.length);
		System.arraycopy(a2, 0, retArray, a1.length, a2.length);

		HashSet<String> singleton = new HashSet<String>();

		for (String s : retArray)
			singleton.add(s);

		retArray = singleton.toArray(new String[0]);

		return retArray;
	}

	/**
	 * Plain string prefix test on the fully qualified class name.
	 */
	private static boolean hasPrefix(Class<?> theClass, String[] prefix) {
		for (int i = 0; i < prefix.length; i++) {
			if (theClass.getName().startsWith(prefix[i]))
				return true;
		}

		return false;
	}
}
