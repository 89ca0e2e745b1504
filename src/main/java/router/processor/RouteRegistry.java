/*
 * Contract the generated per-module provider implements, putting its path-to-page-class entries
 * into the caller's map.
 */
package router.processor;

import java.util.Map;

/**
 * 用于描述页面路由的注册表
 * 
 */

public interface RouteRegistry {

    void handleRoute(Map<String, Class<?>> map);

}
