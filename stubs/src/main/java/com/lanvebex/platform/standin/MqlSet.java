/*
 * Stand-in for the server platform: the MQL commands on sets (add, print, delete).
 */
package com.lanvebex.platform.standin;

import java.util.ArrayList;
import java.util.List;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import matrix.db.Context;
import matrix.util.MatrixException;

final class MqlSet {
	private MqlSet() {
	}

	static String run(Context context, String verb, List<String> words) throws MatrixException {
		if (verb.equals("add") && words.size() >= 4 && words.get(1).equals("member") && words.get(2).equals("connection"))
			return addConnections(words.get(0), words.get(3));
		if (verb.equals("print") && words.get(words.size() - 1).equals("json"))
			return printJson(context, words);
		if (verb.equals("delete"))
			return deleteSet(words.get(0));
		throw new MatrixException("MQL " + verb + " set " + words);
	}

	/** add set NAME member connection ID,ID,...: a new set of these connections. */
	private static String addConnections(String name, String ids) throws MatrixException {
		List<String> members = new ArrayList<>();
		for (String id : ids.split(","))
			if (!id.isBlank())
				members.add(MqlBus.connection(id.trim()).id);
		Db.get().sets.put(name, members);
		return "";
	}

	/** print set NAME select S... json: {"memberList":[{"selectdata":{...}}]}, one entry a member. */
	private static String printJson(Context context, List<String> words) throws MatrixException {
		Db db = Db.get();
		List<String> members = db.sets.get(words.get(0));
		if (members == null)
			throw new MatrixException("Set '" + words.get(0) + "' does not exist");
		JsonArrayBuilder list = Json.createArrayBuilder();
		for (String id : members) {
			Db.Item item = db.findConn(id) != null ? db.findConn(id) : db.find(id);
			if (item != null)
				list.add(Json.createObjectBuilder().add("selectdata", MqlBus.selectdata(context.getUser(), item, MqlBus.selects(words))));
		}
		return Json.createObjectBuilder().add("memberList", list).build().toString();
	}

	/** delete set NAME */
	private static String deleteSet(String name) throws MatrixException {
		if (Db.get().sets.remove(name) == null)
			throw new MatrixException("Set '" + name + "' does not exist");
		return "";
	}
}
