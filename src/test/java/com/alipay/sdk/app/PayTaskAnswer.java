/*
 * One public static field, shared across every test in the run.
 */
package com.alipay.sdk.app;

/** Test scope only, so no app code can reach it: the resultStatus the Alipay stand-in answers next, once. */
public class PayTaskAnswer {
    public static String next;
}
