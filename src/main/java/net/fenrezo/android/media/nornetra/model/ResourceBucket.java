/*
 * Collects M_Resource entries built from a media id, a path, a modification date and a type code.
 * It can report whether a path is already held and sort the entries by date.
 */
package net.fenrezo.android.media.nornetra.model;

import androidx.annotation.NonNull;

import app.file.FileTypeUtils;
import app.media.resource.MediaResourceUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.FileSizes;

public class ResourceBucket implements Serializable {
    private final static long serialVersionUID=-6930574978158998742L;

    public int count=0;

    private final List<M_Resource> mResList=new ArrayList<>();

    public String bucketName;

    /**
     * Appends a new entry without checking for an existing one; call contains first to avoid
     * duplicate paths. Type 1 and type 2 get fixed codes, and any other type gets the code that
     * FileTypeUtils derives from the path.
     */
    public M_Resource addItem(String id,String path,long modifyDate,int type){
        //增加资源文件,根据类型指定不同文件type
        M_Resource data=new M_Resource();
        data.setMediaId(FileSizes.computeMediaId(id));
        data.setPath(new File(path));
        if (type == 1){
            data.setFileType("6");
        }
        else if (type == 2){
            data.setFileType("4");
        }
        else {
            data.setFileType(FileTypeUtils.getFileTypeCode(path));
        }

        data.modifyDate=modifyDate;
        mResList.add(data);
        return data;
    }

    public boolean contains(String path){
        return MediaResourceUtils.containsPath(mResList,path);
    }

    public
    @NonNull
    List<M_Resource> getResList(){
        // Returns the live internal list, not a copy, so changes made by callers show up in the
        // bucket.
        return mResList;
    }

    public void sortList(){
        // Sorts newest first. Comparing the values avoids subtracting two long dates, which could
        // overflow an int result. For example, dates 200 and 100 order as 200 then 100.
        // Collections.sort is stable, so equal dates keep their insertion order.
        Collections.sort(mResList,new Comparator<M_Resource>(){
            public int compare(M_Resource o1,M_Resource o2){
                return o2.modifyDate==o1.modifyDate ? 0 : (o2.modifyDate>o1.modifyDate ? 1 : -1);
            }
        });
    }
}
