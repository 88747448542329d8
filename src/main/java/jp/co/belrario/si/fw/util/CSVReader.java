/*
 * Subclass of opencsv's CSVReader that only passes the reader through, using default parsing
 * settings.
 */
package jp.co.belrario.si.fw.util;

import java.io.Reader;

/**
 * CSV読み込みクラス.<br/>
 *
 */
public class CSVReader extends au.com.bytecode.opencsv.CSVReader {

    /**
     * コンストラクタ
     * @param reader 入力元
     */
    public CSVReader(Reader reader) {
        super(reader);
    }
}
