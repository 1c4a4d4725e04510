/*
 * Stand-in for the server platform: the MQL interpreter, for exactly the command forms the project
 * sends. A command is cut into words (quotes keep a word whole), each word "$n" is bound to the n-th
 * argument ("$n," gives the value and a word ","), and the command goes to the handler of its
 * object kind: MqlBus (bus, connection), MqlQuery (temp query, expand), MqlAdmin (attribute,
 * interface, page, dimension) or MqlSet (set).
 */
package com.lanvebex.platform.standin;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class Mql {
	private Mql() {
	}

	public static String execute(Context context, String command, List<String> args) throws MatrixException {
		List<String> words = words(command, args);
		if (words.size() < 2)
			throw new MatrixException("Syntax error: " + command);
		String verb = words.get(0).toLowerCase(), noun = words.get(1).toLowerCase();
		List<String> rest = new ArrayList<>(words.subList(2, words.size()));
		synchronized (Db.get()) {
			if (verb.equals("temp") || verb.equals("expand"))
				return MqlQuery.run(context, verb, rest);
			switch (noun) {
				case "bus":
				case "connection":
					return MqlBus.run(context, verb, noun, rest);
				case "attribute":
				case "interface":
				case "page":
				case "dimension":
					return MqlAdmin.run(context, verb, noun, rest);
				case "set":
					return MqlSet.run(context, verb, rest);
				default:
					throw new MatrixException("Syntax error: " + command);
			}
		}
	}

	/** The words of a command with "$n" bound to the arguments; quotes keep a word whole, a final ';' is dropped. */
	public static List<String> words(String command, List<String> args) {
		List<String> out = new ArrayList<>();
		String c = command.trim();
		if (c.endsWith(";"))
			c = c.substring(0, c.length() - 1);
		int i = 0;
		while (i < c.length()) {
			char ch = c.charAt(i);
			if (Character.isWhitespace(ch)) {
				i++;
				continue;
			}
			StringBuilder w = new StringBuilder();
			if (ch == '\'' || ch == '"') {
				int end = c.indexOf(ch, i + 1);
				if (end < 0)
					end = c.length();
				w.append(c, i + 1, end);
				i = end + 1;
			} else {
				while (i < c.length() && !Character.isWhitespace(c.charAt(i)))
					w.append(c.charAt(i++));
			}
			String word = w.toString();
			boolean comma = word.matches("\\$\\d+,");
			if (comma)
				word = word.substring(0, word.length() - 1);
			if (word.matches("\\$\\d+")) {
				int n = Integer.parseInt(word.substring(1));
				word = n <= args.size() ? String.valueOf(args.get(n - 1)) : word;
			}
			out.add(word);
			if (comma)
				out.add(",");
		}
		return out;
	}
}
