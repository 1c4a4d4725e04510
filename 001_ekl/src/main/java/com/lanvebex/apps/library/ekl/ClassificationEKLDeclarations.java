/*
 * Publishes a static table that describes nine EKL methods. Each row points at a nested
 * KweSignatureMethodAdapter class in ClassificationEKLImplementations.
 * ClassificationServerCustoMapping hands this class to the KWE dictionary's addTypesToBuild when
 * its library is added. When one of the listed methods is called, its adapter class forwards to a
 * shared static helper that runs the lookups through ClassificationEKLUtil.
 */
package com.lanvebex.apps.library.ekl;

/**
 * Declarations for custom/additional functions in EKL
 * 
 */
public class ClassificationEKLDeclarations {
    /**
     * Each row holds, in order: the implementing class name, the EKL method name, an array of
     * parameter rows (name, direction, type), and the return type name. Class.getName gives the
     * binary name, with '$' before a nested class, for example
     * ClassificationEKLImplementations$ClassificationEKL_getParentClass. Because the names come
     * from class references, the rows stay in step if those classes are renamed. The Export
     * Control rows reuse the same helpers with other type or relationship constants.
     * getExportSubclasses and getSubclasses run one code path and differ only in the declared
     * input type.
     */
    public final static Object[][] EKL_EXTERNAL_METHODS = new Object[][]{
        {ClassificationEKLImplementations.ClassificationEKL_getConnectedDefinitionClasses.class.getName(),
          "getConnectedDefinitionClasses",
            new Object[][]{
                {"this", "In", "BusinessType"}
            },
            "List"
        },
        {ClassificationEKLImplementations.ClassificationEKL_getConnectedCategorizationClasses.class.getName(),
          "getConnectedCategorizationClasses",
            new Object[][]{
                {"this", "In", "BusinessType"}
            },
            "List"
        },
        {ClassificationEKLImplementations.ClassificationEKL_getParentLibrary.class.getName(),
            "getParentLibrary",
              new Object[][]{
                  {"this", "In", "General Class"}
              },
              "General Library"
          },
          {ClassificationEKLImplementations.ClassificationEKL_getParentClass.class.getName(),
            "getParentClass",
              new Object[][]{
                  {"this", "In", "General Class"}
              },
              "General Class"
          },
          {ClassificationEKLImplementations.ClassificationEKL_getSubclasses.class.getName(),
            "getSubclasses",
              new Object[][]{
                  {"this", "In", "General Class"}
              },
              "List"
          },
          {ClassificationEKLImplementations.ExportControlEKL_getConnectedExportClasses.class.getName(),
            "getConnectedExportClasses",
              new Object[][]{
                  {"this", "In", "BusinessType"}
              },
              "List"
          },
          {ClassificationEKLImplementations.ExportControlEKL_getParentExportLibrary.class.getName(),
            "getParentExportLibrary",
              new Object[][]{
                  {"this", "In", "Export Control Class"}
              },
              "Export Control Library"
          },
          {ClassificationEKLImplementations.ExportControlEKL_getParentExportClass.class.getName(),
            "getParentExportClass",
              new Object[][]{
                  {"this", "In", "Export Control Class"}
              },
              "Export Control Class"
          },
          {ClassificationEKLImplementations.ExportControlEKL_getExportSubclasses.class.getName(),
            "getExportSubclasses",
              new Object[][]{
                  {"this", "In", "Export Control Class"}
              },
              "List"
          }
    };
}
