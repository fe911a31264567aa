/*
 * Holder class with no members that cannot be instantiated.
 */
package com.seldetra;

public final class SeldeTraClient {

    private SeldeTraClient() {}
}
