/*
 * Every builder method returns a FieldDefinitionBuilder, so calls can be chained and finished with
 * build(). The result is the FieldDefinition read by IAgent.getField, IAgent.getFields and
 * IAgent.getObject.
 */
package com.dralatec.traceback;

// Builds a FieldDefinition; implemented by webview.FieldDefinitionImpl.Builder.
public interface FieldDefinitionBuilder {
    FieldDefinitionBuilder addModifiersToInclude(int modifiers);
    FieldDefinitionBuilder addModifiersToExclude(int modifiers);
    FieldDefinitionBuilder reset();
    FieldDefinition build();
    FieldDefinitionBuilder addTypeToIgnore(Class clazz);
    FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass, int superLevelLimit);
    FieldDefinitionBuilder searchInSuperclass(boolean searchInSuperclass);
    FieldDefinitionBuilder searchForExactType(boolean exactTypeOnly);
    FieldDefinitionBuilder skipFields(int numOfFieldsToSkip);
    FieldDefinitionBuilder setTypeToFind(Class clazz);
}
