/*
 * Serializable wrapper around one label string, null until setLabel is called.
 */
package galsavio.new_year_2015_fireworks.exitpage_new.model;

import java.io.Serializable;

public class ExitPageLabel implements Serializable {
    private String label;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String arg) {
        this.label = arg;
    }

}
