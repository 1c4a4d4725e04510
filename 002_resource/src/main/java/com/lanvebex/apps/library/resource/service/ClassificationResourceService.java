package com.lanvebex.apps.library.resource.service;

import com.lanvebex.basicServicesClasses.JsonServices;
import com.matrixone.apps.classification.Classification;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.apps.library.ClassificationUtils;
import com.matrixone.apps.library.LibraryCentralConstants;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.ConnectParameters;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * A REST Service used to provide particular services for Classication resource
 * features.
 */
public class ClassificationResourceService {
	private static final XLogger _LOG = XLoggerFactory.getXLogger(ClassificationResourceService.class);

	public ClassificationResourceService() {
	}

	/**
	 * Method to add the selected objects to library/class
	 * 
	 * @param context - Context for the request
	 * @param paramMap - Map data that contains the selected subclass item
	 * @return resultMap - Map data that contains error result
	 */
	public static Map addItems(Context context, HashMap paramMap) throws FrameworkException {
		// Holds one message per rejected child id, plus the keys errorMsg, failedCount, totalCount
		// and alreadyExistCount.
		Map resultMap = new HashMap();
		int failedCount = 0,
			alreadyExistCount = 0;
		_LOG.info("addItems: start adding the items");
		try {
			String parentItemId = (String)paramMap.get("parentId");
			// A null childIds fails in the loop below and surfaces as a FrameworkException.
			String[] selectedItemIds = (String[])paramMap.get("childIds");
			String strClassUsage, relName;
			
			DomainObject parentItem = new DomainObject(parentItemId);
			// The parent's class usage decides which relationship every child is connected with.
			strClassUsage = parentItem.getAttributeValue(context, LibraryCentralConstants.ATTRIBUTE_ClassUsage);
	        
	        // Set relationship name based on classification usage value
			relName = ClassificationUtils.getRelationshipFromUsage(strClassUsage);
			
			// One target object and one set of connect parameters are reused for all children.
			// Only the id changes per iteration.
			DomainObject toObj = new DomainObject();	
			ConnectParameters connectParameters = new ConnectParameters();
			connectParameters.setFrom(true);
			connectParameters.setRelType(relName);
			StringBuilder errMsg = new StringBuilder();
			String strFeatureType = "LibraryFeaturePort";
			String propertyFile = "emxLibraryCentral";
			String language = context.getSession().getLanguage();			
			String strAccessNotAllowed = EnoviaResourceBundle.getProperty(context, propertyFile, new Locale(language), "emxLibraryCentral.LibraryFeaturePort.AccessNotAllowed");
			for (String childId : selectedItemIds) {
			    toObj.setId(childId);
			    connectParameters.setTarget(toObj);
			    try{
			    	errMsg.setLength(0); // clear errMsg to contain error message for latest child id.
					// A child must pass the maturity rule, and must not be a LibraryFeaturePort
					// already reached through relName. A child that fails either check is recorded
					// and not connected.
					if (!Classification.validateObjectMaturityBR(context, childId, 0, parentItemId, errMsg)) {
						resultMap.put(childId, errMsg.toString());
						failedCount++;
					} else if (new DomainObject(childId).isKindOf(context, strFeatureType) && "TRUE".equalsIgnoreCase(MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", new String[] {childId, "to[" + relName + "]"}))) {
						resultMap.put(childId, strAccessNotAllowed);
						failedCount++;
					}
					else
						parentItem.connect(context, connectParameters);
				} catch(MatrixException e){
					// A failing child does not stop the loop. A duplicate relationship counts as
					// both failed and already existing. The other known messages share one
					// errorMsg key, so the last matching child wins.
					_LOG.info("addItems: Failed to add item {}",  childId);
					Locale objLocale = context.getLocale();
					failedCount++;
					if(e.getMessage() != null) {
						String errorMessage = e.getMessage();
						if(errorMessage.indexOf("A relationship of this type already exists between these objects") != -1) {
							alreadyExistCount++;
						} else if(errorMessage.indexOf("No toconnect access to business object") != -1) {
							String i18nErrorMsg = "AddContent.ClassifyError";
							String lbcRsc = "emxLibraryCentralStringResource";
							resultMap.put("errorMsg", EnoviaResourceBundle.getProperty(context, lbcRsc, objLocale, i18nErrorMsg));
						} else if(errorMessage.indexOf("Transaction aborted Severity") != -1 || errorMessage.indexOf("does not exist") != -1) {
							String i18nErrorMsg = "AddContent.ObjectDoesNotExist";
							String lbcRsc = "emxLibraryCentralStringResource";
							resultMap.put("errorMsg", EnoviaResourceBundle.getProperty(context, lbcRsc, objLocale, i18nErrorMsg));
						} else if(errorMessage.indexOf("relationship does not allow type of business object or relationship") != -1) {
								String i18nErrorMsg = "AddContent.NoSupportOnObject";
								String lbcRsc = "emxLibraryCentralStringResource";
								resultMap.put("errorMsg", EnoviaResourceBundle.getProperty(context, lbcRsc, objLocale, i18nErrorMsg));
						}
					}
					e.printStackTrace();
				} 
			}
			/**
			 * Code added to print the exception messages occured due to the
			 * business logic violations added by the user .
			 */
			ClientTaskList clientTasks = context.getClientTasks();
			String errorMessage = null;
			// Only the message of the last client task that holds "#FSMP#" followed by JSON with
			// data.message is kept; other task data, such as a plain notice, is passed over.
			for (Iterator iterator = clientTasks.iterator(); iterator.hasNext();) {
				ClientTask ctask = (ClientTask) iterator.next();
				String taskData  = ctask.getTaskData();
				if(UIUtil.isNotNullAndNotEmpty(taskData) && taskData.contains("#FSMP#")){
					String strArr[] =  	taskData.split("#FSMP#");
					String taskDataWUserSesion = strArr[1];
					JsonObject objData = JsonServices.getJsonObject(taskDataWUserSesion);
					JsonObject objDatas  = (JsonObject)objData.get("data");
					errorMessage = objDatas.getString("message");
				}
			}

			// A business-logic message is reported as errorMsg. If a connect error was recorded
			// too, the business-logic message follows it.
			if(!resultMap.containsKey("errorMsg") && UIUtil.isNotNullAndNotEmpty(errorMessage)) {
				resultMap.put("errorMsg", "BL Error - "+errorMessage);
			} else if(resultMap.containsKey("errorMsg") && UIUtil.isNotNullAndNotEmpty(errorMessage)) {
				resultMap.put("errorMsg", resultMap.get("errorMsg")+" BL Error - "+errorMessage);
			}

			resultMap.put("failedCount", failedCount);
			// The total counts every selected id, including failed and duplicate ones.
			resultMap.put("totalCount", selectedItemIds.length);
			resultMap.put("alreadyExistCount", alreadyExistCount);
		} catch (Exception e) {
			_LOG.error("AddItems: Failed to add item {}",  e.getLocalizedMessage());
			e.printStackTrace();
			throw new FrameworkException(e);
		}
		return resultMap;
	}
	
}
