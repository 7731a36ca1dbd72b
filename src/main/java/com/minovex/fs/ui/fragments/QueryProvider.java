/*
 * Contract for any component that can report its current search text.
 */
package com.minovex.fs.ui.fragments;

public interface QueryProvider {

    String getQuery();
}
