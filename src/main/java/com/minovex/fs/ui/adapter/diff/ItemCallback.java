/*
 * Value-level identity and content checks, independent of any wrapper type.
 */
package com.minovex.fs.ui.adapter.diff;

public interface ItemCallback<T> {

    boolean areItemsTheSame(T oldItem, T newItem);

    boolean areContentsTheSame(T oldItem, T newItem);

}
