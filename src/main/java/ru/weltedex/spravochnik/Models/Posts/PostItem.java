/*
 * Holds one post of the feed list, filled through setters: id, header, short description, date,
 * image name and directory, like count and like status. All text starts empty, and the description
 * has only a setter.
 */
package ru.weltedex.spravochnik.Models.Posts;

// новость ленты, как её показывает список
public class PostItem {
    private int id;
    private String header = "";
    private String description = "";
    private String date = "";
    private String image = "";
    private String image_dir = "";
    /**
     * The like fields start at 0 and false and change only through their own setters,
     * independently of each other.
     */
    private int likeCount;
    private boolean likeStatus = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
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

    public String getImage_dir() {
        return image_dir;
    }

    public void setImage_dir(String image_dir) {
        this.image_dir = image_dir;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }
}
