package org.mitetra.javaclasses;

import java.util.ArrayList;

/**
 * A named group of news items.
 */
public class NewsCategory {

    private String categoryName;
    private ArrayList<News> newses;
    /**
     * The list passed in is kept itself, so items the caller adds later appear in getNewses.
     */
    public NewsCategory(String s, ArrayList<News> n){
        categoryName = s;
        newses = n;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<News> getNewses() {
        return newses;
    }


    public static class News{
        private int id;
        private String title;
        private String excerpt;
        private String content;

        /**
         * The arguments are, in order: id, title, excerpt and content.
         */
        public News(int i, String s, String e, String c){
            id = i;
            title = s;
            excerpt = e;
            content = c;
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
