/*
 * Holds the settings for a field search that callers read through the FieldDefinition interface:
 * the type to find, how many fields to skip, an exact-type flag, modifier bit masks to include and
 * exclude, superclass search with a level limit, and types to ignore. Builder changes a single
 * FieldDefinitionImpl in place and build returns that same object. As a result, builder calls made
 * after build still change the definition already handed out.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.ArrayList;
import java.util.List;

public final class FieldDefinitionImpl implements FieldDefinition {

    private Class typeToFind;
    private int skipFields;
    private boolean searchForExactType;
    private int modifiersToInclude;
    private int modifiersToExclude;
    private boolean searchInSuperclass;
    private int superLevelLimit;
    private List<Class> typesToIgnore = new ArrayList<Class>();

    public FieldDefinitionImpl() {
        resetValues();
    }

    /**
     * Sets the defaults for the constructor, set and Builder.reset: no type, skip 0, exact type
     * on, empty masks, no superclass search with limit 0, and an empty ignore list.
     */
    final void resetValues() {
        typeToFind = null;
        skipFields = 0;
        searchForExactType = true;
        modifiersToInclude = 0;
        modifiersToExclude = 0;
        searchInSuperclass = false;
        superLevelLimit = 0;
        typesToIgnore.clear();
    }

    /**
     * Calls resetValues first, so types added to ignore earlier are dropped; this method has no
     * way to add them back.
     */
    public final void set(Class typeToFind, int skipFields, boolean searchForExactType, int modifiersToInclude,
                          int modifiersToExclude, boolean searchInSuperclass, int superLevelLimit) {
        resetValues();
        this.typeToFind = typeToFind;
        this.skipFields = skipFields;
        this.searchForExactType = searchForExactType;
        this.modifiersToInclude = modifiersToInclude;
        this.modifiersToExclude = modifiersToExclude;
        this.searchInSuperclass = searchInSuperclass;
        this.superLevelLimit = superLevelLimit;
    }

    // Interface implementation.

    @Override
    public final Class getTypeToFind() {
        return typeToFind;
    }

    @Override
    public final int getSkipFields() {
        return skipFields;
    }

    @Override
    public final boolean shouldSearchForExactType() {
        return searchForExactType;
    }

    @Override
    public final int getModifiersToInclude() {
        return modifiersToInclude;
    }

    @Override
    public final int getModifiersToExclude() {
        return modifiersToExclude;
    }

    @Override
    public final boolean shouldSearchInSuperclass() {
        return searchInSuperclass;
    }

    @Override
    public final int getSuperLevelLimit() {
        return superLevelLimit;
    }

    @Override
    public final List<Class> getTypesToIgnore() {
        // Returns the live list, so changes a caller makes alter this definition.
        return typesToIgnore;
    }

    public static final class Builder implements FieldDefinitionBuilder {

        /**
         * One instance per builder, reused across every build call.
         */
        private FieldDefinitionImpl definition = new FieldDefinitionImpl();

        @Override
        public final FieldDefinitionBuilder addModifiersToInclude(int modifiers) {
            // ORs the bits in, so repeated calls accumulate and only reset clears them; adding 1
            // then 8 leaves 9.
            definition.modifiersToInclude = definition.modifiersToInclude | modifiers;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder addModifiersToExclude(int modifiers) {
            definition.modifiersToExclude = definition.modifiersToExclude | modifiers;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder reset() {
            // Clears the same object a previous build returned, not a fresh one.
            definition.resetValues();
            return this;
        }

        @Override
        public final FieldDefinition build() {
            // Returns the builder's own instance, not a copy.
            return definition;
        }

        @Override
        public final FieldDefinitionBuilder addTypeToIgnore(Class clazz) {
            // The list is not checked for duplicates, so adding a type twice stores it twice.
            definition.typesToIgnore.add(clazz);
            return this;
        }

        @Override
        public final FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass, int superLevelLimit) {
            definition.searchInSuperclass = searchInSuperclass;
            definition.superLevelLimit = superLevelLimit;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass) {
            definition.searchInSuperclass = searchInSuperclass;
            // The one-argument form stores -1 as the limit, which differs from the 0 that
            // resetValues sets; the meaning of -1 is left to whatever reads getSuperLevelLimit.
            definition.superLevelLimit = -1;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder searchForExactType(boolean exactTypeOnly) {
            definition.searchForExactType = exactTypeOnly;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder skipFields(int numOfFieldsToSkip) {
            definition.skipFields = numOfFieldsToSkip;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder setTypeToFind(Class clazz) {
            definition.typeToFind = clazz;
            return this;
        }
    }
}
