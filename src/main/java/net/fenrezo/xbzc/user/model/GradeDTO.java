/*
 * Holds one selectable grade: its number, its display name, and a selection flag that starts
 * false.
 */
package net.fenrezo.xbzc.user.model;

public class GradeDTO {
    public boolean isSelected = false;
    public int grade;
    public String gradeName;

    public GradeDTO(int grade, String gradeName) {
        this.grade = grade;
        this.gradeName = gradeName;
    }
}
