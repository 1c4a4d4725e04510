package com.lanvebex.apps.library.ekl;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.knowledge_itfs.IKweSignatureMethod;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweSignatureMethodAdapter;
import com.lanvebex.knowledge_itfs.KweValueException;
import com.matrixone.apps.library.LibraryCentralConstants;

import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Implementation of Classification EKL methods.
 *
 */
public class ClassificationEKLImplementations {
    public static final XLogger _LOG = XLoggerFactory.getXLogger(ClassificationEKLImplementations.class);

    /**
     * EKL external method implementation 
     * Input: value on which the EKL method is implemented
     * Output: Methods retrieves the direct connected Classes
     * based on the given relationship ( eg ClassifiedItem or StandardClassifiedItem)
     * For Item/MPN, finds the Definition/Categorization classes, to which the object is directly connected.
     *
     * @param context
     * @param parameterIDs
     * @param relType
     * @return IKweValue
     */
    public static IKweValue getConnectedClasses(Object context, final IKweValue[] parameterIDs, String relType) throws KweEvaluationException {
        _LOG.info("inside the getConnectedClasses method");

        // This is resolved outside the try, so a KweEvaluationException for a bad input object
        // propagates as is, without the error log below.
        String objectId = ClassificationEKLUtil.getObjectPhysicalID(context, parameterIDs);

        IKweValue result;
        try { 

            _LOG.info("Finding classes in which Item with physicalid={} is classified", objectId);
            // relType selects the kind of class. ClassifiedItem gives Definition classes,
            // StandardClassifiedItem gives Categorization classes and ProtectedItem gives export
            // control classes.
            List<String> connectedClasses = ClassificationEKLUtil.getConnectedClassIDs((Context) context, objectId, relType);
            _LOG.info("Item={} is classified in classes={}", objectId, connectedClasses);

            // Each ID is selected again with commonSelectables so every wrapped class carries
            // physicalid, type, name, title and current. The order of connectedClasses is kept.
            List<BusinessObjectWithSelect> result_list = ClassificationEKLUtil.getBusinessObjectsWithSelect((Context) context, connectedClasses, ClassificationEKLUtil.commonSelectables);

            // An item with no connected classes gives an empty EKL list, not NULL.
            result = ClassificationEKLUtil.getListAsIKweValue(context, result_list);

        } catch (FoundationException | MatrixException e) {
            // FoundationException and MatrixException are logged and rethrown as
            // KweEvaluationException, the only checked type this method declares. The original is
            // kept as the cause.
            _LOG.error(e.getMessage(), e);
            throw new KweEvaluationException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * EKL external method implementation
     * Input: value on which the EKL method is implemented
     * Output: IKweValue of parent library  (General Library/Export Control Library)
     *
     * @param context
     * @param parameterIDs
     * @param psParentLibType
     * @return IKweValue of the parent library, or NULL if none is found
     */
    public static IKweValue getParentLibrary(Object context, final IKweValue[] parameterIDs, String psParentLibType) throws KweEvaluationException {
        _LOG.info("inside the getParentLibrary method");

        String objectId = ClassificationEKLUtil.getObjectPhysicalID(context, parameterIDs);

        IKweValue result;
        try {
            _LOG.info("Finding {} for class with physicalid={}", psParentLibType, objectId);
            String pid = ClassificationEKLUtil.getParentLibraryID((Context) context, objectId, psParentLibType);
            _LOG.info("Class={} belongs to {}={}", objectId, psParentLibType, pid);
            // An empty ID means no parent library was found. EKL gets its NULL constant instead of
            // an exception.
            if (pid.equals("")) {
                result = ClassificationEKLUtil.getNullAsIKweValue(context);
            } else {
                // The library found is selected with commonSelectables and wrapped as a single EKL
                // instance.
                result = ClassificationEKLUtil.getAsIKweValue(context, ClassificationEKLUtil.getBusinessObjectWithSelect((Context) context, pid, ClassificationEKLUtil.commonSelectables));
            }
        } catch (FoundationException | MatrixException e) {
            _LOG.error(e.getMessage(), e);
            throw new KweEvaluationException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * EKL external method implementation
     * Output: IKweValue of the parent class of the given type
     *
     * @param context
     * @param parameterIDs
     * @param psParentClassType
     * @return IKweValue of the parent class, or NULL if none is found
     */
    public static IKweValue getParentClass(Object context, final IKweValue[] parameterIDs, String psParentClassType) throws KweEvaluationException {
        _LOG.info("inside getParentClass method");

        String objectId = ClassificationEKLUtil.getObjectPhysicalID(context, parameterIDs);

        IKweValue result;
        try {
            _LOG.info("Finding parent {} for class with physicalid={}", psParentClassType, objectId);
            // Only a direct Subclass parent whose type equals psParentClassType counts, so the
            // General Class and Export Control Class hierarchies do not cross.
            String pid = ClassificationEKLUtil.getParentClassID((Context) context, objectId, psParentClassType);
            _LOG.info("Class={} belongs to parent {}={}", objectId, psParentClassType, pid);

            // A root class, or one whose parent has another type, yields EKL NULL rather than an
            // error.
            if (pid.equals("")) {
                result = ClassificationEKLUtil.getNullAsIKweValue(context);
            } else {
                result = ClassificationEKLUtil.getAsIKweValue(context, ClassificationEKLUtil.getBusinessObjectWithSelect((Context) context, pid, ClassificationEKLUtil.commonSelectables));
            }
        } catch (FoundationException | MatrixException e) {
            _LOG.error(e.getMessage(), e);
            throw new KweEvaluationException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * EKL external method implementation
     * Output: list of the direct subclasses
     *
     * @param context
     * @param parameterIDs
     * @return IKweValue list of subclasses
     */
    public static IKweValue getSubclasses(Object context, final IKweValue[] parameterIDs) throws KweEvaluationException {
        _LOG.info("inside getSubclasses method");

        final String objectId = ClassificationEKLUtil.getObjectPhysicalID(context, parameterIDs);
        IKweValue result;
        try {
            _LOG.info("Finding subclasses for class with physicalid={}", objectId);
            // These are direct children over the Subclass relationship, with no type filter. An
            // empty list means a leaf class.
            List<String> lSubClasses = ClassificationEKLUtil.getSubclassIDs((Context) context, objectId);
            _LOG.info("Subclasses={} belong to class={}", lSubClasses, objectId);

            List<BusinessObjectWithSelect> result_list = ClassificationEKLUtil.getBusinessObjectsWithSelect((Context) context, lSubClasses, ClassificationEKLUtil.commonSelectables);
            result = ClassificationEKLUtil.getListAsIKweValue(context, result_list);


        } catch (FoundationException | MatrixException e) {
            _LOG.error(e.getMessage(), e);
            throw new KweEvaluationException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * EKL external method implementation class getConnectedDefinitionClasses
     * Input: value on which the EKL method is implemented
     * Output: Class/Builtin List
     * For Item/MPN, finds the Definition classes, to which the object is directly connected.
     */
    public static final class ClassificationEKL_getConnectedDefinitionClasses extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        /**
         * Called with the EKL arguments. parameterIDs[0] is the "this" object declared in
         * ClassificationEKLDeclarations.
         */
        @Override
        protected IKweValue executeInternal(final Object context, final IKweValue[] parameterIDs) throws KweValueException, KweEvaluationException {
            // ClassifiedItem links items to Definition classes.
            return getConnectedClasses(context, parameterIDs, LibraryCentralConstants.RELATIONSHIP_CLASSIFIED_ITEM);
        }
    }

    /**
     * EKL external method implementation class getConnectedCategorizationClasses
     * Input: value on which the EKL method is implemented
     * Output: Builtin List
     * For Item/MPN, finds the categorization classes, to which the object is directly connected.
     */
    public static final class ClassificationEKL_getConnectedCategorizationClasses extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        @Override
        protected IKweValue executeInternal(final Object context, final IKweValue[] parameterIDs) throws KweValueException, KweEvaluationException {
            // StandardClassifiedItem links items to Categorization classes.
            return getConnectedClasses(context, parameterIDs, LibraryCentralConstants.RELATIONSHIP_STANDARD_CLASSIFIED_ITEM);
        }
    }

    /**
     * EKL external method implementation class getParentLibrary
     * Input: value on which the EKL method is implemented
     * Output: Library
     */
    public static final class ClassificationEKL_getParentLibrary extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        @Override
        protected IKweValue executeInternal(final Object context, final IKweValue[] parameterIDs) throws KweEvaluationException {
            // The type matches the "General Library" return type declared for this method.
            return getParentLibrary(context, parameterIDs, LibraryCentralConstants.TYPE_GENERAL_LIBRARY);
        }
    }

    /**
     * EKL external method implementation class getParentClass
     * Input: value on which the EKL method is implemented
     * Output: Class
     */
    public static final class ClassificationEKL_getParentClass extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        @Override
        protected IKweValue executeInternal(final Object context, final IKweValue[] parameterIDs) throws KweEvaluationException {
            // The type also filters the parent lookup, so only a General Class parent is returned.
            return getParentClass(context, parameterIDs, LibraryCentralConstants.TYPE_GENERAL_CLASS);
        }
    }

    /**
     * EKL external method implementation class getSubclasses
     * Input: value on which the EKL method is implemented
     * Output: Builtin IKweList
     */
    public static final class ClassificationEKL_getSubclasses extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        @Override
        protected IKweValue executeInternal(final Object context, final IKweValue[] parameterIDs) throws KweEvaluationException, KweValueException {
            // Shares getSubclasses with the export control variant. The class passed in decides
            // which hierarchy is walked.
            return getSubclasses(context, parameterIDs);
        }
    }

    /**
     * Export control counterpart of ClassificationEKL_getConnectedDefinitionClasses. It returns
     * classes linked to the item through ProtectedItem.
     */
    public static final class ExportControlEKL_getConnectedExportClasses extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        @Override
        protected IKweValue executeInternal(final Object context, final IKweValue[] parameterIDs) throws KweEvaluationException, KweValueException {
            return getConnectedClasses(context, parameterIDs, LibraryCentralConstants.RELATIONSHIP_PROTECTED_ITEM);
        }
    }

    /**
     * Export control counterpart of ClassificationEKL_getParentLibrary. It is declared to return
     * an "Export Control Library".
     */
    public static final class ExportControlEKL_getParentExportLibrary extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        @Override
        protected IKweValue executeInternal(final Object context, final IKweValue[] parameterIDs) throws KweEvaluationException, KweValueException {
            return getParentLibrary(context, parameterIDs, LibraryCentralConstants.TYPE_EXPORT_CONTROL_LIBRARY);
        }
    }

    /**
     * Same lookup as ClassificationEKL_getParentClass, limited to parents of type Export Control
     * Class.
     */
    public static final class ExportControlEKL_getParentExportClass extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        @Override
        protected IKweValue executeInternal(final Object context, final IKweValue[] parameterIDs) throws KweEvaluationException, KweValueException {
            return getParentClass(context, parameterIDs, LibraryCentralConstants.TYPE_EXPORT_CONTROL_CLASS);
        }
    }

    /**
     * Same logic as ClassificationEKL_getSubclasses. Only the declared input type, Export Control
     * Class, differs.
     */
    public static final class ExportControlEKL_getExportSubclasses extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        @Override
        protected IKweValue executeInternal(final Object context, final IKweValue[] parameterIDs) throws KweEvaluationException, KweValueException {
            return getSubclasses(context, parameterIDs);
        }
    }
}
