/*
 * Stand-in for the Corona host's environment (com.ansca.corona is served by no registry).
 */
package com.ansca.corona;

public class CoronaEnvironment {
    static CoronaActivity activity;

    public static CoronaActivity getCoronaActivity() {
        return activity;
    }
}
