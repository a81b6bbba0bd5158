/*
 * Stand-in for the Corona host's runtime task (com.ansca.corona is served by no registry).
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
