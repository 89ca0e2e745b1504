/*
 * Holds one named request value with two flags: whether it is a text field (otherwise a file
 * field) and whether it has been signed.
 */
package net.fenrezo.android.core.http;

/****************************************************************************
 * 请求参数                                                                 *
 ****************************************************************************/
public class RequestParam {

    private final String name;
    /**
     * Mutable through setValue, unlike the name and field kind.
     */
    private Object value;
    /**
     * RequestSigner packs true fields into its JSON text part and passes false ones through as
     * separate params.
     */
    private final boolean formField;

    private boolean signed;

    public RequestParam(String name, Object value) {
        // The two-argument form always creates a text field.
        this(name, value, true);
    }

    public RequestParam(String name, Object value, boolean formField) {
        this.name = name;
        this.value = value;
        this.formField = formField;
        // Starts false and changes only through setSigned.
        signed = false;
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @return true if this is a text field, false if this is a file field
     */
    boolean isFormField() {
        return formField;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }
}
