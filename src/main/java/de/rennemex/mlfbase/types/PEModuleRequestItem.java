/*
 * Mutable holder whose public fields the constructor sets once; nothing checks them, so any may be
 * null.
 */
package de.rennemex.mlfbase.types;

/** One module data request: which module, its type and category, and the URL of its data. */
public class PEModuleRequestItem {
    public String ModuleName;
    public String ModuleType;
    public String Category;
    public String URL;

    public PEModuleRequestItem(String moduleName, String moduleType, String category, String url) {
        ModuleName = moduleName;
        ModuleType = moduleType;
        Category = category;
        URL = url;
    }
}
