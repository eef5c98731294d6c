package ru.weltedex.spravochnik.Models;

/**
 * One named item of the reference: a disease, procedure, diet or post, with the time it was last
 * opened when it comes from history.
 */
public class Thing {
    private String name;
    private int id;
    private Type type;
    private String openDate;

    public Thing(String name, int id, Type type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public Thing(String name, int id, Type type, String openDate) {
        this(name, id, type);
        this.openDate = openDate;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getOpenDate() {
        return openDate;
    }
}
