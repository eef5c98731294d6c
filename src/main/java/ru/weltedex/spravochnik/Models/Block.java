/*
 * Holds one section of an article, a header and its text, both set once in the constructor and
 * read through getters.
 */
package ru.weltedex.spravochnik.Models;

// раздел статьи: заголовок и текст
public class Block {
    private String header;
    private String data;

    public Block(String header, String data) {
        this.header = header;
        this.data = data;
    }

    public String getHeader() {
        return header;
    }

    public String getData() {
        return data;
    }
}
