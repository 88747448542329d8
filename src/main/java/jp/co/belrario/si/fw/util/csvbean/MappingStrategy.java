package jp.co.belrario.si.fw.util.csvbean;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.IOException;

import jp.co.belrario.si.fw.util.CSVReader;

/**
 * マッピングストラテジーインターフェース.
 */
public interface MappingStrategy<T> {
    
    /** 
     * プロパティディスクリプタの検索.
     * @param col カラム
     * @return プロパティディスクリプタ
     */
    public PropertyDescriptor findDescriptor(int col) throws IntrospectionException;
    
    /**
     * 空ビーン生成.
     * @return 空ビーン
     */
    public T createBean() throws InstantiationException, IllegalAccessException;   

    /**
     * ヘッダの取得.
     * @param reader CSVReader
     */
    public void captureHeader(CSVReader reader) throws IOException;
    
}
