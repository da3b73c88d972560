package galsavio.new_year_2015_fireworks.model;

/**
 * Plain mutable holder pairing a label and key with an untyped value; every field stays null until
 * its setter runs.
 */
public class ValueHolder {
    private String label;
    private Object value;
    private String key;

    public ValueHolder () { }

    public String getLabel () { return label; }

    public Object getValue () { return value; }

    public String getKey () { return key; }

    public void setLabel (String label) { this.label = label; }

    public void setValue (Object value) { this.value = value; }

    public void setKey (String key) { this.key = key; }

    /** The label the frame holders show, e.g. "Free" or "Unlock". */
    public void setStatus (String status) { this.label = status; }

    /** The key the holders use as the image cache signature. */
    public void setSignature (String signature) { this.key = signature; }
}
