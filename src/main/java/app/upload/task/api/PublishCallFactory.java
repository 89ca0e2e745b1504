package app.upload.task.api;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.core.http.ApiCall;

/**
 * 资源上传成功后,服务端的接口请求工厂类
 */
public interface PublishCallFactory<T> {

    /**
     * 服务端接口请求
     */
    ApiCall<T> createPublishCall(HashMap<String, Object> extraParams, List<M_Resource> resources, List<M_Resource> extraResources);
}
