/*
 * Carries one review of an order as plain strings: score, text, review time, reviewer face and
 * name, and a count. Each has a getter and setter, with no checks or parsing.
 */
package cn.xm.djs.bean;

public class Comment {
    private String order_id;
    private String praise_grade; //评分
    private String comment;
    private String grade_time; //评价时间
    private String face;
    private String name;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPraise_grade() {
        return praise_grade;
    }

    public void setPraise_grade(String praise_grade) {
        this.praise_grade = praise_grade;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getGrade_time() {
        return grade_time;
    }

    public void setGrade_time(String grade_time) {
        this.grade_time = grade_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    /**
     * Declared after its accessors, but it is an ordinary private field like the others; field
     * order in Java has no effect on the getter and setter above.
     */
    private String comment_num;

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
