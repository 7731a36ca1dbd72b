/*
 * One reference row: a value stored under a field name for an item identified by sourceId and
 * refId. create fills all four fields at once, while the no-argument constructor with setters is
 * used when rows are read back from the database.
 */
package ixlavex;

public class IxlaVex {

    private int sourceId;
    private String refId;
    private String field;
    private String value;

    public static IxlaVex create(int sourceId, String refId, String field, String value) {
        IxlaVex ixlaVex = new IxlaVex();
        ixlaVex.sourceId = sourceId;
        ixlaVex.refId = refId;
        ixlaVex.field = field;
        ixlaVex.value = value;
        return ixlaVex;
    }

    public String getField() {
        return field;
    }

    public String getRefId() {
        return refId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getValue() {
        return value;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
