/*
 * Holds one language's settings as strings, a tab-label array and a growing list of programmes;
 * values are fixed at construction and only the programme list changes afterwards.
 */
package org.mitetra.javaclasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialization works only while every field type stays serializable; Programme is, and so are
 * String, String[] and ArrayList.
 */
public class Language implements Serializable {

    private String id;
    private String name;
    private String langName;
    private String archives;
    private String liveCheck;
    private String news;
    private String programme;
    private String[] tabs;
    /**
     * The constructor fills this field from its archiveTrans parameter.
     */
    private String archieveTrans;
    private String liveRadioTrans;
    private String stationTrans;
    /**
     * Starts empty and grows only through addProgramm; getProgrammes hands out this same list, so
     * edits made through it change this object.
     */
    private ArrayList<Programme> programmes = new ArrayList<>();

    /**
     * The tabs array is kept as given, not copied, so later changes by the caller show through
     * getTabs.
     */
    public  Language(String id, String name, String langName, String archives, String liveCheck, String news,
                    String programme, String[] tabs, String archiveTrans, String liveTrans, String stationTrans){
        this.id = id;
        this.name = name;
        this.langName = langName;
        this.archives = archives;
        this.liveCheck = liveCheck;
        this.news = news;
        this.programme = programme;
        this.tabs = tabs;
        this.archieveTrans = archiveTrans;
        this.liveRadioTrans = liveTrans;
        this.stationTrans = stationTrans;
    }

    /**
     * Appends without checking for duplicates or null, so the same programme can be listed more
     * than once.
     */
    public void addProgramm(Programme programme){
        programmes.add(programme);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLangName() {
        return langName;
    }

    public String getArchives() {
        return archives;
    }

    public String getLiveCheck() {
        return liveCheck;
    }

    public String getNews() {
        return news;
    }

    public String getProgramme() {
        return programme;
    }

    public String[] getTabs() {
        return tabs;
    }

    public String getArchieveTrans() {
        return archieveTrans;
    }

    public String getLiveRadioTrans() {
        return liveRadioTrans;
    }

    public String getStationTrans() {
        return stationTrans;
    }

    public ArrayList<Programme> getProgrammes() {
        return programmes;
    }
}
