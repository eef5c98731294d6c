/*
 * Holds one section of a post, its heading, text and image name, filled through setters after
 * construction. Every field starts empty, and the setters accept any value, null included.
 */
package ru.weltedex.spravochnik.Models.Posts;

// блок новости: заголовок, текст и имя картинки ("" без картинки)
public class PostBlock {
    private String name = "";
    private String description = "";
    private String image = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
