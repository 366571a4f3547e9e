/*
 * Serializable value holding an id, a name and an xml string, with a method that builds a new
 * instance with the same values.
 */
package org.mitetra.javaclasses;

import java.io.Serializable;

public class ProgCategory  implements Serializable {
    private int id;
    private String name;
    private String xml;

    public  ProgCategory(int id, String name, String xml){
        this.id = id;
        this.name = name;
        this.xml = xml;

    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getXml() {
        return xml;
    }

    /**
     * The new object shares the same String references, which is harmless because Strings are
     * immutable.
     */
    public ProgCategory getDuplicate(){
        return new ProgCategory(this.id,this.name,this.xml);
    }
}
