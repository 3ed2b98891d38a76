/*
 * Implements shell variable lookup and assignment against the shared SymbolTable. With only a
 * name, it prints the stored value, or one or all elements of a list. With a value as well, it
 * stores under args[0] a copy of an existing variable, or of one of its list elements, a Double,
 * or else the raw String.
 */
package org.velreto.cmds;

import java.util.ArrayList;
import java.util.Arrays;

import org.velreto.common.ShellInstance;
import org.velreto.common.SymbolTable;

// TODO test arrays

public class AssignmentOperation {

	public AssignmentOperation() {	}

	public static void main(String[] args) {

		if (args.length == 0) {
			// print error message and escape to break execution
			System.out.println("AssignmentOperation called with no paramters");
			return;
		}

		// A lone argument is a lookup. "xs[2]" splits into key "xs" and idx 2, while a plain name
		// keeps idx at -1, so a list prints every element.
		if (args.length == 1) {
			// handle array as variable name - assume in form varname[idx]
			String key = args[0];
			int idx = -1;
			if (key.indexOf('[') > -1 && key.endsWith("]")) {
				idx = new Integer(key.substring(key.indexOf("[")+1,key.length()-1)).intValue();
				key = key.substring(0,key.indexOf('['));
			}
			ShellInstance instance = SymbolTable.get(key);
			if (instance == null) {
				System.out.println(args[0]+" not found");
			} else {
				Object value = instance.getIValue();
				if (value instanceof ArrayList) {
					if (idx > -1) {
						System.out.println(((ArrayList<String>) value).get(idx));
					} else {
						for (String s : ((ArrayList<String>) value)) {
							System.out.println(s);
						}
					}
				} else {
					System.out.println(value);
				}

			}
			return;
		}

		String s = null;

		// The words after the name are rejoined with single spaces, so "a hello world" stores
		// "hello world".
		if (args.length > 2) {
			StringBuilder sb = new StringBuilder(args[1]);
			for (int i=2; i<args.length; i++) {
				sb.append(" ").append(args[i]);
			}
			s = sb.toString();
		} else {
			s = args[1];
		}

		// handle array as variable name - assume in form varname[idx]
		int idx = -1;
		if (s.indexOf('[') > -1 && s.endsWith("]")) {
			idx = new Integer(s.substring(s.indexOf("[")+1,s.length()-1)).intValue();
			s = s.substring(0,s.indexOf('['));
		}

		if (SymbolTable.containsKey(s)) {
			ShellInstance instance = SymbolTable.get(s);
			Object value = instance.getIValue();
			if (value instanceof ArrayList) {
				if (idx > -1) {
					SymbolTable.put(args[0],
							new ShellInstance(instance.getIClass(),
									((ArrayList)value).get(idx)));
				} else {
					// A whole list gets a new ArrayList, so adding or removing elements under one
					// name does not affect the other.
					ArrayList newValues =
							new ArrayList(Arrays.asList(((ArrayList)value).toArray()));
					SymbolTable.put(args[0], new ShellInstance(instance.getIClass(), newValues));
				}
			} else {
				// Scalars are not copied: both names then refer to the same ShellInstance.
				SymbolTable.put(args[0], SymbolTable.get(s));
			}

		} else {

			// check for double value
			Double d;
			// Text that parses as a number, such as "3" or "2.5", becomes a Double; anything else
			// falls through to a String.
			try {
				d = new Double(s);
				SymbolTable.put(args[0], new ShellInstance(Double.class, new Double(d.doubleValue())));
				return;
			} catch (NumberFormatException nfex) {
			}

			SymbolTable.put(args[0], new ShellInstance(String.class, s));
		}
	}

}
