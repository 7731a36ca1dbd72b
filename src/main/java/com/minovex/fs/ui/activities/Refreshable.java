/*
 * Lets an implementer reload its content when asked.
 */
package com.minovex.fs.ui.activities;

public interface Refreshable {
    void reload();
}
