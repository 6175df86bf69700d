/*
 * Holds one news entry: id, image URL, important flag, title, date, dropdate, detail URL,
 * publisher and update text. The constructor sets every value once, and afterward they are only
 * read. isImportant turns the integer flag into a boolean.
 */
package jp.co.prineza.myschedule.dto;

public class New {
    /**
     * Only this exact flag value counts as important; any other value, such as 0 or 2, does not.
     */
    private static final int IMPORTANT = 1;
    private int id_;
    private String imageUrl_;
    private int importantFlg_;
    private String title_;
    private String date_;
    private String dropdate_;
    private String detailUrl_;
    private String publisher_;
    private String update_;

    public New(int id, String imageUrl, int importantFlg, String title, String date, String dropdate, String detailUrl, String publisher, String update) {
        id_ = id;
        imageUrl_ = imageUrl;
        importantFlg_ = importantFlg;
        title_ = title;
        date_ = date;
        dropdate_ = dropdate;
        detailUrl_ = detailUrl;
        publisher_ = publisher;
        update_ = update;
    }

    public int getId() {
        return id_;
    }

    public String getImageUrl() {
        return imageUrl_;
    }

    public int getImportantFlg() {
        return importantFlg_;
    }

    public String getTitle() {
        return title_;
    }

    public String getDate() {
        return date_;
    }

    public String getDropdate() {
        return dropdate_;
    }

    public String getDetailUrl() {
        return detailUrl_;
    }

    public String getPublisher() {
        return publisher_;
    }

    public String getUpdate() {
        return update_;
    }

    public boolean isImportant() {
        // An importantFlg of 1 gives true here, while 0 gives false.
        return importantFlg_ == IMPORTANT;
    }
}
