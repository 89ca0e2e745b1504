package net.fenrezo.android.media.image.edit.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;

/**
 * One student's answer images of a homework, with the student shown above them.
 */
public class M_HomeWorkImageResource implements Serializable {
    public String workId;
    public String answerId;
    public String stuName;
    public String stuIcon;
    public String className;
    public List<M_Resource> resources;
}
