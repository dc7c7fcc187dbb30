package com.calvira.sdk;

/**
 * Base of the managers that load an optional plug-in adapter (voice, share, ads) by class name:
 * the adapter ships in its own aar, so a build without it must still run.
 */
public abstract class BaseManager {

    /**
     * A new instance of the named class through its no-argument constructor, or null when the class
     * is not bundled or cannot be created.
     */
    protected Object createInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            AppLogger.getDefault().warn("BaseManager", "未找到适配器：" + className);
        } catch (Exception e) {
            AppLogger.getDefault().error("BaseManager", "创建适配器失败：" + className + " " + e);
        }
        return null;
    }
}
