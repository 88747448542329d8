package jp.co.belrario.si.fw.util;

import java.util.ResourceBundle;

import jp.co.belrario.si.fw.exception.ApplicationException;

public class ResourceFactory {

    private static final String DEFAULT_RESOURCE_NAME = "default";

    private static final String RESOURCE_KEY = "resource";

    private Resource resource = null;
    /**
     * ResourceFactory変数
     */
    private static ResourceFactory _this = null;

    /**
     * インスタンス取得
     * @return ResourceFactory
     */
    private static synchronized ResourceFactory getInstance() {
        if (_this == null) {
            _this = new ResourceFactory();
        }
        return _this;
    }

    /**
     * リソース取得
     * @return Resource
     */
    public static Resource getResource() {
        return getInstance().createResource();
    }

    /**
     * 設定ファイルに指定されたクラスからリソースを生成する。
     * @return Resource
     */
    public synchronized Resource createResource() {
        // The resource is built on the first call and cached; synchronized keeps concurrent
        // callers from creating two instances.
        if (resource == null) {

            // リソースを取得
            ResourceBundle rb = ResourceBundle.getBundle(DEFAULT_RESOURCE_NAME);

            // The key must name a Resource class with an accessible no-arg constructor; a missing
            // bundle or key propagates as MissingResourceException.
            try {
                // Class を取得
                Class clazz = Class.forName(rb.getString(RESOURCE_KEY));

                if (clazz != null) {
                    // Class から object を生成
                    resource = (Resource) clazz.newInstance();
                }
            }
            catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                // Checked reflection failures are rethrown as ApplicationException.
                throw new ApplicationException(e);
            }

        }
        return resource;

    }

}
