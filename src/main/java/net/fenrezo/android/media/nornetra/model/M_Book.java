/*
 * Holds one book's details and its list of units, with flag fields kept as raw strings. Both
 * Serializable and Parcelable are implemented, but they carry different data. Java serialization
 * writes every field, including the nested units, because M_Unit and M_Lesson are Serializable
 * too. The Parcel form carries only the id, name, subject name and grade name. Four of the flag
 * getters turn the stored string into a boolean, while the setters take the raw string.
 */
package net.fenrezo.android.media.nornetra.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class M_Book implements Parcelable, Serializable {
    /**
     * Parcelable requires a public static field with exactly this name; the system calls it to
     * rebuild instances from a Parcel.
     */
    public static final Creator<M_Book> CREATOR=new Creator<M_Book>(){

        public M_Book createFromParcel(Parcel parcel){
            return new M_Book(parcel);
        }

        public M_Book[] newArray(int size){
            return new M_Book[size];
        }

    };

    private String bookid;
    private String bookname;
    private String smallurl;
    private String semesterNume;
    private String semesterDesc;
    private String subjectname;
    private String subjectid;
    private String gradename;
    private String gradeNum;
    private String inStore;
    private String lastLessonId;
    private String canSendSpoken;
    private String isSyncClass;
    private String isHaveSyncClass;
    private String ismain;
    private String isHaveMagicWork;
    private List<M_Unit> units;

    public M_Book(){
    }



    /**
     * Writes only four fields. Every other field, including units, reads back as null after a
     * Parcel round trip. The write order must match the read order in M_Book(Parcel), or values
     * land in the wrong fields.
     */
    public void writeToParcel(Parcel parcel, int flags){
        parcel.writeString(this.bookid);
        parcel.writeString(this.bookname);
        parcel.writeString(this.subjectname);
        parcel.writeString(this.gradename);
    }

    /**
     * Reads the four fields in the same order writeToParcel wrote them. A null parcel leaves every
     * field null.
     */
    public M_Book(Parcel parcel){
        if (parcel != null){
            this.bookid=parcel.readString();
            this.bookname=parcel.readString();
            this.subjectname=parcel.readString();
            this.gradename=parcel.readString();
        }
    }

    public int describeContents(){
        return 0;
    }


    public String getBookid(){
        return this.bookid;
    }

    public String getBookname(){
        return this.bookname;
    }

    public String getSmallurl(){
        return this.smallurl;
    }

    public String getSemesterNume(){
        return this.semesterNume;
    }

    public String getSemesterDesc(){
        return this.semesterDesc;
    }

    public String getSubjectname(){
        return this.subjectname;
    }

    public String getSubjectid(){
        return this.subjectid;
    }

    public String getGradename(){
        return this.gradename;
    }

    public String getGradeNum(){
        return this.gradeNum;
    }

    public String getInStore(){
        return this.inStore;
    }

    public String getLastLessonId(){
        return this.lastLessonId;
    }

    /**
     * True only for the exact string "1". Values such as "0", "true" or null all give false.
     */
    public boolean getCanSendSpoken(){
        return "1".equals(this.canSendSpoken);
    }

    /**
     * Returns the raw string, unlike getIsHaveSyncClass, which converts its flag to a boolean.
     */
    public String getIsSyncClass(){
        return this.isSyncClass;
    }

    /**
     * Uses the same "1" test as getCanSendSpoken.
     */
    public boolean getIsHaveSyncClass(){
        return "1".equals(this.isHaveSyncClass);
    }

    public List<M_Unit> getUnits(){
        return this.units;
    }

    /**
     * Reads the field set by setIsmain. A null or any value other than "1" gives false.
     */
    public boolean getIsMain(){
        return "1".equals(this.ismain);
    }

    public boolean getIsHaveMagicWork(){
        return "1".equals(this.isHaveMagicWork);
    }

    public void setBookid(String bookid){
        this.bookid=bookid;
    }

    public void setBookname(String bookname){
        this.bookname=bookname;
    }

    public void setSmallurl(String smallurl){
        this.smallurl=smallurl;
    }

    public void setSemesterNume(String semesterNume){
        this.semesterNume=semesterNume;
    }

    public void setSemesterDesc(String semesterDesc){
        this.semesterDesc=semesterDesc;
    }

    public void setSubjectname(String subjectname){
        this.subjectname=subjectname;
    }

    public void setSubjectid(String subjectid){
        this.subjectid=subjectid;
    }

    public void setGradename(String gradename){
        this.gradename=gradename;
    }

    public void setGradeNum(String gradeNum){
        this.gradeNum=gradeNum;
    }

    public void setInStore(String inStore){
        this.inStore=inStore;
    }

    public void setLastLessonId(String lastLessonId){
        this.lastLessonId=lastLessonId;
    }

    public void setCanSendSpoken(String canSendSpoken){
        this.canSendSpoken=canSendSpoken;
    }

    public void setIsSyncClass(String isSyncClass){
        this.isSyncClass=isSyncClass;
    }

    public void setIsHaveSyncClass(String isHaveSyncClass){
        this.isHaveSyncClass=isHaveSyncClass;
    }

    public void setUnits(List<M_Unit> units){
        this.units=units;
    }

    public void setIsmain(String ismain){
        this.ismain=ismain;
    }

    public void setIsHaveMagicWork(String isHaveMagicWork){
        this.isHaveMagicWork=isHaveMagicWork;
    }

    /**
     * Returns only the book name, so an unnamed book prints as null.
     */
    @Override
    public String toString(){
        return bookname;
    }
}
