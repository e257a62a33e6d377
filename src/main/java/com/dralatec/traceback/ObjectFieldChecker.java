package com.dralatec.traceback;

// Accepts or rejects a field met by IAgent.getObjectField's search.
public interface ObjectFieldChecker {
    boolean check(ObjectField field) throws Exception;
}
