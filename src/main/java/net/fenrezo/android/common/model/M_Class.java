/*
 * Models a class record with id, name, grade, member count, manager flag, subjects and a checked
 * flag for selectable lists. It can be sent through a Parcel, serialized, copied, or turned into a
 * small map for JSON. Two instances are equal when their classid strings are equal. Each route
 * carries a different subset of fields.
 */
package net.fenrezo.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;

public class M_Class implements Parcelable, Serializable {

    private String isManager;
    private String gradeNum;

    private String classname;
    private String classid;
    private String usercount;

    private String type;
    private boolean isChecked = false;

    private List<M_Subject> mySubjects;

    private int classType;

    public M_Class() {
    }

    /**
     * Copies id, name, grade, member count, checked state and manager flag; classType, type and
     * mySubjects keep their defaults of 0 and null.
     */
    public M_Class(M_Class mClass) {
        this.classid = mClass.getClassid();
        this.classname = mClass.getClassname();
        this.gradeNum = mClass.getGradeNum();
        this.usercount = mClass.getUsercount();
        this.isChecked = mClass.isChecked();
        this.isManager = mClass.getIsManager();
    }

    public String getIsManager() {
        return isManager;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    public String getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(String gradeNum) {
        this.gradeNum = gradeNum;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getClassname() {
        return classname;
    }

    public void setUsercount(String usercount) {
        this.usercount = usercount;
    }

    public String getUsercount() {
        return usercount;
    }

    /**
     * Numeric form of usercount, converted from the stored string by FileSizes.toInt.
     */
    public int getUserAmount() {
        return FileSizes.toInt(usercount);
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void toggle() {
        isChecked = !isChecked;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public List<M_Subject> getMySubjects() {
        return mySubjects;
    }

    public void setMySubjects(List<M_Subject> mySubjects) {
        this.mySubjects = mySubjects;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Only classid, classname, usercount and isChecked are written, and the checked flag goes as
     * one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classid);
        dest.writeString(this.classname);
        dest.writeString(this.usercount);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; changing one side without the
     * other shifts every later value. Any nonzero byte reads back as checked.
     */
    protected M_Class(Parcel in) {
        this.classid = in.readString();
        this.classname = in.readString();
        this.usercount = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    public static final Creator<M_Class> CREATOR = new Creator<M_Class>() {
        @Override
        public M_Class createFromParcel(Parcel source) {
            return new M_Class(source);
        }

        @Override
        public M_Class[] newArray(int size) {
            return new M_Class[size];
        }
    };

    /**
     * Hashes only classid, matching equals, so hash-based collections treat classes with the same
     * id as one entry.
     */
    @Override
    public int hashCode() {
        return classid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof M_Class)) {
            return false;
        }
        M_Class otherClass = (M_Class) obj;
        return classid.equals(otherClass.classid);
    }

    /**
     * Any nonzero classType gets a fixed Chinese label prepended, while 0 returns the bare name;
     * for example, classType 2 with name "A" yields the label followed by "A".
     */
    public String getDecorateClassName() {
        if (classType != 0) {
            return "(走班制班级)" + classname;
        }
        return classname;
    }

    /**
     * The map keys use camel case (classId, className) unlike the field names, and every other
     * field is left out.
     */
    public HashMap<String, Object> toJson() {
        HashMap<String, Object> mapJson = new HashMap<>();
        mapJson.put("classId", classid);
        mapJson.put("gradeNum", gradeNum);
        mapJson.put("className", classname);
        return mapJson;
    }
}
