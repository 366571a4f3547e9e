/*
 * Serializable record of a programme with id, name, thumb and background image strings and a list
 * of categories.
 */
package org.mitetra.javaclasses;

import java.io.Serializable;
import java.util.ArrayList;

public class Programme implements Serializable {

    private int id;
    private String  name;
    private String thumb;
    private String backImage;
    /**
     * Must hold ProgCategory objects, which are serializable, so the whole Programme can be
     * serialized.
     */
    private ArrayList<ProgCategory> progCategories;

    /**
     * The category list is stored as passed in, not copied, so the caller and this object share it.
     */
    public Programme(int id, String name, String thumb, String backImage, ArrayList<ProgCategory> progCategories) {
        this.id = id;
        this.name = name;
        this.thumb = thumb;
        this.backImage = backImage;
        this.progCategories = progCategories;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBackImage() {
        return backImage;
    }

    public ArrayList<ProgCategory> getProgCategories() {
        return progCategories;
    }
}
