/*
 * Defines the contract an upload task offers to the upload manager and its listeners: start, stop,
 * reset and complete drive the task, and the getters expose its state, counters, resources and
 * publish result. TaskState names the stages a task passes through, and TaskType distinguishes
 * compression from upload. ResourceTaskBuilder gathers resources, extras, a publish factory, extra
 * parameters and messages, then produces a DefaultResourceTask whose id comes from
 * UploadTaskManager.nextId().
 */
package app.upload.task.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.upload.task.DefaultResourceTask;
import app.upload.task.UploadTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.core.http.RE_Result;

public interface ResourceTask {

    void start(String path);

    void reset();

    void stop();

    void complete();

    void setSourcePath(String path);

    String getFailMessage();
    /**
     * 任务中存在的资源列表,此列表发布成功后, 将返回新的fileKey
     */
    void setResources(List<M_Resource> resources, List<M_Resource> extra);

    @Nullable
    List<M_Resource> getResources();

    void setListener(UploadManager.TaskListener listener);

    String getSourcePath();

    String getDescription();

    @Nullable
    List<M_Resource> getExtraResources();

    RE_Result getResult();

    /**
     * 任务中的资源总数
     */
    int getSize();

    TaskState getState();

    Object getTag();

    String getTaskId();

    TaskType getType();

    boolean isRunning();

    boolean isPublished();

    int getUploaded();

    long getBytesSent();

    /**
     * 总字节数, 压缩时为100
     */
    long getTotalBytes();

    /**
     * 任务进度百分比
     */
    int getProgress();

    /**
     * DefaultResourceTask moves from WAIT to START to RUNNING, then to SUCCESS. When a publish
     * factory is set, it goes on to PUBLISHING and then PUBLISH_SUCCESS or PUBLISH_FAIL. FAIL
     * comes from the uploader, and COMPLETE is set only through complete().
     */
    enum TaskState {
        WAIT,
        START,
        RUNNING,
        FAIL,
        SUCCESS,
        PUBLISHING,
        PUBLISH_FAIL,
        PUBLISH_SUCCESS,
        COMPLETE  //完全的成功/失败
    }

    enum TaskType {
        /**
         * COMPRESS is reported while the last progress report was flagged as compressing.
         */
        COMPRESS,
        UPLOAD
    }

    class ResourceTaskBuilder {
        private List<M_Resource> resources;
        private Object tag;
        private List<M_Resource> extraResources;//附加资源,会在发布接口中携带上报
        /**
         * Created up front, so putExtraParam works without any setter call; build hands this same
         * map to the task.
         */
        private HashMap<String, Object> extraParams = new HashMap<>();
        private String failMessage;
        private String successMessage;
        private PublishCallFactory publishFactory;

        /**
         * Throws a RuntimeException for any factory that is itself a Context or Fragment; a null
         * factory is accepted and leaves the task without a publish step.
         */
        public ResourceTaskBuilder setPublishFactory(PublishCallFactory publishFactory) {
            if (publishFactory instanceof Context || publishFactory instanceof Fragment) {
                //防止内部类引起泄漏
                throw new RuntimeException("请使用 局部变量 全局变量会导致内存泄漏");
            }
            this.publishFactory = publishFactory;
            return this;
        }

        public ResourceTaskBuilder setExtraResources(List<M_Resource> resources) {
            this.extraResources = resources;
            return this;
        }

        /**
         * Replaces any earlier extra list with a one-item list instead of appending to it; a null
         * resource clears the extras.
         */
        public ResourceTaskBuilder addExtraResource(M_Resource resource) {
            if (resource == null) {
                extraResources = null;
            } else {
                extraResources = new ArrayList<>(1);
                extraResources.add(resource);
            }
            return this;
        }

        public ResourceTaskBuilder setResources(List<M_Resource> resources) {
            this.resources = resources;
            return this;
        }

        /**
         * Follows the same replace-not-append rule as addExtraResource, applied to the main
         * resource list.
         */
        public ResourceTaskBuilder addResource(M_Resource resource) {
            if (resource == null) {
                this.resources = null;
            } else {
                this.resources = new ArrayList<>(1);
                this.resources.add(resource);
            }
            return this;
        }

        public ResourceTaskBuilder setSuccessMessage(String message) {
            this.successMessage = message;
            return this;
        }

        public ResourceTaskBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ResourceTaskBuilder putExtraParam(String key, Object param) {
            extraParams.put(key, param);
            return this;
        }

        public ResourceTaskBuilder setFailMessage(String message) {
            this.failMessage = message;
            return this;
        }

        /**
         * Empty messages fall back to the default publish success and fail texts before they are
         * set; the tag and the factory are passed on only when non-null.
         */
        public ResourceTask build() {
            DefaultResourceTask task = new DefaultResourceTask(UploadTaskManager.nextId());
            if (tag != null) {
                task.setTag(tag);
            }
            task.setResources(resources, extraResources);
            if (publishFactory != null) {
                task.setPublishFactory(publishFactory);
            }
            task.setExtraParams(extraParams);
            if (TextUtils.isEmpty(successMessage)) {
                successMessage = "发布成功";
            }
            if (TextUtils.isEmpty(failMessage)) {
                failMessage = "发布失败";
            }
            task.setSuccessMessage(successMessage);
            task.setFailMessage(failMessage);
            return task;
        }
    }
}
