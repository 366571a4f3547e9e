/*
 * Groups news items under a category name; each item holds an id, title, excerpt and content, set
 * once in its constructor.
 */
package org.mitetra.javaclasses;

import java.util.ArrayList;

public class NewsCategory {

    private String categoryName;
    private ArrayList<News> newses;
    public NewsCategory(String categoryName, ArrayList<News> newses){
        this.categoryName = categoryName;
        // Keeps the caller's list itself, so later changes to it show through getNewses.
        this.newses = newses;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<News> getNewses() {
        return newses;
    }


    /**
     * Static nested class, so items can be created without a NewsCategory instance.
     */
    public static class News{
        private int id;
        private String title;
        private String excerpt;
        private String content;

        public News(int id, String title, String excerpt, String content){
            this.id = id;
            this.title = title;
            this.excerpt = excerpt;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getContent() {
            return content;
        }
    }
}
