/*
 * Maps result-set columns to bean properties for Commons DbUtils. It removes every underscore from
 * each column label and compares the result with each property name, ignoring case. The returned
 * array drives the inherited row-to-bean copy: its index is the 1-based column and its value is
 * the property index.
 */
package jp.co.belrario.si.fw.db;

import java.beans.PropertyDescriptor;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.commons.dbutils.BeanProcessor;
import org.apache.commons.lang.StringUtils;

/**
 * カラム名からアンダースコアを除いてBeanのプロパティに対応付けるBeanProcessor.<br/>
 * 大文字小文字は区別しない(USER_NAME は userName に設定される).<br/>
 */
public class HyphenatedRemoveBeanProcessor extends BeanProcessor {

    /**
     * {@inheritDoc}
     */
    @Override
    protected int[] mapColumnsToProperties(ResultSetMetaData rsmd, PropertyDescriptor[] props)
            throws SQLException {

        int cols = rsmd.getColumnCount();
        // Sized cols + 1 because JDBC columns start at 1, so slot 0 stays PROPERTY_NOT_FOUND.
        int[] columnToProperty = new int[cols + 1];
        Arrays.fill(columnToProperty, PROPERTY_NOT_FOUND);

        for (int col = 1; col <= cols; col++) {
            String columnName = rsmd.getColumnLabel(col);
            // Falls back to the column name when the driver gives an empty label.
            if (StringUtils.isEmpty(columnName)) {
                columnName = rsmd.getColumnName(col);
            }
            // DBカラム名⇒Java変数名の変換
            columnName = StringUtils.remove(columnName, "_");
            for (int i = 0; i < props.length; i++) {
                // The first matching property wins: USER_NAME becomes USERNAME and matches
                // userName. A column with no match keeps PROPERTY_NOT_FOUND.
                if (columnName.equalsIgnoreCase(props[i].getName())) {
                    columnToProperty[col] = i;
                    break;
                }
            }
        }
        return columnToProperty;
    }
}
