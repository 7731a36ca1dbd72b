/*
 * Wraps an optional value with an int hash that gates equality. Two wrappers are equal only when
 * both are DiffItem and their hashes match. Their values must also be either both null or equal by
 * the value's own equals.
 */
package com.minovex.fs.ui.adapter.diff;

public class DiffItem<T> {

    /**
     * Starts at 53, which the value constructor also sets explicitly.
     */
    private int hash = 53;
    private T value;

    public DiffItem() {
    }

    public DiffItem(int hash) {
        setHash(hash);
    }

    public DiffItem(T value) {
        this(53);
        setValue(value);
    }

    public T getValue() {
        return value;
    }

    public int getHash() {
        return hash;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setHash(int hash) {
        this.hash = hash;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof DiffItem) {
            DiffItem other = (DiffItem) object;
            if (other == null || getHash() != other.getHash()) return false;
            // Items without a value are equal when their hashes match
            if (getValue() != null && other.getValue() != null) {
                return getValue().equals(other.getValue());
            }
            return getValue() == null && other.getValue() == null;
        }
        return false;
    }
}
