/*
 * Stand-in for the server platform: the MQL queries that fill a set (temp query, expand).
 */
package com.lanvebex.platform.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import matrix.db.Context;
import matrix.util.MatrixException;

final class MqlQuery {
	/** A where clause: one comparison "<select> <op> <value>", the value optionally quoted. */
	private static final java.util.regex.Pattern WHERE = java.util.regex.Pattern
			.compile("\\s*(.+?)\\s*(==|!=|~~|~=)\\s*(['\"]?)(.*?)\\3\\s*");

	private MqlQuery() {
	}

	static String run(Context context, String verb, List<String> words) throws MatrixException {
		if (verb.equals("temp") && words.size() > 3 && words.get(0).equalsIgnoreCase("bus"))
			return tempQuery(context, words);
		if (verb.equals("expand") && !words.isEmpty())
			return expand(context, words);
		throw new MatrixException("Syntax error: " + verb + " " + words);
	}

	/** temp query bus TYPE NAME REV where W into set S: the objects of the type (and subtypes) matching the patterns and W. */
	private static String tempQuery(Context context, List<String> words) throws MatrixException {
		Db db = Db.get();
		String type = words.get(1), name = words.get(2), revision = words.get(3);
		String where = after(words, "where"), set = setName(words);
		List<String> ids = new ArrayList<>();
		for (Db.Bus b : db.objects.values())
			if (Expand.typeMatches(db, b.type, type) && glob(b.name, name, false) && glob(b.revision, revision, false)
					&& where(context, b, where))
				ids.add(b.id);
		db.sets.put(set, ids);
		return "";
	}

	/** expand bus ID [recurse to N|all] [from|to] relationship R select bus where W into set S: the objects reached. */
	private static String expand(Context context, List<String> words) throws MatrixException {
		Db db = Db.get();
		if (db.find(words.get(0)) == null)
			throw new MatrixException("Business Object '" + words.get(0) + "' does not exist");
		int r = words.indexOf("relationship"), i = words.indexOf("recurse");
		String direction = r > 0 ? words.get(r - 1) : "", recurse = i < 0 || i + 2 >= words.size() ? "1" : words.get(i + 2);
		String where = after(words, "where"), set = setName(words);
		int level = recurse.equalsIgnoreCase("all") ? 0 : Integer.parseInt(recurse);
		List<String> ids = new ArrayList<>();
		for (Expand.Hop hop : Expand.walk(words.get(0), after(words, "relationship"), null, !direction.equals("from"),
				!direction.equals("to"), level))
			if (!ids.contains(hop.bus().id) && where(context, hop.bus(), where))
				ids.add(hop.bus().id);
		db.sets.put(set, ids);
		return "";
	}

	/** The word after the first occurrence of the keyword, or null. */
	private static String after(List<String> words, String keyword) {
		int i = words.indexOf(keyword);
		return i < 0 || i + 1 >= words.size() ? null : words.get(i + 1);
	}

	private static String setName(List<String> words) throws MatrixException {
		int i = words.indexOf("into");
		if (i < 0 || i + 2 >= words.size() || !words.get(i + 1).equals("set"))
			throw new MatrixException("Syntax error: 'into set <name>' expected in " + words);
		return words.get(i + 2);
	}

	/** Whether the object meets the clause (==, != on the select's values; ~~, ~= match a pattern, ~~ ignoring case); a blank clause holds for all. */
	private static boolean where(Context context, Db.Bus b, String where) throws MatrixException {
		if (where == null || where.isBlank())
			return true;
		Matcher m = WHERE.matcher(where);
		if (!m.matches())
			throw new MatrixException("Invalid where clause: " + where);
		String op = m.group(2), value = m.group(4);
		List<String> values = Selects.eval(context.getUser(), b, m.group(1));
		return switch (op) {
			case "==" -> values.contains(value);
			case "!=" -> !values.contains(value);
			default -> values.stream().anyMatch(v -> glob(v, value, op.equals("~~")));
		};
	}

	/** Whether the text matches the pattern, '*' standing for any text and '?' for one character. */
	private static boolean glob(String text, String pattern, boolean ignoreCase) {
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray())
			re.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		int flags = ignoreCase ? java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE : 0;
		return java.util.regex.Pattern.compile(re.toString(), flags).matcher(text).matches();
	}
}
