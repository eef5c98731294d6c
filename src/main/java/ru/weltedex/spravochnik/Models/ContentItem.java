/*
 * Extends Thing with a category id and the server-sent body: description, symptoms, sections, and
 * an image directory plus image links, each replaceable through its setter.
 */
package ru.weltedex.spravochnik.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * A disease or procedure with its text as the server sends it. Text fields start empty, so an
 * item without description, symptoms or blocks still renders.
 */
public class ContentItem extends Thing {
    /**
     * Stays 0 when the three-argument constructor is used, until setGroupID is called.
     */
    private int groupID;
    private String description = "";
    private String symptoms = "";
    private String imageDir = "";
    private List<Block> blocks = new ArrayList<>();
    private List<String> imageLinks = new ArrayList<>();

    public ContentItem(String name, int id, Type type) {
        super(name, id, type);
    }

    public ContentItem(String name, int id, int groupID, Type type) {
        super(name, id, type);
        this.groupID = groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Setters take any value, null included, so the empty defaults hold only until a setter is
     * called.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    public void setImageDir(String imageDir) {
        this.imageDir = imageDir;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    /**
     * Replaces the list, so a null argument also removes the empty default that getBlocks would
     * otherwise return.
     */
    public void setBlocks(List<Block> blocks) {
        this.blocks = blocks;
    }

    public void setImageLinks(List<String> imageLinks) {
        this.imageLinks = imageLinks;
    }
}
