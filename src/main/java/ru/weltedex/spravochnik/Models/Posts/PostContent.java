/*
 * Holds a whole post, filled field by field through setters: id, title, date, cover image and its
 * directory, like data, and the list of PostBlock sections. Each field has a matching getter
 * except the date.
 */
package ru.weltedex.spravochnik.Models.Posts;

import java.util.ArrayList;
import java.util.List;

// новость целиком: заголовок, картинка, лайки и блоки
public class PostContent {
    private int id;
    private String name = "";
    private String date = "";
    private String image = "";
    private String imageDir = "";
    /**
     * Starts at 0 and changes only through setLikesCount; nothing here ties it to userLike.
     */
    private int likesCount;
    private boolean userLike = false;
    private List<PostBlock> blocks = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageDir() {
        return imageDir;
    }

    public void setImageDir(String imageDir) {
        this.imageDir = imageDir;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isUserLike() {
        return userLike;
    }

    public void setUserLike(boolean userLike) {
        this.userLike = userLike;
    }

    public List<PostBlock> getBlocks() {
        return blocks;
    }

    /**
     * Replaces the list rather than adding to it; null is stored as given.
     */
    public void setBlocks(List<PostBlock> blocks) {
        this.blocks = blocks;
    }
}
