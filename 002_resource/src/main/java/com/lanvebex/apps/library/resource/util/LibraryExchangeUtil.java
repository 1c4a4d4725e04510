package com.lanvebex.apps.library.resource.util;

import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

import com.lanvebex.apps.library.jaxb.AtrGrpAssociation;
import com.lanvebex.apps.library.jaxb.Association;
import com.lanvebex.apps.library.jaxb.AttributeGroup;
import com.lanvebex.apps.library.jaxb.LibraryExchange;
import com.matrixone.apps.classification.Classification;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Imports the attribute groups and class associations of a library exchange.
 */
public class LibraryExchangeUtil {
	private static final XLogger _LOG = XLoggerFactory.getXLogger(LibraryExchangeUtil.class);

	/**
	 * Creates each attribute group that does not exist yet, with its attributes. The groups that
	 * exist afterwards go to the out list; a failure names the group in the global status.
	 */
	public static void processAttributeGroups(Context context, List<AttributeGroup> inGroups,
			List<AttributeGroup> outGroups, LibraryExchange exchange) {
		if (inGroups == null) {
			return;
		}
		for (AttributeGroup group : inGroups) {
			try {
				if (MqlUtil.mqlCommand(context, "list interface $1", new String[] { group.getName() }).isEmpty()) {
					new com.matrixone.apps.classification.AttributeGroup(group.getName(), group.getDescription(),
							new StringList(group.getAttributes()), true).create(context);
				}
				outGroups.add(group);
			} catch (Exception e) {
				_LOG.error("processAttributeGroups: {} failed", group.getName(), e);
				fail(exchange, "Attribute group " + group.getName() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Adds to each class the attribute groups its association names. The associations done go to the
	 * out list; a failure names the class in the global status.
	 */
	public static void processAssociations(Context context, List<Association> inAssociations,
			List<Association> outAssociations, LibraryExchange exchange) {
		if (inAssociations == null) {
			return;
		}
		for (Association association : inAssociations) {
			StringList groups = new StringList();
			for (AtrGrpAssociation group : association.getAttributeGroups()) {
				groups.add(group.getName());
			}
			try {
				new Classification(association.getClassificationID()).addAttributeGroups(context, groups);
				outAssociations.add(association);
			} catch (Exception e) {
				_LOG.error("processAssociations: {} failed", association.getClassificationID(), e);
				fail(exchange, "Class " + association.getClassificationID() + ": " + e.getMessage());
			}
		}
	}

	private static void fail(LibraryExchange exchange, String message) {
		String status = exchange.getGlobalStatus();
		exchange.setGlobalStatus(status.isEmpty() ? message : status + "; " + message);
	}
}
