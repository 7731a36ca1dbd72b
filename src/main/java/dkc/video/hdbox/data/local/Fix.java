/*
 * A mutable holder for one row of the fixes table, naming a film and its source and a field name
 * with its value; FixDaoImpl fills it from query results and reads it when binding inserts.
 */
package dkc.video.hdbox.data.local;

public class Fix {
    private String fieldName;
    private String fieldValue;
    private String filmId;
    /**
     * Stays 0 until setSourceId is called.
     */
    private int sourceId;

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public String getFilmId() {
        return filmId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }
}
