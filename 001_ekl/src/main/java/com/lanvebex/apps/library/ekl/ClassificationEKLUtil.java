package com.lanvebex.apps.library.ekl;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.ObjectUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ExpandData;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ExpressionType;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;
import com.lanvebex.i3dx.kwe.I3DXSpecializationFactory;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.matrixone.apps.library.LibraryCentralConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Util class for ClassificationEKL implementations.
 */
public class ClassificationEKLUtil {
    private static final XLogger _LOG = XLoggerFactory.getXLogger(ClassificationEKLUtil.class);

    /**
     * Every object returned to EKL is selected with exactly these fields. All methods here share
     * the list, so changing it changes every result.
     */
    public static StringList commonSelectables = new StringList(Arrays.asList("physicalid", "type", "name", "title", "current"));

    /**
     * Utility method to get IKweValue as BusinessObject and returns the physicalID
     *
     * @param context
     * @param values
     * @return physicalID of the BusinessObject
     * @throws KweEvaluationException on any errors
     */
    public static String getObjectPhysicalID(Object context, final IKweValue[] values) throws KweEvaluationException {
        _LOG.info("inside getObjectID method");
        

        String physicalID = null;
        Context ctx = (Context) context;

        // values[0] must hold an instance wrapping a BusinessObject. An empty array or another
        // object type fails here with an unchecked exception, not the KweEvaluationException
        // below.
        final BusinessObject bo = (BusinessObject) values[0].instanceValue().getRealObject();

        try {
            bo.open(ctx);
            physicalID = bo.getPhysicalId(ctx);
        } catch (MatrixException e) {
            _LOG.error("Reference object is not business object type", e);
            throw new KweEvaluationException("Reference Object is not a business object type.", e);
        }

        return physicalID;
    }

    /**
     * Utility method to get the BusinessObjectWithSelect for a given object physical ID
     *
     * @param ctx
     * @param physicalId
     * @param selectables
     * @return BusinessObjectWithSelect containing the passed selectables and physicalID
     * @throws MatrixException 
     */
    public static BusinessObjectWithSelect getBusinessObjectWithSelect(final Context ctx, String physicalId, StringList selectables) throws MatrixException {
        _LOG.info("inside getBusinessObjectWithSelect method");

        BusinessObject bo = new BusinessObject(physicalId);
        return bo.select(ctx, selectables, false);
    }

    /**
     * Utility method to get the list of BusinessObjectsWithSelect for a list of object physical IDs
     *
     * @param ctx
     * @param physicalIds
     * @param selectables
     * @return BusinessObjectWithSelect List containing the passed selectables and physicalIDs
     * @throws MatrixException 
     */
    public static List<BusinessObjectWithSelect> getBusinessObjectsWithSelect(final Context ctx, List<String> physicalIds, StringList selectables) throws MatrixException {
        _LOG.info("inside getBusinessObjectsWithSelect method");

        List<BusinessObjectWithSelect> bows = new ArrayList<>();

        // There is one select per ID. Output order matches physicalIds, an empty input gives an
        // empty list, and the first failing select aborts the whole call.
        for (String physicalId : physicalIds) {
            BusinessObject bo = new BusinessObject(physicalId);
            bows.add(bo.select(ctx, selectables, false));
        }

        return bows;
    }

    /**
     * Utility method to the BusinesObject as IKweValue for processing in EKL engine
     *
     * @param bows
     * @throws MatrixException 
     */
    public static IKweValue getAsIKweValue(Object context, final BusinessObjectWithSelect bows) throws MatrixException {
        IKweInstance instance = I3DXSpecializationFactory.wrapFromBusinessObject((Context) context, bows);

        // Single-object counterpart of getListAsIKweValue. A MatrixException from wrapping goes to
        // the caller.
        return KweInterfacesServices.getKweValueFactory().createValueFromInstance(context, instance);
    }

    /**
     * Returns the list of businessObjects as IKweValue for processing in EKL engine
     *
     * @param bows
     * @throws KweEvaluationException 
     */
    public static IKweValue getListAsIKweValue(Object context, final List<BusinessObjectWithSelect> bows) throws KweEvaluationException {
        _LOG.info("inside getListAsIKweValue method");

        // Starts from an empty EKL "List" value. If bows is empty, it is returned unchanged.
        IKweValue returnValue = KweInterfacesServices.getKweDictionary().findType(context, "List").createValue(context, null);
        IKweInstance instance = null;
        BusinessObjectWithSelect bo = null;

        IKweList kweList = null;

        try {
            kweList = (IKweList) returnValue.instanceValue();

            // EKL lists are 1-based
            for (int i = 1; i <= bows.size(); i++) {
                // The Java index is one behind the EKL position. With three objects, bows[0..2] go
                // to positions 1, 2 and 3.
                bo = bows.get(i - 1);
                instance = I3DXSpecializationFactory.wrapFromBusinessObject((Context) context, bo);
                kweList.InsertItem(i, KweInterfacesServices.getKweValueFactory().createValueFromInstance(context, instance));
            }
        } catch (Exception e) {
            // Any failure, including a cast or wrap error, is rethrown as KweEvaluationException
            // with the original cause.
            _LOG.error(e.getMessage(), e);
            throw new KweEvaluationException(e.getMessage(), e);
        }
        _LOG.info("IKwe return list size: {}", bows.size());

        return returnValue;
    }

    /**
     * Get the Null Value as IKweValue for processing in EKL engine
     *
     * @param context
     * @return IKweValue
     */
    public static IKweValue getNullAsIKweValue(Object context) {
        // Callers return this dictionary constant, not Java null, so EKL receives its own NULL
        // value.
        return KweInterfacesServices.getKweDictionary().findConstant((Context) context, "NULL");
    }

    /**
     * Returns physical id selectables
     *
     * @return List<Selectable>
     */
    public static List<Selectable> getPhysicalIDSelectable() {
        // Selectables
        List<Selectable> selectables = new ArrayList<>();
        // Only physicalid is requested. The expand helpers read it back under the same
        // "physicalid" key.
        Selectable physicalidSelectable = new Selectable();
        physicalidSelectable.setExpression("physicalid");
        physicalidSelectable.setType(ExpressionType.BUS);
        selectables.add(physicalidSelectable);

        return selectables;
    }

    /**
     * Utility method to get connected classes
     * For Item/MPN, finds the Definition classes, to which the object is directly
     * connected. based on the relationship pass in the string.
     * 
     * @param context
     * @param objectId
     * @param relationshipPattern
     * @return physical IDs of the connected classes
     * @exception FoundationException
     */
    public static List<String> getConnectedClassIDs(Context context, String objectId, String relationshipPattern) throws FoundationException {
        _LOG.info("inside getConnectedClassIDs method");

        ExpandData expandData = new ExpandData();
        // With getTo, the returned objects sit at the from end of the relationship, which is why
        // getParentClassID filters on from.type. Here those are the classes the item is attached
        // to.
        expandData.setGetTo(true);
        expandData.setRelationshipPattern(relationshipPattern);

        Dataobject doObject = new Dataobject();
        doObject.setId(objectId);

        List<Selectable> selectables = getPhysicalIDSelectable();
        // No recurse level is set here. getParentLibraryID sets one explicitly to climb further.
        Datacollection expand = ObjectUtil.expand(context, doObject, expandData, selectables);

        // An item with no such relationship yields an empty list.
        return expand.getDataobjects().stream().map(dob -> (String) dob.getDataelements().get("physicalid")).collect(Collectors.toList());
    }

    /**
     * Finds the parent library by expanding the subclass relationship upwards.
     *
     * @param context
     * @param objectId
     * @param psParentLibType
     * @return physical ID of the parent library, or an empty string if none is found
     * @throws FoundationException
     */
    public static String getParentLibraryID(Context context, String objectId, String psParentLibType) throws FoundationException {
        _LOG.info("inside the getParentLibraryID method");

        ExpandData expandData = new ExpandData();
        expandData.setGetTo(true);
        expandData.setRelationshipPattern(LibraryCentralConstants.RELATIONSHIP_SUBCLASS);
        // -1 lets the expand recurse without a level limit, walking Subclass links up from the
        // class.
        expandData.setRecurseToLevel(BigDecimal.valueOf(-1));

        Dataobject doObject = new Dataobject();
        doObject.setId(objectId);

        List<Selectable> selectables = getPhysicalIDSelectable();
        Selectable typeSelectable = new Selectable();
        typeSelectable.setExpression("type");
        typeSelectable.setType(ExpressionType.BUS);
        selectables.add(typeSelectable);
        Datacollection expand = ObjectUtil.expand(context, doObject, expandData, selectables);
        // Only objects of type psParentLibType count: the parent classes on the way up are dropped.
        expand.getDataobjects().removeIf(dob -> !psParentLibType.equals(dob.getDataelements().get("type")));

        if (expand.getDataobjects().isEmpty()) {
            return "";
        } else {
            // The nearest object of type psParentLibType is used. An empty result gives "", which
            // callers turn into EKL NULL.
            return (String) expand.getDataobjects().get(0).getDataelements().get("physicalid");
        }
    }

    /**
     * Finds the direct parent class of the given type.
     *
     * @param context
     * @param objectId
     * @param psParentClassType
     * @return physical ID of the parent class, or an empty string if none is found
     * @throws FoundationException
     */
    public static String getParentClassID(Context context, String objectId, String psParentClassType) throws FoundationException {
        _LOG.info("inside getParentClassID method");

        // For psParentClassType "General Class" this builds from.type=='General Class'.
        StringBuilder relationshipWhere = new StringBuilder();
        relationshipWhere.append("from.type=='");
        relationshipWhere.append(psParentClassType);
        relationshipWhere.append("'");

        ExpandData expandData = new ExpandData();
        expandData.setGetTo(true);
        expandData.setRelationshipPattern(LibraryCentralConstants.RELATIONSHIP_SUBCLASS);
        // The where clause keeps only Subclass links whose parent has that type. If several links
        // match, the first one returned wins.
        expandData.setRelationshipWhere(relationshipWhere.toString());

        Dataobject doObject = new Dataobject();
        doObject.setId(objectId);

        List<Selectable> selectables = getPhysicalIDSelectable();
        Datacollection expand = ObjectUtil.expand(context, doObject, expandData, selectables);

        if (expand.getDataobjects().isEmpty()) {
            return "";
        } else {
            return (String) expand.getDataobjects().get(0).getDataelements().get("physicalid");
        }
    }

    /**
     * @param context
     * @param objectId
     * @return List of Strings
     */
    public static List<String> getSubclassIDs(Context context, String objectId) throws FoundationException {
        _LOG.info("inside getSubclassesIDs method");

        ExpandData expandData = new ExpandData();
        // getFrom returns objects at the to end, which are the child classes of this one. No type
        // filter applies.
        expandData.setGetFrom(true);
        expandData.setRelationshipPattern(LibraryCentralConstants.RELATIONSHIP_SUBCLASS);

        Dataobject doObject = new Dataobject();
        doObject.setId(objectId);

        List<Selectable> selectables = getPhysicalIDSelectable();
        _LOG.info("Finding subclasses for class with id={}", objectId);
        Datacollection expand = ObjectUtil.expand(context, doObject, expandData, selectables);

        // A leaf class yields an empty list.
        return expand.getDataobjects().stream().map(dob -> (String) dob.getDataelements().get("physicalid")).collect(Collectors.toList());
    }
}
